/*
 * Tests the ISBN box. It checks the conversion of an ISBN-10 into a 13-digit EAN, the validity
 * checks on lengths, check digits and the five-digit add-on, and the drawing of the box. Drawing
 * is judged by blackPixels, which paints the box into an image of the box's own size and counts
 * black pixels along one row.
 */
package bcg.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bcg.panels.CoverEditionPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class IsbnBoxTest {

	@Test
	public void isbn10IsConvertedToAnEanWithANewCheckDigit() {
		PaintIsbnBox box = new PaintIsbnBox(false);
		// Worked example: 978 plus the first nine digits gives 978030640615. Weighting those
		// digits 1, 3, 1, 3 and so on sums to 93, so the new check digit is 7. The ISBN-10 check
		// digit 2 is dropped.
		box.setData("0306406152", "51995");
		assertEquals("9780306406157", box.getCode());
		assertTrue(box.isValid());
		// the ISBN-10 check digit is verified, and may be X
		box.setData("0306406153", "51995");
		assertFalse(box.isValid());
		box.setData("080442957X", "51995");
		// A final X is accepted as an ISBN-10 check digit. This case is checked through the drawn
		// bars rather than through isValid.
		assertTrue(blackPixels(box, 40) > 10);
	}

	@Test
	public void wrongLengthsAndCheckDigitsAreInvalid() {
		PaintIsbnBox box = new PaintIsbnBox(false);
		// The EAN check digit should be 7, so 8 is refused.
		box.setData("9780306406158", "51995");
		assertFalse(box.isValid());
		// Eleven digits is neither an ISBN-10 nor an EAN length.
		box.setData("97803064061", "51995");
		assertFalse(box.isValid());
		// The add-on is refused with only four digits even though the EAN itself is valid.
		box.setData("9780306406157", "5199");
		assertFalse(box.isValid());
	}

	private int blackPixels(PaintIsbnBox box, int y) {
		// Pixels of a new TYPE_INT_RGB image read as black until painted, so the counts depend on
		// the box filling its whole area.
		BufferedImage image = new BufferedImage(box.getWidth(), box.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		box.paint(g);
		int black = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			black += image.getRGB(x, y) == Color.BLACK.getRGB() ? 1 : 0;
		}
		return black;
	}

	@Test
	public void validIsbnIsDrawnAsABarcodeAndAWrongOneAsAMessage() {
		PaintIsbnBox box = new PaintIsbnBox(false);
		box.setData("9780306406157", "51995");
		assertTrue(blackPixels(box, 40) > 20);
		box.setData("9780306406157", "5x995");
		// A non-digit in the add-on makes the box draw its message instead of bars, and no black
		// is left on row 40.
		assertEquals(0, blackPixels(box, 40));
		// a watermark strip is added above the barcode under a standard licence, on screen and in
		// a printable
		PaintIsbnBox marked = new PaintIsbnBox(true);
		// The watermark strip adds exactly 12 pixels to the height.
		assertEquals(box.getHeight() + 12, marked.getHeight());
		marked.setData("9780306406157", "51995");
		int onScreen = blackPixels(marked, 76);
		assertTrue(onScreen > 0);
		// generatingPDF is a static flag, so the finally block resets it and later tests are not
		// left in PDF mode. The same black count shows the watermark is drawn in both modes.
		CoverEditionPanel.generatingPDF = true;
		try {
			assertEquals(onScreen, blackPixels(marked, 76));
		} finally {
			CoverEditionPanel.generatingPDF = false;
		}
	}
}
