/*
 * Collects a description, a name, an e-mail address and which run's log to attach, then hands them
 * to ErrorReportEngine when Send is pressed. A successful send thanks the user and closes the
 * dialog. Any exception is shown and the dialog stays open with its text kept. Cancel closes
 * without sending.
 */
package bcg.error;

import bcg.Util;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Sends a description of a problem, with the log of this run or of the previous one.
 */
public class ErrorReportDialog extends javax.swing.JDialog {

	public ErrorReportDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		setTitle("Report an Error");
		getContentPane().setLayout(new GridBagLayout());
		descriptionTextArea = new JTextArea(6, 30);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		nameTextField = new JTextField(20);
		emailTextField = new JTextField(20);
		// This run is selected at the start, and the shared group keeps exactly one of the two
		// selected.
		thisRunRadioButton = new JRadioButton("This run", true);
		previousRunRadioButton = new JRadioButton("The previous run");
		ButtonGroup runGroup = new ButtonGroup();
		runGroup.add(thisRunRadioButton);
		runGroup.add(previousRunRadioButton);
		JPanel runPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		runPanel.add(thisRunRadioButton);
		runPanel.add(previousRunRadioButton);

		// Rows 0 to 3 hold the fields and row 4 the buttons.
		addRow(0, "What happened", new JScrollPane(descriptionTextArea));
		addRow(1, "Name", nameTextField);
		addRow(2, "E-mail", emailTextField);
		addRow(3, "Send the log of", runPanel);

		sendButton = new JButton("Send");
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sendButtonActionPerformed(evt);
			}
		});
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonsPanel.add(cancelButton);
		buttonsPanel.add(sendButton);
		// Spans both columns so the buttons align to the right edge under the fields.
		getContentPane().add(buttonsPanel, new GridBagConstraints(0, 4, 2, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	private void addRow(int row, String label, JComponent field) {
		// NORTHWEST keeps each label level with the top of its field, which matters for the tall
		// description area.
		getContentPane().add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// Fields fill the width of column 1, the only column with weight.
		getContentPane().add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 0, 0));
	}

	private void sendButtonActionPerformed(ActionEvent evt) {
		try {
			// Exactly one radio button is selected, so checking the first covers both choices.
			int log = thisRunRadioButton.isSelected() ? ErrorReportEngine.LOG_THIS_RUN : ErrorReportEngine.LOG_PREVIOUSE_RUN;
			// The texts are passed as typed, empty or not. The call runs inside the button's
			// handler, so the dialog waits for it to return.
			new ErrorReportEngine().reportError(descriptionTextArea.getText(), log, nameTextField.getText(),
					emailTextField.getText());
			Util.showMessage(this, "Report an Error", "The report was sent. Thank you.");
			setVisible(false);
			dispose();
		} catch (Exception e) {
			// Any failure during the send is shown here, and the dialog stays open for another
			// try.
			Util.showError(this, e);
		}
	}

	public JButton cancelButton;
	public JTextArea descriptionTextArea;
	public JTextField emailTextField;
	public JTextField nameTextField;
	public JRadioButton previousRunRadioButton;
	public JButton sendButton;
	public JRadioButton thisRunRadioButton;
}
