/*
 * Turns the per-host request records of one run into named figures: it flattens the scoreboard,
 * picks the records each figure needs, and stores the results in insertion order. The constructor
 * does all the computing, so presentStatistics and writeStatistics only print or append what is
 * already there. Issued counts come from the workload's events, while completions, latencies and
 * traffic come from the records.
 */
package edu.evlabex.statisticscollection;

import edu.evlabex.core.events.simulationevents.PullDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.network.devices.EdgeServer;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.workload.Workload;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/**
 * Summarises the request records of one run. Latencies are in simulated seconds and traffic is
 * chunks sent times the sender's MTU, in bits; a mean over no completed request is NaN.
 */
public class StatisticsCalculator {

    /**
     * These strings must equal the hosts' getTypeAsString values, or that kind's traffic sums stay
     * at 0.
     */
    private static final String[] HOST_KINDS = {"Cloud", "ES", "BS", "UE"};

    /**
     * Insertion order fixes both the console order and the CSV column order, so header and row
     * values line up.
     */
    private final Map<String, Object> figures = new LinkedHashMap<>();

    public StatisticsCalculator(StatisticsCollector collector, Workload workload, double runningTime) {
        // Each record is one host's view of one request, so a request appears once for every host
        // that kept a record of it.
        Map<Host, Map<Integer, Request>> recordsPerHost = collector.getContentScoreboard().scoreboard;
        List<Request> records = recordsPerHost.values().stream()
                .flatMap(requestsInHost -> requestsInHost.values().stream())
                .collect(Collectors.toList());
        List<RequestEvent> requestEvents = workload.getRequestEvents();

        figures.put("runningTime", runningTime);

        // Pulls are measured at the initiator, whose record completes when the last chunk arrives.
        List<PullFileRequest> pullFiles = select(records, PullFileRequest.class, r -> r.getRequestingHost() == r.getCurrentHost());
        // Counted from workload events rather than records, so a pull that never produced a record
        // still counts as issued.
        long pullFilesIssued = requestEvents.stream().filter(e -> e instanceof PullFileRequestEvent).count();
        // Counts records rather than requests: a request served from storage by two edge servers
        // adds two hits.
        long pullFileEdgeHits = select(records, PullFileRequest.class, StatisticsCalculator::servedAtEdge).size();
        figures.put("pullFilesIssued", pullFilesIssued);
        figures.put("pullFilesCompleted", pullFiles.stream().filter(Request::isCompleted).count());
        figures.put("pullFileMeanLatency", meanDelay(pullFiles, Request::getCompletedAt));
        figures.put("pullFileMeanTimeToFirstChunk", meanDelay(pullFiles, Request::getFirstChunkReceivedAt));
        figures.put("pullFileEdgeHits", pullFileEdgeHits);
        // For example 30 hits out of 120 issued gives 0.25; with nothing issued the division is
        // 0.0/0 and gives NaN.
        figures.put("pullFileEdgeHitRatio", (double) pullFileEdgeHits / pullFilesIssued);
        // The cloud's record of a request it received is complete from the start; the record of one whose chunks it
        // only sends on after a handover is not.
        figures.put("pullFilesServedByCloud", select(records, PullFileRequest.class,
                r -> r.getContentLocationHost() == r.getCurrentHost() && r.isCompleted()).size());

        List<PullDataRequest> pullData = select(records, PullDataRequest.class, r -> r.getRequestingHost() == r.getCurrentHost());
        figures.put("pullDataIssued", requestEvents.stream().filter(e -> e instanceof PullDataRequestEvent).count());
        figures.put("pullDataCompleted", pullData.stream().filter(Request::isCompleted).count());
        figures.put("pullDataMeanLatency", meanDelay(pullData, Request::getCompletedAt));
        figures.put("pullDataEdgeHits", select(records, PullDataRequest.class, StatisticsCalculator::servedAtEdge).size());

        // An upload is complete when its last chunk reaches the destination's own record.
        List<Double> uploadLatencies = new ArrayList<>();
        for (PushDataRequest upload : select(records, PushDataRequest.class,
                r -> r.getCurrentHost() instanceof UserEquipment && r.getPushInitiatorHost() == r.getCurrentHost())) {
            // getOrDefault with an empty map means a destination host with no records gives null
            // here instead of failing.
            Request atDestination = recordsPerHost.getOrDefault(upload.getPushDestinationHost(), Map.of()).get(upload.getRequestId());
            if (atDestination != null && atDestination.isCompleted()) {
                // For example an upload requested at 2.0 whose destination record completed at
                // 2.75 adds 0.75.
                uploadLatencies.add(atDestination.getCompletedAt() - upload.getRequestTimestamp());
            }
        }
        figures.put("uploadsIssued", requestEvents.stream().filter(e -> e instanceof PushDataRequestEvent).count());
        // Only uploads whose destination record completed are counted, so this can be below
        // uploadsIssued.
        figures.put("uploadsCompleted", uploadLatencies.size());
        // An empty list gives NaN, matching the other mean figures.
        figures.put("uploadMeanLatency", uploadLatencies.stream().mapToDouble(Double::doubleValue).average().orElse(Double.NaN));

        for (String kind : HOST_KINDS) {
            // Records whose host type is not in HOST_KINDS are left out of every traffic sum.
            List<Request> recordsOfKind = select(records, Request.class, r -> r.getCurrentHost().getTypeAsString().equals(kind));
            // Produces keys such as "ESBitsUp" and "UEBitsToSiblings".
            figures.put(kind + "BitsUp", bits(recordsOfKind, Request::getTransmittedChunksUpwards));
            figures.put(kind + "BitsDown", bits(recordsOfKind, Request::getTransmittedChunksDownwards));
            figures.put(kind + "BitsToSiblings", bits(recordsOfKind, Request::getTransmittedChunksSiblings));
        }
    }

