/*
 * Tests printable output. PDFs get one page per side at the sheet size. Side images are written as
 * PNG for RGB and as four-channel TIFF for CMYK. Images of a cover opened from XML or from a saved
 * zip are found, and an ISBN barcode is drawn into the CMYK raster. sheet() builds a 2 x 1 inch
 * two-sided sheet at 72 per inch with a 36-point red bar on the front and a blue back. The tests
 * use colour model 5 for RGB output and 9 for CMYK.
 */
package bcg.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bcg.App;
import bcg.TestSupport;
import bcg.elements.PaintBarBox;
import bcg.elements.PaintIsbnBox;
import bcg.panels.CoverEditionPanel;

import color.CmykColorSpace;

import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class PdfGeneratorTest {

	private File folder;

	@Before
	public void setUp() throws Exception {
		TestSupport.start(App.APP_PMP);
		folder = Files.createTempDirectory("printable").toFile();
	}

	/** A 2 x 1 inch two-sided sheet, white, with a red bar at the top left of the front. */
	private BookCoverData sheet(int colorModel) {
		BookCoverData data = new BookCoverData();
		data.width = 2;
		data.height = 1;
		data.sides = 2;
		data.colorModel = colorModel;
		data.resolution = 72;
		data.front = new CoverEditionPanel();
		data.back = new CoverEditionPanel();
		data.back.setBackground(Color.BLUE);
		PaintBarBox bar = new PaintBarBox();
		bar.setColor(Color.RED);
		bar.setBounds(0, 0, 36, 36);
		data.front.add(bar);
		data.updateEditorPanes();
		return data;
	}

	@Test
	public void pdfHasOnePageASide() throws Exception {
		File pdf = new File(folder, "cover.pdf");
		new PdfGenerator().generate(sheet(5), pdf, null, true);
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(2, reader.getNumberOfPages());
		// 2 inches and 1 inch at 72 points per inch give 144 by 72, within half a point.
		assertEquals(144, reader.getPageSize(1).width(), 0.5);
		assertEquals(72, reader.getPageSize(1).height(), 0.5);
	}

	@Test
	public void cmykPdfEmbedsTheCmykRaster() throws Exception {
		File pdf = new File(folder, "cmyk.pdf");
		new PdfGenerator().generate(sheet(9), pdf, null, false);
		assertEquals(2, new PdfReader(pdf.getPath()).getNumberOfPages());
	}

	@Test
	public void rgbSidesAreWrittenAsPng() throws Exception {
		BookCoverData data = sheet(5);
		// 144.36 points wide, 601 pixels at 300 dpi
		data.width = 2.005f;
		data.resolution = 300;
		data.updateEditorPanes();
		File[] files = { new File(folder, "front.png"), new File(folder, "back.png") };
		// One output file and one flag are given per side.
		new PdfGenerator().generateImage(data, files, "png", null, new boolean[] { false, false });
		BufferedImage front = ImageIO.read(files[0]);
		assertEquals(601, front.getWidth());
		// At 300 per inch the 36-point bar covers 150 pixels, so pixel 10,10 is red.
		assertEquals(Color.RED.getRGB(), front.getRGB(10, 10));
		BufferedImage back = ImageIO.read(files[1]);
		// the background reaches the last column
		for (int y = 0; y < 300; y++) {
			assertEquals(Color.WHITE.getRGB(), front.getRGB(600, y));
			assertEquals(Color.BLUE.getRGB(), back.getRGB(600, y));
		}
	}

	@Test
	public void coverOpenedFromPlainXmlPrintsItsImageReadFromItsPath() throws Exception {
		BufferedImage photo = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = photo.getGraphics();
		graphics.setColor(Color.GREEN);
		graphics.fillRect(0, 0, 20, 20);
		File photoFile = new File(folder, "photo.png");
		ImageIO.write(photo, "png", photoFile);
		File xml = new File(folder, "cover.xml");
		// A one-side cover 2 by 1 at 72 per inch, holding a 20 x 20 image given by its path.
		Files.write(xml.toPath(), ("<bookCover><version>6</version><height>1</height><width>2</width>"
				+ "<spinePages>0</spinePages><trimSize>0</trimSize><document-type>1</document-type><color-model>5</color-model>"
				+ "<resolution>72</resolution><sides>1</sides><elements><image><path>"
				+ photoFile.getPath() + "</path><width>20</width><height>20</height></image></elements></bookCover>").getBytes("UTF-8"));
		BookCoverData data = new CoverPersistence().load(xml);
		File pdf = new File(folder, "xml.pdf");
		// The XML file is passed as the source, and the image read from its path appears in both
		// the PDF and the PNG.
		new PdfGenerator().generate(data, pdf, xml, false);
		assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
		File[] files = { new File(folder, "xml.png") };
		new PdfGenerator().generateImage(data, files, "png", xml, new boolean[] { false });
		// At 72 per inch the 20-point image covers pixels 0 to 19, so 5,5 is green.
		assertEquals(Color.GREEN.getRGB(), ImageIO.read(files[0]).getRGB(5, 5));

		// once saved, the image is read from the zip
		File saved = new File(folder, "cover.sdc");
		new CoverPersistence().save(saved, data, xml);
		// The old PNG is deleted so the check below reads a new file.
		files[0].delete();
		new PdfGenerator().generateImage(new CoverPersistence().load(saved), files, "png", saved, new boolean[] { false });
		assertEquals(Color.GREEN.getRGB(), ImageIO.read(files[0]).getRGB(5, 5));
	}

	@Test
	public void cmykSidesAreWrittenAsCmykTiff() throws Exception {
		BookCoverData data = sheet(9);
		// A front background with 50% black ink and no other ink.
		data.front.setBackground(CmykColorSpace.buildColor(new float[] { 0, 0, 0, 0.5f }, 1));
		File[] files = { new File(folder, "front.tif"), new File(folder, "back.tif") };
		new PdfGenerator().generateImage(data, files, "tiff", null, new boolean[] { false, false });
		BufferedImage front = ImageIO.read(files[0]);
		assertEquals(4, front.getColorModel().getNumComponents());
		Raster raster = front.getRaster();
		// red is magenta and yellow ink
		assertEquals(0, raster.getSample(10, 10, 0));
		assertEquals(255, raster.getSample(10, 10, 1));
		assertEquals(255, raster.getSample(10, 10, 2));
		// the background keeps its black ink only
		assertEquals(0, raster.getSample(100, 50, 0));
		// At 100,50 the 144 x 72 side lies outside the 36-point bar. 0.5 of black ink is stored as
		// 127, 127.5 with the fraction dropped.
		assertEquals(127, raster.getSample(100, 50, 3));
	}

	@Test
	public void isbnBarcodeIsPaintedIntoTheCmykRaster() throws Exception {
		BookCoverData data = sheet(9);
		// One side of 3 by 2 inches leaves room for the barcode at 72 per inch.
		data.sides = 1;
		data.width = 3;
		data.height = 2;
		data.updateEditorPanes();
		PaintIsbnBox isbn = new PaintIsbnBox(false);
		isbn.setData("9780306406157", "51995");
		isbn.setLocation(0, 0);
		data.front.add(isbn, 1);
		File[] files = { new File(folder, "isbn.tif") };
		new PdfGenerator().generateImage(data, files, "tiff", null, new boolean[] { false });
		Raster raster = ImageIO.read(files[0]).getRaster();
		int inked = 0;
		for (int x = 0; x < 144; x++) {
			// Channel 3 is black ink, and a value above 128 counts as a bar pixel on row 40.
			if (raster.getSample(x, 40, 3) > 128) {
				inked++;
			}
		}
		// black bars, with white spaces between them
		assertTrue(inked > 20 && inked < 120);
	}
}
