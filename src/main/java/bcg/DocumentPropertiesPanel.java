/*
 * Edits a document's measures, colour model and resolution in a grid of labelled rows, plus its
 * type, sides, folds and orientation where twoSided holds. setBookCoverData copies a BookCoverData
 * into the controls. OK runs readFields to parse them back into a new BookCoverData, which
 * getBookCoverData hands out; Cancel leaves it null. A number that fails to parse shows a message
 * and keeps the dialog open. The type combo box drives updateEnable, which trades the spine
 * controls against the folds field.
 */
package bcg;

import bcg.persistence.BookCoverData;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The measures and kind of a document, for a new one or to change the open one. Edition 2 also
 * sets the type, the sides, the folds and the orientation.
 */
public class DocumentPropertiesPanel extends AbstractDocumentPropertiesPanel implements ActionListener {

	private int type = TYPE_MODIFY;
	/**
	 * Replaced only when every field parses, so a failed OK keeps whatever was there before.
	 */
	private BookCoverData bookCoverData = null;
	/**
	 * No control shows it: it is carried from setBookCoverData into the data readFields builds, so
	 * it survives an edit unchanged.
	 */
	private int subType = 0;
	/**
	 * A field initializer, so it is set before the constructor body runs initComponents, which
	 * uses it to decide which rows to add.
	 */
	private boolean twoSided = App.getInstance().getApp() == App.APP_PMP;
	/**
	 * The next free grid row. Each addRow uses it and moves it on, and the buttons take the row
	 * after the last field.
	 */
	private int rows = 0;

