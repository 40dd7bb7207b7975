/*
 * Signals that expected content is missing on a host; the constructor takes content before host,
 * unlike its superclass.
 */
package core.processingchain.actions.exceptions;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

public class ContentNotFoundException extends SystemException {
    public ContentNotFoundException(String message, Content content, Host host) {
        super(message, host, content);
    }
}
