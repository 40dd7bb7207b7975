package edu.evlabex.entities;

/**
 * Anything that is stored or transmitted, known by its URI; the size is in bytes.
 */
public abstract class Content {

    /**
     * Protected and not final so that Data and IoTData can build it after the super call.
     */
    protected String URI;
    private final long size;
    private final boolean cachable;

    public Content(String URI, long size, boolean cachable) {
        this.URI = URI;
        this.size = size;
        this.cachable = cachable;
    }

    public String getURI() {
        return URI;
    }

    public long getSize() {
        return size;
    }

    public boolean isCachable() {
        return cachable;
    }

    public String getDescription() {
        return URI;
    }

    /**
     * Two objects with the same URI are the same content, e.g. three readings of one sensor of one
     * UE count as three requests for one item.
     */
    @Override
    public boolean equals(Object other) {
        // The subclass is ignored, so a File and a Data with the same URI are equal.
        return other instanceof Content && URI.equals(((Content) other).URI);
    }

    @Override
    public int hashCode() {
        return URI.hashCode();
    }
}
