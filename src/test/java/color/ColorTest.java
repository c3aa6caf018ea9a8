/*
 * Checks the colour code by its visible results: the linked RGB and CMYK composers, the chooser
 * closed by Cancel, the palette of latest colours, the plain CMYK formula, ColorConversionUtil's
 * raster copy and JPEG readers, and RasterGraphics2D drawing into a CMYK raster. Expected inks are
 * worked out by hand as 1 − channel. The chooser test is skipped without a display.
 */
package color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import bcg.color.ColorConversionUtil;
import bcg.color.RasterGraphics2D;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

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

		// Orange 255,128,0 has no black because its largest channel is full, so the inks are cyan
		// 0, magenta 1 − 128/255 ≈ 0.498 and yellow 1, while alpha 200 carries over.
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
	public void cancelledChooserGivesNoColour() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Fires once on the event thread half a second after start, while showDialog is expected
		// to be still blocking, and clicks Cancel on whichever chooser window is showing.
		Timer cancel = new Timer(500, event -> {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof TcColorChooser && windows[i].isShowing()) {
					// the buttons' panel, Cancel first
					Container buttons = (Container) ((TcColorChooser) windows[i]).getContentPane().getComponent(2);
					((JButton) buttons.getComponent(0)).doClick();
				}
			}
		});
		cancel.setRepeats(false);
		cancel.start();
		assertEquals(null, TcColorChooser.showDialog(new JPanel(), Color.RED));
	}

	@Test
	public void paletteKeepsTheLatestColoursOnceEach() {
		CcColorCells cells = new CcColorCells();
		for (int i = 0; i < 10; i++) {
			// Ten greys go in, and only the newest eight are expected to stay, newest first: 9
			// down to 2.
			cells.addLatest(new Color(i, i, i));
		}
		// Adding grey 5 again should move it to the front rather than store it twice, leaving 5,
		// 9, 8 and so on, still eight entries.
		cells.addLatest(new Color(5, 5, 5));
		assertEquals(8, cells.getLatestColors().size());
		assertEquals(new Color(5, 5, 5), cells.getLatestColors().get(0));
		assertEquals(new Color(9, 9, 9), cells.getLatestColors().get(1));
	}

	@Test
	public void cmykColoursConvertWithThePlainFormula() {
		// Pure red gives cyan 1 − 1 = 0, magenta and yellow 1 − 0 = 1, and no black, with alpha
		// 128 kept.
		Color red = CmykColorSpace.getCmykColor(new Color(255, 0, 0, 128));
		assertTrue(Arrays.equals(new float[] { 0, 1, 1, 0 }, red.getColorComponents(null)));
		assertEquals(128, red.getAlpha());
		// Half black maps back to 255 × (1 − 0.5) = 127.5 per channel, hence the tolerance of 1
		// around 128, and equal channels because it is a grey.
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
		// The 10×10 image is expected to land scaled to 20×20 at the raster's origin, so raster
		// column 5 samples source column 2, which is blue: cyan 255, magenta 255, yellow 0.
		ColorConversionUtil.copyRaster(image.getRaster(), image, 2, raster, 0, 0, 20, 20, false);
		int[] pixel = raster.getPixel(5, 10, (int[]) null);
		assertEquals(255, pixel[0]);
		assertEquals(255, pixel[1]);
		assertEquals(0, pixel[2]);
		// the right half is white, and the raster beyond the resized image is left blank
		assertEquals(0, raster.getPixel(15, 10, (int[]) null)[0]);
		assertEquals(0, raster.getPixel(30, 10, (int[]) null)[1]);

		// a CMYK raster without alpha goes into a raster with another band count
		WritableRaster cmyk = CmykColorSpace.buildICC().createCompatibleWritableRaster(2, 2);
		cmyk.setPixel(1, 1, new int[] { 10, 20, 30, 40 });
		WritableRaster withAlpha = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 2, 2, 5, null);
		// The four CMYK bands are expected to fill the first four of the five target bands in
		// order, so black 40 lands in band 3.
		ColorConversionUtil.copyRaster(cmyk, null, 4, withAlpha, 0, 0, 2, 2, false);
		assertEquals(40, withAlpha.getSample(1, 1, 3));
	}

	@Test
	public void cmykTextAndLinesBlendByCoverageAtTheComposedScale() {
		// drawn twice as large twice over, a line at y 10 lands on raster row 40
		WritableRaster raster = CmykColorSpace.buildICC().createCompatibleWritableRaster(100, 100);
		RasterGraphics2D g = new RasterGraphics2D(raster, 72);
		g.setNextSize(25, 25);
		g.scale(2, 2);
		g.scale(2, 2);
		g.setColor(CmykColorSpace.buildColor(new float[] { 0, 0, 0, 1 }, 1));
		// The two scales compose to a factor of 4, so this line covers columns 0 to 80 of row 40,
		// and column 70 lies on it.
		g.drawLine(0, 10, 20, 10);
		g.nextFinished();
		assertEquals(255, raster.getSample(70, 40, 3));

		// half-transparent black over black stays black, at the antialiased edges too
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				raster.setPixel(x, y, new int[] { 0, 0, 0, 255 });
			}
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Black at alpha 0.5 over black 255 blends to 0.5 × 255 + 0.5 × 255 = 255 whatever the
		// edge coverage, so every sample must stay 255.
		g.setColor(CmykColorSpace.buildColor(new float[] { 0, 0, 0, 1 }, 0.5f));
		g.drawLine(0, 0, 20, 13);
		g.nextFinished();
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				assertEquals(255, raster.getSample(x, y, 3));
			}
		}
	}

	@Test
	public void jpegIsReadByItsFourLetterExtensionAndAsRgb() throws Exception {
		// an RGB JPEG: an Adobe marker that keeps the samples as they are, and no JFIF marker
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_3BYTE_BGR);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				image.setRGB(x, y, 0xc81e1e);
			}
		}
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
		IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
		IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
		jfif.getParentNode().removeChild(jfif);
		IIOMetadataNode adobe = new IIOMetadataNode("app14Adobe");
		adobe.setAttribute("transform", "0");
		tree.getElementsByTagName("markerSequence").item(0).appendChild(adobe);
		metadata.setFromTree("javax_imageio_jpeg_image_1.0", tree);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageOutputStream output = ImageIO.createImageOutputStream(jpeg);
		writer.setOutput(output);
		writer.write(new IIOImage(image, null, metadata));
		output.close();
		BufferedImage rgb = ColorConversionUtil.readJpegAsRgb(new ByteArrayInputStream(jpeg.toByteArray()));
		// A uniform 8×8 block is expected to come back with exactly the colour written; the mask
		// drops the alpha byte from the comparison.
		assertEquals(0xc81e1e, rgb.getRGB(4, 4) & 0xffffff);

		// a stream that can't go back is decoded by the name's extension
		final ByteArrayInputStream bytes = new ByteArrayInputStream(jpeg.toByteArray());
		// Both seek and getFilePointer throw, so ImageCodec.getDecoderNames, which calls them to
		// sniff the header, can't be used and the format has to come from the name.
		SeekableStream forwardOnly = new SeekableStream() {
			public int read() {
				return bytes.read();
			}

			public void seek(long pos) {
				throw new UnsupportedOperationException();
			}

			public long getFilePointer() {
				throw new UnsupportedOperationException();
			}
		};
		assertEquals(8, ColorConversionUtil.readImage(forwardOnly, "photo.jpeg").getWidth());
	}
}
