package bcg.panels;

import bcg.persistence.BookCoverData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Holds the cover panel with a 30 pixel margin and draws rulers in the document's unit along the
 * top and left margins.
 */
public class RulePanel extends JPanel {

	private static int MARGIN = 30;

	private BookCoverData bookCoverData = null;

	public void setBookCoverData(BookCoverData bookCoverData) {
		this.bookCoverData = bookCoverData;
		revalidate();
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Nothing is drawn until the cover panel has been added.
		if (bookCoverData == null || getComponentCount() == 0) {
			return;
		}
		Component cover = getComponent(0);
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.WHITE);
		// White strips behind the rulers, above and left of the cover, 2 pixels short of the
		// margin.
		g2.fillRect(cover.getX(), 0, cover.getWidth(), MARGIN - 2);
		g2.fillRect(0, cover.getY(), MARGIN - 2, cover.getHeight());
		g2.setColor(Color.BLACK);
		g2.setFont(new Font("SansSerif", Font.PLAIN, 9));

		// A tick each eighth of an inch, millimetre or centimetre tenth; a number each inch or
		// centimetre, or each ten millimetres
		int scale = bookCoverData.scale;
		// Points per document unit: 72 for inches, about 28.35 for centimetres, about 2.83 for
		// millimetres.
		float unit = bookCoverData.getRoyalValue(1) * 72;
		int ticksPerLabel = scale == BookCoverData.SCALE_INCHES ? 8 : 10;
		float tick = scale == BookCoverData.SCALE_MILLIMETERS ? unit : unit / ticksPerLabel;
		int labelStep = scale == BookCoverData.SCALE_MILLIMETERS ? 10 : 1;
		// Each position comes from i, so rounding does not add up along the ruler; the far edge is
		// included.
		for (int i = 0; i * tick <= cover.getWidth(); i++) {
			int x = cover.getX() + Math.round(i * tick);
			boolean label = i % ticksPerLabel == 0;
			// Ticks rise from the margin's edge: 12 pixels at a number, 4 elsewhere.
			g2.drawLine(x, MARGIN - 2, x, MARGIN - (label ? 14 : 6));
			if (label) {
				// With millimetres, i = 20 gives 20 / 10 * 10 = 20.
				g2.drawString(Integer.toString(i / ticksPerLabel * labelStep), x + 2, 10);
			}
		}
		for (int i = 0; i * tick <= cover.getHeight(); i++) {
			int y = cover.getY() + Math.round(i * tick);
			boolean label = i % ticksPerLabel == 0;
			g2.drawLine(MARGIN - 2, y, MARGIN - (label ? 14 : 6), y);
			if (label) {
				g2.drawString(Integer.toString(i / ticksPerLabel * labelStep), 2, y + 10);
			}
		}
	}
}
