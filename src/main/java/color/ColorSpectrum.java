package color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A field of colour cells: 192 base colours across, each in 15 shades down. A click on a cell sets
 * its colour on the linked slides and the preview.
 */
public abstract class ColorSpectrum extends JComponent {

	/**
	 * The preferred size is 192 by 60, one pixel per base colour and 4 per shade.
	 */
	private static int BASES = 192;
	private static int SHADES = 15;
	private static int SHADE_HEIGHT = 4;

	private ColorSlide[] slides = new ColorSlide[0];
	private AlphaSlide alpha = null;
	private ColorPreview preview = null;

	public ColorSpectrum() {
		setPreferredSize(new Dimension(BASES, SHADES * SHADE_HEIGHT));
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				cellClicked(e.getX(), e.getY());
			}

			public void mouseDragged(MouseEvent e) {
				cellClicked(e.getX(), e.getY());
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/** The base colour of column i, 0 to 191. */
	protected abstract Color getBaseColor(int i);

	/** A shade of the base colour, pos 0 to 14. */
	protected abstract Color getDerivedColor(Color baseColor, int pos);

	public void link(ColorSlide[] slides, AlphaSlide alpha, ColorPreview preview) {
		this.slides = slides;
		this.alpha = alpha;
		this.preview = preview;
	}

	private Color getCellColor(int x, int y) {
		// Scales x to a column and clamps, since a drag can leave the component: width 384, x 200
		// gives column 100; negative x gives 0.
		int i = Math.max(0, Math.min(BASES - 1, x * BASES / getWidth()));
		// Same for y: height 60, y 30 gives shade 7.
		int pos = Math.max(0, Math.min(SHADES - 1, y * SHADES / getHeight()));
		return getDerivedColor(getBaseColor(i), pos);
	}

	private void cellClicked(int x, int y) {
		Color color = getCellColor(x, y);
		for (int i = 0; i < slides.length; i++) {
			// Each slide converts the colour into its own model.
			slides[i].setColor(color);
		}
		if (preview != null) {
			// With slides, the preview shows slide 0's converted colour, not the raw cell colour.
			preview.setColor(alpha.filterColor(slides.length > 0 ? slides[0].getColor() : color));
		}
	}

	protected void paintComponent(Graphics g) {
		for (int x = 0; x < getWidth(); x++) {
			// Rows of SHADE_HEIGHT pixels, each painted with the shade at its top.
			for (int y = 0; y < getHeight(); y += SHADE_HEIGHT) {
				g.setColor(getCellColor(x, y));
				g.fillRect(x, y, 1, SHADE_HEIGHT);
			}
		}
	}
}
