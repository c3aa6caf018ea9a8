package bcg.util;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * A JFileChooser with its owner, its result and, when built with options, check boxes shown beside
 * the file list.
 */
public class FileChooserUtil {

	private JFileChooser chooser;
	private Frame owner;
	/**
	 * Stays CANCEL_OPTION until a dialog has been shown.
	 */
	private int result = JFileChooser.CANCEL_OPTION;
	private boolean withOptions;
	private JPanel optionsPanel;
	/**
	 * Empty, so getOptionValues works before any options are set.
	 */
	private JCheckBox[] options = new JCheckBox[0];

	public FileChooserUtil(Frame owner) {
		this(owner, false);
	}

	/**
	 * A chooser with options starts with one, "Print trim marks", until setOptions relabels them.
	 */
	public FileChooserUtil(Frame owner, boolean withOptions) {
		this.owner = owner;
		this.withOptions = withOptions;
		chooser = new JFileChooser();
		if (withOptions) {
			optionsPanel = new JPanel();
			optionsPanel.setLayout(new GridBagLayout());
			// The accessory is shown beside the file list.
			chooser.setAccessory(optionsPanel);
			setOptions(new String[] { "Print trim marks" });
		}
	}

	public void addFilter(ExtensionFileFilter filter) {
		chooser.addChoosableFileFilter(filter);
	}

	public void addFilter(ExtensionFileFilter[] filters) {
		for (int i = 0; i < filters.length; i++) {
			addFilter(filters[i]);
		}
	}

	/**
	 * Leaves no filter, not even "All files", so only the filters added afterwards are offered.
	 */
	public void cleanFilters() {
		chooser.resetChoosableFileFilters();
		chooser.setAcceptAllFileFilterUsed(false);
	}

	public void setFileFilter(FileFilter filter) {
		chooser.setFileFilter(filter);
	}

	public FileFilter getFileFilter() {
		return chooser.getFileFilter();
	}

	public void setCurrentDirectory(File directory) {
		chooser.setCurrentDirectory(directory);
	}

	public File getCurrentDirectory() {
		return chooser.getCurrentDirectory();
	}

	public File getSelectedFile() {
		return chooser.getSelectedFile();
	}

	public int showOpenDialog() {
		result = chooser.showOpenDialog(owner);
		return result;
	}

	public int showSaveDialog() {
		result = chooser.showSaveDialog(owner);
		return result;
	}

	/**
	 * JFileChooser.APPROVE_OPTION (0) when a file was chosen.
	 */
	public int getResult() {
		return result;
	}

	/**
	 * One unchecked box a label. They are shown only by a chooser built with options.
	 */
	public void setOptions(String[] labels) {
		// Each call replaces the boxes, so earlier ticks are lost. Without options the boxes are
		// never shown and all read false.
		options = new JCheckBox[labels.length];
		for (int i = 0; i < labels.length; i++) {
			options[i] = new JCheckBox(labels[i]);
		}
		if (withOptions) {
			// The old boxes are removed before the new ones, one per row, are added.
			optionsPanel.removeAll();
			for (int i = 0; i < options.length; i++) {
				optionsPanel.add(options[i], new GridBagConstraints(0, i, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			}
		}
	}

	public boolean[] getOptionValues() {
		// In the order of the labels given to setOptions.
		boolean[] values = new boolean[options.length];
		for (int i = 0; i < options.length; i++) {
			values[i] = options[i].isSelected();
		}
		return values;
	}
}
