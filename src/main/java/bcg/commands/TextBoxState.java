/*
 * Snapshots the text and styling fields of a text box for undo and writes them back later, casting
 * the box to PaintTextBox. Fields are assigned directly, without setters, so recoverState changes
 * only the box's fields. When UndoEngine restores a state, it repaints the box itself.
 */
package bcg.commands;

import bcg.elements.PaintBox;
import bcg.elements.PaintTextBox;

import java.awt.Color;
import java.awt.Font;

public class TextBoxState extends ElementState {
	/**
	 * If recoverState runs before any saveState, these defaults apply: empty text, null font and
	 * color, and effect size 1.
	 */
	private String text = "";
	private Font font = null;
	private Color color = null;
	private int effect = 0;
	private float effectSize = 1.0f;
	private int alignment = 0;
	private int orientation = 0;
	private float tracking = 0f;
	private float leading = 0f;

	/**
	 * @see bcg.commands.ElementState#recoverState(bcg.elements.PaintBox)
	 */
	public void recoverState(PaintBox paintBox) {
		PaintTextBox box = (PaintTextBox)paintBox;
		box.text = this.text;
		box.font = this.font;
		box.color = this.color;
		box.effect = this.effect;
		box.effectSize = this.effectSize;
		box.alignment = this.alignment;
		box.orientation = this.orientation;
		box.tracking = this.tracking;
		box.leading = this.leading;
	}

	/**
	 * @see bcg.commands.ElementState#saveState(bcg.elements.PaintBox)
	 */
	public void saveState(PaintBox paintBox) {
		PaintTextBox box = (PaintTextBox)paintBox;
		this.text = box.text;
		this.font = box.font;
		this.color = box.color;
		this.effect = box.effect;
		this.effectSize = box.effectSize;
		this.alignment = box.alignment;
		this.orientation = box.orientation;
		this.tracking = box.tracking;
		this.leading = box.leading;
	}

}
