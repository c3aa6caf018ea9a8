/*
 * Tests the elements menu through its buttons, its list and mouse events on boxes. Each test
 * checks the list labels, the side panel's components and the shared UndoEngine. open starts the
 * given edition and opens a new BookCoverData with the given sides through TestSupport. Steps that
 * change the document are expected to add one undo each, and the undos are checked in reverse
 * order.
 */
package bcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import bcg.commands.ColorBarState;
import bcg.commands.UndoEngine;
import bcg.elements.PaintBarBox;
import bcg.elements.PaintBox;
import bcg.elements.PaintIsbnBox;
import bcg.persistence.BookCoverData;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;

import org.junit.Test;

public class ElementsMenuTest {

	private ElementsMenu menu;
	private BookCoverData data;
	/**
	 * The single engine from getInstance is shared by all these tests; the first test expects
	 * exactly five undoable steps after open.
	 */
	private UndoEngine undo = UndoEngine.getInstance();

	private void open(int edition, int sides) throws Exception {
		TestSupport.start(edition);
		data = new BookCoverData();
		menu = TestSupport.open(data, sides);
	}

	/**
	 * The labels are joined with ", " so that a whole order is compared at once; an empty list
	 * gives "".
	 */
	private String labels() {
		ListModel model = menu.elementList.getModel();
		String result = "";
		for (int i = 0; i < model.getSize(); i++) {
			result += (i > 0 ? ", " : "") + model.getElementAt(i);
		}
		return result;
	}

	@Test
	public void boxesAreAddedMovedRemovedAndEachStepUndone() throws Exception {
		open(App.APP_BCP, 1);
		menu.addTextButton.doClick();
		menu.addColorButton.doClick();
		// The ISBN box is added last, yet it is shown first.
		menu.addIsbnButton.doClick();
		// the ISBN box is kept first, and there is one at most
		assertEquals("ISBN, Color Bar, Text Box", labels());
		// Component index 1 holds the first list entry; an empty side has one component, as
		// checked at the end.
		assertTrue(data.front.getComponent(1) instanceof PaintIsbnBox);
		assertFalse(menu.addIsbnButton.isEnabled());

		menu.elementList.setSelectedIndex(1);
		// Up on the entry just below the ISBN box changes nothing, since the ISBN box stays first,
		// and it adds no undo step.
		menu.upButton.doClick();
		assertEquals("ISBN, Color Bar, Text Box", labels());
		menu.downButton.doClick();
		assertEquals("ISBN, Text Box, Color Bar", labels());
		// List index i maps to component i + 1, so list index 2 is component 3.
		assertTrue(data.front.getComponent(3) instanceof PaintBarBox);
		menu.removeButton.doClick();
		assertEquals("ISBN, Text Box", labels());
		assertEquals(3, data.front.getComponentCount());

		// Undo reverses, in order, the remove, the down move, the ISBN add, the colour bar add and
		// the text box add.
		undo.undo();
		assertEquals("ISBN, Text Box, Color Bar", labels());
		assertTrue(data.front.getComponent(3) instanceof PaintBarBox);
		undo.undo();
		assertEquals("ISBN, Color Bar, Text Box", labels());
		undo.undo();
		assertEquals("Color Bar, Text Box", labels());
		assertTrue(menu.addIsbnButton.isEnabled());
		undo.undo();
		undo.undo();
		assertEquals("", labels());
		assertEquals(1, data.front.getComponentCount());
		assertFalse(undo.canUndo());
	}

	@Test
	public void barColourAndBackgroundChangesAreUndone() throws Exception {
		open(App.APP_BCP, 1);
		menu.addColorButton.doClick();
		PaintBarBox bar = (PaintBarBox) data.front.getComponent(1);
		assertEquals(Color.YELLOW, bar.getColor());
		ColorBarState state = new ColorBarState();
		// The state is saved before the colour change and registered after it, so undo brings back
		// yellow.
		state.saveState(bar);
		bar.setColor(Color.GREEN);
		undo.addUndo(state, bar);
		// The background undo takes the old colour before it is changed. Undo runs last in, first
		// out, so the background is restored before the bar.
		undo.addBackgroundColorUndo(data.front.getBackground());
		menu.setBackgroundColor(Color.BLACK);

		undo.undo();
		assertEquals(Color.WHITE, data.front.getBackground());
		undo.undo();
		assertEquals(Color.YELLOW, bar.getColor());
	}

	private void mouse(PaintBox box, int id, int x, int y) {
		// One click with button 1, no modifiers and time 0.
		box.dispatchEvent(new MouseEvent(box, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void boxesAreDraggedAndResizedOnTheCanvas() throws Exception {
		open(App.APP_BCP, 1);
		menu.addColorButton.doClick();
		PaintBarBox bar = (PaintBarBox) data.front.getComponent(1);
		// The pointer is moved onto the box before it is pressed, as a real mouse would.
		mouse(bar, MouseEvent.MOUSE_MOVED, 5, 5);
		mouse(bar, MouseEvent.MOUSE_MOVED, 5, 5);
		mouse(bar, MouseEvent.MOUSE_PRESSED, 5, 5);
		mouse(bar, MouseEvent.MOUSE_DRAGGED, 25, 15);
		mouse(bar, MouseEvent.MOUSE_RELEASED, 25, 15);
		// Dragging from (5, 5) to (25, 15) moves the box by (20, 10) from its start, restored
		// later as x 10: 10 + 20 = 30.
		assertEquals(30, bar.getX());
		assertEquals(20, bar.getY());

		// a marked box is resized from its right edge
		bar.forceMark();
		// x 98 lies at the right edge of the box, which is 100 wide (the width undo restores).
		mouse(bar, MouseEvent.MOUSE_MOVED, 98, 10);
		mouse(bar, MouseEvent.MOUSE_PRESSED, 98, 10);
		mouse(bar, MouseEvent.MOUSE_DRAGGED, 150, 40);
		mouse(bar, MouseEvent.MOUSE_RELEASED, 150, 40);
		// Dragging the right edge changes the width only: it follows the pointer's x of 150, while
		// the height stays 20.
		assertEquals(150, bar.getWidth());
		assertEquals(20, bar.getHeight());

		// Undo takes back the resize first, then the move.
		undo.undo();
		assertEquals(100, bar.getWidth());
		undo.undo();
		assertEquals(10, bar.getX());
	}

	@Test
	public void twoSidedDocumentsSwitchBetweenFrontAndBack() throws Exception {
		open(App.APP_PMP, 2);
		EditorWindowManager editor = mock(EditorWindowManager.class);
		menu.setEditorWindowManager(editor);
		// The ISBN button is expected to stay in the menu for this two-sided edition.
		assertTrue(menu.addIsbnButton.getParent() != null);
		menu.addColorButton.doClick();

		menu.setSide(2);
		// Changing to side 2 is expected to ask the editor to show the back, and the back starts
		// with no boxes.
		verify(editor).showCover(data.back);
		assertEquals("", labels());
		menu.addTextButton.doClick();
		assertEquals(2, data.back.getComponentCount());

		// undo goes back to the side the step was made on
		menu.setSide(1);
		assertEquals("Color Bar", labels());
		// Undo is expected to switch the menu back to side 2, where the text box was added, before
		// removing it.
		undo.undo();
		assertEquals(2, menu.getSide());
		assertEquals(1, data.back.getComponentCount());
	}
}
