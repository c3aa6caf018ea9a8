/*
 * Tests the document properties panel and the undo of a change in the number of sides. The first
 * test works the panel's fields and OK button with a mocked dialog: an empty width leaves no data,
 * a filled form yields BookCoverData whose values are checked, and modify mode disables the type
 * box. The second saves a DocumentState of a two-sided document, registers an undo to a one-sided
 * one, and checks that undo gives the controller a rebuilt two-sided document with the back's
 * boxes.
 */
package bcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import bcg.commands.DocumentState;
import bcg.commands.UndoEngine;
import bcg.elements.PaintBarBox;
import bcg.elements.PaintTextBox;
import bcg.panels.CoverEditionPanel;
import bcg.persistence.BookCoverData;

import java.awt.Color;
import java.awt.HeadlessException;

import javax.swing.JDialog;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class DocumentPropertiesTest {

	@Test
	public void newDocumentRefusesAFieldThatIsNoNumber() throws Exception {
		TestSupport.start(App.APP_PMP);
		AbstractDocumentPropertiesPanel panel = App.getInstance().getDocumentPropertiesPanel();
		DocumentPropertiesPanel properties = (DocumentPropertiesPanel) panel;
		// The dialog is mocked so that verify can check it is hidden on OK without opening a
		// window.
		JDialog dialog = mock(JDialog.class);
		panel.setDialog(dialog);
		panel.setType(AbstractDocumentPropertiesPanel.TYPE_NEW);
		assertEquals("New Document", panel.getTitle());
		assertTrue(properties.typeComboBox.isEnabled());

		properties.widthTextField.setText("");
		// With an empty width, OK shows a message box. Without a display that throws
		// HeadlessException, which is caught so the test goes on.
		try {
			properties.okButton.doClick();
		} catch (HeadlessException e) {
			// the message box needs a display
		}
		assertNull(panel.getBookCoverData());

		properties.widthTextField.setText("5.5");
		properties.typeComboBox.setSelectedIndex(0);
		properties.sidesComboBox.setSelectedIndex(1);
		properties.foldsTextField.setText("2");
		properties.unitComboBox.setSelectedIndex(BookCoverData.SCALE_MILLIMETERS);
		properties.colorModelComboBox.setSelectedIndex(1);
		properties.okButton.doClick();
		verify(dialog).setVisible(false);
		BookCoverData data = panel.getBookCoverData();
		assertEquals(5.5f, data.width, 0);
		// The test expects type index 0 to give type 1 and sides index 1 to give 2 sides.
		assertEquals(1, data.type);
		assertEquals(2, data.sides);
		assertEquals(2, data.folds);
		assertEquals(BookCoverData.SCALE_MILLIMETERS, data.scale);
		// Colour model index 1 is expected to be stored as 9.
		assertEquals(9, data.colorModel);

		// the open document's type is shown and kept; its sides still change
		panel.setType(AbstractDocumentPropertiesPanel.TYPE_MODIFY);
		// In modify mode the fields are loaded from the data just made.
		panel.setBookCoverData(data);
		assertFalse(properties.typeComboBox.isEnabled());
		properties.sidesComboBox.setSelectedIndex(0);
		properties.okButton.doClick();
		// The type stays 1 while the sides change to 1.
		assertEquals(1, panel.getBookCoverData().type);
		assertEquals(1, panel.getBookCoverData().sides);
	}

	@Test
	public void goingFromTwoSidesToOneKeepsTheBackForUndo() throws Exception {
		TestSupport.start(App.APP_PMP);
		UndoEngine undo = UndoEngine.getInstance();
		undo.setElementsMenu(new ElementsMenu());
		// The controller is mocked, and an ArgumentCaptor catches the document that undo hands it.
		MainFrameController controller = mock(MainFrameController.class);
		undo.setMainFrameController(controller);

		BookCoverData old = new BookCoverData();
		old.sides = 2;
		old.width = 4;
		old.front = new CoverEditionPanel();
		old.back = new CoverEditionPanel();
		PaintBarBox bar = new PaintBarBox();
		bar.setColor(Color.RED);
		bar.setBounds(3, 4, 50, 60);
		old.back.add(bar);
		old.back.add(new PaintTextBox());
		DocumentState state = new DocumentState();
		state.saveState(old);
		BookCoverData changed = new BookCoverData();
		changed.sides = 1;
		changed.width = 8;
		// The saved state is taken of old before the undo is registered, so undo can rebuild the
		// two-sided back.
		undo.addUndo(state, changed, old);

		undo.undo();
		ArgumentCaptor<BookCoverData> restored = ArgumentCaptor.forClass(BookCoverData.class);
		verify(controller).setDocumentData(restored.capture());
		BookCoverData data = restored.getValue();
		assertEquals(2, data.sides);
		assertEquals(4, data.width, 0);
		// The count of 3, with the bar at index 1, expects one component ahead of the two added
		// boxes.
		assertEquals(3, data.back.getComponentCount());
		PaintBarBox rebuilt = (PaintBarBox) data.back.getComponent(1);
		// The rebuilt bar keeps its colour and size.
		assertEquals(Color.RED, rebuilt.getColor());
		assertEquals(50, rebuilt.getWidth());
		assertTrue(data.back.getComponent(2) instanceof PaintTextBox);
	}
}
