/*
 * Builds a simulated system in two parts: a generated network architecture, and a workload of
 * mobility and request events placed on it. Concrete subclasses implement loadSystem and call the
 * protected steps in an order that respects their dependencies. generateArchitecture comes before
 * generateMobility, generateRequests and createRoutingTable. generateMobility comes before
 * linkUserEquipmentsWithBaseStations, setInitialUserEquipmentsLocation and loadWorkloadEvents.
 * generateRequests comes before loadWorkloadEvents if request events should be included. The steps
 * pass results through shared protected fields: the architecture generator, the network
 * architecture, the mobility generator, the per-application request map and the accumulated file
 * list.
 */
package loader;

import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.transport.routing.RoutingEntry;
import edu.evlabex.core.transport.routing.RoutingTable;
import edu.evlabex.entities.File;
import edu.evlabex.network.architecture.ArchitectureGenerator;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.LocationFix;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.workload.Workload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import workload.mobility.MobilityGenerator;
import workload.mobility.MobilityParameters;
import workload.mobility.UserEquipmentsPerBsScoreboard;
import workload.requests.ContentRequestParameters;
import workload.requests.RequestsGenerator;

/**
 * Base loader. This class: (a) generates the system architecture and
 * (b) creates a workload, consisting of mobility and request events.
 */
public abstract class AbstractSystemLoader {

    // Parameters of the loader
    protected final UserEquipmentsPerBsScoreboard uesPerBsScoreboard;
    protected final ArchitectureParameters architectureParameters;
    protected final MobilityParameters mobilityParameters;
    /**
     * Keyed by application id; each entry drives one RequestsGenerator in generateRequests.
     */
    protected final Map<Integer, ContentRequestParameters> contentParametersPerApp;

    // Objects which are created by the loader
    protected NetworkArchitecture networkArchitecture;
    /**
     * Stays null until loadWorkloadEvents runs, so getWorkload returns null before then.
     */
    protected Workload workload;
    protected ArchitectureGenerator architectureGenerator;
    protected MobilityGenerator mobilityGenerator;
    /**
     * Collects the files of every application, appended in map iteration order; it is never
     * cleared, so each generateRequests call adds to it again.
     */
    protected final List<File> generatedFiles;

    // Generated request events per application
    private final Map<Integer, List<RequestEvent>> requestsPerApp;

    /**
     * Only stores the parameters and creates empty collections; nothing is generated until a
     * subclass's loadSystem calls the steps.
     */
    public AbstractSystemLoader(ArchitectureParameters architectureParameters,
                                MobilityParameters mobilityParameters, Map<Integer, ContentRequestParameters> contentParametersPerApp) {
        this.architectureParameters = architectureParameters;
        this.mobilityParameters = mobilityParameters;
        this.contentParametersPerApp = contentParametersPerApp;
        this.requestsPerApp = new HashMap<>();
        this.uesPerBsScoreboard = new UserEquipmentsPerBsScoreboard();
        this.generatedFiles = new ArrayList<>();
    }

    /**
     * Implementations must keep the call order described above, because each step reads fields
     * that an earlier step fills in.
     */
    public abstract void loadSystem();

    public Workload getWorkload() {
        return workload;
    }

    /**
     * Loads to a Workload object every kind of event.
     */
    protected void loadWorkloadEvents() {
        // A fresh Workload is built on each call, replacing any previous one held in the field.
        workload = new Workload();

        // Set mobility events to the workload
        List<HandoverEvent> mobilityEvents = mobilityGenerator.getMobilityEvents();
        workload.setMobilityEvents(mobilityEvents);
        // Initial placements are stored apart from later handovers, so the workload can tell a
        // UE's starting base station from its moves.
        workload.setInitialMobilityEvents(mobilityGenerator.getInitialEnterEvents());

        // Set all request events to the workload
        for (Map.Entry<Integer, List<RequestEvent>> entry : requestsPerApp.entrySet()) {
            // Only applications present in requestsPerApp get request events; if generateRequests
            // was never called, the workload receives none.
            workload.setRequestEvents(entry.getKey(), entry.getValue());
        }

        // Set the files universe of the system
        workload.setFilesUniverse(generatedFiles);
    }

    /**
     * Makes the association between user equipments and base stations
     */
    protected void linkUserEquipmentsWithBaseStations() {
        // Requires generateMobility to have run; UEs whose trace began with a null fix have no
        // initial event and are left unassociated.
        List<HandoverEvent> initialMobilityEvents = mobilityGenerator.getInitialEnterEvents();
        for (HandoverEvent handoverEvent : initialMobilityEvents) {
            BaseStation baseStation = handoverEvent.getTargetBS();
            UserEquipment userEquipment = handoverEvent.getMovingUE();
            // The scoreboard is a shared field, so associations from earlier calls remain and
            // repeated calls add to them.
            uesPerBsScoreboard.associateUserEquipment(baseStation, userEquipment);
        }
        List<BaseStation> usedBaseStations = uesPerBsScoreboard.getBaseStationsWithUserEquipments();
        for (BaseStation bs : usedBaseStations) {
            List<UserEquipment> uesWithBs = uesPerBsScoreboard.getUEsAssociatedWithBaseStation(bs);
            // Copying into a new list keeps the base station's children separate from the
            // scoreboard's list; any previous children of that station are replaced.
            bs.setChildrenUnits(new ArrayList<>(uesWithBs));
        }
    }

