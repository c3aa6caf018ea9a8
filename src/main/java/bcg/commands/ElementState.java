/*
 * The save and restore contract for each per-element undo snapshot.
 */
package bcg.commands;

import bcg.elements.PaintBox;

public abstract class ElementState {

	public abstract void recoverState(PaintBox paintBox) throws Exception;

	public abstract void saveState(PaintBox paintBox);

}
