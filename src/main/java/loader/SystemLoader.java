package loader;

import java.util.Map;

import edu.evlabex.network.architecture.ArchitectureParameters;
import workload.mobility.MobilityParameters;
import workload.requests.ContentRequestParameters;

/**
 * Loader that builds the architecture and a generated workload of mobility and requests.
 */
public class SystemLoader extends AbstractSystemLoader {

    /**
     * Keys of contentParametersPerApp are application ids. With an empty map, no app has request
     * parameters.
     */
    public SystemLoader(ArchitectureParameters architectureParameters, MobilityParameters mobilityParameters,
                        Map<Integer, ContentRequestParameters> contentParametersPerApp) {
        super(architectureParameters, mobilityParameters, contentParametersPerApp);
    }

    /**
     * Mobility reads the architecture; linking and locations read the mobility; routing and push
     * requests need each UE's parent base station; the workload is filled last.
     */
    @Override
    public void loadSystem() {
        generateArchitecture();
        generateMobility();
        linkUserEquipmentsWithBaseStations();
        setInitialUserEquipmentsLocation();
        createRoutingTable();
        generateRequests();
        // This runs after generateRequests, so the events it loads are the ones made earlier in
        // this call.
        loadWorkloadEvents();
    }
}
