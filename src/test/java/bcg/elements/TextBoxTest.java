/*
 * Tests the text box properties panel. Apply writes every field of the panel into the box as one
 * undoable step. A size or leading that is not a number is refused before the box changes. The
 * first test builds a one-sided cover through TestSupport.open, so the added box sits in the front
 * panel and the undo engine knows the elements menu.
 */
package bcg.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bcg.App;
import bcg.TestSupport;
import bcg.commands.UndoEngine;
import bcg.persistence.BookCoverData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class TextBoxTest {

	@Test
	public void applyWritesTheFieldsAndIsUndone() throws Exception {
		TestSupport.start(App.APP_BCP);
		BookCoverData data = new BookCoverData();
		// The new box lands at index 1 of the front panel, after the component the panel already
		// holds at index 0.
		TestSupport.open(data, 1).addTextButton.doClick();
		PaintTextBox box = (PaintTextBox) data.front.getComponent(1);
		// Resetting here leaves Apply as the only undo step, so the undo below returns to the
		// state the box was created with.
		UndoEngine.getInstance().reset();
		TextBoxPropertiesPanel panel = new TextBoxPropertiesPanel();
		panel.setBox(box);

		// Bold, type-size and indent tags are mixed across two lines so that painting below goes
		// through the tagged-text layout.
		panel.textTextArea.setText("[b]Bold[/b] and [typesize 30]big[/typesize]\n[indent 20]indented");
		panel.fontSizeComboBox.setSelectedItem("18");
		panel.fontItalicCheckBox.setSelected(true);
		panel.fontEffectComboBox.setSelectedIndex(PaintTextBox.EFFECT_SHADOW);
		panel.fontEffectSizeTextField.setText("2");
		panel.fontAlignmentComboBox.setSelectedIndex(PaintTextBox.ALIGNMENT_JUSTIFIED);
		panel.orientationComboBox.setSelectedIndex(PaintTextBox.ORIENTATION_VERTICAL);
		panel.fontTrackingTextField.setText("1.5");
		panel.fontLeadingTextField.setText("3");
		panel.applyButton.doClick();

		assertTrue(box.getText().startsWith("[b]Bold"));
		assertEquals(18, box.getFont().getSize2D(), 0);
		assertTrue(box.getFont().isItalic());
		assertEquals(PaintTextBox.EFFECT_SHADOW, box.effect);
		assertEquals(2, box.effectSize, 0);
		assertEquals(PaintTextBox.ORIENTATION_VERTICAL, box.orientation);
		assertEquals(1.5f, box.tracking, 0);

		// the tagged text is drawn, in black
		box.setSize(150, 200);
		BufferedImage image = new BufferedImage(150, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 150, 200);
		box.paint(g);
		int inked = 0;
		for (int x = 0; x < 150; x++) {
			for (int y = 0; y < 200; y++) {
				inked += image.getRGB(x, y) == Color.BLACK.getRGB() ? 1 : 0;
			}
		}
		assertTrue(inked > 50);

		// A single undo restores text, size and effect together, which shows Apply recorded them
		// as one step.
		UndoEngine.getInstance().undo();
		assertEquals("Text Box", box.getText());
		assertEquals(12, box.getFont().getSize2D(), 0);
		assertEquals(PaintTextBox.EFFECT_NONE, box.effect);
	}

	@Test
	public void sizeThatIsNoNumberIsRefused() throws Exception {
		TestSupport.start(App.APP_BCP);
		// A box not placed in any cover starts with empty text and size 12, as the asserts below
		// expect.
		PaintTextBox box = new PaintTextBox();
		TextBoxPropertiesPanel panel = new TextBoxPropertiesPanel();
		panel.setBox(box);
		panel.textTextArea.setText("Changed");
		// "big" cannot be parsed. doClick runs the listeners on this thread, so the
		// NumberFormatException reaches the test, with font, text and undo history unchanged.
		panel.fontSizeComboBox.setSelectedItem("big");
		try {
			panel.applyButton.doClick();
			fail();
		} catch (NumberFormatException e) {
			assertEquals(12, box.getFont().getSize2D(), 0);
			assertEquals("", box.getText());
			assertTrue(!UndoEngine.getInstance().canUndo());
		}
		// so is an empty leading, before the size or the text change
		panel.fontSizeComboBox.setSelectedItem("18");
		// The size is valid now, but an empty leading still throws and the text and size stay as
		// they were. All numbers are therefore parsed before any field is written.
		panel.fontLeadingTextField.setText("");
		try {
			panel.applyButton.doClick();
			fail();
		} catch (NumberFormatException e) {
			assertEquals(12, box.getFont().getSize2D(), 0);
			assertEquals("", box.getText());
		}
	}
}
