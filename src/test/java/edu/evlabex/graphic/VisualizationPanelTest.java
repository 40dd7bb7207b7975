/*
 * Renders the generic scenario that SystemLoader builds. One test paints VisualizationPanel into
 * an 800x800 image and checks the pixel at each host's scaled position: red for edge servers, blue
 * for base stations and darker green for UEs, skipping hosts that isVisible rejects. The other
 * test opens ScenarioVisualization's window and checks that its panel got a non-zero size.
 */
package edu.evlabex.graphic;

import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.Location;
import edu.evlabex.network.devices.NetworkArchitecture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import loader.AbstractSystemLoader;
import loader.SystemLoader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import utils.Utils;

class VisualizationPanelTest {

    /* The generic scenario, drawn as ScenarioVisualization draws it, shows every edge server, every base station and the
    UEs away from them at their locations scaled to the 800x800 panel.
    */
    @Test
    void paintsBaseStationsUserEquipmentsAndEdgeServersWhereTheyAre() {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters, Utils.createGenericMobilityParameters(), new HashMap<>());
        systemLoader.loadSystem();
        NetworkArchitecture networkArchitecture = systemLoader.getNetworkArchitecture();
        VisualizationPanel panel = new VisualizationPanel(networkArchitecture, architectureParameters);
        // The size is set by hand because the panel is painted off-screen, with no window to lay
        // it out; 800 matches the scale pixelAt uses.
        panel.setSize(800, 800);
        panel.drawBaseStations();
        panel.drawUserEquipments();
        panel.drawEdgeServers();
        BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
        panel.paint(image.getGraphics());

        // Edge servers are asserted without the isVisible filter, so each must show red at its own
        // pixel.
        List<Host> edgeServers = new ArrayList<>(networkArchitecture.getEdgeServers());
        for (Host edgeServer : edgeServers) {
            Assertions.assertEquals(Color.RED.getRGB(), pixelAt(image, edgeServer.getLocation(), architectureParameters));
        }
        // UEs are checked against edge servers and base stations together, while base stations are
        // checked against edge servers only.
        List<Host> stationsAndServers = new ArrayList<>(edgeServers);
        stationsAndServers.addAll(networkArchitecture.getBaseStations());
        for (Host baseStation : networkArchitecture.getBaseStations()) {
            if (isVisible(baseStation, edgeServers, architectureParameters)) {
                Assertions.assertEquals(Color.BLUE.getRGB(), pixelAt(image, baseStation.getLocation(), architectureParameters));
            }
        }
        int userEquipmentsSeen = 0;
        for (Host userEquipment : networkArchitecture.getUserEquipments()) {
            if (isVisible(userEquipment, stationsAndServers, architectureParameters)) {
                Assertions.assertEquals(Color.GREEN.darker().getRGB(), pixelAt(image, userEquipment.getLocation(), architectureParameters));
                userEquipmentsSeen++;
            }
        }
        // At least one UE must pass the filter, so the test cannot pass by skipping them all.
        Assertions.assertTrue(userEquipmentsSeen > 0);
    }

    /* ScenarioVisualization's window lays out the panel that it shows. It needs a display: .ci/run runs the tests
    under Xvfb.
    */
    @Test
    void windowLaysOutThePanelItShows() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters, Utils.createGenericMobilityParameters(), new HashMap<>());
        systemLoader.loadSystem();
        new ScenarioVisualization("Scenario", systemLoader.getNetworkArchitecture(), architectureParameters).drawArchitecture();
        // invokeAndWait on an empty task returns only after the Swing events queued before it have
        // run, so any layout queued by drawArchitecture is done before the frame is read.
        SwingUtilities.invokeAndWait(() -> { });

        // The last entry of Frame.getFrames() is taken as the window just opened, and the panel as
        // its content pane's first component.
        JFrame frame = (JFrame) Frame.getFrames()[Frame.getFrames().length - 1];
        Component panel = frame.getContentPane().getComponent(0);
        // The frame is disposed before asserting, so a failing check does not leave the window
        // open.
        frame.dispose();
        Assertions.assertTrue(panel.getWidth() > 0 && panel.getHeight() > 0);
    }

    private static int pixelAt(BufferedImage image, Location location, ArchitectureParameters architectureParameters) {
        int x = (int) (location.getLatitude() * 800 / architectureParameters.getMapWidth());
        // Image rows grow downward, so y is flipped: with map height 1000, longitude 250 gives 800
        // - 200 = 600. Longitude 0 would give row 800, outside the 0 to 799 that getRGB accepts.
        // For the same reason, isVisible requires a longitude above 0 and a latitude below the map
        // width.
        int y = (int) (800 - location.getLongitude() * 800 / architectureParameters.getMapHeight());
        return image.getRGB(x, y);
    }

    // Inside the panel and not within ten pixels of one of the hosts, which may be drawn over it
    private static boolean isVisible(Host host, List<Host> hosts, ArchitectureParameters architectureParameters) {
        Location location = host.getLocation();
        return location.getLatitude() < architectureParameters.getMapWidth() && location.getLongitude() > 0
                && location.getLongitude() < architectureParameters.getMapHeight()
                && hosts.stream().noneMatch(other -> other != host
                && location.distanceTo(other.getLocation()) * 800 / architectureParameters.getMapWidth() < 10);
    }
}
