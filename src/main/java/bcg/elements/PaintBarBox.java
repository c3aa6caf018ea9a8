/*
 * A box that fills its whole area with one colour. It starts yellow at 100 by 20, and setColor
 * repaints it at once.
 */
package bcg.elements;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A box filled with one colour.
 */
public class PaintBarBox extends PaintBox {

	private Color color = Color.YELLOW;

	public PaintBarBox() {
		setSize(100, 20);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public String getDescriptionText() {
		return "Color Bar";
	}
}
