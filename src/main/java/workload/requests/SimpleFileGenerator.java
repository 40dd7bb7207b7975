package workload.requests;

import edu.evlabex.entities.File;
import edu.evlabex.workload.WorkloadGenerationConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Makes numOfFiles files named baseURI + "File" + i + ".html", with sizes uniform in
 * [minFileSize, maxFileSize] drawn from the fixed workload seed.
 */
public class SimpleFileGenerator {

    private final String baseURI;
    private final int numOfFiles;
    private final long minFileSize;
    private final long maxFileSize;
    private final List<File> generatedFiles = new ArrayList<>();

    public SimpleFileGenerator(String baseURI, int numOfFiles, long minFileSize, long maxFileSize) {
        this.baseURI = baseURI;
        this.numOfFiles = numOfFiles;
        this.minFileSize = minFileSize;
        this.maxFileSize = maxFileSize;
    }

    public void generateFiles() {
        // A new Random with the fixed seed on each call, so sizes repeat across calls and across
        // apps with the same bounds. A second call appends files with the same names again.
        Random randomForSize = new Random(WorkloadGenerationConstants.RANDOM_SEED);
        for (int i = 0; i < numOfFiles; i++) {
            // The max-min difference must fit in an int; min == max gives exactly min.
            long size = minFileSize + randomForSize.nextInt((int) (maxFileSize - minFileSize) + 1);
            generatedFiles.add(new File(baseURI + "File" + i + ".html", size));
        }
    }

    public List<File> getGeneratedFiles() {
        return generatedFiles;
    }

    /**
     * The same list as getGeneratedFiles().
     */
    public List<File> getFileList() {
        // Callers of either getter share and can change the same list.
        return generatedFiles;
    }
}
