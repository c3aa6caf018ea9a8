/*
 * Snapshots the properties of an image box for undo and reapplies them to a box later. Both
 * methods cast to PaintImageBox.
 */
package bcg.commands;

import bcg.elements.PaintBox;
import bcg.elements.PaintImageBox;

import java.io.File;

public class ImageState extends ElementState {
	private String name;
	private boolean inZipFile = false;
	private String zipFileName = null;
	/**
	 * Saved on every call but used by recoverState only for images not held in a zip file.
	 */
	private File imageFile;
	private int width;
	private int height;
	private boolean aspectRatioLock;

	/**
	 * @see bcg.commands.ElementState#recoverState(bcg.elements.PaintBox)
	 */
	public void recoverState(PaintBox paintBox) throws Exception {
		PaintImageBox box = (PaintImageBox)paintBox;
		box.name = this.name;
		box.inZipFile = this.inZipFile;
		box.zipFileName = this.zipFileName;
		box.setSize(this.width,this.height);
		box.setAspectRatioLock(this.aspectRatioLock);
		// The image is reloaded only after the size and lock are set. It comes from the zip entry
		// when inZipFile is true and from the file otherwise; with no source available, no image
		// is loaded.
		if(inZipFile && zipFileName != null) box.setImageZip(zipFileName);
		else if(!inZipFile && imageFile!= null) box.setImageFile(imageFile);
	}
	/**
	 * @see bcg.commands.ElementState#saveState(bcg.elements.PaintBox)
	 */
	public void saveState(PaintBox paintBox) {
		PaintImageBox box = (PaintImageBox)paintBox;
		this.name = box.name;
		this.inZipFile = box.inZipFile;
		this.zipFileName = box.zipFileName;
		this.imageFile = box.imageFile;
		this.width = box.getWidth();
		this.height = box.getHeight();
		this.aspectRatioLock = box.getAspectRatioLock();
	}

	public boolean isInZipFile() {
		return inZipFile;
	}

}
