/*
 * Saves a book cover to a zip archive that holds one entry per stored image and a final data.xml
 * entry, and loads a cover back from either such a zip or a plain XML file. Saving builds a DOM in
 * the document field, and while it walks each panel's boxes it streams their images into
 * zipOutputStream. Loading parses data.xml into flat maps of element name to text, then builds
 * panels and boxes from those maps according to the file's version. The static zipFile and
 * lastLoadedZipFile are shared by save, load and getFileInputStream. loadFontList must run before
 * text boxes are built, and currentLoadingFileVersion must be set before any box is loaded.
 */
package bcg.persistence;

import bcg.App;
import bcg.elements.PaintBarBox;
import bcg.elements.PaintBox;
import bcg.elements.PaintImageBox;
import bcg.elements.PaintIsbnBox;
import bcg.elements.PaintTextBox;
import bcg.license.LicenseEngine;
import bcg.license.LicenseInformation;
import bcg.panels.CoverEditionPanel;

import color.CmykColorSpace;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.color.ColorSpace;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoverPersistence {

	/**
	 * DOM being built by the current save; the add* helpers create their nodes from it, so they
	 * only work after save has created it.
	 */
	private Document document = null;

	/**
	 * Stream into the temporary file during a save; addPaintBox writes image entries to it while
	 * the panels are walked, before data.xml is added.
	 */
	private ZipOutputStream zipOutputStream;

	/**
	 * Numbers image entries across both panels of one save, so front and back images never share
	 * an entry name; reset at the start of each save.
	 */
	private int imageCount;

	/**
	 * Archive that images are read from. During save it is the previous zip, so existing image
	 * bytes can be copied. During load it is the zip being loaded. Otherwise getFileInputStream
	 * opens it on demand. It is static, so all instances share it.
	 */
	public static ZipFile zipFile;

	/**
	 * Set by load; it decides whether an image box takes a zip entry name or a file path.
	 */
	private boolean isZip;

	// file format version written on save
	private static int CURRENT_VERSION = 6;

	/*
	 * The most recent file successfully loaded or saved.
	 * 
	 * Needed to access the images in the zip file.
	 */
	private static File lastLoadedZipFile = null;

	/*
	 * set if in getFileInputStream mustCloseFile was set to true
	 */
	public static boolean mustCloseFile = false;

	/*
	 * Listener to when a cover is loaded.
	 * 
	 * Allows the gui to know when stuff is missing from the covers the app is
	 * loading.
	 */
	public CoverLoadListener coverLoadListener = null;

	/*
	 * Listener to loading a cover.
	 * 
	 * @see CoverLoadListener
	 */
	public interface CoverLoadListener {
		/*
		 * Notify a font is missing. Returns the font name to be used instead.
		 * 
		 * @param fontName font that is missing
		 * 
		 * @return font to be used
		 */
		public String missingFont(String fontName);

		/*
		 * Notify that something went wrong loading the cover.
		 * 
		 * @param msg description of the problem
		 */
		public void warning(String msg);
	}

	/*
	 * If loading a file, this is the version of that file. Used for a few
	 * special cases.
	 */
	private int currentLoadingFileVersion = 0;

	// ------------------------------------------------

	private void addFloat(Element baseElement, String name, float value) {
		addString(baseElement, name, Float.toString(value));
	}

	private void addBoolean(Element baseElement, String name, boolean value) {
		addString(baseElement, name, Boolean.toString(value));
	}

	private void addInteger(Element baseElement, String name, int value) {
		addString(baseElement, name, Integer.toString(value));
	}

	/**
	 * Appends name with value as its text to baseElement; every saved value is its own child
	 * element, which is the shape load's map readers expect.
	 */
	private void addString(Element baseElement, String name, String value) {
		Element valueElement = document.createElement(name);
		valueElement.appendChild(document.createTextNode(value));
		baseElement.appendChild(valueElement);
	}

	private void addCData(Element baseElement, String name, String value) {
		Element valueElement = document.createElement(name);
		valueElement.appendChild(document.createCDATASection(value));
		baseElement.appendChild(valueElement);
	}

	// ------------------------------------------------

	// save the cover data to the file
	public void save(File file, BookCoverData data, File oldFile)
			throws Exception {

		// use a temporary file while zipping to enable saving a file already
		// loaded
		File tmpFile = File.createTempFile("tmp", ".tmp", file.getParentFile());

		// kept for a failed save, which leaves the files as they were
		File previousZipFile = lastLoadedZipFile;
		// While the target may be rewritten, no image is read from a remembered file; the old
		// value is restored on failure and replaced by the target on success.
		lastLoadedZipFile = null; // safety check

		try {
			// only a zip holds images to copy; the image boxes of a plain XML cover read theirs
			// from their paths
			if (oldFile != null && isZipFile(oldFile)) {
				// The previous archive stays open for the whole save, so addPaintBox can copy
				// image entries out of it by name.
				zipFile = new ZipFile(oldFile);
			} else {
				zipFile = null;
			}

			// Everything is written to the temporary file; the target is only touched by the final
			// move.
			FileOutputStream outputStream = new FileOutputStream(tmpFile);

			zipOutputStream = new ZipOutputStream(outputStream);
			zipOutputStream.setLevel(0); // don't compress

			// Restarts the numbering, so this save's entries are named image_0, image_1 and so on.
			imageCount = 0;

			Element baseElement = null;

			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			// BookCover base element
			baseElement = document.createElement("bookCover");
			document.appendChild(baseElement);

			addInteger(baseElement, "version", CURRENT_VERSION);

			// min-version 6 is the lowest reader version allowed to open this file; load refuses
			// files whose min-version exceeds its own CURRENT_VERSION.
			addInteger(baseElement, "min-version", 6);

			// Each value becomes a child of bookCover, and load reads it back by this exact name,
			// so renaming one breaks reading existing files.
			addInteger(baseElement, "scale", data.scale);

			addFloat(baseElement, "height", data.height);
			addFloat(baseElement, "width", data.width);
			addFloat(baseElement, "flapsSize", data.flapsSize);
			addBoolean(baseElement, "hasFlaps", data.hasFlaps);
			addInteger(baseElement, "spinePages", data.spinePages);

			addFloat(baseElement, "spineSize", data.spineSize);
			addBoolean(baseElement, "spineUseSize", data.spineUseSize);
			addFloat(baseElement, "trimSize", data.trimSize);

			addInteger(baseElement, "sides", data.sides);
			addInteger(baseElement, "document-type", data.type);
			addInteger(baseElement, "folds", data.folds);
			addInteger(baseElement, "orientation", data.orientation);
			addInteger(baseElement, "sub-type", data.subType);

			addInteger(baseElement, "color-model", data.colorModel);
			addInteger(baseElement, "resolution", data.resolution);

			// save back and front extras
			// front
			saveColor(baseElement, "backgroundColor", data.front.getBackground());

			// boxes
			Element boxListElement = document.createElement("elements");
			baseElement.appendChild(boxListElement);

			// Writes image entries into the zip as a side effect, so both panels must be saved
			// before the data.xml entry is started.
			savePanel(data.front, boxListElement);

			// back
			if (data.sides == 2
					&& data.back != null) {
				
				// The back panel is written only for two-sided covers; load likewise only uses
				// back-elements when sides is 2.
				saveColor(baseElement, "back-backgroundColor", data.back.getBackground());

				// boxes
				Element backBoxListElement = document.createElement("back-elements");	
				baseElement.appendChild(backBoxListElement);

				savePanel(data.back, backBoxListElement);
			}

			/* Obtain a transformer */
			final Transformer xformer = TransformerFactory.newInstance()
					.newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// data.xml is the last entry. The DOM is complete only after both panels have been
			// walked and their images written, and putNextEntry closes the last open image entry.
			ZipEntry entry = new ZipEntry("data.xml");
			zipOutputStream.putNextEntry(entry);

			/* Write the document to the stream */
			final Source source = new DOMSource(document);
			final Result result = new StreamResult(zipOutputStream);
			// Serializes the DOM straight into the open zip entry, with no intermediate buffer.
			xformer.transform(source, result);

			zipOutputStream.flush();
			outputStream.flush();

			// Closing writes the zip's central directory; the temporary file is not a readable
			// archive before this.
			zipOutputStream.close();
			outputStream.close();

			// The previous archive is released before the move, because the move may replace that
			// same file.
			if (zipFile != null) {
				zipFile.close();
				zipFile = null;
			}

			// close the zip, move over the target, done. A failed move throws and leaves the
			// target as it was.
			Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// the boxes' images are now read from the saved file
			lastLoadedZipFile = file;

		} catch (Exception e1) {

			if (zipOutputStream != null)
				zipOutputStream.close();

			if (tmpFile.exists())
				tmpFile.delete();
			// Images keep being read from whichever file was current before this save.
			lastLoadedZipFile = previousZipFile;

			if (zipFile != null) {
				zipFile.close();
				zipFile = null;
			}
			throw e1;
		} finally {
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
		}
	}

	// a zip file starts with the letters "PK" (80 75), as load tells them apart
	static boolean isZipFile(File file) throws Exception {
		// Only the first two bytes are read; a file shorter than two bytes gets -1 and counts as
		// not a zip.
		final FileInputStream fis = new FileInputStream(file);
		final boolean zip = fis.read() == 80 && fis.read() == 75;
		fis.close();
		return zip;
	}

	// ------------------------------------------------

	private void savePanel(JPanel panel, Element boxListElement)
			throws Exception {

		// Maps each saved image box to the entry name it got in this save; the boxes are only told
		// these names after the whole panel is written.
		Map imageBoxZipRename = new HashMap();

		// boxes
		final Component[] cs = panel.getComponents();
		// Components that are not PaintBox are skipped. Boxes are written in component order, and
		// loadPanel adds them back in the same order.
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof PaintBox) {

				// A PaintBox of none of the four known types is written under the tag 'element',
				// which loadPanelXml drops on load.
				String typeName = "element";
				if (cs[i] instanceof PaintTextBox) {
					typeName = "text";
				} else if (cs[i] instanceof PaintImageBox) {
					typeName = "image";
				} else if (cs[i] instanceof PaintBarBox) {
					typeName = "bar";
				} else if (cs[i] instanceof PaintIsbnBox) {
					typeName = "isbn";
				}

				Element boxElement = document.createElement(typeName);
				boxListElement.appendChild(boxElement);

				imageBoxZipRename = addPaintBox(boxElement, (PaintBox) cs[i],
						imageBoxZipRename);

			}
		}

		// update the zip entry names of the image boxes
		for (Iterator i = imageBoxZipRename.entrySet().iterator(); i.hasNext();) {

			// Each image box is given the entry name its image was saved under, e.g. image_3.png,
			// for reads from the saved file.
			Map.Entry entry = (Map.Entry) i.next();
			PaintImageBox paintBox = (PaintImageBox) entry.getKey();
			String zipEntryName = (String) entry.getValue();
			paintBox.updateImageZip(zipEntryName);
		}
	}

	/**
	 * Writes the location and size that every box shares, then the fields of its type. For an
	 * image box it also writes the image into its own zip entry and records the box and entry name
	 * in the map it returns.
	 */
	private Map addPaintBox(Element baseElement, PaintBox value,
			Map imageBoxZipRename) throws Exception {
		addInteger(baseElement, "locationX", value.getLocation().x);
		addInteger(baseElement, "locationY", value.getLocation().y);

		addInteger(baseElement, "height", value.getSize().height);
		addInteger(baseElement, "width", value.getSize().width);

		if (value instanceof PaintTextBox) {
			final PaintTextBox box = (PaintTextBox) value;

			Font font = box.getFont();

			addString(baseElement, "fontName", font.getName());
			addFloat(baseElement, "fontSize", font.getSize2D());
			addBoolean(baseElement, "fontBold", font.isBold());
			addBoolean(baseElement, "fontItalic", font.isItalic());
			addFloat(baseElement, "fontLeading", box.leading);
			addFloat(baseElement, "fontTracking", box.tracking);
			saveColor(baseElement, "fontColor", box.getColor());

			addInteger(baseElement, "alignment", box.alignment);
			addInteger(baseElement, "effect", box.effect);
			addFloat(baseElement, "effectSize", box.effectSize);

			addInteger(baseElement, "orientation", box.orientation);

			addString(baseElement, "text", box.getText());

		} else if (value instanceof PaintImageBox) {
			final PaintImageBox box = (PaintImageBox) value;

			// Entry names count up within one save; e.g. the fourth stored image gets the name
			// image_3 plus an extension.
			String imageName = "image_" + imageCount + ".";
			// A box whose image came from a zip keeps the last three letters of that entry's name,
			// e.g. image_1.tif saved as the fourth image becomes image_3.tif, and its bytes are
			// copied unchanged.
			if (box.getZipFileName() != null) {
				String zipFileName = box.zipFileName;
				imageName += zipFileName.substring(zipFileName.length() - 3);
			} else if (box.colorSpaceType == ColorSpace.TYPE_RGB) {
				imageName += "png";
			} else if (box.colorSpaceType == ColorSpace.TYPE_CMYK) {
				imageName += "tif";
			} else {
				// The number is still consumed, so the next image's name skips it. For this box no
				// zip entry, name or file is written, only its location and size.
				imageCount++;
				// other color spaces are not stored
				return imageBoxZipRename;
			}

			ZipEntry entry = new ZipEntry(imageName);
			zipOutputStream.putNextEntry(entry);

			if (box.getZipFileName() != null) {
				// out of the original zip file
				ZipEntry boxEntry = zipFile.getEntry(box.getZipFileName());
				InputStream is = zipFile.getInputStream(boxEntry);
				byte[] buffer = new byte[8096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int read = is.read(buffer); read > 0; read = is
						.read(buffer)) {
					zipOutputStream.write(buffer, 0, read);
				}
				is.close();

			} else if (box.colorSpaceType == ColorSpace.TYPE_RGB) {
				ImageIO.write(box.getBufferedImage(), "png", zipOutputStream);
			} else if (box.colorSpaceType == ColorSpace.TYPE_CMYK) {
				TIFFEncodeParam param = new TIFFEncodeParam();
				ImageEncoder encoder = ImageCodec.createImageEncoder("tiff",
						zipOutputStream, param);
				// The raster is written as TIFF together with the ICC profile that CmykColorSpace
				// builds.
				encoder.encode(box.getBufferedImage().getRaster(), CmykColorSpace.buildICC());
			}
			
			//set zip name, use for loading
			imageBoxZipRename.put(box, imageName);

			addString(baseElement, "name", box.name);
			// 'file' holds the entry name; load reads it back only when the cover being loaded is
			// a zip.
			addString(baseElement, "file", imageName);
			addString(baseElement, "aspectRatioLock", Boolean.toString(box
					.getAspectRatioLock()));

			imageCount++;
		} else if (value instanceof PaintBarBox) {
			final PaintBarBox box = (PaintBarBox) value;

			saveColor(baseElement, "color", box.getColor());
		} else if (value instanceof PaintIsbnBox) {
			final PaintIsbnBox box = (PaintIsbnBox) value;

			addString(baseElement, "isbn", box.getIsbn());
			addString(baseElement, "price", box.getPrice());
		}

		return imageBoxZipRename;
	}

	/*
	 * save colorspace information, all versions >= 5
	 * 
	 * @param baseElement node to save from @param name name of the color to be
	 * saved @param color color to save
	 */
	private void saveColor(final Element baseElement, String name, Color color) {
		// The colour space type is always written, so loadColor can tell CMYK from packed ARGB; if
		// it is missing on load, the default colour is used.
		addInteger(baseElement, name + "-colorSpace", color.getColorSpace()
				.getType());
		if (color.getColorSpace().getType() == ColorSpace.TYPE_CMYK) {
			// getComponents returns the colour components followed by alpha, so a CMYK colour
			// yields five values stored as c, m, y, k and a; the names array bounds the loop.
			final float[] components = color.getComponents(null);
			final String[] names = { "c", "m", "y", "k", "a" };
			for (int i = 0; i < components.length && i < names.length; i++) {
				addFloat(baseElement, name + "-" + names[i], components[i]);
			}
		} else {
			// Non-CMYK colours are stored as one packed ARGB int, e.g. opaque red is written as
			// -65536.
			addInteger(baseElement, name + "-argb", color.getRGB());
		}
	}

	/*
	 * Load colorspace information, all versions >= 5
	 * 
	 * @param node save node to load from @param name name under the color was
	 * saved to be @param defaultColor return this color if could not load one.
	 * 
	 * @return color loaded
	 */
	private Color loadColor(final Map node, String name, Color defaultColor)
			throws Exception {
		// -1 marks a missing key, because loadInteger falls back to the default it is given.
		final int colorSpace = loadInteger(node, name + "-colorSpace", -1);
		if (colorSpace == -1) {
			return defaultColor;
		} else if (colorSpace == ColorSpace.TYPE_CMYK) {
			// c, m, y and k fill four slots; any missing key reads as 0.
			final float[] components = new float[4];
			final String[] names = { "c", "m", "y", "k", "a" };
			for (int i = 0; i < 4; i++) {
				components[i] = loadFloat(node, name + "-" + names[i]);
			}
			// alpha is stored after the four color components
			float alpha = loadFloat(node, name + "-" + names[4]);
			return CmykColorSpace.buildColor(components, alpha);
		} else {
			// true keeps the alpha byte of the stored ARGB value instead of forcing an opaque
			// colour.
			return new Color(loadInteger(node, name + "-argb"), true);
		}
	}

	// ------------------------------------------------

	public void closeZipFile() throws Exception {

		// Clears the flag and closes the shared archive; only call this while zipFile is open,
		// e.g. after getFileInputStream has set mustCloseFile.
		mustCloseFile = false;

		zipFile.close();
		zipFile = null;
	}

	/*
	 * Returns the imageinputstream within the zip file.
	 * 
	 * A zip file variable is held while the image is loaded to make loading
	 * faster if more than 1 image at a time is loaded.
	 * 
	 * If mustCloseFile is set, the calling code must close the zip file once
	 * it is done.
	 * 
	 * @param zipFileName zip entry to load.
	 * 
	 * @return image stream.
	 */
	public InputStream getFileInputStream(String zipFileName) throws Exception {
		// open a new file if no zip file is currently open
		mustCloseFile = false;
		// With no archive open, this opens lastLoadedZipFile and leaves closing it to the caller,
		// through closeZipFile.
		if (zipFile == null) {
			zipFile = new ZipFile(lastLoadedZipFile);
			ZipEntry entry = zipFile.getEntry(zipFileName);
			InputStream is = zipFile.getInputStream(entry);
			mustCloseFile = true;
			return is;
		} else {
			// Reuses the archive that is already open, such as the one load holds while it builds
			// boxes; whoever opened it also closes it.
			ZipEntry entry = zipFile.getEntry(zipFileName);
			if (entry == null) {
				throw new Exception("Could not find image " + zipFileName
						+ " in the saved file");
			}
			return zipFile.getInputStream(entry);
		}
	}

	// ------------------------------------------------

	private float loadFloat(Map map, String key) throws Exception {
		// Missing or empty text reads as 0, so a key absent from an older file gives zero rather
		// than an error; text that is not a number throws NumberFormatException.
		String text = loadString(map, key);
		if (text == null || text.length() == 0) {
			return 0;
		} else {
			return Float.parseFloat(text);
		}
	}

	private int loadInteger(Map map, String key) throws Exception {
		return loadInteger(map, key, 0);
	}

	private int loadInteger(Map map, String key, int defaultValue)
			throws Exception {
		// Missing or empty text gives defaultValue; loadColor relies on this by passing -1 to
		// detect an absent colour.
		String text = loadString(map, key);
		if (text == null || text.length() == 0) {
			return defaultValue;
		} else {
			return Integer.parseInt(text);
		}
	}

	private boolean loadBoolean(Map map, String key) throws Exception {
		String text = loadString(map, key);
		if (text == null || text.length() == 0) {
			return false;
		} else {
			// Any text other than "true", ignoring case, reads as false.
			return Boolean.valueOf(loadString(map, key)).booleanValue();
		}
	}

	private String loadString(Map map, String key) throws Exception {
		// A missing key gives empty text, so callers never see null.
		String text = (String) map.get(key);
		if (text == null)
			return "";
		return text;
	}

	// ------------------------------------------------

	// load cover data from file
	public BookCoverData load(File file) throws Exception {

		// Both are reset first, so a failed load leaves no stale archive to read images from and
		// no pending close.
		lastLoadedZipFile = null;
		mustCloseFile = false;

		final BookCoverData data = new BookCoverData();

		// get all available fonts
		loadFontList();

		// -- are we loading a zip or a xml?

		InputStream dataInputStream = null;
		final FileInputStream fis = new FileInputStream(file);
		int[] magic = new int[2];
		// The first two bytes decide the format: 80 75 ("PK") means a zip, and a first byte of 60
		// ('<') means XML.
		magic[0] = fis.read();
		magic[1] = fis.read();
		fis.close();

		try {
			if (magic[0] == 80 && magic[1] == 75) {
				isZip = true;

				// -- Zip file
				lastLoadedZipFile = file;

				zipFile = new ZipFile(file);
				ZipEntry dataEntry = zipFile.getEntry("data.xml");
				if (dataEntry == null) {
					throw new Exception("Not a " + App.getInstance().getAppName()
							+ " file (could not find 'data.xml' file).");
				}
				dataInputStream = zipFile.getInputStream(dataEntry);
			} else if (magic[0] == 60) {
				// -- xml file
				isZip = false;

				dataInputStream = new FileInputStream(file);
			} else {
				throw new Exception("Not a " + App.getInstance().getAppName()
						+ " file (magic number " + magic[0] + " " + magic[1] + ").");
			}

			// do not resolve external entities of the loaded file
			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setXIncludeAware(false);
			documentBuilderFactory.setExpandEntityReferences(false);
			final DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			final org.w3c.dom.Document doc = documentBuilder.parse(dataInputStream);

			// The root is taken as the document's first child, and only its direct children are
			// read here.
			NodeList list = doc.getFirstChild().getChildNodes();

			List listData = new ArrayList();
			List backListData = new ArrayList();
			Map mapData = new HashMap();

			dataInputStream.close();

			for (int i = 0; i < list.getLength(); i++) {

				Node item = list.item(i);

				if (item.getNodeType() == Node.ELEMENT_NODE) {

					String nodeName = item.getNodeName();
					if (nodeName.equalsIgnoreCase("elements")) {
						loadPanelXml(item, listData);
					} else if (nodeName.equalsIgnoreCase("back-elements")) {
						loadPanelXml(item, backListData);
					} else {
						// Any other top-level element becomes a name-to-text entry; if a name
						// repeats, the last value wins.
						mapData.put(nodeName, item.getFirstChild().getNodeValue());
					}

				}
			}

			// These three keys are the minimum for a file to count as a cover.
			if (mapData.containsKey("height") && mapData.containsKey("spinePages")
					&& mapData.containsKey("trimSize")) {

				// -- version check
				int minVersion = loadInteger(mapData, "min-version");
				// Example: a file with min-version 7 is refused here, while a missing min-version
				// reads as 0 and is accepted.
				if (minVersion > CURRENT_VERSION) {
					// can't load!
					throw new Exception(
							"The file is not compatible with this version of BookCoverPro");
				}

				int version = loadInteger(mapData, "version");
				// Kept in a field because the box loaders branch on it, so it must be set before
				// loadPanel runs.
				currentLoadingFileVersion = version;

				data.height = loadFloat(mapData, "height");
				data.width = loadFloat(mapData, "width");
				data.flapsSize = loadFloat(mapData, "flapsSize");
				data.hasFlaps = loadBoolean(mapData, "hasFlaps");

				data.spinePages = loadInteger(mapData, "spinePages");
				data.spineSize = loadFloat(mapData, "spineSize");
				data.spineUseSize = loadBoolean(mapData, "spineUseSize");
				data.trimSize = loadFloat(mapData, "trimSize");

				// default values
				data.sides = 1;
				// Before version 3 a cover is one-sided with type 1, and folds, orientation and
				// sub-type keep whatever BookCoverData starts with.
				data.type = 1;

				if (version >= 3) {
					data.sides = loadInteger(mapData, "sides");
					data.type = loadInteger(mapData, "document-type");
					data.folds = loadInteger(mapData, "folds");
					data.orientation = loadInteger(mapData, "orientation");
					data.subType = loadInteger(mapData, "sub-type");

				}
				if (version >= 4) {
					data.scale = loadInteger(mapData, "scale");
					data.colorModel = loadInteger(mapData, "color-model");
				}

				// front
				data.front = loadPanel(listData);
				if (version >= 5) {
					data.front.setBackground(loadColor(mapData, "backgroundColor",
							Color.WHITE));
				} else {
					// Before version 5 the background is a packed RGB int read as opaque; a
					// missing key reads as 0, which gives black.
					data.front.setBackground(new Color(loadInteger(mapData,
							"backgroundColor")));
				}

				// resolution, files before version 6 default to 300
				if (version >= 6) {
					data.resolution = loadInteger(mapData, "resolution");
				} else {
					// Files older than version 6 get a resolution of 300.
					data.resolution = 300;
				}

				// back-elements is parsed even for one-sided covers, but it is only turned into a
				// panel when sides is 2.
				if (data.sides == 2) {
					data.back = loadPanel(backListData);
					if (version >= 5) {
						data.back.setBackground(loadColor(mapData,
								"back-backgroundColor", Color.WHITE));
					} else {
						data.back.setBackground(new Color(loadInteger(mapData,
								"back-backgroundColor")));
					}
				}

				// update the editor panes
				data.updateEditorPanes();

			} else {
				throw new Exception("Not a " + App.getInstance().getAppName()
						+ " file (data file missing parts).");
			}

			// XML loads never open zipFile, so it is only closed for zip files. If an exception is
			// thrown earlier, the catch below closes it.
			if (isZip) {
				zipFile.close();
				zipFile = null;
			}
		} catch (Exception e) {
			if (dataInputStream != null)
				dataInputStream.close();
			if (zipFile != null) {
				zipFile.close();
				zipFile = null;
			}
			throw e;
		}

		System.gc();
		System.gc();
		System.gc();
		System.gc();
		System.gc();

		return data;

	}

	/**
	 * Turns each text, image, bar or isbn child into a pair of its tag name and a map from its
	 * child element names to their text. Other tags are dropped, and an empty child element maps
	 * to empty text.
	 */
	private void loadPanelXml(Node node, List listData) {

		NodeList elementsList = node.getChildNodes();
		for (int j = 0; j < elementsList.getLength(); j++) {
			Node elementNode = elementsList.item(j);

			if (elementNode.getNodeType() == Node.ELEMENT_NODE) {

				String elementName = elementNode.getNodeName();

				if (elementName.equalsIgnoreCase("text")
						|| elementName.equalsIgnoreCase("image")
						|| elementName.equalsIgnoreCase("bar")
						|| elementName.equalsIgnoreCase("isbn")) {

					Map elementMap = new HashMap();
					NodeList boxList = elementNode.getChildNodes();
					for (int k = 0; k < boxList.getLength(); k++) {
						Node boxNode = boxList.item(k);

						if (boxNode.getNodeType() == Node.ELEMENT_NODE) {
							elementMap.put(boxNode.getNodeName(),
									boxNode.getFirstChild() == null ? ""
											: boxNode.getFirstChild()
													.getNodeValue());
						}
					}
					System.gc();
					listData.add(new Object[] { elementName, elementMap });
				}
			}
		}

	}

	/**
	 * Builds the boxes in file order. A box that fails to load is skipped and reported through the
	 * listener if one is set, so one bad element does not abort the whole cover.
	 */
	private CoverEditionPanel loadPanel(List listData) throws Exception {

		CoverEditionPanel panel = new CoverEditionPanel();

		for (Iterator i = listData.iterator(); i.hasNext();) {
			Object[] entry = (Object[]) i.next();
			String nodeName = (String) entry[0];

			PaintBox paintBox = null;
			Map elementData = null;
			// elementData stays null when the entry carries no map.
			if (entry[1] instanceof Map) {
				elementData = (Map) entry[1];
			}

			try {
				if (nodeName.equalsIgnoreCase("text")) {

					paintBox = loadPaintTextBox(elementData);

				} else if (nodeName.equalsIgnoreCase("image")) {

					paintBox = loadPaintImageBox(elementData);

				} else if (nodeName.equalsIgnoreCase("bar")) {

					paintBox = loadPaintBarBox(elementData);

				} else if (nodeName.equalsIgnoreCase("isbn")) {

					paintBox = loadPaintIsbnBox(elementData);
				}

				if (paintBox != null) {
					panel.add(paintBox);
				}
			} catch (Exception e) {
				e.printStackTrace();

				if (coverLoadListener != null) {
					coverLoadListener.warning("Error loading element:\n"
							+ e.getMessage());
				}
			}

		}// i
		return panel;
	}

	/**
	 * Lower-cased family names of the installed fonts, rebuilt by each load.
	 */
	HashSet existingFonts;

	private void loadFontList() {
		existingFonts = new HashSet();

		String[] fontnames = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

		for (int i = 0; i < fontnames.length; i++) {

			existingFonts.add(fontnames[i].toLowerCase());
		}
	}

	// ------------------------------------------------

	private PaintTextBox loadPaintTextBox(Map node) throws Exception {
		PaintTextBox paintTextBox = new PaintTextBox();

		loadPaintBox(paintTextBox, node);

		String name = loadString(node, "fontName");
		float size = loadFloat(node, "fontSize");
		boolean bold = loadBoolean(node, "fontBold");
		boolean italic = loadBoolean(node, "fontItalic");

		// Built plain at size 12 only to fix the family; the size and style are applied below.
		Font font = new Font(name, Font.PLAIN, 12);

		// ask the listener for a replacement if the font is not installed
		if (coverLoadListener != null) {
				// Matching ignores case. Without a listener, a font that is not installed is kept
				// under its stored name.
				if (!existingFonts.contains(name.toLowerCase())) {
					name = coverLoadListener.missingFont(name);
					font = new Font(name, Font.PLAIN, 12);
				}
		}

		// size is a float, so this picks the deriveFont overload that sets the size; an int
		// argument would set the style instead.
		font = font.deriveFont(size);

		// Example: bold and italic give 1 + 2 = 3, which is Font.BOLD | Font.ITALIC; a plain font
		// leaves style at 0 and is not derived again.
		int style = 0;
		style += (bold ? Font.BOLD : 0);
		style += (italic ? Font.ITALIC : 0);
		if (style > 0)
			font = font.deriveFont(style);

		paintTextBox.setFont(font);

		// 5, color model added
		if (currentLoadingFileVersion >= 5) {
			paintTextBox.setColor(loadColor(node, "fontColor", Color.BLACK));
		} else {
			// Version 4 stored ARGB, so its alpha is kept; earlier versions stored RGB, so the
			// colour becomes opaque.
			int color = loadInteger(node, "fontColor");
			paintTextBox.setColor(new Color(color,
					currentLoadingFileVersion >= 4));
		}

		paintTextBox.leading = loadFloat(node, "fontLeading");
		paintTextBox.tracking = loadFloat(node, "fontTracking");

		paintTextBox.alignment = loadInteger(node, "alignment");
		paintTextBox.effect = loadInteger(node, "effect");
		paintTextBox.effectSize = loadFloat(node, "effectSize");

		paintTextBox.orientation = loadInteger(node, "orientation");

		paintTextBox.setText(loadString(node, "text"));

		return paintTextBox;
	}

	private PaintImageBox loadPaintImageBox(Map node) throws Exception {
		PaintImageBox paintImageBox = new PaintImageBox();
		
		paintImageBox.name = loadString(node, "name");
		paintImageBox.setAspectRatioLock(loadBoolean(node, "aspectRatioLock"));
		// A zip cover names the image by entry, while a plain XML cover gives a 'path'; save
		// always writes a zip, so 'path' is only read from XML files.
		if (isZip) {
			String imageName = loadString(node, "file");
			paintImageBox.setImageZip(imageName);
		} else {
			String imagePath = loadString(node, "path");
			paintImageBox.setImageFile(new File(imagePath));
		}

		// Location and size are applied after the image has been set on the box.
		loadPaintBox(paintImageBox, node);

		return paintImageBox;
	}

	private PaintBarBox loadPaintBarBox(Map node) throws Exception {
		PaintBarBox paintBarBox = new PaintBarBox();
		loadPaintBox(paintBarBox, node);

		// COLOR MODEL
		if (currentLoadingFileVersion >= 5) {
			// Yellow is used when the file has no stored bar colour.
			paintBarBox.setColor(loadColor(node, "color", Color.YELLOW));
		} else {
			int color = loadInteger(node, "color");
			paintBarBox
					.setColor(new Color(color, currentLoadingFileVersion >= 4));
		}

		return paintBarBox;
	}

	private PaintIsbnBox loadPaintIsbnBox(Map node) throws Exception {
		LicenseInformation licenseInformation = LicenseEngine.getInstance()
				.getLicenseInformation();

		// The constructor flag is the negation of the license's deluxe status.
		PaintIsbnBox paintIsbnBox = new PaintIsbnBox(!licenseInformation
				.isDelux());
		loadPaintBox(paintIsbnBox, node);

		paintIsbnBox.setData(loadString(node, "isbn"), loadString(node,
				"price"));

		return paintIsbnBox;
	}

	private void loadPaintBox(PaintBox paintBox, Map node) throws Exception {
		// Missing keys give 0 for the location and size.
		int x = loadInteger(node, "locationX");
		int y = loadInteger(node, "locationY");
		paintBox.setLocation(x, y);

		int h = loadInteger(node, "height");
		int w = loadInteger(node, "width");
		// setSize takes the width first, while the file stores the height first.
		paintBox.setSize(w, h);
	}

}
