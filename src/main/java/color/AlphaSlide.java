package color;

import java.awt.Color;

/**
 * The colour's opacity, 0 (transparent) to 255 (opaque).
 */
public class AlphaSlide extends ColorSlide {

	public AlphaSlide() {
		super();
		setValue(255);
	}

	/**
	 * The colour, in its own colour space, with this slide's alpha.
	 */
	public Color filterColor(Color color) {
		// Only the alpha is replaced: a CMYK colour keeps its four components and its colour
		// space.
		return new Color(color.getColorSpace(), color.getColorComponents(null), getValue() / 255f);
	}

	protected Color getColorIndex(int index) {
		return getColorForValue(getValueForPosition(index));
	}

	public int getPositionForValue(int value) {
		// Integer division truncates both ways: value 128 gives position 50, and position 50 gives
		// value 127.
		return (value * 100) / 255;
	}

	public int getValueForPosition(int position) {
		return (position * 255) / 100;
	}

	protected Color getColorForValue(int value) {
		// Black at the given alpha, so the gradient runs from clear to black.
		return new Color(0, 0, 0, value);
	}

	/**
	 * Alpha is no colour component: the colour slides' changes leave it as it is.
	 */
	protected void setColorComponentValue(int componentIndex, int value) {
	}

	public void setColor(Color color) {
		setValue(color.getAlpha());
	}

	public boolean isValueValid(int value) {
		return value >= 0 && value <= 255;
	}

	protected String getLabel() {
		return "A";
	}
}
