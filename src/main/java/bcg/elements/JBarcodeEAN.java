package bcg.elements;

import com.lowagie.text.pdf.BarcodeEAN;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.Arrays;

/**
 * iText's EAN barcode, drawn with Java2D. Bars go down from the origin; a positive baseline is
 * the distance from the bottom of the bars to the digits' baseline.
 */
public class JBarcodeEAN extends BarcodeEAN {

	/**
	 * Bars of an EAN-13 that reach down into the digits: the start, centre and end guards.
	 */
	private static int[] GUARD_EAN13 = { 0, 2, 28, 30, 56, 58 };

	/**
	 * Draws the bars with strokes, since the raster graphics used for CMYK printables fills only
	 * whole points, and then the digits.
	 */
	public void print(Graphics2D g2) {
		g2.setColor(Color.BLACK);
		// The font size is size rounded to whole points, so 8.4 gives 8.
		Font digitFont = new Font("SansSerif", Font.PLAIN, Math.round(size));
		g2.setFont(digitFont);
		FontMetrics metrics = g2.getFontMetrics(digitFont);
		boolean ean13 = codeType == EAN13;
		byte[] bars = ean13 ? getBarsEAN13(code) : getBarsSupplemental5(code);
		// The first digit of an EAN-13 stands left of the bars
		float start = ean13 ? 7 * x : 0;
		float digitY = barHeight + baseline;
		float position = start;
		for (int i = 0; i < bars.length; i++) {
			float w = bars[i] * x;
			// Even indexes are bars and odd ones spaces; spaces only advance the position.
			if (i % 2 == 0) {
				boolean guard = ean13 && Arrays.binarySearch(GUARD_EAN13, i) >= 0;
				g2.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
				// A stroke is centred on its line, so the line runs at the bar's middle. With
				// barHeight 30 and baseline 10, guards end at 35 and digits sit at 40.
				g2.draw(new Line2D.Float(position + w / 2, 0, position + w / 2, guard ? barHeight + baseline / 2 : barHeight));
			}
			position += w;
		}
		for (int i = 0; i < code.length(); i++) {
			float center;
			if (!ean13) {
				// After a 4-module start, each digit takes 9 modules; digit 0 is centred at start
				// + 7.5 modules.
				center = start + (4 + 9 * i + 3.5f) * x;
			} else if (i == 0) {
				// Centred in the 7 modules left of the bars.
				center = 3.5f * x;
			} else {
				// Six digits under each half, after the start guard and then the centre guard
				center = start + (3 + 7 * (i - 1) + (i > 6 ? 5 : 0) + 3.5f) * x;
			}
			String digit = code.substring(i, i + 1);
			g2.drawString(digit, center - metrics.stringWidth(digit) / 2f, digitY);
		}
	}
}
