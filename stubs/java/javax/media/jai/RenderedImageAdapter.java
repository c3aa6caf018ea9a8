/*
 * Stand-in for JAI's javax.media.jai.RenderedImageAdapter, which no package registry serves:
 * copies a rendered image into a BufferedImage.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class RenderedImageAdapter {

    private RenderedImage image;

    public RenderedImageAdapter(RenderedImage image) {
        this.image = image;
    }

    public BufferedImage getAsBufferedImage() {
        // A BufferedImage comes back itself, while JAI's adapter returns a copy.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        return getAsBufferedImage(new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight()),
                image.getColorModel());
    }

    /**
     * The pixels of the given region, read as the given colour model.
     */
    public BufferedImage getAsBufferedImage(Rectangle bounds, ColorModel colorModel) {
        WritableRaster raster = colorModel.createCompatibleWritableRaster(bounds.width, bounds.height);
        raster.setRect(-bounds.x, -bounds.y, image.getData(bounds));
        return new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
    }
}
