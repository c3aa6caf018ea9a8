/*
 * Tests how the image box takes in a file. It sizes an image in each of five formats by the
 * resolution set on the box. When the aspect-ratio lock is turned on, it shrinks the box to the
 * image's proportions. It refuses a zip archive given under an image name. Each test first calls
 * TestSupport.start, which points user.home at a temporary folder and makes sure a trial licence
 * exists before any box is built.
 */
package bcg.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import bcg.App;
import bcg.TestSupport;
import bcg.exceptions.ImageIsZipException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageBoxTest {

	@Test
	public void imagesOfEachFormatAreSizedByTheirResolution() throws Exception {
		TestSupport.start(App.APP_BCP);
		File folder = Files.createTempDirectory("images").toFile();
		String[] formats = { "bmp", "jpg", "tiff", "gif", "png" };
		for (int i = 0; i < formats.length; i++) {
			File file = new File(folder, "photo." + formats[i]);
			// TYPE_3BYTE_BGR has no alpha channel, which lets the BMP and JPEG writers accept the
			// image. "jpg" is handed to the writer as "jpeg", while the file keeps its .jpg
			// ending.
			ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_3BYTE_BGR), formats[i].equals("jpg") ? "jpeg" : formats[i], file);
			PaintImageBox box = new PaintImageBox();
			// The resolution is set before the file is given, because the size asserted below is
			// derived from it.
			box.resolution = 150;
			box.setImageFile(file);
			// Worked example: 600 x 300 pixels at 150 per inch is 4 x 2 inches, which at 72 points
			// per inch gives 288 x 144.
			assertEquals(formats[i], 288, box.getWidth());
			assertEquals(formats[i], 144, box.getHeight());
			assertEquals(formats[i], 150, box.getXResolution());
		}
	}

	@Test
	public void aspectRatioLockKeepsTheImageProportions() throws Exception {
		TestSupport.start(App.APP_BCP);
		File file = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		PaintImageBox box = new PaintImageBox();
		box.setImageFile(file);
		// The box starts square at 100 x 100. The image is 600 x 300, a 2:1 ratio, so locking
		// keeps the width of 100 and cuts the height to 50.
		box.setSize(100, 100);
		box.setAspectRatioLock(true);
		// the box shrinks to the ratio: the width of a wide image drives the height
		assertEquals(100, box.getWidth());
		assertEquals(50, box.getHeight());
		assertEquals(box.getXResolution(), box.getYResolution());
	}

	@Test
	public void templateIsRefusedAsAnImage() throws Exception {
		TestSupport.start(App.APP_BCP);
		File file = File.createTempFile("template", ".png");
		// The file is named .png but holds a zip with a data.xml entry. The refusal therefore has
		// to come from the content, not from the extension.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("data.xml"));
		zip.close();
		PaintImageBox box = new PaintImageBox();
		try {
			box.setImageFile(file);
			fail();
		} catch (ImageIsZipException e) {
			// The refused file must not leave the box marked as reading its image from a zip.
			assertFalse(box.inZipFile);
		}
	}
}
