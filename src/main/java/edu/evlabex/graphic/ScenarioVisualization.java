/*
 * Opens a fixed-size Swing window that holds a VisualizationPanel for a given network
 * architecture, then asks the panel to draw base stations, user equipments and edge servers. main
 * builds the generic scenario through a SystemLoader and shows it in this window.
 */
package edu.evlabex.graphic;

import edu.evlabex.network.architecture.ArchitectureParameters;
import edu.evlabex.network.devices.NetworkArchitecture;

import java.awt.HeadlessException;
import java.util.HashMap;

import javax.swing.JFrame;

import loader.AbstractSystemLoader;
import loader.SystemLoader;

import utils.Utils;

public class ScenarioVisualization {

    private VisualizationPanel thePanel;

    public ScenarioVisualization(String title, NetworkArchitecture networkArchitecture, ArchitectureParameters architectureParameters)
            throws HeadlessException {
        int width = 800;
        int height = 800;
        // Building a JFrame throws HeadlessException where no display is available, which is why
        // the constructor declares it.
        JFrame jframe = new JFrame(title);
        // The frame is 810 by 810 pixels and cannot be resized, and closing it ends the whole JVM.
        jframe.setSize(width + 10, height + 10);
        jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jframe.setResizable(false);

        thePanel = new VisualizationPanel(networkArchitecture, architectureParameters);
        // The panel is added before the frame is shown, so showing the frame lays it out.
        jframe.add(thePanel);
        jframe.setVisible(true);
    }


    public void drawArchitecture() {
        // Calls the panel in a fixed order: base stations first, then user equipments, then edge
        // servers.
        thePanel.drawBaseStations();
        thePanel.drawUserEquipments();
        thePanel.drawEdgeServers();
    }

    /**
     * Opens the window on the generic scenario's generated architecture.
     */
    public static void main(String[] args) {
        ArchitectureParameters architectureParameters = Utils.createGenericArchitectureParameters();
        AbstractSystemLoader systemLoader = new SystemLoader(architectureParameters,
                Utils.createGenericMobilityParameters(), new HashMap<>());
        // The system is loaded before the window is built, because the window takes the loader's
        // architecture.
        systemLoader.loadSystem();
        new ScenarioVisualization("Scenario", systemLoader.getNetworkArchitecture(), architectureParameters).drawArchitecture();
    }
}
