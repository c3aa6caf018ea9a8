/*
 * Tests cover geometry. It checks the total width from panels, trim, flaps and spine, unit
 * conversion, side sizes in points, and the guides and ruler ticks painted on a side. book() gives
 * a 6 x 9 cover with a 0.25 trim and a spine of 1 taken directly from its size.
 */
package bcg.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bcg.App;
import bcg.TestSupport;
import bcg.panels.CoverEditionPanel;
import bcg.panels.RulePanel;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BookCoverDataTest {

	private BookCoverData book() {
		BookCoverData data = new BookCoverData();
		data.width = 6;
		data.height = 9;
		data.trimSize = 0.25f;
		data.spineUseSize = true;
		data.spineSize = 1;
		return data;
	}

	@Test
	public void bookWidthAddsTrimFlapsPanelsAndSpine() throws Exception {
		TestSupport.start(App.APP_BCP);
		BookCoverData data = book();
		// Worked example: 6 + 6 + 1 for the spine, plus 0.25 trim on each side, gives 13.5. Flaps
		// of 3 on each side add 6, giving 19.5.
		assertEquals(13.5f, data.getTotalWidth(), 0.001);
		data.hasFlaps = true;
		data.flapsSize = 3;
		assertEquals(19.5f, data.getTotalWidth(), 0.001);
		// With the spine taken from the page count, 444 pages give the same 13.5, so that spine is
		// one inch here.
		data.spineUseSize = false;
		data.spinePages = 444;
		data.hasFlaps = false;
		assertEquals(13.5f, data.getTotalWidth(), 0.001);
		data.scale = BookCoverData.SCALE_MILLIMETERS;
		// In millimetres, width, height and trim are read as millimetres (6 + 6 + 0.5), while the
		// page-count spine comes out as 25.4, one inch converted. getRoyalValue turns 25.4 mm into
		// 1 and 5.08 cm into 2, the same values in inches.
		assertEquals(12.5f + 25.4f, data.getTotalWidth(), 0.01);
		assertEquals(1, data.getRoyalValue(25.4f), 0.0001);
		data.scale = BookCoverData.SCALE_CENTIMETERS;
		assertEquals(2, data.getRoyalValue(5.08f), 0.0001);
	}

	@Test
	public void foldedSheetHasAPanelMoreThanFoldsAndNoSpine() throws Exception {
		// In the PMP edition, type 1 with 2 folds has three panels: 3 × 6 + 0.5 trim = 18.5, with
		// no spine. Type 2 adds the spine and comes back to 13.5.
		TestSupport.start(App.APP_PMP);
		BookCoverData data = book();
		data.type = 1;
		data.folds = 2;
		assertEquals(18.5f, data.getTotalWidth(), 0.001);
		data.type = 2;
		assertEquals(13.5f, data.getTotalWidth(), 0.001);
	}

	@Test
	public void landscapeSidesSwapWidthAndHeight() throws Exception {
		TestSupport.start(App.APP_BCP);
		BookCoverData data = book();
		data.front = new CoverEditionPanel();
		data.updateEditorPanes();
		// 972 = 13.5 × 72 and 684 = (9 + 2 × 0.25) × 72. Orientation 1 swaps them.
		assertEquals(972, data.front.getWidth());
		assertEquals(684, data.front.getHeight());
		data.orientation = 1;
		data.updateEditorPanes();
		assertEquals(684, data.front.getWidth());
		// The panel's own component at index 0 follows the side's size.
		assertEquals(data.front.getSize(), data.front.getComponent(0).getSize());
	}

	@Test
	public void guidesMarkTrimAndSpineAndRulersCountUnits() throws Exception {
		TestSupport.start(App.APP_BCP);
		BookCoverData data = book();
		data.front = new CoverEditionPanel();
		data.updateEditorPanes();
		BufferedImage image = new BufferedImage(972, 684, BufferedImage.TYPE_INT_RGB);
		data.front.paint(image.getGraphics());
		// trim at 18 points, spine edges at 450 and 522; dashed, so looked for along a stretch
		int[] lines = { 18, 450, 522 };
		for (int i = 0; i < lines.length; i++) {
			boolean found = false;
			for (int y = 100; y < 110; y++) {
				found |= image.getRGB(lines[i], y) != Color.WHITE.getRGB();
			}
			assertTrue("line at " + lines[i], found);
		}
		// Column 300 is on no guide, so the background there stays white.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(300, 105));

		RulePanel rulers = new RulePanel();
		rulers.setLayout(null);
		rulers.add(data.front);
		// The side sits 30 pixels in, leaving room for the ruler above it, and the ticks are
		// measured from x = 30.
		data.front.setLocation(30, 30);
		rulers.setBookCoverData(data);
		rulers.setSize(1100, 800);
		BufferedImage ruled = new BufferedImage(1100, 800, BufferedImage.TYPE_INT_RGB);
		rulers.paint(ruled.getGraphics());
		// a long tick at each inch of the top ruler
		assertEquals(Color.BLACK.getRGB(), ruled.getRGB(30 + 72, 18));
		// Nine points past the inch mark, the shorter tick does not reach row 18.
		assertEquals(Color.WHITE.getRGB(), ruled.getRGB(30 + 81, 18));
	}
}
