/*
 * Serves as the cover loader's listener for missing fonts and warnings. missingFont sets the
 * message and shows the dialog, then returns the combo box's selection; warning shows the loader's
 * message through Util.showError. Both do their Swing work on the event dispatch thread through
 * runOnEventThread, which waits for that work to finish. With a modal dialog, a loader on a worker
 * thread therefore gets its answer only after the user presses OK or closes the window.
 */
package bcg.persistence;

import bcg.FontsUtil;
import bcg.Util;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Asks, while a cover loads, for an installed font to use instead of a missing one, and shows the
 * loader's warnings. The loader calls it on its worker thread.
 */
public class MissingFontDialog extends JDialog implements CoverPersistence.CoverLoadListener {

	public MissingFontDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	private void initComponents() {
		messageLabel = new JLabel();
		// The list is the installed fonts from FontsUtil, read once when the dialog is built; a
		// model made from a non-empty array starts with its first entry selected.
		fontComboBox = new JComboBox(new DefaultComboBoxModel(FontsUtil.getFonts().toArray()));
		okButton = new JButton();

		setTitle("Missing Font");
		// Closing the window hides it just as OK does, so missingFont still returns the current
		// selection.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(messageLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		getContentPane().add(fontComboBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 0), 0, 0));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only hides the dialog, so it is reused for the next missing font with the
				// previous choice still selected.
				setVisible(false);
			}
		});
		getContentPane().add(okButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 10, 10), 0, 0));
	}

	/**
	 * The installed family the user picks; the first one if the dialog is just closed.
	 */
	public String missingFont(final String fontName) {
		runOnEventThread(new Runnable() {
			public void run() {
				messageLabel.setText("The font \"" + fontName + "\" is not installed. Use instead:");
				pack();
				setLocationRelativeTo(getOwner());
				setVisible(true);
			}
		});
		// Null when the font list is empty and nothing is selected.
		return (String) fontComboBox.getSelectedItem();
	}

	public void warning(final String msg) {
		runOnEventThread(new Runnable() {
			public void run() {
				Util.showError(getOwner(), "Open", msg);
			}
		});
	}

	private void runOnEventThread(Runnable runnable) {
		try {
			// invokeAndWait cannot be called from the event thread itself, so there the work runs
			// directly.
			if (EventQueue.isDispatchThread()) {
				runnable.run();
			} else {
				EventQueue.invokeAndWait(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JComboBox fontComboBox;
	public JLabel messageLabel;
	public JButton okButton;
}
