/*
 * Builds simulated request events for one app: pull-file requests from UEs to the cloud root,
 * pull-data requests for IoT data held by a UE, and push-data camera uploads from UEs.
 * produceRandomRequestEvents runs the three producers in a fixed order, and each appends to the
 * shared requestEvents list. Every random choice comes from a Random seeded with
 * WorkloadGenerationConstants.RANDOM_SEED or an offset of it, so the draws repeat from run to run.
 * randomForUEsPullData is used by both file and data pulls, so changing numFileRequests also
 * changes which UEs the pull-data requests pick.
 */
package workload.requests;

import edu.evlabex.core.events.simulationevents.PullDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PullFileRequestEvent;
import edu.evlabex.core.events.simulationevents.PushDataRequestEvent;
import edu.evlabex.core.events.simulationevents.PushReason;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.entities.Data;
import edu.evlabex.entities.File;
import edu.evlabex.entities.IoTData;
import edu.evlabex.entities.IoTDataType;
import edu.evlabex.network.devices.CloudUnit;
import edu.evlabex.network.devices.Host;
import edu.evlabex.network.devices.NetworkArchitecture;
import edu.evlabex.network.devices.UserEquipment;
import edu.evlabex.workload.WorkloadGenerationConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pelvevia.platerecognition.CameraData;

public class RequestsGenerator {
	private final NetworkArchitecture networkArchitecture;
	private final int appId;
	private final String baseURI;
	private final int numFileRequests;
	/**
	 * Only passed to SimpleFileGenerator; requests pick files by index from its file list, not
	 * from this count.
	 */
	private final int numOfFiles; // TODO: check whether numOfFiles can be replaced by list.size()
	private final long minFileSize;
	private final long maxFileSize;

	private final int numPullDataRequests;
	private final long minDataSizeInPullDataRequests;
	private final long maxDataSizeInPullDataRequests;

	private final int numPushDataRequests;
	private final long minDataSizeInPushDataRequests;
	private final long maxDataSizeInPushDataRequests;

	private final double endTime;
	private final double startTime;

	/**
	 * Not final because it is set only inside producePullFileRequests, so it stays null until
	 * events are produced.
	 */
	private List<File> generatedFiles;
	/**
	 * Filled in call order (file pulls, then data pulls, then pushes), not sorted by timestamp.
	 */
	private final List<RequestEvent> requestEvents;
	
	private final Random randomForFiles;
	private final Random randomForUEsPullData;
	private final Random randomForUEsPushData;
	private final Random randomForTime;	
	
	public RequestsGenerator(NetworkArchitecture networkArchitecture, int appId, String baseURI, int numFileRequests, int numOfFiles, long minFileSize, long maxFileSize, 
			int numPullDataRequests, long minDataSizeInPullDataRequests, long maxDataSizeInPullDataRequests, int numPushDataRequests, long minDataSizeInPushDataRequests, 
			long maxDataSizeInPushDataRequests, double startTime, double endTime
			) {
		this.networkArchitecture = networkArchitecture;
		this.appId = appId;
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
		this.startTime = startTime;
		this.endTime = endTime;
		requestEvents = new ArrayList<RequestEvent>();
		
		// Distinct seed offsets keep each stream's sequence separate.
		this.randomForFiles = new Random(WorkloadGenerationConstants.RANDOM_SEED);
		this.randomForUEsPullData = new Random(WorkloadGenerationConstants.RANDOM_SEED+1);
		this.randomForUEsPushData = new Random(WorkloadGenerationConstants.RANDOM_SEED+2);
		this.randomForTime = new Random(WorkloadGenerationConstants.RANDOM_SEED+3);
	}

	/**
	 * Calling this again appends a second batch to requestEvents and replaces generatedFiles.
	 */
	public void produceRandomRequestEvents() {
		producePullFileRequests();
		producePullDataRequests();
		producePushDataRequests();
	}

	private void producePullFileRequests() {
		SimpleFileGenerator filesGenerator = new SimpleFileGenerator(baseURI, numOfFiles, minFileSize, maxFileSize);
		filesGenerator.generateFiles();
		generatedFiles = filesGenerator.getGeneratedFiles();
		
		CloudUnit cloud = networkArchitecture.getCloudRoot();
		List<UserEquipment> userEquipments = networkArchitecture.getUserEquipments();

		for (int i=0; i < numFileRequests; i++) { 
			// nextInt throws IllegalArgumentException when there are no UEs or no files and
			// numFileRequests is positive.
			int nextUe = randomForUEsPullData.nextInt(userEquipments.size());
			int nextFile = randomForFiles.nextInt(filesGenerator.getFileList().size());

			double timestamp = calculateTimestampWithinRanges();
			
			UserEquipment userEquipment = userEquipments.get(nextUe);
			File fileToRequest = filesGenerator.getFileList().get(nextFile);
			
			PullFileRequestEvent event = new PullFileRequestEvent(appId, null, userEquipment, timestamp,  userEquipment, cloud, fileToRequest);
			requestEvents.add(event);
		}	
	}

