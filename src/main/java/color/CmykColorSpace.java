package color;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

/**
 * A CMYK colour space converting with the plain formula (Java ships no CMYK profile), and the
 * colours and colour model built on it.
 */
public class CmykColorSpace extends ColorSpace {

	private static CmykColorSpace instance = new CmykColorSpace();

	private static ColorSpace sRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	private CmykColorSpace() {
		super(ColorSpace.TYPE_CMYK, 4);
	}

	public float[] toRGB(float[] cmyk) {
		// Example: C 0, M 0.5, Y 1, K 0.2 give k 0.8 and RGB 0.8, 0.4, 0.
		float k = 1 - cmyk[3];
		return new float[] { (1 - cmyk[0]) * k, (1 - cmyk[1]) * k, (1 - cmyk[2]) * k };
	}

	public float[] fromRGB(float[] rgb) {
		// K is what the brightest channel leaves. Example: RGB 0.8, 0.4, 0 give K 0.2 and C 0, M
		// 0.5, Y 1, the inverse of toRGB.
		float k = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
		// Pure black would divide by zero below.
		if (k >= 1) {
			return new float[] { 0, 0, 0, 1 };
		}
		return new float[] { (1 - rgb[0] - k) / (1 - k), (1 - rgb[1] - k) / (1 - k), (1 - rgb[2] - k) / (1 - k), k };
	}

	public float[] toCIEXYZ(float[] cmyk) {
		return sRGB.toCIEXYZ(toRGB(cmyk));
	}

	public float[] fromCIEXYZ(float[] xyz) {
		return fromRGB(sRGB.fromCIEXYZ(xyz));
	}

	/**
	 * Four opaque byte bands in this colour space.
	 */
	public static ColorModel buildICC() {
		return new ComponentColorModel(instance, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
	}

	public static Color buildColor(float[] cmyk, float alpha) {
		return new Color(instance, cmyk, alpha);
	}

	/**
	 * The colour in CMYK, with its alpha.
	 */
	public static Color getCmykColor(Color color) {
		// Any CMYK colour is returned as it is; every other type goes through RGB.
		if (color.getColorSpace().getType() == ColorSpace.TYPE_CMYK) {
			return color;
		}
		return buildColor(instance.fromRGB(color.getRGBColorComponents(null)), color.getAlpha() / 255f);
	}
}
