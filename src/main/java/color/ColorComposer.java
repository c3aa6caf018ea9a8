package color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel that composes a colour in one colour model.
 */
public abstract class ColorComposer extends JPanel {

	/**
	 * The composer of the other colour model, which the chooser swaps in.
	 */
	protected ColorComposer otherColorComposer = null;

	public abstract Color getSelectedColor();

	public abstract void setSelectedColor(Color color);

	public void setOtherColorComposer(ColorComposer otherColorComposer) {
		this.otherColorComposer = otherColorComposer;
	}

	/**
	 * As large as the other composer too, so that the chooser fits whichever it shows.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (otherColorComposer != null) {
			// Asks the other's layout, not its getPreferredSize, which would ask this composer
			// back and recurse without end.
			Dimension other = otherColorComposer.getLayout().preferredLayoutSize(otherColorComposer);
			size = new Dimension(Math.max(size.width, other.width), Math.max(size.height, other.height));
		}
		return size;
	}

	/**
	 * Adds a slide to this composer's grid bag layout.
	 */
	protected void addColorSide(ColorSlide slide, int gridx, int gridy) {
		// Placed at the given column and row with its natural size.
		add(slide, new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
	}
}
