/*
 * Shows a modal dialog for picking a colour, with a palette of cells, a composer panel switched
 * between an RGB and a CMYK editor by a combo box, and Accept and Cancel buttons. cc always refers
 * to the composer currently in the panel, and every read or write of the colour goes through it.
 * showDialog is the blocking entry point. It keeps the palette's recent colours in a static list
 * so they carry over from one dialog to the next.
 */
package color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TcColorChooser extends JDialog
{
  private CcColorCells cells = null;
  private RgbColorComposer rgbColorComposer = null;
  private CmykColorComposer cmykColorComposer = null;
  /**
   * The composer shown now. It starts as the RGB one and is replaced only in colorModelChanged.
   */
  private ColorComposer cc = null;
  private JPanel composerPanel;
  private javax.swing.DefaultComboBoxModel comboBoxModel;
  private JComboBox colorModelComboBox;
  private JButton acceptButton;
  private JButton cancelButton;
  /**
   * Accept sets this to the composer's colour and Cancel sets it to null; showDialog returns it.
   */
  private Color selectedColor = null;

  public TcColorChooser(Frame owner, boolean modal)
  {
      super(owner, modal);
      initUI();
  }

  /**
   * Reads the current composer rather than selectedColor, so it gives a colour after Cancel as
   * well as after Accept.
   */
  public Color getSelectedColor()
  {
      return cc.getSelectedColor();
  }

  /**
   * The color goes into the current composer first. colorModelChanged then swaps to the composer
   * that matches the color space and applies the color there too.
   */
  public void setSelectedColor(Color selectedColor)
  {
      this.selectedColor = selectedColor;
      cc.setSelectedColor(selectedColor);
      // Only a colour whose colour space is of CMYK type selects the CMYK entry; any other colour,
      // such as a plain sRGB Color, selects RGB.
      if (selectedColor.getColorSpace().getType() == ColorSpace.TYPE_CMYK)
          colorModelComboBox.setSelectedIndex(1);
      else
          colorModelComboBox.setSelectedIndex(0);
      colorModelChanged(selectedColor);
  }

  private void initUI()
  {
      setTitle("Color Chooser");
      getContentPane().setLayout(new GridBagLayout());

      cells = new CcColorCells();
      getContentPane().add(cells, new GridBagConstraints(0, 0, 1, 2, 0, 0,
          GridBagConstraints.NORTHWEST, 0, new Insets(0, 0, 0, 0), 0, 0));
      cells.setBorder(BorderFactory.createTitledBorder("Palette"));

      composerPanel = new JPanel();
      composerPanel.setLayout(new GridBagLayout());
      composerPanel.setBorder(BorderFactory.createTitledBorder("Composer"));

      composerPanel.add(new JLabel("Color model:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
          GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 0), 0, 0));

      comboBoxModel = new javax.swing.DefaultComboBoxModel<>();
      comboBoxModel.addElement("RGB");
      comboBoxModel.addElement("CMYK");

      colorModelComboBox = new JComboBox<>(comboBoxModel);
      colorModelComboBox.addActionListener(new ActionListener() 
      {
          public void actionPerformed(ActionEvent e)
          {
              colorModelChanged();
          }
      });
      composerPanel.add(colorModelComboBox, new GridBagConstraints(1, 0, 1, 1, 0, 0,
          GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 0), 0, 0));

      cc = rgbColorComposer = new RgbColorComposer();
      // Both composers live as long as the dialog. Only one is in the panel at a time, and
      // switching reuses these instances.
      cmykColorComposer = new CmykColorComposer();
      cmykColorComposer.setOtherColorComposer(rgbColorComposer);
      rgbColorComposer.setOtherColorComposer(cmykColorComposer);

      composerPanel.add(cc, new GridBagConstraints(0, 1, 2, 1, 0, 0,
          GridBagConstraints.NORTHWEST, 0, new Insets(0, 0, 0, 0), 0, 0));

      // cc is read when a cell is clicked, so a palette colour goes into whichever composer is
      // showing at that moment.
      cells.setListener(new CcColorCells.Listener() {
          public void colorSelected(Color color)
          {
              cc.setSelectedColor(color);
          }
      });
      
      getContentPane().add(composerPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
          GridBagConstraints.NORTHWEST, 0, new Insets(0, 0, 0, 0), 0, 0));
      JPanel buttonsPanel = new JPanel();
      
      buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
      acceptButton = new JButton("Accept");
      cancelButton = new JButton("Cancel");
      buttonsPanel.add(cancelButton);
      buttonsPanel.add(acceptButton);
      acceptButton.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              // The colour is also added to the palette's recent list. Hiding the dialog ends the
              // blocking setVisible call in showDialog or main.
              selectedColor = cc.getSelectedColor();
              cells.addLatest(selectedColor);
              setVisible(false);
          }
      });
      cancelButton.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              selectedColor = null;
              setVisible(false);
          }
      });
      getContentPane().add(buttonsPanel, new GridBagConstraints(1, 1, 1, 1, 0, 0,
          GridBagConstraints.SOUTHEAST, 0, new Insets(0, 0, 0, 0), 0, 0));

      setResizable(false);
      pack();
  }

  private static List latestColorsList = null;

  public static Color showDialog(Component component, Color color)
  {
      Container c;
      // Walks up from the component's parent to the nearest Frame; the component itself is never
      // checked.
      for (c = component.getParent(); c != null && !(c instanceof Frame); c = c.getParent());
      Frame owner = null;

      // With no Frame ancestor, a new JFrame owns the dialog; owner != c later identifies it so it
      // can be disposed.
      if (c != null && c instanceof Frame)
          owner = (Frame)c;
      else
          owner = new JFrame();

      // The dialog is modal, so setVisible blocks until Accept or Cancel hides it.
      TcColorChooser cc = new TcColorChooser(owner, true);
      if (color != null)
          cc.setSelectedColor(color);
      // latestColorsList stays null until the first dialog closes, so the first dialog keeps the
      // palette's initial recent colours.
      if (latestColorsList != null)
          cc.cells.setLatestColors(latestColorsList);
      cc.setVisible(true);
      latestColorsList = cc.cells.getLatestColors();
      // The dialog, and a frame made to own it, are released.
      cc.dispose();
      if (owner != c)
          owner.dispose();
      // The accepted colour, or null after Cancel.
      return cc.selectedColor;
  }

  private void colorModelChanged()
  {
      Color currentColor = cc.getSelectedColor();
      colorModelChanged(currentColor);
  }

  private void colorModelChanged(Color currentColor)
  {
      // The composer is removed and re-added with the same constraints initUI used, so the new one
      // takes the old one's grid cell. The colour is applied before it is added.
      composerPanel.remove(cc);
      int index = colorModelComboBox.getSelectedIndex();
      if (index == 0)
          cc = rgbColorComposer;
      else
          cc = cmykColorComposer;
      cc.setSelectedColor(currentColor);
      composerPanel.add(cc, new GridBagConstraints(0, 1, 2, 1, 0, 0,
          GridBagConstraints.NORTHWEST, 0, new Insets(0, 0, 0, 0), 0, 0));
      // Layout and repaint run on the composer, the panel and the dialog, then on the composer
      // again; the dialog is not packed again.
      cc.doLayout();
      cc.repaint();
      composerPanel.doLayout();
      composerPanel.repaint();
      doLayout();
      repaint();
      cc.doLayout();
      cc.repaint();
  }

  public static void main(final String[] args)
  {
      EventQueue.invokeLater(new Runnable()
      {
          public void run()
          {
              TcColorChooser cc = new TcColorChooser(new JFrame(), true);
              cc.setSelectedColor(Color.RED);
              // Shows the same dialog five times. After each close it prints the composer's colour
              // and its normalized components from getComponents(null), which include alpha.
              for (int i = 0; i < 5; i++) {
                  cc.setVisible(true);
                  System.out.print(cc.getSelectedColor() + "\t\t");
                  float[] cs = cc.getSelectedColor().getComponents(null);
                  for (int j = 0; j < cs.length; j++)
                      System.out.print(cs[j] + " ");
                  System.out.println();
              }
              System.exit(0);
          }
      });
  }

}
