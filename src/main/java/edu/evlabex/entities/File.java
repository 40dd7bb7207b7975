package edu.evlabex.entities;

/**
 * A named file; files are the only content that edge servers cache.
 */
public class File extends Content {

    public File(String URI, long size) {
        // Files are always cachable.
        super(URI, size, true);
    }
}
