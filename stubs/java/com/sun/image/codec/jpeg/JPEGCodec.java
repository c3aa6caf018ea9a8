/*
 * Stand-in for the JDK's long-removed com.sun.image.codec.jpeg.JPEGCodec, which no package
 * registry serves: hands out JPEG decoders and encoders that work through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageDecoder createJPEGDecoder(InputStream src) throws IOException {
        return new JPEGImageDecoder(src);
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dst) {
        return new JPEGImageEncoder(dst);
    }
}
