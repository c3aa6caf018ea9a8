/*
 * Shows an image box's print resolution beside the document's, and its aspect-ratio lock. setBox
 * listens for the box's resizes so the resolution text follows the box on the canvas. Calling
 * setBox for another box, or removedFromPanel, stops that listening. Toggling the lock saves the
 * old state first and then adds one undo step.
 */
package bcg.elements;

import bcg.MainFrameController;
import bcg.Util;
import bcg.commands.ImageState;
import bcg.commands.UndoEngine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Properties of an image box: the resolution the image prints at in the box, against the
 * document's, and the aspect-ratio lock.
 */
public class ImageBoxPropertiesPanel extends JPanel implements IPropertiesPanel {

	private PaintImageBox box = null;

	/**
	 * Keeps the resolution current while the box is resized on the canvas.
	 */
	private ComponentListener resizeListener = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
			updateFromPaintBox();
		}
	};

	/**
	 * @param aspectRatioLockEnabled whether the lock may be changed
	 */
	public ImageBoxPropertiesPanel(boolean aspectRatioLockEnabled) {
		initComponents();
		// With false the lock is only shown, never changed from this panel.
		aspectRatioCheckBox.setEnabled(aspectRatioLockEnabled);
		if (Util.isMac()) {
			aspectRatioCheckBox.setOpaque(false);
		}
	}

	private void initComponents() {
		jLabel1 = new JLabel();
		resolutionLabel = new JLabel();
		aspectRatioCheckBox = new JCheckBox();

		setLayout(new GridBagLayout());
		setOpaque(false);

		jLabel1.setText("Resolution");
		add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 2, 0, 0), 0, 0));
		add(resolutionLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		aspectRatioCheckBox.setText("Keep aspect ratio");
		aspectRatioCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				aspectRatioCheckBoxActionPerformed(evt);
			}
		});
		add(aspectRatioCheckBox, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 0, 0, 0), 0, 0));
	}

	public void setBox(PaintImageBox box) {
		// The previous box is detached, so it no longer refreshes this panel once another box is
		// shown.
		if (this.box != null) {
			this.box.removeComponentListener(resizeListener);
		}
		this.box = box;
		box.addComponentListener(resizeListener);
		// Filled at once rather than at the first resize.
		updateFromPaintBox();
	}

	public void updateFromPaintBox() {
		// For example "300 x 300 dpi (document: 300 dpi)"; the document part is left out while no
		// document data is current.
		String text = box.getXResolution() + " x " + box.getYResolution() + " dpi";
		if (MainFrameController.currentBookCoverData != null) {
			text += " (document: " + MainFrameController.currentBookCoverData.resolution + " dpi)";
		}
		resolutionLabel.setText(text);
		// setSelected fires no action event, so loading the box records no undo step.
		aspectRatioCheckBox.setSelected(box.getAspectRatioLock());
	}

	public void removedFromPanel() {
		// Needs a box set; without this the box would keep calling a panel that is no longer
		// shown.
		box.removeComponentListener(resizeListener);
	}

	private void aspectRatioCheckBoxActionPerformed(ActionEvent evt) {
		ImageState oldState = new ImageState();
		// Saved before setAspectRatioLock so undo restores the previous lock.
		oldState.saveState(box);
		box.setAspectRatioLock(aspectRatioCheckBox.isSelected());
		box.repaint();
		UndoEngine.getInstance().addUndo(oldState, box);
	}

	public JCheckBox aspectRatioCheckBox;
	public JLabel jLabel1;
	public JLabel resolutionLabel;
}