    /**
     * Generates random requests for each application
     */
    protected void generateRequests() {
        // Needs networkArchitecture, so generateArchitecture must have run; putting an app id that
        // is already in requestsPerApp overwrites its earlier events.
        contentParametersPerApp.entrySet().forEach(entry -> {
            Integer appId = entry.getKey();
            ContentRequestParameters contentRequestParameters = entry.getValue();
            RequestsGenerator generator = new RequestsGenerator(networkArchitecture, appId,
                    contentRequestParameters.getBaseURI(),
                    contentRequestParameters.getNumFileRequests(),
                    contentRequestParameters.getNumOfFiles(),
                    contentRequestParameters.getMinFileSize(),
                    contentRequestParameters.getMaxFileSize(),
                    contentRequestParameters.getNumPullDataRequests(),
                    contentRequestParameters.getMinDataSizeInPullDataRequests(),
                    contentRequestParameters.getMaxDataSizeInPullDataRequests(),
                    contentRequestParameters.getNumPushDataRequests(),
                    contentRequestParameters.getMinDataSizeInPushDataRequests(),
                    contentRequestParameters.getMaxDataSizeInPushDataRequests(),
                    contentRequestParameters.getRequestStartTime(),
                    contentRequestParameters.getRequestEndTime());
            // Events and files are read back only after this call, which fills both.
            generator.produceRandomRequestEvents();
            requestsPerApp.put(appId, generator.getRequestEvents());
            generatedFiles.addAll(generator.getGeneratedFiles());
        });
    }

    // ********************************************************************************************
    // ********************************************************************************************
    // ***** Initialization of Architecture and Workload 
    // ********************************************************************************************
    // ********************************************************************************************

    /**
     * Sets the initial location of user equipments to the values extracted from
     * the mobility generator
     */
    protected void setInitialUserEquipmentsLocation() {
        // Only UEs with an initial enter event get a location; the rest keep whatever location
        // they had.
        List<HandoverEvent> initialMobilityEvents = mobilityGenerator.getInitialEnterEvents();
        for (HandoverEvent handoverEvent : initialMobilityEvents) {
            LocationFix location = handoverEvent.getLocationFix();
            UserEquipment userEquipment = handoverEvent.getMovingUE();
            userEquipment.setLocation(location);
        }
    }

    protected void generateArchitecture() {
        // Each call replaces the generator and the architecture, so later steps see only the
        // newest one.
        architectureGenerator = new ArchitectureGenerator(architectureParameters);
        architectureGenerator.createNetworkArchitecture();
        networkArchitecture = architectureGenerator.getNetworkArchitecture();
    }

    protected void generateMobility() {
        // MobilityGenerator looks up UEs by a trace's user equipment id used as a list index, so
        // this list's order ties each trace to a UE.
        List<UserEquipment> userEquipments = architectureGenerator.getUnassignedUEs();
        List<List<BaseStation>> baseStations = architectureGenerator.getBaseStations();
        mobilityGenerator = new MobilityGenerator(userEquipments, baseStations, mobilityParameters);
        mobilityGenerator.createMobility();
    }

    public NetworkArchitecture getNetworkArchitecture() {
        return networkArchitecture;
    }

    /**
     * Construct the Routing Table
     */
    protected void createRoutingTable() {
        // The table gets one entry per user equipment, holding the cloud → edge server → base
        // station → UE path.
        RoutingTable routingTable = new RoutingTable();
        // get the cloud
        CloudUnit cloud = networkArchitecture.getCloudRoot();
        // get the user equipments
        for (UserEquipment userEquipment : networkArchitecture.getUserEquipments()) {
            // The casts need every UE's parent to be a BaseStation whose parent is an EdgeServer;
            // any other type throws ClassCastException.
            BaseStation baseStation = (BaseStation) userEquipment.getParentUnit();
            EdgeServer edgeServer = (EdgeServer) baseStation.getParentUnit();
            // create a routing entry
            RoutingEntry routingEntry = new RoutingEntry(cloud, edgeServer, baseStation,
                    userEquipment);
            // add the route to the routing table
            routingTable.addEntryForUE(userEquipment, routingEntry);
        }
        // Replaces any routing table previously set on the architecture.
        networkArchitecture.setRoutingTable(routingTable);
    }
}
