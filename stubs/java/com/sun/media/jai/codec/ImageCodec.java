/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageCodec, which no package registry serves. It
 * tells the image format from the first bytes of a stream and hands decoding and encoding to
 * javax.imageio, which reads and writes TIFF, JPEG, PNG, BMP and GIF.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;

public class ImageCodec {

    /**
     * Names of the formats the stream's header matches, with the stream left where it was.
     */
    public static String[] getDecoderNames(SeekableStream src) throws IOException {
        long start = src.getFilePointer();
        byte[] header = new byte[4];
        int read = src.read(header);
        src.seek(start);
        if (read < 2) {
            return new String[0];
        }
        String name = null;
        if ((header[0] == 'I' && header[1] == 'I') || (header[0] == 'M' && header[1] == 'M')) {
            name = "tiff";
        } else if ((header[0] & 0xff) == 0xFF && (header[1] & 0xff) == 0xD8) {
            name = "jpeg";
        } else if ((header[0] & 0xff) == 0x89 && header[1] == 'P') {
            name = "png";
        } else if (header[0] == 'B' && header[1] == 'M') {
            name = "bmp";
        } else if (header[0] == 'G' && header[1] == 'I') {
            name = "gif";
        }
        return name == null ? new String[0] : new String[] { name };
    }

    /**
     * A decoder for the named format, or null when javax.imageio has no reader for it. The
     * parameter object is not used.
     */
    public static ImageDecoder createImageDecoder(String name, InputStream src, Object param) {
        Iterator readers = ImageIO.getImageReadersByFormatName(name);
        return readers.hasNext() ? new ImageDecoder(name, src) : null;
    }

    /**
     * An encoder for the named format, or null when javax.imageio has no writer for it. The
     * parameter object is not used.
     */
    public static ImageEncoder createImageEncoder(String name, OutputStream dst, Object param) {
        Iterator writers = ImageIO.getImageWritersByFormatName(name);
        return writers.hasNext() ? new ImageEncoder(name, dst) : null;
    }
}
