/*
 * Checks for a newer build. The constructor builds only a "Checking" label and the buttons. go
 * reads a number from the update address and compares it with this build. It then sets the
 * message, shows the download button when the remote build is newer, and packs and centres the
 * dialog. The network read runs on the thread that calls go, and the dialog gets its final size
 * only from go's pack.
 */
package bcg.updater;

import bcg.App;
import bcg.util.BareBonesBrowserLaunch;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks the update address for the newest build and says whether this one is it.
 */
public class UpdateDialog extends javax.swing.JDialog {

	public UpdateDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	private void initComponents() {
		setTitle("Check for Updates");
		getContentPane().setLayout(new GridBagLayout());
		messageLabel = new JLabel("Checking for updates...");
		getContentPane().add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));

		downloadButton = new JButton("Get the New Version");
		// Hidden until go finds a newer build; the pack in go then makes room for it.
		downloadButton.setVisible(false);
		downloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Opens the same purchase address that the Buy buttons use.
				BareBonesBrowserLaunch.openURL(App.getInstance().getBuyUrl());
			}
		});
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonsPanel.add(downloadButton);
		buttonsPanel.add(closeButton);
		getContentPane().add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * Reads the newest build number from the update address; a failure is said in the dialog.
	 */
	public void go() {
		try {
			InputStream input = new URL(App.getInstance().getUpdateUrl()).openStream();
			// The whole answer is read as UTF-8 and trimmed, so surrounding whitespace or a
			// trailing newline still parses, while anything other than a bare integer throws.
			String answer = new String(input.readAllBytes(), "UTF-8").trim();
			input.close();
			int newest = Integer.parseInt(answer);
			// Example: an answer of "215" against build 212 gives the newer-version message and
			// shows the button; an answer of 212 or lower gives the newest-version message.
			if (newest > App.getInstance().getBuild()) {
				messageLabel.setText("A newer version (build " + newest + ") is available. This is build "
						+ App.getInstance().getBuild() + ".");
				downloadButton.setVisible(true);
			} else {
				messageLabel.setText("This is the newest version (build " + App.getInstance().getBuild() + ").");
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageLabel.setText("Could not check for updates: " + e);
		}
		// Packs in every case, because the three messages differ in length.
		pack();
		setLocationRelativeTo(getOwner());
	}

	public JButton closeButton;
	public JButton downloadButton;
	public JLabel messageLabel;
}
