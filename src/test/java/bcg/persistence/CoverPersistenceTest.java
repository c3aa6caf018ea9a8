/*
 * Tests saving and loading covers. A cover saved as a zip holding data.xml and numbered image
 * entries loads back with its colours, alpha, elements and image. A plain XML cover reads images
 * from their paths and can be saved into a zip. A missing font goes through the load listener.
 * Files that are not covers are refused. A failed save keeps both the target file and the undo of
 * an image removal. setUp starts the PMP edition and writes a 600 x 300 PNG into a fresh folder.
 * cover() builds a two-sided 15 x 22 cm cover with ISBN, text and image boxes on the front and a
 * bar on the back.
 */
package bcg.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import bcg.AbstractMainFrame;
import bcg.App;
import bcg.EditorWindowManager;
import bcg.ElementsMenu;
import bcg.FontsUtil;
import bcg.MainFrameController;
import bcg.TestSupport;
import bcg.commands.ImageState;
import bcg.elements.PaintBarBox;
import bcg.elements.PaintImageBox;
import bcg.elements.PaintIsbnBox;
import bcg.elements.PaintTextBox;
import bcg.panels.CoverEditionPanel;
import bcg.util.FileChooserUtil;
import bcg.util.ProcessRunnerUtil;

import color.CmykColorSpace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedConstruction;

public class CoverPersistenceTest {

	private File folder;
	private File imageFile;

