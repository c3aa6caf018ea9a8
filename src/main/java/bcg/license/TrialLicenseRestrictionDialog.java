/*
 * Tells a trial user that printables need a full licence. It offers Buy, which opens the purchase
 * page, and Close, which hides and disposes the dialog. The constructor builds the components,
 * packs them and centres the dialog on the parent, so it can be shown as soon as it is built.
 */
package bcg.license;

import bcg.App;
import bcg.util.BareBonesBrowserLaunch;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells a trial user that generating printables needs a full licence.
 */
public class TrialLicenseRestrictionDialog extends javax.swing.JDialog {

	public TrialLicenseRestrictionDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		setTitle("Trial Version");
		getContentPane().setLayout(new GridBagLayout());
		// The HTML text lets the label break its message onto two lines.
		messageLabel = new JLabel("<html>Printables can only be generated with a full license.<br>"
				+ "The trial lets you design, save and open covers.</html>");
		getContentPane().add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));

		buyButton = new JButton("Buy " + App.getInstance().getAppName());
		buyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Opening the page leaves the dialog open; BareBonesBrowserLaunch reports its own
				// failures.
				BareBonesBrowserLaunch.openURL(App.getInstance().getBuyUrl());
			}
		});
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Hides the window and releases its native resources.
				setVisible(false);
				dispose();
			}
		});
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonsPanel.add(buyButton);
		buttonsPanel.add(closeButton);
		getContentPane().add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
	}

	public JButton buyButton;
	public JButton closeButton;
	public JLabel messageLabel;
}
