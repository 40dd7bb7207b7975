/*
 * Abstract base for control-message content: a sized, timestamped Data with a fixed false flag.
 */
package core.control;

import edu.evlabex.entities.Data;

public abstract class MessageData extends Data {

    public MessageData(long size, double timestamp) {
        super(size, timestamp, false);
    }


}
