/*
 * Edits the ISBN and price of an ISBN box. setBox and updateFromPaintBox fill the two fields from
 * the box and drop any typing not yet applied. Apply saves the box's old state, passes the trimmed
 * texts to setData, repaints and adds one undo step.
 */
package bcg.elements;

import bcg.Util;
import bcg.commands.IsbnState;
import bcg.commands.UndoEngine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties of the ISBN box: the ISBN (10 or 13 digits) and the 5-digit price, written to the box
 * on Apply as one undoable step. The box itself tells what is wrong with them.
 */
public class IsbnBoxPropertiesPanel extends JPanel implements IPropertiesPanel {

	private PaintIsbnBox box = null;

	public IsbnBoxPropertiesPanel() {
		initComponents();
		if (Util.isMac()) {
			applyButton.setOpaque(false);
		}
	}

	private void initComponents() {
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		isbnTextField = new JTextField();
		priceTextField = new JTextField();
		applyButton = new JButton();

		setLayout(new GridBagLayout());
		setOpaque(false);

		jLabel1.setText("ISBN");
		add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 2, 0, 0), 0, 0));
		// Column counts set only the preferred widths; the fields accept text of any length.
		isbnTextField.setColumns(13);
		add(isbnTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		jLabel2.setText("Price");
		add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 2, 0, 0), 0, 0));
		priceTextField.setColumns(5);
		add(priceTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 5, 0, 0), 0, 0));

		applyButton.setText("Apply");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applyButtonActionPerformed(evt);
			}
		});
		// Apply sits under the fields in column 1, aligned to the east.
		add(applyButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(3, 5, 0, 0), 0, 0));
	}

	public void setBox(PaintIsbnBox box) {
		this.box = box;
		isbnTextField.setText(box.getIsbn());
		priceTextField.setText(box.getPrice());
	}

	public void updateFromPaintBox() {
		setBox(box);
	}

	/**
	 * Nothing to detach, since no listeners are added to the box.
	 */
	public void removedFromPanel() {
	}

	private void applyButtonActionPerformed(ActionEvent evt) {
		IsbnState oldState = new IsbnState();
		// Taken before setData, so undo returns the box to its data before this Apply.
		oldState.saveState(box);
		// Trimmed, so " 12345 " is passed as "12345". An undo step is added even when the texts
		// equal the box's current data.
		box.setData(isbnTextField.getText().trim(), priceTextField.getText().trim());
		box.repaint();
		UndoEngine.getInstance().addUndo(oldState, box);
	}

	public JButton applyButton;
	public JTextField isbnTextField;
	public JLabel jLabel1;
	public JLabel jLabel2;
	public JTextField priceTextField;
}
