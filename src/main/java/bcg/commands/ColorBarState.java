/*
 * Saves and restores the color of a bar box for undo. Both methods cast the given box to
 * PaintBarBox, so any other box type throws ClassCastException.
 */
package bcg.commands;

import bcg.elements.PaintBarBox;
import bcg.elements.PaintBox;

import java.awt.Color;

public class ColorBarState extends ElementState {
	private Color color;

	/**
	 * @see bcg.commands.ElementState#recoverState(bcg.elements.PaintBox)
	 */
	public void recoverState(PaintBox paintBox) {
		((PaintBarBox)paintBox).setColor(color);
	}

	/**
	 * @see bcg.commands.ElementState#saveState(bcg.elements.PaintBox)
	 */
	public void saveState(PaintBox paintBox) {
		color = ((PaintBarBox)paintBox).getColor();
	}

}
