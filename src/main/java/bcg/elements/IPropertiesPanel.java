package bcg.elements;

/**
 * A panel that edits the selected box.
 */
public interface IPropertiesPanel {

	/**
	 * Reloads the fields after the box changed elsewhere, as by an undo.
	 */
	public void updateFromPaintBox();

	/**
	 * Called when the panel is taken off the elements menu.
	 */
	public void removedFromPanel();
}
