/*
 * Shows the licence state at start-up and decides whether the program goes on.
 * setLicenseInformation stores the licence record, picks the message and enables Start and
 * Continue; actionPerformed routes each button, and the Start and Load paths reread the record
 * from LicenseEngine before calling close. close hides the dialog only when isUsable accepts the
 * stored record and ends the process otherwise, and the window's close box and Continue both go
 * through it. Until setLicenseInformation runs, info is null, so Continue and the close box end
 * the program.
 */
package bcg.license;

import bcg.App;
import bcg.Util;
import bcg.util.BareBonesBrowserLaunch;
import bcg.util.ExtensionFileFilter;
import bcg.util.FileChooserUtil;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Shown at start when there is no licence, a trial, or a licence for another product. It lets the
 * user start the trial, go on with a running one, load a licence file or buy one. Leaving it
 * without a usable licence ends the program.
 */
public class TrialDialog extends javax.swing.JDialog implements ActionListener {

	/**
	 * Owner that the dialog is centred on after each repack and that owns the licence file
	 * chooser.
	 */
	private Frame parentFrame;
	/**
	 * The record last passed to setLicenseInformation; close and loadLicense test it with
	 * isUsable, so null counts as no usable licence.
	 */
	private LicenseInformation info = null;

	public TrialDialog(Frame parent, boolean modal) {
		super(parent, modal);
		parentFrame = parent;
		initComponents();
	}

	private void initComponents() {
		descriptionTextArea = new JTextArea();
		startButton = new JButton("Start Trial");
		continueButton = new JButton("Continue Trial");
		loadButton = new JButton("Load License");
		buyButton = new JButton("Buy");
		exitButton = new JButton("Exit");

		setTitle(App.getInstance().getAppName());
		// Closing the window must not just hide it: the listener routes it through close, so
		// leaving without a usable licence still ends the program.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				close();
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		descriptionTextArea.setColumns(40);
		descriptionTextArea.setRows(4);
		descriptionTextArea.setEditable(false);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionTextArea.setOpaque(false);
		// Gives the read-only message a text field's font, so it reads like a label rather than an
		// edit box.
		descriptionTextArea.setFont(new JTextField().getFont());
		getContentPane().add(descriptionTextArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		// The array order is the left-to-right order in the right-aligned row; every button
		// reports to actionPerformed, which tells them apart by source.
		JButton[] buttons = { buyButton, loadButton, startButton, continueButton, exitButton };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(this);
			buttonsPanel.add(buttons[i]);
		}
		getContentPane().add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Says what the licence is and offers what can be done with it.
	 */
	public void setLicenseInformation(LicenseInformation info) {
		this.info = info;
		// True for any existing trial, running or ended, so Start stays disabled once a trial
		// exists.
		boolean trial = info != null && info.exists && info.type == LicenseInformation.TYPE_TRIAL;
		String text;
		// Example: an existing trial of this product with trialDaysLeft 3 passes the first three
		// tests and reads "Trial version, 3 days left."
		if (info == null || !info.exists) {
			text = "No license was found. You can try " + App.getInstance().getAppName() + " for "
					+ LicenseEngine.TRIAL_TIME_DAYS + " days, load a license file or buy a license.";
		} else if (info.product != App.getInstance().getApp()) {
			text = "The license file is not for this product. Load a license for "
					+ App.getInstance().getAppName() + ", start a trial or buy a license.";
		} else if (trial && info.trialDaysLeft < 0) {
			text = "The trial period has ended. Load a license file or buy a license to go on.";
		} else {
			text = "Trial version, " + info.trialDaysLeft + " days left.";
		}
		descriptionTextArea.setText(text);
		startButton.setEnabled(!trial);
		// Enabled exactly when close would accept the record, so pressing Continue never ends the
		// program.
		continueButton.setEnabled(isUsable(info));
		// Repacks for the new message and button states, then centres again on the owner.
		pack();
		setLocationRelativeTo(parentFrame);
	}

	/**
	 * A licence of this product that is not an ended trial.
	 */
	private boolean isUsable(LicenseInformation info) {
		// Example: a trial of this product with trialDaysLeft 0 is usable, at -1 it is not; a
		// licence of another product is never usable, whatever its type.
		return info != null && info.exists && info.product == App.getInstance().getApp()
				&& (info.type != LicenseInformation.TYPE_TRIAL || info.trialDaysLeft >= 0);
	}

	public void actionPerformed(ActionEvent evt) {
		try {
			if (evt.getSource() == startButton) {
				// The record is reread so that info holds the new trial before close checks it; if
				// the reread record is not usable, close ends the program.
				LicenseEngine.getInstance().createTrialLicense();
				setLicenseInformation(LicenseEngine.getInstance().getLicenseInformation(true));
				close();
			} else if (evt.getSource() == continueButton) {
				close();
			} else if (evt.getSource() == loadButton) {
				loadLicense();
			} else if (evt.getSource() == buyButton) {
				BareBonesBrowserLaunch.openURL(App.getInstance().getBuyUrl());
			} else {
				// Any other source is the Exit button, which ends the program without checking the
				// licence.
				System.exit(0);
			}
		} catch (Exception e) {
			Util.showError(this, e);
		}
	}

	private void loadLicense() throws Exception {
		FileChooserUtil fileChooserUtil = new FileChooserUtil(parentFrame);
		fileChooserUtil.addFilter(new ExtensionFileFilter(".lic", "License File (*.lic)"));
		// Cancelling the chooser leaves info and the message as they were.
		if (fileChooserUtil.showOpenDialog() != JFileChooser.APPROVE_OPTION) {
			return;
		}
		LicenseInformation loaded = LicenseEngine.getInstance().loadLicense(fileChooserUtil.getSelectedFile());
		// An existing licence of another product is rejected before the record is reread, so info
		// and the message stay unchanged.
		if (loaded.exists && (loaded.product != App.getInstance().getApp())) {
			Util.showError(this, "License Error", "The license is not for this product");
			return;
		}
		// The record is reread from the engine rather than taken from the load result; the dialog
		// closes only when it is usable and otherwise stays open with the new message.
		setLicenseInformation(LicenseEngine.getInstance().getLicenseInformation(true));
		if (isUsable(info)) {
			close();
		}
	}

	/**
	 * Goes on with a usable licence; ends the program without one.
	 */
	private void close() {
		// Every way out except Exit passes here: without a usable licence the process ends instead
		// of hiding the dialog.
		if (!isUsable(info)) {
			System.exit(0);
		}
		setVisible(false);
		dispose();
	}

	public JButton buyButton;
	public JButton continueButton;
	public JTextArea descriptionTextArea;
	public JButton exitButton;
	public JButton loadButton;
	public JButton startButton;
}
