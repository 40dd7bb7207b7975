/*
 * Signals that a host has run out of storage for an app's content; unlike the app variant, the
 * message comes second.
 */
package core.processingchain.actions.exceptions;

import core.app.App;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

public class HostOutOfStorageException extends SystemException {
    private final App app;

    public HostOutOfStorageException(App app, String message, Host host, Content content) {
        super(message, host, content);
        this.app = app;
    }
}
