package edu.evlabex.network.architecture;

import edu.evlabex.network.devices.EdgeServer;

import java.util.List;

/**
 * This is the abstract class to define an EdgeServerSiblingAssigner
 *
 */
public abstract class EdgeServersSiblingsAssigner {

    protected List<EdgeServer> edgeServers;

    /**
     * Keeps the list passed in, so subclasses work on the generator's own edge server list.
     */
    public EdgeServersSiblingsAssigner(List<EdgeServer> edgeServers) {
        this.edgeServers = edgeServers;
    }

    public abstract void assignSiblings();
}
