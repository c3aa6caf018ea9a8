/*
 * Stand-in for the JDK's long-removed com.sun.image.codec.jpeg.JPEGDecodeParam, which no package
 * registry serves: the colour encoding read from a JPEG file.
 */
package com.sun.image.codec.jpeg;

public class JPEGDecodeParam {

    private int encodedColorID;

    JPEGDecodeParam(int encodedColorID) {
        this.encodedColorID = encodedColorID;
    }

    /**
     * 1 gray, 2 RGB, 3 YCbCr, 4 CMYK, 7 YCbCrA, 11 YCCK; 0 when the file does not say.
     */
    public int getEncodedColorID() {
        return encodedColorID;
    }
}
