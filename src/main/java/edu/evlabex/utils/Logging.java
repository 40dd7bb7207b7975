/*
 * Prints log lines to standard output, each category gated by one bit of a static mask shared by
 * every caller. The mask starts at 0, so nothing prints until configureLogging is called. Every
 * printed line goes through print, which prefixes the current simulation time and a label. The
 * request, chunk, ack and content logging methods build their messages only after the bit test
 * passes, so disabled categories cost almost nothing.
 */
package edu.evlabex.utils;

import edu.evlabex.core.Simulation;
import edu.evlabex.core.events.simulationevents.AckReceivedEvent;
import edu.evlabex.core.events.simulationevents.ChunkReceivedEvent;
import edu.evlabex.core.events.simulationevents.ContentReceivedEvent;
import edu.evlabex.core.events.simulationevents.PrefetchRequestEvent;
import edu.evlabex.core.events.simulationevents.PullDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.core.transport.chunks.ContentChunk;
import edu.evlabex.network.devices.Host;

/**
 * Console output by category, each switched on by one bit of the mask given to configureLogging:
 * 2 warnings, 4 debug, 8 errors, 16 content received, 32 chunks, 64 acks, 256 pull data requests,
 * 512 pull file requests, 1024 push data requests (control messages included), 2048 push file
 * requests, 4096 prefetch requests, 8192 info. 0 prints nothing. A line starts with the simulation time.
 */
public class Logging {

    /**
     * Each constant is a single bit, so categories combine by OR; for example 8 | 2 = 10 shows
     * errors and warnings only.
     */
    private static final int WARNING = 2;
    private static final int DEBUG = 4;
    private static final int ERROR = 8;
    private static final int CONTENT_RECEIVED = 16;
    private static final int CHUNK = 32;
    private static final int ACK = 64;
    private static final int PULL_DATA_REQUEST = 256;
    private static final int PULL_FILE_REQUEST = 512;
    private static final int PUSH_DATA_REQUEST = 1024;
    private static final int PUSH_FILE_REQUEST = 2048;
    private static final int PREFETCH_REQUEST = 4096;
    private static final int INFO = 8192;

    /**
     * A static int defaults to 0, which disables every category until configured.
     */
    private static int mask;

    public static void configureLogging(int mask) {
        // Replaces the whole mask, so enabling one more category means passing the old bits as
        // well.
        Logging.mask = mask;
    }

    public static void printError(String message) {
        // The bitwise AND is nonzero only when the ERROR bit is set in the mask, whatever other
        // bits are on.
        if ((mask & ERROR) != 0) {
            print("ERROR", message);
        }
    }

    public static void printWarning(String message) {
        if ((mask & WARNING) != 0) {
            print("WARNING", message);
        }
    }

    public static void printInfo(String message) {
        if ((mask & INFO) != 0) {
            print("INFO", message);
        }
    }

    public static void printDebug(String message) {
        if ((mask & DEBUG) != 0) {
            print("DEBUG", message);
        }
    }

    public static void logRequest(RequestEvent requestEvent) {
        // The first matching instanceof wins, and any request type not listed here is gated by the
        // push file bit, 2048.
        int category = requestEvent instanceof PullDataRequestEvent ? PULL_DATA_REQUEST
                : requestEvent instanceof PullFileRequestEvent ? PULL_FILE_REQUEST
                : requestEvent instanceof PushDataRequestEvent ? PUSH_DATA_REQUEST
                : requestEvent instanceof PrefetchRequestEvent ? PREFETCH_REQUEST
                : PUSH_FILE_REQUEST;
        if ((mask & category) != 0) {
            // The message is built only inside this check, so the content URI and destination are
            // read only when the category is enabled.
            print("REQUEST", String.format("%s %s (app %s) for %s at %s",
                    requestEvent.getClass().getSimpleName(), requestEvent.getRequestId(), requestEvent.getAppId(),
                    requestEvent.getReferredContent().getURI(), describe(requestEvent.getEventDestinationHost())));
        }
    }

    public static void logChunk(ChunkReceivedEvent chunkReceivedEvent) {
        if ((mask & CHUNK) != 0) {
            // Shows the chunk position and the hosts the event runs between, for example "0/3 of
            // request 7 from ES 2 to BS 5".
            print("CHUNK", describeChunk(chunkReceivedEvent.getChunk()) + String.format(" from %s to %s",
                    describe(chunkReceivedEvent.getEventOriginHost()), describe(chunkReceivedEvent.getEventDestinationHost())));
        }
    }

    public static void logAck(AckReceivedEvent ackReceivedEvent) {
        if ((mask & ACK) != 0) {
            print("ACK", describeChunk(ackReceivedEvent.getContentChunk()) + String.format(" from %s to %s",
                    describe(ackReceivedEvent.getEventOriginHost()), describe(ackReceivedEvent.getEventDestinationHost())));
        }
    }

    public static void logContentReceived(ContentReceivedEvent contentReceivedEvent) {
        if ((mask & CONTENT_RECEIVED) != 0) {
            // Shows the content, the original request id, the app and the destination and origin
            // hosts.
            print("CONTENT RECEIVED", String.format("%s (request %s, app %s) at %s from %s",
                    contentReceivedEvent.getReferredContent().getURI(), contentReceivedEvent.getOriginalRequestEvent().getRequestId(),
                    contentReceivedEvent.getAppId(), describe(contentReceivedEvent.getEventDestinationHost()),
                    describe(contentReceivedEvent.getEventOriginHost())));
        }
    }

    private static void print(String label, String message) {
        // The time uses six decimals, for example 1.5 prints as "[1.500000]"; String.format uses
        // the default locale, so the decimal separator may differ.
        System.out.println(String.format("[%.6f] %s %s", Simulation.getInstance().getCurrentTime(), label, message));
    }

    private static String describeChunk(ContentChunk chunk) {
        // Shows the last chunk index rather than the count: chunk 0 of a 4-chunk request prints as
        // "0/3".
        return String.format("%s/%s of request %s", chunk.getChunkNumber(), chunk.getTotalChunks() - 1,
                chunk.getRequestEvent().getRequestId());
    }

    private static String describe(Host host) {
        // A null host prints as "none", otherwise the type and id, for example "UE 3".
        return host == null ? "none" : host.getTypeAsString() + " " + host.getId();
    }
}
