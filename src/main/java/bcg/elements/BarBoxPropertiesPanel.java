/*
 * Shows a colour bar's colour as a small swatch beside a Choose button. setBox binds the panel to
 * a box and paints the swatch. Choosing a colour records the old state, sets the new colour on the
 * box and the swatch, and adds one undo step.
 */
package bcg.elements;

import bcg.Util;
import bcg.commands.ColorBarState;
import bcg.commands.UndoEngine;

import color.TcColorChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Properties of a colour bar: its colour, changed through the colour chooser as one undoable step.
 */
public class BarBoxPropertiesPanel extends JPanel implements IPropertiesPanel {

	/**
	 * Null until setBox; updateFromPaintBox and the Choose button need it set.
	 */
	private PaintBarBox box = null;

	public BarBoxPropertiesPanel() {
		initComponents();
		if (Util.isMac()) {
			colorButton.setOpaque(false);
		}
	}

	private void initComponents() {
		jLabel1 = new JLabel();
		colorPanel = new JPanel();
		colorButton = new JButton();

		setLayout(new GridBagLayout());
		setOpaque(false);

		jLabel1.setText("Color");
		add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 2, 0, 0), 0, 0));

		// No layout: the panel holds nothing and only shows its background, at 15 by 15 with a
		// black border.
		colorPanel.setLayout(null);
		colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		colorPanel.setPreferredSize(new Dimension(15, 15));
		add(colorPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		colorButton.setText("Choose");
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				colorButtonActionPerformed(evt);
			}
		});
		add(colorButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
	}

	public void setBox(PaintBarBox box) {
		this.box = box;
		colorPanel.setBackground(box.getColor());
	}

	public void updateFromPaintBox() {
		setBox(box);
	}

	/**
	 * Nothing to detach, since the panel adds no listeners to the box.
	 */
	public void removedFromPanel() {
	}

	/**
	 * A null result means the chooser was cancelled and nothing changes.
	 */
	private void colorButtonActionPerformed(ActionEvent evt) {
		Color newColor = TcColorChooser.showDialog(this, box.getColor());
		if (newColor != null) {
			// The state is saved before setColor so that undo brings back the old colour; addUndo
			// comes after the change.
			ColorBarState oldState = new ColorBarState();
			oldState.saveState(box);
			box.setColor(newColor);
			colorPanel.setBackground(newColor);
			UndoEngine.getInstance().addUndo(oldState, box);
		}
	}

	public JButton colorButton;
	public JPanel colorPanel;
	public JLabel jLabel1;
}
