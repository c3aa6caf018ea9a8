/*
 * Stand-in for the JDK's long-removed com.sun.image.codec.jpeg.JPEGImageDecoder, which no package
 * registry serves: decodes the raw samples with javax.imageio and reads the colour encoding from
 * the file's frame header and Adobe marker.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JPEGImageDecoder {

    private byte[] data;

    JPEGImageDecoder(InputStream src) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = src.read(buffer); read != -1; read = src.read(buffer)) {
            bytes.write(buffer, 0, read);
        }
        data = bytes.toByteArray();
    }

    /** The decoded samples, without colour conversion. */
    public Raster decodeAsRaster() throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
        try {
            reader.setInput(input);
            return reader.readRaster(0, null);
        } finally {
            reader.dispose();
            input.close();
        }
    }

    /**
     * Works before any decode, because it reads the header on each call. The JDK's decoder
     * returned the parameters of its latest decode.
     */
    public JPEGDecodeParam getJPEGDecodeParam() {
        int components = 0;
        int transform = -1;
        // Walk the marker segments up to the start of the scan
        int i = 2;
        while (i + 4 <= data.length && (data[i] & 0xff) == 0xFF) {
            int marker = data[i + 1] & 0xff;
            int length = ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC && i + 9 < data.length) {
                components = data[i + 9] & 0xff;
            } else if (marker == 0xEE && i + 15 < data.length && new String(data, i + 4, 5).equals("Adobe")) {
                transform = data[i + 15] & 0xff;
            } else if (marker == 0xDA) {
                break;
            }
            i += 2 + length;
        }
        int id = 0;
        if (components == 1) {
            id = 1;
        } else if (components == 3) {
            id = transform == 0 ? 2 : 3;
        } else if (components == 4) {
            id = transform == 2 ? 11 : (transform == 1 ? 7 : 4);
        }
        return new JPEGDecodeParam(id);
    }
}
