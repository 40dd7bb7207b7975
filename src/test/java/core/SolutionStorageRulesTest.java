package core;

import core.app.App;
import core.processingchain.actions.exceptions.AppOutOfStorageException;

import edu.evlabex.entities.File;
import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.NetworkArchitecture;

import java.util.HashMap;

import loader.AbstractSystemLoader;
import loader.SystemLoader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import utils.Utils;

/**
 * Checks the storage rules for apps registered in a Solution and for content stored by an App.
 */
class SolutionStorageRulesTest {

    private static NetworkArchitecture createArchitecture() {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        // Only three UEs are created; these tests read only the edge servers.
        architectureParameters.setNumUserEquipments(3);
        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters, Utils.createGenericMobilityParameters(), new HashMap<>());
        systemLoader.loadSystem();
        return systemLoader.getNetworkArchitecture();
    }

    /* An app is refused when its storage per server adds up to more than its total, when that list does not match the
    two edge servers, or when it names an edge server that does not exist.
    */
    @Test
    void refusesAppsWhoseStorageOrServersDoNotFitTheArchitecture() {
        Solution solution = new Solution(createArchitecture());
        Assertions.assertThrows(RuntimeException.class,
                () -> solution.registerApp(new App(1, "app1", "www.app1.com/", 100, new long[]{60, 60})));
        Assertions.assertThrows(RuntimeException.class,
                () -> solution.registerApp(new App(2, "app2", "www.app2.com/", 120, new long[]{40, 40, 40})));
        Assertions.assertThrows(RuntimeException.class,
                () -> solution.registerApp(new App(3, "app3", "www.app3.com/", 100, new int[]{0, 5})));
        solution.registerApp(new App(4, "app4", "www.app4.com/", 100, new long[]{50, 40}));
        // 50 + 40 = 90 fits in 100, and the second share, 40, is the one looked up with 1.
        Assertions.assertEquals(40, solution.getAppAtEdgeServer(4, 1).getTotalSpace());
    }

    /* Content larger than the app's free space is refused and charges nothing; stored content is charged once, even
    when stored again.
    */
    @Test
    void chargesTheAppOnlyForContentItStores() throws Exception {
        EdgeServer edgeServer = createArchitecture().getEdgeServers().get(0);
        App app = new App(1, "app1", "www.app1.com/", 100);
        File file = new File("www.app1.com/File0.html", 60);
        // Stores 60 of 100.
        app.storeLocalPopularContent(edgeServer, file, 1.0);
        app.storeExternalPopularContent(edgeServer, file, 2.0);
        // 100 - 60 = 40. Storing the same file again as external content charges nothing more.
        Assertions.assertEquals(40, app.getAvailableSpace());
        Assertions.assertThrows(AppOutOfStorageException.class,
                () -> app.storeLocalPopularContent(edgeServer, new File("www.app1.com/File1.html", 41), 3.0));
        Assertions.assertEquals(40, app.getAvailableSpace());
        // Refused content is not written to the edge server.
        Assertions.assertFalse(edgeServer.getFileSystem().contentExists("www.app1.com/File1.html"));
    }
}
