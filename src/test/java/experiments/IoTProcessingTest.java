/*
 * One test runs the plate recognition chain twice on a generated workload of camera uploads with
 * mobility off: first with no processing interval set, then with 3600. Each run builds a fresh
 * App. Its chain goes from a metadata extractor and a pre-processor on ContentReceivedEvent to a
 * detector raising PlateRecognitionEvent. That event triggers a notification, a push and a
 * recording action. The recording action appends the current simulation time to a static list,
 * which the test copies after the first run and clears before the second, then compares the two
 * sets of times.
 */
package experiments;

import core.Solution;
import core.app.App;
import core.processingchain.actions.BaseAction;
import core.processingchain.actions.policies.BasePolicy;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.actions.pool.NotificationAction;
import core.processingchain.actions.pool.PushAction;
import core.processingchain.events.SolutionEvent;
import core.processingchain.metadata.MetadataType;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AbstractSystemLoader;
import loader.SystemLoader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import pelvevia.platerecognition.CameraData;
import pelvevia.platerecognition.ContentMetadataExtractorPlateRecognition;
import pelvevia.platerecognition.EventDetectorPlateRecognition;
import pelvevia.platerecognition.EventMetadataExtractorPlateRecognition;
import pelvevia.platerecognition.PPOutcomePlateRecognition;
import pelvevia.platerecognition.PlateRecognitionEvent;
import pelvevia.platerecognition.PreProcessorPlateRecognition;

import utils.Utils;

import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

class IoTProcessingTest {

    /* The plate recognition chain of IoTProcessingLauncher runs on the uploaded camera images: on arrival with immediate
    processing, and only at the hourly processing times with a 3600 s processing interval.
    */
    @Test
    void processesCameraImagesOnArrivalOrAtTheProcessingInterval() {
        runWithProcessingInterval(null);
        // The immediate run goes first; its times are copied out because the second run writes
        // into the same static list.
        List<Double> immediateTimes = new ArrayList<>(recognitionTimes);
        // Cleared so that the second run's check sees only its own times.
        recognitionTimes.clear();
        runWithProcessingInterval(3600.0);

        Assertions.assertFalse(immediateTimes.isEmpty());
        Assertions.assertFalse(recognitionTimes.isEmpty());
        // At least one immediate recognition must fall more than 1 s past an hour mark, e.g. 5000
        // gives 5000 % 3600 = 1400, so that processing did not wait for an interval.
        Assertions.assertTrue(immediateTimes.stream().anyMatch(time -> time % 3600 > 1));
        // With the interval, every time must be at least 3600 and under 1 s past a multiple of
        // 3600, e.g. 7200.4 gives 0.4. A time such as 1800 fails both the lower bound and the
        // remainder check.
        Assertions.assertTrue(recognitionTimes.stream().allMatch(time -> time >= 3600 && time % 3600 < 1));
    }

    // Simulation times at which a plate recognition event was acted on, for a camera image. Static, since the app is
    // cloned for each server.
    private static final List<Double> recognitionTimes = new ArrayList<>();

    /**
     * A null interval leaves setProcessingInterval uncalled, so the app keeps its own setting.
     */
    private void runWithProcessingInterval(Double processingInterval) {
        MobilityParameters mobilityParameters = Utils.createGenericMobilityParameters();
        mobilityParameters.setMobilityEnabled(false);
        Map<Integer, ContentRequestParameters> parametersPerApp = new HashMap<>();
        parametersPerApp.put(1, new ContentRequestParameters(1, "www.app1.com/", 0, 0, 1048576L, 1048576L, 0, 0, 0,
                30, 500 * 1024L, 5242880L, 0.0, mobilityParameters.getTrajectoryTime()));
        App iotApp = new App(1, "app1", "www.app1.com/", 1073741824L);
        iotApp.addMetadataExtractor(MetadataType.CONTENT_METADATA, new ContentMetadataExtractorPlateRecognition());
        iotApp.addPreProcessor(ContentReceivedEvent.class, new PreProcessorPlateRecognition());
        iotApp.addEventDetector(PPOutcomePlateRecognition.class, new EventDetectorPlateRecognition());
        iotApp.addMetadataExtractor(MetadataType.INTERNAL_EVENT_METADATA, new EventMetadataExtractorPlateRecognition());
        iotApp.addActionForEventType(PlateRecognitionEvent.class, new NotificationAction());
        iotApp.setExternalSubscriberPerEventType(PlateRecognitionEvent.class, List.of("http://www.policedepartment.com", "http://www.fineticketingsystem.com"));
        iotApp.addActionForEventType(PlateRecognitionEvent.class, new PushAction());
        iotApp.setPolicyForActionType(PushAction.class, new PushPolicy(false, true, false));
        // Registered after the notification and push actions. It records the simulation time only
        // when the event refers to CameraData; instanceof is false for null, so events without
        // such content are left out.
        iotApp.addActionForEventType(PlateRecognitionEvent.class, new BaseAction("Recording") {
            @Override
            public void execute(App app, Host localHost, SolutionEvent solutionEvent, BasePolicy policy) {
                if (solutionEvent.getReferredContent() instanceof CameraData) {
                    recognitionTimes.add(Simulation.getInstance().getCurrentTime());
                }
            }
        });
        if (processingInterval != null) {
            iotApp.setProcessingInterval(processingInterval);
        }

        AbstractSystemLoader systemLoader = new SystemLoader(Utils.createGenericArchitectureParameters(), mobilityParameters, parametersPerApp);
        systemLoader.loadSystem();
        Solution solution = new Solution(systemLoader.getNetworkArchitecture());
        solution.registerApp(iotApp);
        // The shared Simulation instance is restarted at the end, so the second call starts from a
        // fresh run.
        Logging.configureLogging(0);
        Simulation simulation = Simulation.getInstance();
        // 43260.0 is 43200 + 60, so the run goes 60 s past the twelfth multiple of 3600.
        simulation.init(systemLoader.getNetworkArchitecture(), systemLoader.getWorkload(), solution, 43260.0);
        simulation.startSimulation();
        simulation.restart();
    }
}
