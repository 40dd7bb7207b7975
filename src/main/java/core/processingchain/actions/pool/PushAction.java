/*
 * Carries out a push of a piece of content from the local host to other hosts, guided by a
 * PushPolicy. execute first validates the policy, then picks targets by host type. An edge server
 * pushes to its sibling edge servers when the policy asks for neighbors. Any other host is cast to
 * a cloud unit, which pushes to its child edge servers when the policy asks for children. Hosts
 * where the app is not deployed are skipped, and each push is built by createPushRequest and
 * posted to the simulation singleton.
 */
package core.processingchain.actions.pool;

import core.app.App;
import core.processingchain.actions.ExternalAction;
import core.processingchain.actions.exceptions.ContentNotFoundException;
import core.processingchain.actions.exceptions.SolutionException;
import core.processingchain.actions.policies.BasePolicy;
import core.processingchain.actions.policies.pool.PushPolicy;
import core.processingchain.events.SolutionEvent;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushReason;
import edu.evlabex.core.events.simulationevents.PushRequestEvent;
import edu.evlabex.entities.Content;
import edu.evlabex.entities.Data;
import edu.evlabex.entities.File;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import java.util.List;

public class PushAction extends ExternalAction {

    public PushAction(){
        super("PushAction");
    }

    @Override
    public void execute(App app, Host localHost, SolutionEvent solutionEvent, BasePolicy policy) throws SolutionException {
        Content content = solutionEvent.getReferredContent();
        // The cast runs before validate, so a null policy passes through here and is then reported
        // by validate's null check.
        PushPolicy pushPolicy = (PushPolicy) policy;

        // Validation
        validate(pushPolicy, localHost);

        if(localHost instanceof EdgeServer){
            EdgeServer edgeServer = (EdgeServer) localHost;

            // Only File content is checked against the local file system, while Data content goes
            // straight to pushing. A missing file aborts the action with a SolutionException
            // wrapping a ContentNotFoundException.
            if(content instanceof File && !localHost.getFileSystem().contentExists(content)){
                String errorMsg = String.format("Content %s does not exist in %s %s", content.getDescription(),
                        edgeServer.getTypeAsString(), edgeServer.getId());
                ContentNotFoundException ex = new ContentNotFoundException(errorMsg, content, edgeServer);
                throw new SolutionException(this, errorMsg, ex);
            }else{
                // When pushToNeighbors is false nothing is posted and the method returns normally.
                if (pushPolicy.isPushToNeighbors()) {
                    List<Host> siblingESs = edgeServer.getSiblingUnits();
                    // Create 1 push request event for each sibling ES at which the app is deployed
                    for(Host siblingES : siblingESs){
                        if(app.isDeployedAtEdgeServer(siblingES.getId())) {
                            Logging.printInfo(String.format("PushAction: pushing content %s from ES %s to ES %s", content.getDescription(), edgeServer.getId(), siblingES.getId()));

                            PushRequestEvent pushRequest =
                                    createPushRequest(solutionEvent, localHost, siblingES);
                            Simulation.getInstance().postEvent(pushRequest);
                        }else{
                            System.out.println(String.format("App is not deployed at ES %s so I won't push it there.", siblingES.getId()));
                        }
                    }
                }
            }

        }else{
            CloudUnit cloud = (CloudUnit) localHost;

            // Create 1 push request event for each child ES at which the app is deployed
            for(Host childES : cloud.getChildrenUnits()){
                // The policy flag is tested for each child, so with pushToChildren false the loop
                // still runs but posts nothing.
                if(pushPolicy.isPushToChildren() && app.isDeployedAtEdgeServer(childES.getId())) {
                    PushRequestEvent pushRequest =
                            createPushRequest(solutionEvent, localHost, childES);
                    Simulation.getInstance().postEvent(pushRequest);
                }
            }
        }
    }

    private PushRequestEvent createPushRequest(SolutionEvent solutionEvent, Host localHost, Host pushDestinationHost){
        // Offset by one nanosecond so the push comes just after the solution event that caused it;
        // for example, a solution event at 10.0 gives 10.000000001.
        double eventPostingTimestamp = solutionEvent.getTimestamp()+ 1e-9;
        Content content = solutionEvent.getReferredContent();

        // Any content that is not a File is cast to Data. The local host is passed both as the
        // event's source and as the push origin, and the reason is always POPULARITY.
        if(content instanceof File){
            return new PushFileRequestEvent(
                    solutionEvent.getAppId(),
                    null, localHost, eventPostingTimestamp,
                    (File) content,
                    localHost,
                    pushDestinationHost,
                    PushReason.POPULARITY);
        }else {
            return new PushDataRequestEvent(
                    solutionEvent.getAppId(),
                    null, localHost, eventPostingTimestamp,
                    (Data) content,
                    localHost,
                    pushDestinationHost,
                    PushReason.POPULARITY);
        }
    }

    /**
     * Rejects a missing policy, and also a policy that asks an edge server to push to children.
     * Both cases fail with an unchecked RuntimeException rather than a SolutionException.
     */
    private void validate(PushPolicy pushPolicy, Host localHost){
        if(pushPolicy == null){
            throw new RuntimeException("No pushing policy specified for PushAction");
        }else{
            if (localHost instanceof EdgeServer && pushPolicy.isPushToChildren()) {
                throw new RuntimeException("Can't push from an ES to BSs");
            }
        }
    }
}