	@Before
	public void setUp() throws Exception {
		TestSupport.start(App.APP_PMP);
		folder = Files.createTempDirectory("covers").toFile();
		imageFile = new File(folder, "photo.png");
		BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.GREEN.getRGB());
		ImageIO.write(image, "png", imageFile);
	}

	private BookCoverData cover() throws Exception {
		BookCoverData data = new BookCoverData();
		data.scale = BookCoverData.SCALE_CENTIMETERS;
		data.width = 15;
		data.height = 22;
		data.trimSize = 0.3f;
		data.spinePages = 120;
		data.sides = 2;
		data.type = 2;
		data.colorModel = 9;
		data.front = new CoverEditionPanel();
		data.back = new CoverEditionPanel();
		// The front gets a CMYK colour and the back an RGB colour with alpha 40, so both colour
		// kinds and the alpha can be checked after loading.
		data.front.setBackground(CmykColorSpace.buildColor(new float[] { 0.1f, 0.2f, 0.3f, 0.4f }, 1));
		data.back.setBackground(new Color(10, 20, 30, 40));

		PaintIsbnBox isbn = new PaintIsbnBox(true);
		isbn.setData("0306406152", "51995");
		data.front.add(isbn);
		PaintTextBox text = new PaintTextBox();
		text.setText("[b]Title[/b]\nSubtitle");
		text.setFont(new Font(FontsUtil.getDefaultFontFamily(), Font.BOLD, 20));
		text.setColor(Color.RED);
		text.alignment = PaintTextBox.ALIGNMENT_CENTER;
		text.setBounds(20, 30, 200, 80);
		data.front.add(text);
		PaintImageBox image = new PaintImageBox();
		image.setImageFile(imageFile);
		image.setLocation(5, 6);
		data.front.add(image);
		PaintBarBox bar = new PaintBarBox();
		// Half alpha on a CMYK colour is checked after loading as about 128.
		bar.setColor(CmykColorSpace.buildColor(new float[] { 1, 0, 0, 0 }, 0.5f));
		data.back.add(bar);
		data.updateEditorPanes();
		return data;
	}

	@Test
	public void savedCoverLoadsBack() throws Exception {
		File file = new File(folder, "cover.sdp");
		new CoverPersistence().save(file, cover(), null);
		// The saved file is a zip: data.xml holds the cover, and each image gets its own numbered
		// entry.
		ZipFile zip = new ZipFile(file);
		assertTrue(zip.getEntry("data.xml") != null);
		assertTrue(zip.getEntry("image_0.png") != null);
		zip.close();

		BookCoverData data = new CoverPersistence().load(file);
		assertEquals(BookCoverData.SCALE_CENTIMETERS, data.scale);
		assertEquals(15, data.width, 0);
		assertEquals(2, data.sides);
		assertEquals(9, data.colorModel);
		Color front = data.front.getBackground();
		assertEquals(ColorSpace.TYPE_CMYK, front.getColorSpace().getType());
		assertEquals(0.4f, front.getColorComponents(null)[3], 0.001);
		assertEquals(40, data.back.getBackground().getAlpha());

		Component[] cs = data.front.getComponents();
		// The component the panel holds at index 0 comes first, then the ISBN, text and image
		// boxes in the order they were added.
		assertEquals(4, cs.length);
		// The ISBN-10 set in cover() is stored and reloaded as its EAN.
		assertEquals("9780306406157", ((PaintIsbnBox) cs[1]).getCode());
		PaintTextBox text = (PaintTextBox) cs[2];
		assertEquals("[b]Title[/b]\nSubtitle", text.getText());
		assertTrue(text.getFont().isBold());
		assertEquals(20, text.getFont().getSize2D(), 0);
		assertEquals(Color.RED, text.getColor());
		assertEquals(PaintTextBox.ALIGNMENT_CENTER, text.alignment);
		assertEquals(200, text.getWidth());
		PaintImageBox image = (PaintImageBox) cs[3];
		assertEquals("photo.png", image.name);
		// 144 points is 600 pixels at 300 per inch.
		assertEquals(144, image.getWidth());
		assertEquals(5, image.getX());

		PaintBarBox bar = (PaintBarBox) data.back.getComponent(1);
		assertEquals(ColorSpace.TYPE_CMYK, bar.getColor().getColorSpace().getType());
		// 0.5 × 255 is 127.5, so either rounding passes with the tolerance of 1.
		assertEquals(128, bar.getColor().getAlpha(), 1);
	}

	@Test
	public void imagesOfTheSavedFileReloadAfterSaving() throws Exception {
		BookCoverData data = cover();
		PaintImageBox image = (PaintImageBox) data.front.getComponent(3);
		new CoverPersistence().save(new File(folder, "saved.sdp"), data, null);
		// the box now reads its image from the saved file, as the undo of its removal does
		assertTrue(image.inZipFile);
		ImageState state = new ImageState();
		state.saveState(image);
		PaintImageBox rebuilt = new PaintImageBox();
		state.recoverState(rebuilt);
		assertEquals(600, rebuilt.getBufferedImage().getWidth());
	}

	@Test
	public void plainXmlCoverLoadsImagesByPath() throws Exception {
		File file = new File(folder, "cover.xml");
		// A bare XML cover at version 6 with one image given by an absolute path.
		String xml = "<bookCover><version>6</version><height>9</height><width>6</width>"
				+ "<spinePages>100</spinePages><trimSize>0.125</trimSize><sides>1</sides>"
				+ "<elements><image><path>" + imageFile.getPath() + "</path><locationX>1</locationX></image>"
				+ "</elements></bookCover>";
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		BookCoverData data = new CoverPersistence().load(file);
		assertEquals(1, data.sides);
		PaintImageBox image = (PaintImageBox) data.front.getComponent(1);
		// Read from a path, the image is not marked as coming from a zip, and component 1 is the
		// first element after the panel's own component.
		assertFalse(image.inZipFile);
		assertEquals(1, image.getX());

		// saved as a zip from the open XML cover, the image read from its path goes in
		File saved = new File(folder, "cover2.sdp");
		// The XML file is passed as the file the cover came from. The image read from its path is
		// written into the new zip, and it reloads at full width.
		new CoverPersistence().save(saved, data, file);
		ZipFile zip = new ZipFile(saved);
		assertTrue(zip.getEntry("image_0.png") != null);
		zip.close();
		image = (PaintImageBox) new CoverPersistence().load(saved).front.getComponent(1);
		assertEquals(600, image.getBufferedImage().getWidth());
	}

	@Test
	public void missingFontIsReplacedByTheListenersChoice() throws Exception {
		File file = new File(folder, "font.xml");
		String xml = "<bookCover><version>6</version><height>9</height><width>6</width>"
				+ "<spinePages>100</spinePages><trimSize>0.125</trimSize>"
				+ "<elements><text><fontName>No Such Family</fontName><fontSize>14</fontSize>"
				+ "<text>Hello</text></text></elements></bookCover>";
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		final List asked = new ArrayList();
		CoverPersistence persistence = new CoverPersistence();
		// missingFont supplies the family to use instead, while warning fails the test, so the
		// load must not warn.
		persistence.coverLoadListener = new CoverPersistence.CoverLoadListener() {
			public String missingFont(String fontName) {
				asked.add(fontName);
				return "Monospaced";
			}

			public void warning(String msg) {
				fail(msg);
			}
		};
		PaintTextBox text = (PaintTextBox) persistence.load(file).front.getComponent(1);
		assertEquals("No Such Family", asked.get(0));
		assertEquals("Monospaced", text.getFont().getFamily());
		// The XML's size of 14 is kept with the replaced family.
		assertEquals(14, text.getFont().getSize2D(), 0);
	}

	@Test
	public void fileThatIsNoCoverIsRefused() throws Exception {
		File file = new File(folder, "notes.txt");
		// Plain text is neither a zip nor cover XML, and the message starts with the fixed refusal
		// text.
		Files.write(file.toPath(), "hello".getBytes("UTF-8"));
		try {
			new CoverPersistence().load(file);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Not a SampleDesigner Print file"));
		}
		File xml = new File(folder, "other.xml");
		// Well-formed cover XML with only a version is refused as missing parts.
		Files.write(xml.toPath(), "<bookCover><version>6</version></bookCover>".getBytes("UTF-8"));
		try {
			new CoverPersistence().load(xml);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().endsWith("(data file missing parts)."));
		}
	}

	@Test
	public void failedSaveKeepsTheFileAndTheUndoOfAnImageRemoval() throws Exception {
		final File file = new File(folder, "cover.sdp");
		new CoverPersistence().save(file, cover(), null);
		// a target that can't be replaced: the save fails and leaves no temporary file
		File taken = new File(folder, "taken.sdp");
		// taken.sdp is a folder with a file inside, so it cannot be replaced. Three entries remain
		// afterwards: photo.png, cover.sdp and taken.sdp, with no temporary file left.
		new File(taken, "inside").mkdirs();
		try {
			new CoverPersistence().save(taken, cover(), file);
			fail();
		} catch (Exception e) {
			assertEquals(3, folder.list().length);
		}

		// the main window's Save and Save As, with the jobs that end badly after the Open
		final boolean[] jobsEndWell = { true };
		// The frame is a mock, but its elements menu is real, so selecting and removing go through
		// the actual menu.
		AbstractMainFrame frame = mock(AbstractMainFrame.class);
		ElementsMenu menu = new ElementsMenu();
		when(frame.getElementsMenu()).thenReturn(menu);
		// While the try block lasts, every EditorWindowManager, MissingFontDialog, FileChooserUtil
		// and ProcessRunnerUtil built is a mock. The chooser always picks cover.sdp. The runner
		// runs the job it was built with while jobsEndWell holds true, and reports the flag as the
		// result of start. jobsEndWell is an array so the lambda sees later changes.
		try (MockedConstruction<EditorWindowManager> editor = mockConstruction(EditorWindowManager.class);
				MockedConstruction<MissingFontDialog> fonts = mockConstruction(MissingFontDialog.class);
				MockedConstruction<FileChooserUtil> chooser = mockConstruction(FileChooserUtil.class,
						(chooserMock, context) -> when(chooserMock.getSelectedFile()).thenReturn(file));
				MockedConstruction<ProcessRunnerUtil> runner = mockConstruction(ProcessRunnerUtil.class,
						(runnerMock, context) -> when(runnerMock.start()).thenAnswer(call -> {
							// The job is the runner's first constructor argument, and it is run
							// directly on this thread.
							if (jobsEndWell[0]) {
								((ProcessRunnerUtil.CustomRunnable) context.arguments().get(0)).run();
							}
							return jobsEndWell[0];
						}))) {
			MainFrameController controller = new MainFrameController(frame);
			// Open loads cover.sdp through the mocked chooser while jobs still end well.
			controller.open();
			// The entry at index 2 is the one the undo below restores as the image box at
			// component 3.
			menu.elementList.setSelectedIndex(2);
			menu.removeButton.doClick();
			// From here the runner skips every job and reports failure, so both Save and Save As
			// fail.
			jobsEndWell[0] = false;
			controller.save();
			controller.saveAs();
			// The failed saves keep the removal undoable, and undoing it gives back the image with
			// its full 600 pixels.
			assertTrue(controller.canUndo());
			controller.undo();
			PaintImageBox image = (PaintImageBox) controller.getDocumentData().front.getComponent(3);
			assertEquals(600, image.getBufferedImage().getWidth());
		}
	}
}
