package integrationtests.tests.sysloaders;

import java.util.Map;

import edu.evlabex.network.architecture.ArchitectureParameters;
import loader.SystemLoader;
import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

/**
 * Loader that builds the system as SystemLoader does, then lets an ICustomWorkloadGenerator set
 * the workload's requests.
 */
public class CustomWorkloadSystemLoader extends SystemLoader {

    private final ICustomWorkloadGenerator customWorkloadGenerator;

    /**
     * The three parameter sets go to SystemLoader unchanged; only the generator is kept here.
     */
    public CustomWorkloadSystemLoader(ArchitectureParameters architectureParameters,
                                      MobilityParameters mobilityParameters,
                                      Map<Integer, ContentRequestParameters> contentParametersPerApp,
                                      ICustomWorkloadGenerator customWorkloadGenerator) {
        super(architectureParameters, mobilityParameters, contentParametersPerApp);
        this.customWorkloadGenerator = customWorkloadGenerator;
    }

    /**
     * The generator runs on the filled workload, so the mobility events and the files universe
     * stay set when it replaces an application's request events.
     */
    @Override
    public void loadSystem() {
        super.loadSystem();
        // The generator gets the loader's own architecture, workload, mobility events and
        // generated files, so it works on the same objects the run uses.
        customWorkloadGenerator.generateRequestsForWorkload(networkArchitecture, workload,
                mobilityGenerator.getMobilityEvents(), generatedFiles);
    }
}
