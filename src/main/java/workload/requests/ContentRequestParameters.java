/*
 * Holds one application's request-generation settings: a base URI, a count of files, counts of
 * file, pull-data and push-data requests, minimum and maximum sizes for files and for each kind of
 * data, and a start and end time. Every field is final and is set once by the constructor, and the
 * getters return the values unchanged.
 */
package workload.requests;

/**
 * Parameters of the requests generated for one application. The application id is the loader's
 * map key, so the appId argument is not kept.
 */
public class ContentRequestParameters {

    private final String baseURI;
    /**
     * The counts are int while the size bounds are long, so a size bound can exceed
     * Integer.MAX_VALUE.
     */
    private final int numFileRequests;
    private final int numOfFiles;
    /**
     * SimpleFileGenerator's constructor takes a base URI, a file count and a minimum and maximum
     * file size. It draws sizes uniformly in [min, max], min equal to max gives exactly min, and
     * the difference must fit in an int.
     */
    private final long minFileSize;
    private final long maxFileSize;
    private final int numPullDataRequests;
    private final long minDataSizeInPullDataRequests;
    private final long maxDataSizeInPullDataRequests;
    private final int numPushDataRequests;
    private final long minDataSizeInPushDataRequests;
    private final long maxDataSizeInPushDataRequests;
    private final double requestStartTime;
    private final double requestEndTime;

    /**
     * Values are stored as given: nothing checks that a minimum is at most its maximum or that the
     * start time comes before the end time.
     */
    public ContentRequestParameters(int appId, String baseURI, int numFileRequests, int numOfFiles, long minFileSize,
                                    long maxFileSize, int numPullDataRequests, long minDataSizeInPullDataRequests,
                                    long maxDataSizeInPullDataRequests, int numPushDataRequests,
                                    long minDataSizeInPushDataRequests, long maxDataSizeInPushDataRequests,
                                    double requestStartTime, double requestEndTime) {
        this.baseURI = baseURI;
        this.numFileRequests = numFileRequests;
        this.numOfFiles = numOfFiles;
        this.minFileSize = minFileSize;
        this.maxFileSize = maxFileSize;
        this.numPullDataRequests = numPullDataRequests;
        this.minDataSizeInPullDataRequests = minDataSizeInPullDataRequests;
        this.maxDataSizeInPullDataRequests = maxDataSizeInPullDataRequests;
        this.numPushDataRequests = numPushDataRequests;
        this.minDataSizeInPushDataRequests = minDataSizeInPushDataRequests;
        this.maxDataSizeInPushDataRequests = maxDataSizeInPushDataRequests;
        this.requestStartTime = requestStartTime;
        this.requestEndTime = requestEndTime;
    }

    public String getBaseURI() {
        return baseURI;
    }

    public int getNumFileRequests() {
        return numFileRequests;
    }

    public int getNumOfFiles() {
        return numOfFiles;
    }

    public long getMinFileSize() {
        return minFileSize;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public int getNumPullDataRequests() {
        return numPullDataRequests;
    }

    public long getMinDataSizeInPullDataRequests() {
        return minDataSizeInPullDataRequests;
    }

    public long getMaxDataSizeInPullDataRequests() {
        return maxDataSizeInPullDataRequests;
    }

    public int getNumPushDataRequests() {
        return numPushDataRequests;
    }

    public long getMinDataSizeInPushDataRequests() {
        return minDataSizeInPushDataRequests;
    }

    public long getMaxDataSizeInPushDataRequests() {
        return maxDataSizeInPushDataRequests;
    }

    public double getRequestStartTime() {
        return requestStartTime;
    }

    public double getRequestEndTime() {
        return requestEndTime;
    }
}
