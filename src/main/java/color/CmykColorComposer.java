/*
 * Composes a colour from four slides, one per ink. Each slide keeps its own copy of all four
 * percentages, and linking makes a change on one slide reach the other three through
 * setColorComponentValue. The alpha slide links to slide 0 alone, so its preview is built from
 * that slide's colour. Colours picked in the RgbColorSpectrum go to each slide's setColor, which
 * converts them to CMYK, and getSelectedColor combines slide 0's colour with the alpha value.
 */
package color;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Composes a CMYK colour from cyan, magenta, yellow and black (0 to 100 %) and alpha.
 */
public class CmykColorComposer extends ColorComposer {

	/**
	 * Indices 0 to 3 are C, M, Y and K, matching LABELS and the component order of CmykColorSpace.
	 */
	private CmykColorSlide[] slides = new CmykColorSlide[4];
	private ColorPreview cp;
	private AlphaSlide as;

	public CmykColorComposer() {
		super();
		setLayout(new GridBagLayout());

		cp = new ColorPreview();
		as = new AlphaSlide();
		for (int i = 0; i < 4; i++) {
			slides[i] = new CmykColorSlide(i);
		}
		// each slide drives its own component and tells the other three
		for (int i = 0; i < 4; i++) {
			// This collects the three slides other than slide i; for i = 1 they are slides 0, 2
			// and 3.
			ColorSlide[] others = new ColorSlide[3];
			for (int j = 0, n = 0; j < 4; j++) {
				if (j != i) {
					others[n++] = slides[j];
				}
			}
			slides[i].link(i, others, as, cp);
			addColorSide(slides[i], 2, i);
		}
		// Index -1 means the alpha slide drives no component, so valueChosen takes the preview
		// colour from others[0], which is slide 0.
		as.link(-1, new ColorSlide[] { slides[0] }, as, cp);
		addColorSide(as, 2, 4);

		// the spectrum's colours reach the slides in CMYK
		RgbColorSpectrum spec = new RgbColorSpectrum();
		spec.link(slides, as, cp);
		add(spec, new GridBagConstraints(1, 5, 4, 1, 1.0, 1.0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		// Every slide starts at 0, 0, 0, 0, which is white, and alpha starts at 255, so the first
		// preview is opaque white.
		cp.setColor(getSelectedColor());
		add(cp, new GridBagConstraints(1, 0, 1, 5, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0), 0, 0));
	}

	/**
	 * Always a CMYK colour, built from the slides.
	 */
	public Color getSelectedColor() {
		// The slides hold the same four values after each change, so slide 0 stands for all of
		// them.
		return as.filterColor(slides[0].getColor());
	}

	public void setSelectedColor(Color color) {
		for (int i = 0; i < 4; i++) {
			// Each slide converts the colour itself, so the RGB-to-CMYK conversion runs four
			// times.
			slides[i].setColor(color);
		}
		// Alpha is set separately because the ink slides' setColor ignores it.
		as.setValue(color.getAlpha());
		cp.setColor(getSelectedColor());
	}

	/**
	 * One ink, 0 to 100 %, with the other three held to show the gradient.
	 */
	private static class CmykColorSlide extends ColorSlide {

		private static String[] LABELS = { "C", "M", "Y", "K" };

		private int component;
		private int[] values = new int[4];

		CmykColorSlide(int component) {
			super();
			this.component = component;
			// This builds the initial colour from all-zero values, which is white, and puts the
			// knob at 0.
			setColorComponentValue(component, 0);
		}

		private Color build(int[] percents) {
			float[] cmyk = new float[4];
			for (int i = 0; i < 4; i++) {
				cmyk[i] = percents[i] / 100f;
			}
			return CmykColorSpace.buildColor(cmyk, 1f);
		}

		/**
		 * Positions and percents share the range 0 to 100, so no scaling is needed.
		 */
		protected Color getColorIndex(int index) {
			return getColorForValue(index);
		}

		public int getPositionForValue(int value) {
			return value;
		}

		public int getValueForPosition(int position) {
			return position;
		}

		protected Color getColorForValue(int value) {
			// The values are cloned so that painting the gradient varies only this ink. For
			// example, the M slide with {20, 0, 0, 0} paints {20, 50, 0, 0} at position 50.
			int[] percents = values.clone();
			percents[component] = value;
			return build(percents);
		}

		protected void setColorComponentValue(int componentIndex, int value) {
			values[componentIndex] = value;
			color = build(values);
			// Only the slide's own component moves its knob and field. Any other component changes
			// this slide's gradient, so only a repaint is needed.
			if (componentIndex == component) {
				setValue(value);
			} else {
				repaint();
			}
		}

		public void setColor(Color color) {
			float[] cmyk = CmykColorSpace.getCmykColor(color).getColorComponents(null);
			for (int i = 0; i < 4; i++) {
				// Fractions become rounded percents; 0.456 gives 46.
				values[i] = Math.round(cmyk[i] * 100);
			}
			// This reuses the component update to rebuild color and place the knob in one step.
			setColorComponentValue(component, values[component]);
		}

		public boolean isValueValid(int value) {
			return value >= 0 && value <= 100;
		}

		protected String getLabel() {
			return LABELS[component];
		}
	}
}
