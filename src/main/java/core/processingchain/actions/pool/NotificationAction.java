package core.processingchain.actions.pool;

import core.app.App;
import core.processingchain.actions.ExternalAction;
import core.processingchain.actions.policies.BasePolicy;
import core.processingchain.events.SolutionEvent;

import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import java.util.List;

/**
 * Notifies the external subscribers registered for the event's type. They sit outside the
 * simulated network, so each notification is only logged and nothing is transmitted.
 */
public class NotificationAction extends ExternalAction {

    public NotificationAction() {
        super("NotificationAction");
    }

    @Override
    public void execute(App app, Host localHost, SolutionEvent solutionEvent, BasePolicy policy) {
        // Subscribers are looked up by the event's runtime class, not by its declared type.
        List<String> subscribers = app.getExternalSubscribersPerEventType(solutionEvent.getClass());
        // An event type without subscribers notifies nobody.
        if (subscribers == null) {
            return;
        }
        // An empty list also notifies nobody, and a subscriber listed twice is logged twice. The
        // policy argument is not used.
        for (String subscriber : subscribers) {
            Logging.printInfo(String.format("NotificationAction: %s %s notifies %s of %s for content %s @ %s",
                    localHost.getTypeAsString(), localHost.getId(), subscriber,
                    solutionEvent.getClass().getSimpleName(), solutionEvent.getReferredContent().getDescription(),
                    solutionEvent.getTimestamp()));
        }
    }
}
