/*
 * Base checked exception for system-side failures, carrying the message plus the host and content
 * involved in protected final fields for subclasses.
 */
package core.processingchain.actions.exceptions;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

public class SystemException extends Exception {

    protected final Host host;
    protected final Content content;

    public SystemException(String message, Host host, Content content) {
        super(message);
        this.host = host;
        this.content = content;
    }
}
