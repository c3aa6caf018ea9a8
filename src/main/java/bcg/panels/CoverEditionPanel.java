package bcg.panels;

import bcg.elements.PaintBox;
import bcg.persistence.BookCoverData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One side of the cover, at 72 units per inch. Child 0 draws the guides (trim, flaps, spine and
 * folds) over the boxes, which are children 1 to n.
 */
public class CoverEditionPanel extends JPanel {

	/**
	 * Set while a printable is painted: boxes then leave out selection borders and screen-only
	 * messages.
	 */
	public static boolean generatingPDF = false;

	private BookCoverData bookCoverData = null;
	private Guides guides = new Guides();

	public CoverEditionPanel() {
		// No layout manager: boxes keep their own bounds, and only the guides are sized, in
		// setBounds.
		setLayout(null);
		setBackground(Color.WHITE);
		setFocusable(true);
		// Added first so it stays child 0; every later child must be a PaintBox.
		add(guides);
		// Taking the focus lets the marked box see its parent as the focus owner and unmark itself
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// The guides always cover the whole side.
		guides.setBounds(0, 0, width, height);
	}

	public BookCoverData getBookCoverData() {
		return bookCoverData;
	}

	public void setBookCoverData(BookCoverData bookCoverData) {
		this.bookCoverData = bookCoverData;
		repaint();
	}

	/**
	 * "Front" or "Back" for a two-sided document, "Cover" otherwise.
	 */
	public String getDocumentName() {
		if (bookCoverData == null || bookCoverData.sides != 2) {
			return "Cover";
		}
		// Compares panel identity with the document's back panel.
		return bookCoverData.back == this ? "Back" : "Front";
	}

	/**
	 * Unmarks every marked box but the one that owns the focus, which is being marked.
	 */
	public void updateComponentsFocus() {
		Component[] cs = getComponents();
		// Starts at 1 to skip the guides; any other non-PaintBox child would throw a
		// ClassCastException.
		for (int i = 1; i < cs.length; i++) {
			PaintBox box = (PaintBox) cs[i];
			if (box.getMarked() && !box.isFocusOwner()) {
				box.setMarked(false);
			}
		}
	}

	/**
	 * Fills the side with its background colour, without the children.
	 */
	public void paintOnlyEditionPanel(Graphics2D g2) {
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Lines at the trim, the flap folds, the spine edges and the folds of the document.
	 */
	private class Guides extends JComponent {

		protected void paintComponent(Graphics g) {
			if (bookCoverData == null) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			BookCoverData data = bookCoverData;
			// All in points; with inches, a trim of 0.125 is 9 points.
			float trim = points(data.trimSize);
			float w = points(data.getTotalWidth());
			float h = points(data.height + 2 * data.trimSize);
			// Dashed 0.5 point lines, 3 points on and 3 off.
			g2.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 3f, 3f }, 0f));
			g2.setColor(Color.RED);
			line(g2, trim, 0, trim, h);
			line(g2, w - trim, 0, w - trim, h);
			line(g2, 0, trim, w, trim);
			line(g2, 0, h - trim, w, h - trim);
			g2.setColor(Color.BLUE);
			float x = trim;
			// x ends up at the inner edge of the left flap, or at the trim without flaps.
			if (data.hasFlaps) {
				x += points(data.flapsSize);
				line(g2, x, 0, x, h);
				line(g2, w - x, 0, w - x, h);
			}
			float panel = points(data.width);
			// A book has one fold each side of the spine: after the back panel and before the
			// front panel.
			if (data.isBook()) {
				line(g2, x + panel, 0, x + panel, h);
				line(g2, w - x - panel, 0, w - x - panel, h);
			} else {
				// With inches, trim 0.125, no flaps, width 4 and 2 folds, lines fall at 297 and
				// 585 points.
				for (int i = 1; i <= data.folds; i++) {
					line(g2, x + i * panel, 0, x + i * panel, h);
				}
			}
		}

		/**
		 * A length in the document's unit, in points; 2.54 cm gives 72.
		 */
		private float points(float value) {
			return bookCoverData.getRoyalValue(value) * 72;
		}

		/**
		 * Lines run across the width of a landscape document.
		 */
		private void line(Graphics2D g2, float x1, float y1, float x2, float y2) {
			// Swapping x and y turns a vertical line into a horizontal one.
			if (bookCoverData.swapOrientation()) {
				g2.draw(new Line2D.Float(y1, x1, y2, x2));
			} else {
				g2.draw(new Line2D.Float(x1, y1, x2, y2));
			}
		}
	}
}
