package color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bcg.color.ColorConversionUtil;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

import org.junit.Test;

public class ColorTest {

	@Test
	public void rgbAndCmykComposersGiveTheirModelsColours() {
		RgbColorComposer rgb = new RgbColorComposer();
		CmykColorComposer cmyk = new CmykColorComposer();
		rgb.setOtherColorComposer(cmyk);
		cmyk.setOtherColorComposer(rgb);

		Color orange = new Color(255, 128, 0, 200);
		rgb.setSelectedColor(orange);
		assertEquals(orange, rgb.getSelectedColor());

		cmyk.setSelectedColor(orange);
		Color selected = cmyk.getSelectedColor();
		assertEquals(ColorSpace.TYPE_CMYK, selected.getColorSpace().getType());
		float[] inks = selected.getColorComponents(null);
		assertEquals(0, inks[0], 0.001);
		assertEquals(0.5f, inks[1], 0.001);
		assertEquals(1, inks[2], 0.001);
		assertEquals(200, selected.getAlpha());
	}

	@Test
	public void paletteKeepsTheLatestColoursOnceEach() {
		CcColorCells cells = new CcColorCells();
		for (int i = 0; i < 10; i++) {
			cells.addLatest(new Color(i, i, i));
		}
		cells.addLatest(new Color(5, 5, 5));
		assertEquals(8, cells.getLatestColors().size());
		assertEquals(new Color(5, 5, 5), cells.getLatestColors().get(0));
		assertEquals(new Color(9, 9, 9), cells.getLatestColors().get(1));
	}

	@Test
	public void cmykColoursConvertWithThePlainFormula() {
		Color red = CmykColorSpace.getCmykColor(new Color(255, 0, 0, 128));
		assertTrue(Arrays.equals(new float[] { 0, 1, 1, 0 }, red.getColorComponents(null)));
		assertEquals(128, red.getAlpha());
		Color gray = CmykColorSpace.buildColor(new float[] { 0, 0, 0, 0.5f }, 1);
		assertEquals(128, gray.getRed(), 1);
		assertEquals(gray.getRed(), gray.getBlue());
	}

	@Test
	public void rgbImageIsResizedAndConvertedIntoTheCmykRaster() throws Exception {
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_3BYTE_BGR);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				image.setRGB(x, y, x < 5 ? Color.BLUE.getRGB() : Color.WHITE.getRGB());
			}
		}
		WritableRaster raster = CmykColorSpace.buildICC().createCompatibleWritableRaster(40, 20);
		ColorConversionUtil.copyRaster(image.getRaster(), image, 2, raster, 0, 0, 20, 20, false);
		int[] pixel = raster.getPixel(5, 10, (int[]) null);
		assertEquals(255, pixel[0]);
		assertEquals(255, pixel[1]);
		assertEquals(0, pixel[2]);
		// the right half is white, and the raster beyond the resized image is left blank
		assertEquals(0, raster.getPixel(15, 10, (int[]) null)[0]);
		assertEquals(0, raster.getPixel(30, 10, (int[]) null)[1]);
	}
}