    /**
     * Appends one row for this run to statistics.csv in the directory, which is created if needed;
     * the header is written with the first row.
     */
    public void writeStatistics(String outputDirPath, int numUserEquipments, int numRequests, int numFiles, int numUploads) {
        Path csv = Paths.get(outputDirPath, "statistics.csv");
        List<String> lines = new ArrayList<>();
        // The header is written only when the file does not exist yet, so an existing file keeps
        // the columns of the run that created it.
        if (Files.notExists(csv)) {
            lines.add("numUserEquipments,numRequests,numFiles,numUploads," + String.join(",", figures.keySet()));
        }
        lines.add(String.format("%s,%s,%s,%s,%s", numUserEquipments, numRequests, numFiles, numUploads,
                figures.values().stream().map(String::valueOf).collect(Collectors.joining(","))));
        try {
            Files.createDirectories(csv.getParent());
            // CREATE with APPEND adds the row after any rows from earlier runs instead of
            // overwriting them.
            Files.write(csv, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // Turns the checked IOException into an unchecked one, so callers need no throws
            // clause.
            throw new UncheckedIOException(e);
        }
    }

    public void presentStatistics() {
        System.out.println("Statistics of the run:");
        figures.forEach((name, value) -> System.out.println("  " + name + ": " + value));
    }

    /**
     * The edge server answered from its own storage: it sent chunks on without receiving any.
     */
    private static boolean servedAtEdge(Request request) {
        // Any received chunk rules out a hit, since it means the content came from elsewhere; a
        // record that neither received nor sent anything is not a hit either.
        return request.getCurrentHost() instanceof EdgeServer && request.getReceivedChunks() == 0
                && request.getTransmittedChunksUpwards() + request.getTransmittedChunksDownwards() > 0;
    }

    private static <T extends Request> List<T> select(List<Request> records, Class<T> type, Predicate<T> condition) {
        // isInstance also accepts subclasses, so passing Request.class keeps every record before
        // the condition is applied.
        return records.stream().filter(type::isInstance).map(type::cast).filter(condition).collect(Collectors.toList());
    }

    /**
     * Mean of (event time - request time) over the completed records.
     */
    private static double meanDelay(List<? extends Request> records, ToDoubleFunction<Request> eventTime) {
        // For example two completed records with delays 1.0 and 3.0 give 2.0; unfinished records
        // are skipped, and none at all gives NaN.
        return records.stream().filter(Request::isCompleted)
                .mapToDouble(r -> eventTime.applyAsDouble(r) - r.getRequestTimestamp()).average().orElse(Double.NaN);
    }

    private static long bits(List<Request> records, ToLongFunction<Request> chunks) {
        // Each record's chunks are multiplied by its own host's MTU, for example 10 chunks at an
        // MTU of 12000 give 120000; the long count keeps the product in long.
        return records.stream().mapToLong(r -> chunks.applyAsLong(r) * r.getCurrentHost().getMtu()).sum();
    }
}
