/*
 * Makes every edge server a sibling of every other one.
 */
package edu.evlabex.network.architecture;

import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * Full mesh: every edge server is a sibling of every other one.
 */
public class EdgeServersSiblingsMeshAssigner extends EdgeServersSiblingsAssigner {

    public EdgeServersSiblingsMeshAssigner(List<EdgeServer> edgeServers) {
        super(edgeServers);
    }

    @Override
    public void assignSiblings() {
        for (EdgeServer edgeServer : edgeServers) {
            // Each server gets its own copy of the list; removing the server itself leaves n-1
            // siblings. For example, 3 servers give each 2, and a single server gets an empty
            // list.
            List<Host> siblings = new ArrayList<>(edgeServers);
            siblings.remove(edgeServer);
            edgeServer.setSiblingUnits(siblings);
        }
    }
}