	private double calculateTimestampWithinRanges() {
		// Draws a whole-number offset, so endpoints are inclusive and fractions drop: startTime
		// 0.5 and endTime 3.2 give nextInt((int) 3.7), which is nextInt(3), yielding 0.5, 1.5 or
		// 2.5; endTime below startTime makes the bound zero or negative and nextInt throws.
		return startTime + (randomForTime.nextInt((int) (endTime - startTime + 1)));
	}
	
	private void producePullDataRequests() {
		List<UserEquipment> userEquipments = networkArchitecture.getUserEquipments();
		
		// With one UE, the loop that picks a different source UE would never end, so it is
		// rejected up front.
		if (userEquipments.size() < 2 && numPullDataRequests > 0) {
			throw new IllegalArgumentException("At least 2 UEs are needed for data workload.requests"); // TODO: merge these exception-checks into 1
		}
		
		// Both are recreated on each call with the same seed as randomForFiles, so their sequences
		// restart every time this runs.
		Random randomForDataSize = new Random(WorkloadGenerationConstants.RANDOM_SEED);
		Random randomForRequestingHost = new Random(WorkloadGenerationConstants.RANDOM_SEED);

		for (int i=0; i < numPullDataRequests; i++) { // TODO: merge with producePullFileRequests.

			int requestingUEid = randomForUEsPullData.nextInt(userEquipments.size());
			// pick a data source different from the requesting UE
			int dataSourceUEid = requestingUEid;
			// Keeps redrawing until the source UE differs from the requesting one; with n UEs this
			// takes n/(n-1) draws on average.
			while(dataSourceUEid == requestingUEid)
				dataSourceUEid = randomForUEsPullData.nextInt(userEquipments.size());
			double timestamp = calculateTimestampWithinRanges();
			// Inclusive range: min 100 and max 150 give nextInt(51) plus 100, so sizes fall in
			// 100..150; max minus min must fit in an int.
			long dataSize = (randomForDataSize.nextInt((int) (maxDataSizeInPullDataRequests - minDataSizeInPullDataRequests) + 1)) + minDataSizeInPullDataRequests; 
					
			UserEquipment dataSourceUE = userEquipments.get(dataSourceUEid);
			Host requestingHost = userEquipments.get(requestingUEid);
			// About half the requests use the cloud root as the requester instead of the UE. The
			// UE is drawn either way, so the random streams stay aligned and the data source is
			// still a UE.
			if (randomForRequestingHost.nextBoolean())
				requestingHost = networkArchitecture.getCloudRoot();
			
			Data nextData = new IoTData(dataSize, dataSourceUE, IoTDataType.TEMPERATURE, timestamp);
			PullDataRequestEvent event = new PullDataRequestEvent(appId, null, requestingHost, timestamp, requestingHost, dataSourceUE, nextData);
			requestEvents.add(event);
		}
	}

	private void producePushDataRequests() {
		List<UserEquipment> userEquipments = networkArchitecture.getUserEquipments();
		// This check runs even when numPushDataRequests is zero, so a network with no UEs always
		// fails here.
		if (userEquipments.size() == 0) {
			throw new IllegalArgumentException("We need at least 1UE for producing push data workload.requests");
		}
		
		Random randomForDataSize = new Random(WorkloadGenerationConstants.RANDOM_SEED);

		for (int i=0; i < numPushDataRequests; i++) { // TODO: merge with producePullFileRequests.
			
			int pushingUEId = randomForUEsPushData.nextInt(userEquipments.size());
			UserEquipment pushingUE = userEquipments.get(pushingUEId);
			double timestamp = calculateTimestampWithinRanges();
			// Same inclusive min-to-max size formula as in pull-data requests.
			long dataSize = (randomForDataSize.nextInt((int) (maxDataSizeInPushDataRequests - minDataSizeInPushDataRequests) + 1)) + minDataSizeInPushDataRequests; 

			Data nextData = new CameraData(dataSize, pushingUE, timestamp, 800, 600, 128, pushingUE.getLocation());
			// Sends the push to the parent unit of the UE's own parent unit.
			Host destinationEdgeServer = pushingUE.getParentUnit().getParentUnit();
			PushDataRequestEvent event = new PushDataRequestEvent(appId, null, pushingUE, timestamp, nextData, pushingUE, destinationEdgeServer, 
					PushReason.NORMAL_TRAFFIC);
			requestEvents.add(event);
		}
	}

	/**
	 * Null until produceRandomRequestEvents has run.
	 */
	public List<File> getGeneratedFiles() {
		return generatedFiles;
	}

	/**
	 * Returns the internal list itself, so later calls to produceRandomRequestEvents change what
	 * callers already hold.
	 */
	public List<RequestEvent> getRequestEvents() {
		return requestEvents;
	}
}
