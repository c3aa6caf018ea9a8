/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageEncoder, which no package registry serves:
 * encodes an image with javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * A concrete class here, whereas JAI declares ImageEncoder as an interface.
 */
public class ImageEncoder {

    private String format;
    private OutputStream dst;

    ImageEncoder(String format, OutputStream dst) {
        this.format = format;
        this.dst = dst;
    }

    public void encode(Raster raster, ColorModel colorModel) throws IOException {
        WritableRaster writable = raster.createCompatibleWritableRaster();
        writable.setRect(raster);
        encode(new BufferedImage(colorModel, writable, colorModel.isAlphaPremultiplied(), null));
    }

    public void encode(RenderedImage image) throws IOException {
        if (!ImageIO.write(image, format, dst)) {
            throw new IOException("No " + format + " writer for this kind of image");
        }
    }
}
