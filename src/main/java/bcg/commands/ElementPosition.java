/*
 * Records a paint box's size and location, then later applies both back so an undo can reverse a
 * move or resize.
 */
package bcg.commands;

import bcg.elements.PaintBox;

import java.awt.Dimension;
import java.awt.Point;

public class ElementPosition {
	private Dimension size;
	private Point location;
	public void saveState(PaintBox paintBox) {
		size = paintBox.getSize();
		location = paintBox.getLocation();
	}
	public void recoverState(PaintBox paintBox) {
		paintBox.setSize(size);
		paintBox.setLocation(location);
	}

}
