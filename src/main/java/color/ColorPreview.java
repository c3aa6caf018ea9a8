/*
 * Paints a 60 by 60 swatch: first a checker board of 10-pixel squares, then the colour over the
 * whole area. A colour with alpha below 255 lets the checker board show through.
 */
package color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * A swatch of the composed colour, over a checker board that shows its transparency.
 */
public class ColorPreview extends JComponent {

	private Color color = Color.BLACK;

	public ColorPreview() {
		setPreferredSize(new Dimension(60, 60));
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		// The repaint makes the next paint use the new colour.
		this.color = color;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		for (int x = 0; x < getWidth(); x += 10) {
			for (int y = 0; y < getHeight(); y += 10) {
				// The squares alternate: (0, 0) is white, (10, 0) is gray and (10, 10) is white
				// again.
				g.setColor((x + y) % 20 == 0 ? Color.WHITE : Color.LIGHT_GRAY);
				g.fillRect(x, y, 10, 10);
			}
		}
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
