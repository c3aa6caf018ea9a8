/*
 * Static helpers for the UI and start-up: message and error dialogs, fixed-size modal dialogs, Mac
 * detection, and sending stdout and stderr to a log file in the data directory. Error dialogs
 * print the stack trace and show the message in wrapped, read-only text.
 */
package bcg;

import bcg.util.DirectoryUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Util {

	public static void showError(Component frame, String title,
			String message) {
		showMessage(frame, title, message, JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessage(Component frame, String title,
			String message) {
		showMessage(frame, title, message, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * A read-only, wrapped, transparent text area in a borderless 300x80 scroll pane, using the
	 * label font so long messages scroll without looking like an input field.
	 */
	private static void showMessage(Component frame, String title,
			String message, int icon) {
		JTextArea textArea = new JTextArea();
		textArea.setText(message);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setOpaque(false);

		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(300, 80));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		JLabel label = new JLabel();
		textArea.setFont(label.getFont());

		JOptionPane.showMessageDialog(frame, scrollPane, title, icon);
	}

	public static void showError(Component frame, String title,
			Throwable e) {
		e.printStackTrace();
		// A null message shows only the class name, and a message under 10 characters after
		// trimming gets the class name appended, for example "Closed (java.io.IOException)".
		String msg = e.getMessage();
		if (msg == null) {
			msg = e.getClass().getName();
		} else {
			if (msg.trim().length() < 10) {
				msg += " (" + e.getClass().getName() + ")";
			}
		}
		showError(frame, title, msg);
	}

	public static void showError(Component frame, Throwable e) {
		showError(frame, "Error", e);
	}

	public static boolean isMac() {
		return (System.getProperty("os.name").toLowerCase().startsWith("mac"));
	}

	public static JDialog createDialog(Frame owner, JPanel panel,
			String title) {
		return createDialog(owner, panel, title, 5);
	}

	/**
	 * The dialog is modal and sized to the panel once; FlowLayout uses inset as both gaps. The
	 * one-argument-shorter overload uses 5, and MainFrameController passes 0.
	 */
	public static JDialog createDialog(Frame owner, JPanel panel,
			String title, int inset) {
		JDialog dialog = new JDialog(owner, title, true);
		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, inset, inset));
		dialog.getContentPane().add(panel);

		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setResizable(false);
		return dialog;
	}

	public static void redirectOutput() throws Exception {
		// One earlier log is kept: an existing out.txt replaces out_old.txt before a new out.txt
		// is opened.
		File oldOutFile = new File(DirectoryUtil.getDataDirectory(), "out_old.txt");
		File outFile = new File(DirectoryUtil.getDataDirectory(), "out.txt");
		if (outFile.exists()) {
			if (oldOutFile.exists()) {
				oldOutFile.delete();
			}
			outFile.renameTo(oldOutFile);
		}
		FileOutputStream os = new FileOutputStream(outFile);

		// Autoflush is on so each println reaches the file at once, and both streams share it;
		// system properties, application name and build are written at the top.
		PrintStream ps = new PrintStream(os, true);
		System.setOut(ps);
		System.setErr(ps);

		Properties prop = System.getProperties();
		Iterator i = prop.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			System.out.println(entry.getKey() + " = " + entry.getValue());
		}

		System.out.println("");
		System.out.println("");
		System.out.println("Application: " + App.getInstance().getAppName());
		System.out.println("Build: " + App.getInstance().getBuild());
		System.out.println("");
	}
}
