/*
 * Signals that an app has run out of storage for content on a host, keeping the app besides the
 * host and content.
 */
package core.processingchain.actions.exceptions;

import core.app.App;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

public class AppOutOfStorageException extends SystemException {

    private final App app;

    public AppOutOfStorageException(App app, Host host, Content content, String message) {
        super(message, host, content);
        this.app = app;
    }

}
