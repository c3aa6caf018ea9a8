/*
 * Stand-in for the JDK's long-removed com.sun.image.codec.jpeg.JPEGEncodeParam, which no package
 * registry serves: the quality a raster is encoded with.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    float quality = 0.75f;

    /** The second argument asked for a forced baseline table; javax.imageio always writes one. */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
