package integrationtests.tests.sysloaders;

import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.entities.File;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.workload.Workload;

import java.util.List;

/**
 * Strategy used by CustomWorkloadSystemLoader to fill the workload with hand-picked requests
 * instead of generated ones.
 */
public interface ICustomWorkloadGenerator {

    /**
     * Creates a workload of requests to an App, and assigns its mobility events.
     *
     * @param net The network architecture of the system.
     * @param workload Orchestrator of all the requests and mobility events.
     * @param mobilityEvents The mobility events of the network.
     * @param files Pool of files available to perform requests from and to the cloud.
     */
    void generateRequestsForWorkload(NetworkArchitecture net, Workload workload, List<HandoverEvent> mobilityEvents,
                                     List<File> files);

}