	public DocumentPropertiesPanel() {
		initComponents();
		BookCoverData defaults = new BookCoverData();
		defaults.width = 6;
		defaults.height = 9;
		defaults.trimSize = 0.125f;
		defaults.spinePages = 200;
		defaults.spineSize = 0.5f;
		defaults.flapsSize = 3;
		setBookCoverData(defaults);
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		typeComboBox = new JComboBox(new String[] { "Sheet", "Book cover" });
		sidesComboBox = new JComboBox(new String[] { "One side", "Two sides" });
		orientationComboBox = new JComboBox(new String[] { "Portrait", "Landscape" });
		foldsTextField = new JTextField(6);
		unitComboBox = new JComboBox(new String[] { "Inches", "Centimeters", "Millimeters" });
		widthTextField = new JTextField(6);
		heightTextField = new JTextField(6);
		trimTextField = new JTextField(6);
		spinePagesRadioButton = new JRadioButton("Pages");
		spinePagesTextField = new JTextField(6);
		spineSizeRadioButton = new JRadioButton("Size");
		spineSizeTextField = new JTextField(6);
		flapsCheckBox = new JCheckBox("Size");
		flapsTextField = new JTextField(6);
		colorModelComboBox = new JComboBox(new String[] { "RGB", "CMYK" });
		resolutionTextField = new JTextField(6);
		ButtonGroup spineGroup = new ButtonGroup();
		spineGroup.add(spinePagesRadioButton);
		spineGroup.add(spineSizeRadioButton);

		// The four edition-2 rows come first. In edition 1 their controls are still built but
		// never shown, and the type combo box gets no listener.
		if (twoSided) {
			addRow("Type", typeComboBox);
			addRow("Sides", sidesComboBox);
			addRow("Folds", foldsTextField);
			addRow("Orientation", orientationComboBox);
			typeComboBox.addActionListener(this);
		}
		addRow("Unit", unitComboBox);
		addRow("Width", widthTextField);
		addRow("Height", heightTextField);
		addRow("Trim", trimTextField);
		// The two spine radio buttons share a group, so picking one clears the other; the second
		// row's empty label puts it under Spine.
		addRow("Spine", panel(spinePagesRadioButton, spinePagesTextField));
		addRow("", panel(spineSizeRadioButton, spineSizeTextField));
		addRow("Flaps", panel(flapsCheckBox, flapsTextField));
		addRow("Color model", colorModelComboBox);
		addRow("Resolution (dpi)", resolutionTextField);

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		// Edition 1 adds nine rows, so the buttons land in row 9; edition 2 adds four more and
		// puts them in row 13. Spanning both columns lets them sit at the east edge.
		add(panel(cancelButton, okButton), new GridBagConstraints(0, rows, 2, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
	}

	private JPanel panel(JComponent first, JComponent second) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panel.setOpaque(false);
		panel.add(first);
		panel.add(second);
		return panel;
	}

	private void addRow(String label, JComponent field) {
		// Column 0 holds the label and column 1 the field; only column 1 has weight, so extra
		// width goes to the fields' side.
		add(new JLabel(label), new GridBagConstraints(0, rows, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
		add(field, new GridBagConstraints(1, rows, 1, 1, 1.0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
		rows++;
	}

	/**
	 * The data built by OK; null until then, and after Cancel.
	 */
	public BookCoverData getBookCoverData() {
		return bookCoverData;
	}

	public void setBookCoverData(BookCoverData data) {
		subType = data.subType;
		// Type and sides are stored as 1 or 2 and shown as index 0 or 1: a stored 2 picks index 1
		// and anything else index 0. readFields adds the 1 back.
		typeComboBox.setSelectedIndex(data.type == 2 ? 1 : 0);
		sidesComboBox.setSelectedIndex(data.sides == 2 ? 1 : 0);
		foldsTextField.setText(Integer.toString(data.folds));
		// Orientation and unit are used directly as indices, so they must be 0–1 and 0–2;
		// setSelectedIndex refuses other values.
		orientationComboBox.setSelectedIndex(data.orientation);
		unitComboBox.setSelectedIndex(data.scale);
		widthTextField.setText(Float.toString(data.width));
		heightTextField.setText(Float.toString(data.height));
		trimTextField.setText(Float.toString(data.trimSize));
		spinePagesRadioButton.setSelected(!data.spineUseSize);
		spineSizeRadioButton.setSelected(data.spineUseSize);
		spinePagesTextField.setText(Integer.toString(data.spinePages));
		spineSizeTextField.setText(Float.toString(data.spineSize));
		flapsCheckBox.setSelected(data.hasFlaps);
		flapsTextField.setText(Float.toString(data.flapsSize));
		colorModelComboBox.setSelectedIndex(data.colorModel == ColorSpace.TYPE_CMYK ? 1 : 0);
		resolutionTextField.setText(Integer.toString(data.resolution));
		// Run last, once the type combo box holds the new value it reads.
		updateEnable();
	}

	public void setType(int type) {
		this.type = type;
		// the type is chosen when the document is made; an open document only shows it
		typeComboBox.setEnabled(type == TYPE_NEW);
	}

	public String getTitle() {
		return type == TYPE_NEW ? "New Document" : "Document Properties";
	}

	/**
	 * A book cover has a spine; a sheet has folds.
	 */
	private void updateEnable() {
		// Edition 1 is always a book cover. In edition 2, index 1 (Book cover) enables the spine
		// controls and disables Folds, and index 0 (Sheet) does the reverse.
		boolean book = !twoSided || typeComboBox.getSelectedIndex() == 1;
		spinePagesRadioButton.setEnabled(book);
		spinePagesTextField.setEnabled(book);
		spineSizeRadioButton.setEnabled(book);
		spineSizeTextField.setEnabled(book);
		foldsTextField.setEnabled(!book);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == typeComboBox) {
			updateEnable();
		} else if (e.getSource() == okButton) {
			try {
				// readFields throws at the first bad field, before this assignment, so the old
				// result stays and the dialog remains shown.
				bookCoverData = readFields();
				dialog.setVisible(false);
			} catch (NumberFormatException ex) {
				// the field's message was shown; the dialog stays open
			}
		} else if (e.getSource() == cancelButton) {
			bookCoverData = null;
			dialog.setVisible(false);
		}
	}

	private BookCoverData readFields() {
		BookCoverData data = new BookCoverData();
		data.subType = subType;
		if (twoSided) {
			// Indices 0 and 1 become the stored 1 and 2 that setBookCoverData expects.
			data.type = typeComboBox.getSelectedIndex() + 1;
			data.sides = sidesComboBox.getSelectedIndex() + 1;
			data.folds = (int) read(foldsTextField, "Folds", true);
			data.orientation = orientationComboBox.getSelectedIndex();
		}
		data.scale = unitComboBox.getSelectedIndex();
		data.width = read(widthTextField, "Width", false);
		data.height = read(heightTextField, "Height", false);
		data.trimSize = read(trimTextField, "Trim", false);
		data.spineUseSize = spineSizeRadioButton.isSelected();
		// Both spine values are read whichever radio button is selected; spineUseSize records
		// which one counts.
		data.spinePages = (int) read(spinePagesTextField, "Spine pages", true);
		data.spineSize = read(spineSizeTextField, "Spine size", false);
		data.hasFlaps = flapsCheckBox.isSelected();
		data.flapsSize = read(flapsTextField, "Flaps size", false);
		data.colorModel = colorModelComboBox.getSelectedIndex() == 1 ? ColorSpace.TYPE_CMYK : ColorSpace.TYPE_RGB;
		data.resolution = (int) read(resolutionTextField, "Resolution", true);
		return data;
	}

	/**
	 * The field's number; an empty field or one that is not a number is refused with a message.
	 */
	private float read(JTextField field, String name, boolean whole) {
		try {
			String text = field.getText().trim();
			// With whole set, "6.5" is refused by Integer.parseInt where Float.parseFloat would
			// take it. The int widens to float, and callers cast it back.
			return whole ? Integer.parseInt(text) : Float.parseFloat(text);
		} catch (NumberFormatException e) {
			// A bad Width gives "Width must be a number." and a bad Resolution gives "Resolution
			// must be a whole number.", under the dialog's title.
			Util.showError(this, getTitle(), name + " must be a" + (whole ? " whole" : "") + " number.");
			field.requestFocus();
			// Rethrown so readFields stops at this field and actionPerformed keeps the dialog
			// open, with the focus on the bad field.
			throw e;
		}
	}

	public JButton cancelButton;
	public JComboBox colorModelComboBox;
	public JCheckBox flapsCheckBox;
	public JTextField flapsTextField;
	public JTextField foldsTextField;
	public JTextField heightTextField;
	public JButton okButton;
	public JComboBox orientationComboBox;
	public JTextField resolutionTextField;
	public JComboBox sidesComboBox;
	public JRadioButton spinePagesRadioButton;
	public JTextField spinePagesTextField;
	public JRadioButton spineSizeRadioButton;
	public JTextField spineSizeTextField;
	public JTextField trimTextField;
	public JComboBox typeComboBox;
	public JComboBox unitComboBox;
	public JTextField widthTextField;
}
