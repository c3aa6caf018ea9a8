/*
 * Swing form that shows and edits the text and typography of one PaintTextBox. setBox copies the
 * box's values into the controls, or clears them when given null. The controls hold edits, and the
 * chosen color is kept in currentColor, until Apply writes them back onto the box. Apply first
 * parses the number fields, then sets text, font, color, effect, alignment, orientation, tracking
 * and leading. It then notifies the optional Listener with a shortened name, repaints the box and
 * records an undo entry built from a TextBoxState saved before the changes. Until setBox receives
 * a box, Apply is disabled and does nothing.
 */
package bcg.elements;

import bcg.FontsUtil;
import bcg.Util;
import bcg.commands.TextBoxState;
import bcg.commands.UndoEngine;

import color.TcColorChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TextBoxPropertiesPanel extends JPanel implements IPropertiesPanel {

  /**
   * Box being edited; null means there is nothing to apply, and updateFromPaintBox reloads the
   * controls from this same reference.
   */
  private PaintTextBox box = null;
  /**
   * Optional callback, told about each applied edit so the box's list entry can be renamed; may
   * stay null.
   */
  private Listener listener = null;

  /** Creates new form TextBoxPropertiesPanel */
  public TextBoxPropertiesPanel() {
    initComponents();
    // Gives the text area the default label font so it matches the rest of the form, not the
    // monospaced look a JTextArea often has.
    textTextArea.setFont(new JLabel().getFont());
    // Replaces the fixed 60x22 size set in initComponents, so the size and alignment combo boxes
    // share one preferred size.
    this.fontSizeComboBox.setPreferredSize(this.fontAlignmentComboBox.getPreferredSize());

    // Swaps the placeholder items from initComponents for the real font list, filled in the order
    // FontsUtil returns it; Apply later casts the selected item to String.
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    this.fontComboBox.setModel(model);
    Iterator iter = FontsUtil.getFonts().iterator();
    while (iter.hasNext()) {
    	model.addElement(iter.next());
    }
    // Starts the chooser from the swatch's initial background, so Choose works before any box has
    // been set.
    currentColor = this.fontColorPanel.getBackground();
    
    // On the Mac look and feel the listed controls are made non-opaque so the panel's own
    // background shows through them.
    if (Util.isMac()) {
    	this.textTextArea.setOpaque(false);
    	this.fontComboBox.setOpaque(false);
    	this.colorButton.setOpaque(false);
    	this.fontSizeComboBox.setOpaque(false);
    	this.fontItalicCheckBox.setOpaque(false);
    	this.fontBoldCheckBox.setOpaque(false);
    	this.fontEffectComboBox.setOpaque(false);
    	this.fontAlignmentComboBox.setOpaque(false);
    	this.orientationComboBox.setOpaque(false);
    	this.applyButton.setOpaque(false);
    	this.colorButton.setOpaque(false);
    	this.applyButton.setOpaque(false);
    }
  }
  
  /**
   * Re-reads every control from the current box, dropping any edits not yet applied; with no box
   * it resets the form as setBox(null) does.
   */
  public void updateFromPaintBox() {
	  setBox(box);
  }
  
  public void removedFromPanel() {
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    jLabel1 = new JLabel();
    jScrollPane2 = new JScrollPane();
    textTextArea = new JTextArea();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    jLabel4 = new JLabel();
    fontComboBox = new JComboBox();
    jPanel4 = new JPanel();
    fontColorPanel = new JPanel();
    colorButton = new JButton();
    fontSizeComboBox = new JComboBox();
    jLabel5 = new JLabel();
    jLabel7 = new JLabel();
    jLabel9 = new JLabel();
    fontAlignmentComboBox = new JComboBox();
    jPanel2 = new JPanel();
    fontEffectComboBox = new JComboBox();
    fontEffectSizeTextField = new JTextField();
    jLabel11 = new JLabel();
    jLabel8 = new JLabel();
    jPanel1 = new JPanel();
    fontBoldCheckBox = new JCheckBox();
    jPanel3 = new JPanel();
    orientationComboBox = new JComboBox();
    jLabel10 = new JLabel();
    jLabel12 = new JLabel();
    jPanel5 = new JPanel();
    jLabel14 = new JLabel();
    fontTrackingTextField = new JTextField();
    jPanel6 = new JPanel();
    jLabel13 = new JLabel();
    fontLeadingTextField = new JTextField();
    applyButton = new JButton();
    jLabel6 = new JLabel();
    fontItalicCheckBox = new JCheckBox();

    // Column 0 holds labels and columns 1 to 3 hold controls; the text area spans rows 0 and 1,
    // and later rows are font 2, size and color 3, bold and italic 5, effect 7, alignment 9,
    // orientation 10, tracking 11, leading with Apply 12. Rows 4, 6 and 8 hold nothing, so they
    // take no height.
    setLayout(new GridBagLayout());

    setOpaque(false);
    jLabel1.setText("Text");
    GridBagConstraints gridBagConstraints1;
    gridBagConstraints1 = new GridBagConstraints();
    // No gridx or gridy is set here, so the relative defaults put this first component at column
    // 0, row 0.
    gridBagConstraints1.ipadx = 10;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(0, 2, 0, 0);
    add(jLabel1, gridBagConstraints1);

    textTextArea.setColumns(20);
    textTextArea.setLineWrap(true);
    textTextArea.setRows(4);
    textTextArea.setWrapStyleWord(true);
    jScrollPane2.setViewportView(textTextArea);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.gridheight = 2;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
    add(jScrollPane2, gridBagConstraints1);

    jLabel2.setText("Font");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 2, 0, 0);
    add(jLabel2, gridBagConstraints1);

    jLabel3.setText("Size");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(4, 2, 0, 0);
    add(jLabel3, gridBagConstraints1);

    jLabel4.setText("Color");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(4, 2, 0, 0);
    add(jLabel4, gridBagConstraints1);

    // Placeholder items only; the constructor replaces this model with the installed fonts.
    fontComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 5, 0, 0);
    add(fontComboBox, gridBagConstraints1);

    jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 1));

    jPanel4.setOpaque(false);
    // The panel has no children and serves only as a 15x15 color swatch whose background shows the
    // chosen color.
    fontColorPanel.setLayout(null);

    fontColorPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
    fontColorPanel.setPreferredSize(new Dimension(15, 15));
    jPanel4.add(fontColorPanel);

    colorButton.setText("Choose");
    colorButton.setMargin(new Insets(2, 2, 2, 2));
    colorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        colorButtonActionPerformed(evt);
      }
    });

    jPanel4.add(colorButton);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    add(jPanel4, gridBagConstraints1);

    // Editable so any size can be typed, such as 13.5; the listed sizes are just quick choices,
    // and Apply parses whatever text is selected.
    fontSizeComboBox.setEditable(true);
    fontSizeComboBox.setModel(new DefaultComboBoxModel(new String[] { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" }));
    fontSizeComboBox.setPreferredSize(new Dimension(60, 22));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.ipadx = 10;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 4, 0, 0);
    add(fontSizeComboBox, gridBagConstraints1);

    jLabel5.setText("Bold");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 5;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 2, 0, 0);
    add(jLabel5, gridBagConstraints1);

    jLabel7.setText("Effect");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 7;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 2, 0, 0);
    add(jLabel7, gridBagConstraints1);

    jLabel9.setText("Alignment");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 9;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 2, 0, 0);
    add(jLabel9, gridBagConstraints1);

    fontAlignmentComboBox.setModel(new DefaultComboBoxModel(new String[] { "Left", "Center", "Right", "Justified" }));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 9;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 4, 0, 0);
    add(fontAlignmentComboBox, gridBagConstraints1);

    jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 3));

    jPanel2.setOpaque(false);
    fontEffectComboBox.setModel(new DefaultComboBoxModel(new String[] { "None", "Outline", "Shadow" }));
    // Item events fire both on user picks and on setSelectedIndex calls in setBox, so the
    // effect-size field's enabled state follows the loaded value too.
    fontEffectComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        fontEffectComboBoxItemStateChanged(evt);
      }
    });

    jPanel2.add(fontEffectComboBox);

    fontEffectSizeTextField.setColumns(6);
    jPanel2.add(fontEffectSizeTextField);

    jLabel11.setText("pt");
    jPanel2.add(jLabel11);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 7;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    add(jPanel2, gridBagConstraints1);

    jLabel8.setText("Orientation");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 10;
    gridBagConstraints1.insets = new Insets(3, 2, 0, 0);
    add(jLabel8, gridBagConstraints1);

    jPanel1.setLayout(new GridBagLayout());

    jPanel1.setOpaque(false);
    // Removing the border and margin lets the bold checkbox line up with the labels to its left.
    fontBoldCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    fontBoldCheckBox.setMargin(new Insets(0, 0, 0, 0));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(5, 4, 0, 0);
    jPanel1.add(fontBoldCheckBox, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 5;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    add(jPanel1, gridBagConstraints1);

    jPanel3.setLayout(new GridBagLayout());

    jPanel3.setOpaque(false);
    orientationComboBox.setModel(new DefaultComboBoxModel(new String[] { "Horizontal", "Vertical" }));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 4, 0, 0);
    jPanel3.add(orientationComboBox, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 10;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    add(jPanel3, gridBagConstraints1);

    jLabel10.setText("Tracking");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 11;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 2, 0, 0);
    add(jLabel10, gridBagConstraints1);

    jLabel12.setText("Leading");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 12;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(3, 2, 0, 0);
    add(jLabel12, gridBagConstraints1);

    jPanel5.setLayout(new GridBagLayout());

    jPanel5.setOpaque(false);
    jLabel14.setText("pt");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(3, 4, 0, 0);
    jPanel5.add(jLabel14, gridBagConstraints1);

    fontTrackingTextField.setColumns(5);
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(3, 4, 0, 0);
    jPanel5.add(fontTrackingTextField, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 11;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    add(jPanel5, gridBagConstraints1);

    jPanel6.setLayout(new GridBagLayout());

    jPanel6.setOpaque(false);
    jLabel13.setText("pt");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(3, 4, 0, 0);
    jPanel6.add(jLabel13, gridBagConstraints1);

    fontLeadingTextField.setColumns(5);
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(3, 4, 0, 0);
    jPanel6.add(fontLeadingTextField, gridBagConstraints1);

    applyButton.setText("Apply");
    applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        applyButtonActionPerformed(evt);
      }
    });

    // A weight of 1.0 with EAST anchoring pushes Apply to the far right of the leading row, past
    // the field and its unit label.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.EAST;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
    jPanel6.add(applyButton, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 12;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    add(jPanel6, gridBagConstraints1);

    jLabel6.setText("Italic");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 5;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(0, 2, 0, 0);
    add(jLabel6, gridBagConstraints1);

    fontItalicCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    fontItalicCheckBox.setMargin(new Insets(0, 0, 0, 0));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 5;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
    add(fontItalicCheckBox, gridBagConstraints1);

  }

  private void fontEffectComboBoxItemStateChanged(ItemEvent evt) {
    // Index 0 is "None", so the size field is disabled for it and enabled for "Outline" or
    // "Shadow".
    fontEffectSizeTextField.setEnabled(fontEffectComboBox.getSelectedIndex() != 0);
  }

  /**
   * Only the swatch and currentColor change here; the box gets the new color when Apply runs.
   */
  private void colorButtonActionPerformed(ActionEvent evt) {
    Color selectedColor = TcColorChooser.showDialog(this, currentColor);
    // A null result from the chooser leaves the previous color untouched.
    if (selectedColor != null) {
      fontColorPanel.setBackground(selectedColor);
      currentColor = selectedColor;
    }
  }
  /**
   * Color written to the box on Apply. The null initializer runs before the constructor body, so
   * the swatch color read in the constructor is the value that stays.
   */
  private Color currentColor = null;

  public void setBox(PaintTextBox newBox) {
    this.box = newBox;
    // Apply is usable only while a box is loaded.
    applyButton.setEnabled(newBox != null);
    if (newBox == null) {
      textTextArea.setText("");
      // Index 0 is the first installed font; setSelectedIndex(0) throws if the font list is empty.
      fontComboBox.setSelectedIndex(0);
      fontColorPanel.setBackground(Color.BLACK);
      // The size box is editable, so an empty string clears its editor; Apply will not parse until
      // a size is entered.
      fontSizeComboBox.setSelectedItem("");
      fontBoldCheckBox.setSelected(false);
      fontItalicCheckBox.setSelected(false);
      fontEffectComboBox.setSelectedIndex(0);
      fontEffectSizeTextField.setText("");
      fontAlignmentComboBox.setSelectedIndex(0);
      orientationComboBox.setSelectedIndex(0);
      fontTrackingTextField.setText("");
      fontLeadingTextField.setText("");
      currentColor = Color.BLACK;
      return;
    }
    newBox.forceMark();
    if (!(newBox instanceof PaintTextBox)) {
      applyButton.setEnabled(false);
      return;
    }
    Font font = newBox.getFont();
    textTextArea.setText(newBox.getText());
    // The font combo box is not editable, so if the box's font name is not in the list, the
    // previous selection stays.
    fontComboBox.setSelectedItem(newBox.getFont().getName());
    fontColorPanel.setBackground(newBox.getColor());
    // Float.toString gives "12.0" for a 12pt font, which matches no listed item; because the combo
    // box is editable, the text is shown as typed and parses back on Apply.
    fontSizeComboBox.setSelectedItem(Float.toString(newBox.getFont().getSize2D()));
    fontBoldCheckBox.setSelected(font.isBold());
    fontItalicCheckBox.setSelected(font.isItalic());
    // If this changes the selection, it fires the item listener, which enables or disables the
    // effect-size field for the loaded effect.
    fontEffectComboBox.setSelectedIndex(newBox.effect);
    fontEffectSizeTextField.setText(Float.toString(newBox.effectSize));
    fontAlignmentComboBox.setSelectedIndex(newBox.alignment);
    orientationComboBox.setSelectedIndex(newBox.orientation);
    fontTrackingTextField.setText(String.valueOf(newBox.tracking));
    fontLeadingTextField.setText(String.valueOf(newBox.leading));
    currentColor = newBox.getColor();
    applyButton.setEnabled(true);
  }

  private void applyButtonActionPerformed(ActionEvent evt) {

    if (box == null) {
      return;
    }
    // The undo entry needs the box's values from before any setter below runs, so this snapshot is
    // taken first.
    TextBoxState oldState = new TextBoxState();
    oldState.saveState(box);
    // Numbers are parsed before the box changes: Float.parseFloat throws NumberFormatException on
    // empty or non-numeric text, which ends Apply with the box as it was and no undo entry added.
    // The effect size is only parsed when an effect is selected, because the field is disabled and
    // may be empty for "None"; with "None", the previous effectSize is kept.
    float size = Float.parseFloat((String) fontSizeComboBox.getSelectedItem());
    float effectSize = fontEffectComboBox.getSelectedIndex() != 0 ? Float.parseFloat(this.fontEffectSizeTextField.getText()) : box.effectSize;
    float tracking = Float.parseFloat(this.fontTrackingTextField.getText());
    float leading = Float.parseFloat(this.fontLeadingTextField.getText());

    box.setText(textTextArea.getText());
    // 12 is only a starting size; the next line replaces it through deriveFont(float). The float
    // argument picks the size overload, while deriveFont(int) below picks the style overload.
    Font newFont = new Font(((String) fontComboBox.getSelectedItem()), Font.PLAIN, 12);
    newFont = newFont.deriveFont(size);
    // PLAIN is 0, BOLD is 1 and ITALIC is 2, so adding them gives 3 for bold italic, a valid
    // combined style.
    int fontStyle = Font.PLAIN;

    if (fontBoldCheckBox.isSelected()) {
      fontStyle += Font.BOLD;
    }
    if (fontItalicCheckBox.isSelected()) {
      fontStyle += Font.ITALIC;
    }
    // With neither box ticked the font is already plain, so no style needs deriving.
    if (fontStyle > 0) {
      newFont = newFont.deriveFont(fontStyle);
    }
    box.setFont(newFont);
    box.setColor(currentColor);

    box.effect = fontEffectComboBox.getSelectedIndex();
    box.effectSize = effectSize;
    box.alignment = this.fontAlignmentComboBox.getSelectedIndex();
    box.orientation = this.orientationComboBox.getSelectedIndex();

    // The list name comes from the full text area contents, cut to at most 25 characters plus
    // "..." by getTextName.
    String listItemName = getTextName(textTextArea.getText());
    if (listener != null) {
      listener.listTextUpdate(box, listItemName);
    }
    // Tracking and leading are written after the listener runs, so a listener that reads the box
    // still sees their old values.
    box.tracking = tracking;
    box.leading = leading;
    box.repaint();
    // Pairs the state saved before the edit with the box as it is now, so undo can restore the
    // earlier values.
    UndoEngine.getInstance().addUndo(oldState, box);
  }

  /**
   * Builds a short display name. A 30-character text becomes its first 25 characters plus "...",
   * 28 characters in all. Text of 25 characters or fewer, including the empty string, is returned
   * unchanged.
   */
  public static String getTextName(String tmp) {
    if (tmp.length() > 25) {
      tmp = tmp.substring(0, 25) + "...";
    }
    return tmp;
  }

  /**
   * Replaces any earlier listener; passing null turns notifications off.
   */
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Callback that Apply uses to report the changed box and its new short name.
   */
  public static interface Listener {

    /**
     * Called once per Apply, after font, color, effect, alignment and orientation are set but
     * before tracking, leading and the repaint.
     */
    public void listTextUpdate(PaintTextBox textbox, String listItemName);
  } // End of class Listener

  /**
   * Public components built by initComponents; setBox writes them and Apply reads them.
   */
  public javax.swing.JButton applyButton;
  public javax.swing.JButton colorButton;
  public javax.swing.JComboBox fontAlignmentComboBox;
  public javax.swing.JCheckBox fontBoldCheckBox;
  public javax.swing.JPanel fontColorPanel;
  public javax.swing.JComboBox fontComboBox;
  public javax.swing.JComboBox fontEffectComboBox;
  public javax.swing.JTextField fontEffectSizeTextField;
  public javax.swing.JCheckBox fontItalicCheckBox;
  public javax.swing.JTextField fontLeadingTextField;
  public javax.swing.JComboBox fontSizeComboBox;
  public javax.swing.JTextField fontTrackingTextField;
  public javax.swing.JLabel jLabel1;
  public javax.swing.JLabel jLabel10;
  public javax.swing.JLabel jLabel11;
  public javax.swing.JLabel jLabel12;
  public javax.swing.JLabel jLabel13;
  public javax.swing.JLabel jLabel14;
  public javax.swing.JLabel jLabel2;
  public javax.swing.JLabel jLabel3;
  public javax.swing.JLabel jLabel4;
  public javax.swing.JLabel jLabel5;
  public javax.swing.JLabel jLabel6;
  public javax.swing.JLabel jLabel7;
  public javax.swing.JLabel jLabel8;
  public javax.swing.JLabel jLabel9;
  public javax.swing.JPanel jPanel1;
  public javax.swing.JPanel jPanel2;
  public javax.swing.JPanel jPanel3;
  public javax.swing.JPanel jPanel4;
  public javax.swing.JPanel jPanel5;
  public javax.swing.JPanel jPanel6;
  public javax.swing.JScrollPane jScrollPane2;
  public javax.swing.JComboBox orientationComboBox;
  public javax.swing.JTextArea textTextArea;
}
