package bcg.persistence;

import bcg.App;
import bcg.panels.CoverEditionPanel;

import java.awt.Dimension;
import java.awt.color.ColorSpace;

/**
 * The document: the cover's measures in the document's unit, its kind and colour model, and the
 * panels holding the front and back sides.
 */
public class BookCoverData {

	// Units of the measures
	public final static int SCALE_INCHES = 0;
	public final static int SCALE_CENTIMETERS = 1;
	public final static int SCALE_MILLIMETERS = 2;

	/**
	 * Thickness of one page in inches (white paper, 444 pages per inch), for a spine given in
	 * pages.
	 */
	public final static float PAGE_THICKNESS = 1f / 444f;

	/**
	 * Measures are in the unit set by scale.
	 */
	public float height;
	public float width;
	public float flapsSize;
	public float spineSize;
	public float trimSize;
	public boolean hasFlaps;
	public boolean spineUseSize;
	public int spinePages;
	public int scale = SCALE_INCHES;
	public int sides = 1;
	public int type = 1;
	public int folds;
	public int orientation;
	public int subType;
	// A ColorSpace type: TYPE_RGB or TYPE_CMYK
	public int colorModel = ColorSpace.TYPE_RGB;
	public int resolution = 300;

	public CoverEditionPanel front;
	public CoverEditionPanel back;

	/**
	 * A length in the document's unit, in inches.
	 */
	public float getRoyalValue(float value) {
		if (scale == SCALE_CENTIMETERS) {
			// 5.08 cm gives 2 inches.
			return value / 2.54f;
		} else if (scale == SCALE_MILLIMETERS) {
			return value / 25.4f;
		}
		return value;
	}

	/**
	 * A book cover (every edition-1 document, type 2 in edition 2) has a back and a front panel
	 * around a spine; other documents have one panel more than they have folds.
	 */
	public boolean isBook() {
		return App.getInstance().getApp() == App.APP_BCP || type == 2;
	}

	/**
	 * The spine's width in the document's unit.
	 */
	public float getSpineWidth() {
		if (spineUseSize) {
			return spineSize;
		}
		// Pages give inches, then the unit: 444 pages is 1 inch, or 2.54 with centimetres.
		return spinePages * PAGE_THICKNESS / getRoyalValue(1);
	}

	/**
	 * The whole flat width in the document's unit: the trim on both edges, the flaps, the panels
	 * and the spine.
	 */
	public float getTotalWidth() {
		float total = 2 * trimSize;
		if (hasFlaps) {
			total += 2 * flapsSize;
		}
		if (isBook()) {
			// With inches, trim 0.125, no flaps, width 6 and a 1 inch spine: 0.25 + 12 + 1 =
			// 13.25.
			total += 2 * width + getSpineWidth();
		} else {
			total += (folds + 1) * width;
		}
		return total;
	}

	/**
	 * Landscape documents are printed with width and height swapped.
	 */
	public boolean swapOrientation() {
		// Only orientation 1 swaps; any other value keeps width and height.
		return orientation == 1;
	}

	/**
	 * Sizes the side panels to the cover in points, rounded up so that they cover the whole
	 * printable, and hands them this data.
	 */
	public void updateEditorPanes() {
		// Rounded up so the panel never falls short: 6.1 inches is 439.2 points, sized as 440.
		int w = (int) Math.ceil(getRoyalValue(getTotalWidth()) * 72);
		int h = (int) Math.ceil(getRoyalValue(height + 2 * trimSize) * 72);
		Dimension size = swapOrientation() ? new Dimension(h, w) : new Dimension(w, h);
		CoverEditionPanel[] panels = { front, back };
		for (int i = 0; i < panels.length; i++) {
			// A missing panel is skipped.
			if (panels[i] != null) {
				panels[i].setBookCoverData(this);
				panels[i].setPreferredSize(size);
				// setSize goes through setBounds, which also resizes the guides.
				panels[i].setSize(size);
			}
		}
	}
}
