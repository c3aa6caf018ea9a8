/*
 * Stand-in for JAI's com.sun.media.jai.codecimpl.util.RasterFactory, which no package registry
 * serves: builds a component colour model with the JDK's ComponentColorModel.
 */
package com.sun.media.jai.codecimpl.util;

import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;

public class RasterFactory {

    public static ComponentColorModel createComponentColorModel(int dataType, ColorSpace colorSpace,
            boolean useAlpha, boolean premultiplied, int transparency) {
        return new ComponentColorModel(colorSpace, useAlpha, premultiplied, transparency, dataType);
    }
}
