/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageDecoder, which no package registry serves:
 * decodes one page of an image with javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A concrete class here, whereas JAI declares ImageDecoder as an interface.
 */
public class ImageDecoder {

    private String format;
    private InputStream src;

    ImageDecoder(String format, InputStream src) {
        this.format = format;
        this.src = src;
    }

    public RenderedImage decodeAsRenderedImage() throws IOException {
        return decodeAsRenderedImage(0);
    }

    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName(format).next();
        ImageInputStream input = ImageIO.createImageInputStream(src);
        try {
            reader.setInput(input);
            return reader.read(page);
        } finally {
            reader.dispose();
            input.close();
        }
    }
}
