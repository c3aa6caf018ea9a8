/*
 * Stand-in for the JDK's long-removed com.sun.image.codec.jpeg.JPEGImageEncoder, which no package
 * registry serves: writes a raster's samples as a JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.Raster;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

    private OutputStream dst;

    JPEGImageEncoder(OutputStream dst) {
        this.dst = dst;
    }

    /** Default settings; the colour id is that of the raster's bands and needs no setting here. */
    public JPEGEncodeParam getDefaultJPEGEncodeParam(Raster raster, int colorID) {
        return new JPEGEncodeParam();
    }

    public void encode(Raster raster, JPEGEncodeParam param) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageOutputStream output = ImageIO.createImageOutputStream(dst);
        try {
            writer.setOutput(output);
            ImageWriteParam writeParam = writer.getDefaultWriteParam();
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(param.quality);
            writer.write(null, new IIOImage(raster, null, null), writeParam);
        } finally {
            writer.dispose();
            output.close();
        }
    }
}
