package edu.evlabex.graphic;

import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.BaseStation;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Location;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.network.devices.UserEquipment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Paints the architecture on an 800x800 panel, the map scaled to fit with y pointing up. The draw
 * calls only choose the layers; paintComponent paints them whenever Swing repaints.
 */
public class VisualizationPanel extends JPanel {

    /**
     * Panel side in pixels. Map units are scaled by SIZE / mapWidth across and by SIZE / mapHeight
     * upward.
     */
    private static final int SIZE = 800;

    private final NetworkArchitecture networkArchitecture;
    private final ArchitectureParameters architectureParameters;
    private boolean baseStationsShown;
    private boolean userEquipmentsShown;
    private boolean edgeServersShown;

    public VisualizationPanel(NetworkArchitecture networkArchitecture, ArchitectureParameters architectureParameters) {
        this.networkArchitecture = networkArchitecture;
        this.architectureParameters = architectureParameters;
        setPreferredSize(new Dimension(SIZE, SIZE));
        setBackground(Color.WHITE);
    }

    public void drawBaseStations() {
        baseStationsShown = true;
        // Once a layer is on it stays on. repaint only asks Swing to call paintComponent later.
        repaint();
    }

    public void drawUserEquipments() {
        userEquipmentsShown = true;
        repaint();
    }

    public void drawEdgeServers() {
        edgeServersShown = true;
        repaint();
    }

    /**
     * Base stations (a dot and their range) go first, then UEs, then edge servers on top.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (baseStationsShown) {
            g.setColor(Color.BLUE);
            for (BaseStation baseStation : networkArchitecture.getBaseStations()) {
                drawOval(g, baseStation.getLocation(), 6, 6, true);
                // Diameter of the range circle in pixels. For example, range 50 on a 1000-wide map
                // gives 2 * 50 * 800 / 1000 = 80.
                drawOval(g, baseStation.getLocation(), 2 * baseStation.getRange() * SIZE / architectureParameters.getMapWidth(),
                        2 * baseStation.getRange() * SIZE / architectureParameters.getMapHeight(), false);
            }
        }
        if (userEquipmentsShown) {
            g.setColor(Color.GREEN.darker());
            for (UserEquipment userEquipment : networkArchitecture.getUserEquipments()) {
                // A UE has no location until the loader places it.
                if (userEquipment.getLocation() != null) {
                    drawOval(g, userEquipment.getLocation(), 4, 4, true);
                }
            }
        }
        if (edgeServersShown) {
            g.setColor(Color.RED);
            for (EdgeServer edgeServer : networkArchitecture.getEdgeServers()) {
                drawOval(g, edgeServer.getLocation(), 14, 14, true);
            }
        }
    }

    /**
     * An oval of the given size in pixels, centred on the location.
     */
    private void drawOval(Graphics g, Location location, double width, double height, boolean filled) {
        // Latitude gives x and longitude gives y. Both are cast to int, which drops any fraction.
        int x = (int) (location.getLatitude() * SIZE / architectureParameters.getMapWidth() - width / 2);
        // y is flipped so that map 0 is at the bottom. For example, longitude 250 on a 1000-high
        // map with a 6 px dot gives 800 - 200 - 3 = 597.
        int y = (int) (SIZE - location.getLongitude() * SIZE / architectureParameters.getMapHeight() - height / 2);
        if (filled) {
            g.fillOval(x, y, (int) width, (int) height);
        }
        else {
            g.drawOval(x, y, (int) width, (int) height);
        }
    }
}
