/*
 * Shows the name, version, build and release date from App.getInstance(), one label per row, above
 * a Close button that hides and disposes the dialog.
 */
package bcg.configuration;

import bcg.App;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The application's name, version, build and release date.
 */
public class AboutDialog extends javax.swing.JDialog {

	public AboutDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		App app = App.getInstance();
		setTitle("About " + app.getAppName());
		getContentPane().setLayout(new GridBagLayout());
		String[] lines = { app.getAppName(), "Version " + app.getVersion(), "Build " + app.getBuild(),
				"Released " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(app.getReleaseDate()) };
		for (int i = 0; i < lines.length; i++) {
			// Row i holds line i. The first row has a 10-pixel top gap and the rest 2, so the name
			// stands apart.
			getContentPane().add(new JLabel(lines[i]), new GridBagConstraints(0, i, 1, 1, 1.0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(i == 0 ? 10 : 2, 10, 0, 10), 0, 0));
		}
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});
		// Placed in row lines.length, just below the last line, here row 4.
		getContentPane().add(closeButton, new GridBagConstraints(0, lines.length, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	}

	public JButton closeButton;
}
