/*
 * Side panel that lists the paint boxes on the cover side being edited and lets the user add,
 * remove and reorder them, choose the background colour and edit the selected box in a properties
 * panel. Three views are kept in step: `elements`, `elementListModel` shown in elementList, and
 * the child components of `panel`, where element i is component i+1 because component 0 is the
 * background. The button handlers change all three and record an entry with UndoEngine, while the
 * public add, remove, move and update methods change them without recording. Selecting a row marks
 * its box and swaps a matching properties panel into bottomPanel, and a box marked on the canvas
 * reports back through markStatusChanged, which selects its row. setDocumentData has to run before
 * the edit actions, since they use `panel` and `currentDocumentData`; under App.APP_PMP a
 * front/back toggle switches `panel` between the document's two sides and asks the
 * EditorWindowManager to show the matching cover.
 */
package bcg;

import bcg.commands.UndoEngine;
import bcg.elements.BarBoxPropertiesPanel;
import bcg.elements.IPropertiesPanel;
import bcg.elements.ImageBoxPropertiesPanel;
import bcg.elements.IsbnBoxPropertiesPanel;
import bcg.elements.PaintBarBox;
import bcg.elements.PaintBox;
import bcg.elements.PaintImageBox;
import bcg.elements.PaintIsbnBox;
import bcg.elements.PaintTextBox;
import bcg.elements.TextBoxPropertiesPanel;
import bcg.exceptions.ImageIsZipException;
import bcg.license.LicenseEngine;
import bcg.license.LicenseInformation;
import bcg.panels.CoverEditionPanel;
import bcg.persistence.BookCoverData;
import bcg.util.DirectoryUtil;
import bcg.util.ExtensionFileFilter;
import bcg.util.FileChooserUtil;

import color.TcColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Registers itself as the PaintBox.MarkedListener of every box it lists, so that marking a box on
 * the canvas drives the list selection.
 */
public class ElementsMenu extends javax.swing.JPanel implements PaintBox.MarkedListener {

    /**
     * The cover side being edited. It is null before the first setDocumentData and after clear(),
     * and updateEnable uses that null to disable the edit buttons. Its component 0 is the
     * background, so element i sits at component i+1.
     */
    JPanel panel = null;
    /**
     * Boxes in list order, parallel to elementListModel. Index 0 is where an ISBN box is kept, and
     * updateEnable and the add, up and down handlers test that slot.
     */
    List elements = null;
    /**
     * Description strings at the same indexes as `elements`. Any insert, remove or reorder has to
     * touch both lists or the rows stop matching their boxes.
     */
    DefaultListModel elementListModel = null;
    private CoverEditionPanel frontDocument;
    private CoverEditionPanel backDocument;
    private EditorWindowManager editorWindowManager;
    private JToggleButton frontBackButton;
    /**
     * Document last given to setDocumentData or updateDocumentData. The toggle reads its front and
     * back from here, and the image handler reads its resolution.
     */
    private BookCoverData currentDocumentData = null;
    /**
     * Properties panel now shown in bottomPanel, or null when the selected box has no editor.
     * update() forwards box changes to it, and it is told when it is replaced.
     */
    private IPropertiesPanel currentPropertiesPanel = null;
    /**
     * Parent given to FileChooserUtil when picking an image. Callers have to set it before the
     * Image button is used.
     */
    public AbstractMainFrame mainFrame;

    /**
     * Creates new form ElementsMenu
     */
    public ElementsMenu() {
        // Builds the form with a placeholder list model, which the next lines replace with the
        // live, empty model.
        initComponents();
        elements = new ArrayList();
        elementListModel = new DefaultListModel();
        elementList.setModel(elementListModel);
        // With no panel yet, this disables every edit button until a document is loaded.
        updateEnable();
        // On Mac the buttons are made non-opaque so that the parent background shows around them.
        if (Util.isMac()) {
            addTextButton.setOpaque(false);
            addImageButton.setOpaque(false);
            addColorButton.setOpaque(false);
            addIsbnButton.setOpaque(false);
            upButton.setOpaque(false);
            downButton.setOpaque(false);
            removeButton.setOpaque(false);
            colorButton.setOpaque(false);
        }
        // In edition 2 the ISBN button starts hidden. setDocumentData adds it back only for
        // documents of type 2. A front/back toggle is also added, which stays disabled until a
        // two-sided document is loaded.
        if (App.getInstance() != null && App.getInstance().getApp() == App.APP_PMP) {
            jPanel3.remove(addIsbnButton);
            JPanel sidesPanel = new JPanel();
            sidesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Side"));
            frontBackButton = new JToggleButton("Front");
            frontBackButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    frontBackButtonActionPerformed(e);
                }
            });
            if (Util.isMac()) {
                frontBackButton.setOpaque(false);
            }
            sidesPanel.setLayout(new GridBagLayout());
            GridBagConstraints c1 = new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0);
            // Copies the Text button's height so that the toggle lines up with the other buttons,
            // while keeping its own preferred width.
            frontBackButton.setPreferredSize(new Dimension((int) frontBackButton.getPreferredSize().getWidth(), (int) addTextButton.getPreferredSize().getHeight()));
            sidesPanel.add(frontBackButton, c1);
            frontBackButton.setEnabled(false);
            sidesPanel.setOpaque(false);
            // Places the Side box in column 1, row 2 of topPanel, beside the General box at column
            // 0, row 2.
            GridBagConstraints c2 = new GridBagConstraints(1, 2, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
            topPanel.add(sidesPanel, c2);
        }
    }

    public void setEditorWindowManager(EditorWindowManager editorWindowManager) {
        this.editorWindowManager = editorWindowManager;
    }

    /**
     * Always shows the front side first. In edition 2 it also sets the side toggle and the ISBN
     * button for the new document.
     */
    public void setDocumentData(final BookCoverData documentData) {
        // Stored first, because setPanel and later toggle presses read the sides from this object.
        currentDocumentData = documentData;
        setPanel(documentData.front);
        if (App.getInstance().getApp() == App.APP_PMP) {
            // A single-sided document forces the toggle back to "Front" and disables it, because
            // there is no back side to switch to.
            if (documentData.sides == 1) {
                frontBackButton.setSelected(false);
                frontBackButton.setText("Front");
                frontBackButton.setEnabled(false);
            } else {
                frontBackButton.setEnabled(true);
            }
            // Uses the same constraints as the form's own ISBN placement (column 3, row 0), so the
            // button returns to its slot after an earlier remove.
            if (documentData.type == 2) {
                GridBagConstraints c = new GridBagConstraints(3, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0);
                jPanel3.add(addIsbnButton, c);
            } else {
                jPanel3.remove(addIsbnButton);
            }
            // The button set of jPanel3 has changed, so the panel and its ancestors are laid out
            // and repainted again.
            jPanel3.doLayout();
            jPanel3.repaint();
            jScrollPane1.doLayout();
            jScrollPane1.repaint();
            doLayout();
            repaint();
            updateUI();
        }
    }

    /**
     * Refreshes toggle state for a document whose side count may have changed, without rebuilding
     * the list unless it has to.
     */
    public void updateDocumentData(final BookCoverData documentData) {
        currentDocumentData = documentData;
        if (App.getInstance().getApp() != App.APP_PMP) {
            return;
        }
        // If the document drops to one side while the back is shown, `panel` is no longer `front`,
        // so the view is moved to the front and the window manager shows that cover.
        if (documentData.sides == 1) {
            frontBackButton.setEnabled(false);
            frontBackButton.setSelected(false);
            frontBackButton.setText("Front");
            if (panel != documentData.front) {
                setPanel(documentData.front);
                editorWindowManager.showCover(documentData.front);
            }
        } else {
            frontBackButton.setEnabled(true);
        }
        topPanel.doLayout();
        topPanel.repaint();
    }

    /**
     * Reads only the toggle's selected state, not the event, so setSide can call it with null. A
     * selected toggle means the back side (2), otherwise the front side (1).
     */
    private void frontBackButtonActionPerformed(ActionEvent e) {
        if (frontBackButton.isSelected()) {
            frontBackButton.setText("Back");
            setPanel(currentDocumentData.back);
            editorWindowManager.showCover(currentDocumentData.back);
        } else {
            frontBackButton.setText("Front");
            setPanel(currentDocumentData.front);
            editorWindowManager.showCover(currentDocumentData.front);
        }
    }

    /**
     * Rebuilds the list from the components of the new side. The loop starts at 1 to skip the
     * background, and every other child is cast to PaintBox.
     */
    private void setPanel(CoverEditionPanel newDocument) {
        panel = newDocument;
        // The background swatch takes the side's colour, so that it matches the chosen side.
        fontColorPanel.setBackground(panel.getBackground());
        // Both parallel lists are reset together before being refilled in component order.
        elementListModel.removeAllElements();
        elements = new ArrayList();
        Component[] cs = panel.getComponents();
        for (int i = 1; i < cs.length; i++) {
            PaintBox p = (PaintBox) cs[i];
            elements.add(p);
            elementListModel.addElement(p.getDescriptionText());
            // Each box reports mark changes back to this menu, which is what keeps canvas clicks
            // and list selection in step.
            p.setMarkedListener(this);
        }
        // Selecting row 0 fires elementListValueChanged, which marks that box and shows its
        // properties. On an empty list the call has no effect.
        elementList.setSelectedIndex(0);
        updateEnable();
    }

    /**
     * Empties the list, forgets the side and disables the edit buttons, leaving the menu as it is
     * before any document is loaded.
     */
    public void clear() {
        elementListModel.removeAllElements();
        elements = new ArrayList();
        panel = null;
        // A white swatch stands for "no document".
        fontColorPanel.setBackground(Color.WHITE);
        updateEnable();
        if (App.getInstance().getApp() == App.APP_PMP) {
            frontBackButton.setEnabled(false);
            frontBackButton.setSelected(false);
            frontBackButton.setText("Front");
            // Hides the ISBN button again, so that the next setDocumentData decides whether it is
            // shown.
            jPanel3.remove(addIsbnButton);
        }
        doLayout();
        repaint();
        topPanel.doLayout();
        topPanel.repaint();
        jPanel3.doLayout();
        jPanel3.repaint();
        // frontBackButton exists only in edition 2, hence the null check.
        if (frontBackButton != null) {
            topPanel.remove(frontBackButton);
            topPanel.doLayout();
            topPanel.repaint();
        }
        doLayout();
        repaint();
    }

    /**
     * Every edit button depends only on whether a side is loaded, except the ISBN button. That
     * button is also disabled while an ISBN box already holds element 0, so at most one is added.
     */
    private void updateEnable() {
        boolean enable = panel != null;
        addColorButton.setEnabled(enable);
        addImageButton.setEnabled(enable);
        addTextButton.setEnabled(enable);
        if (elements.size() > 0 && elements.get(0) instanceof PaintIsbnBox) {
            addIsbnButton.setEnabled(false);
        } else {
            addIsbnButton.setEnabled(enable);
        }
        removeButton.setEnabled(enable);
        upButton.setEnabled(enable);
        downButton.setEnabled(enable);
        colorButton.setEnabled(enable);
        // A transparent swatch hides its colour while no document is loaded.
        fontColorPanel.setOpaque(enable);
    }

    /**
     * Change callback from a box. It refreshes the open properties panel and rewrites the box's
     * row text, and it skips the row if the box is not in this side's list.
     */
    public void update(PaintBox paintBox) {
        if (currentPropertiesPanel != null) {
            currentPropertiesPanel.updateFromPaintBox();
        }
        int index = elements.indexOf(paintBox);
        if (index != -1) {
            String newText = paintBox.getDescriptionText();
            elementListModel.setElementAt(newText, index);
        }
    }

    /**
     * Removes a box from all three views without recording undo. elementListValueChanged(null)
     * then reloads the properties for whatever row is now selected, and the ISBN button comes back
     * if the ISBN box was the one removed.
     */
    public void remove(PaintBox paintBox) {
        int index = elements.indexOf(paintBox);
        if (index != -1) {
            elements.remove(index);
            elementListModel.remove(index);
            panel.remove(paintBox);
            panel.repaint();
            elementListValueChanged(null);
            if (paintBox instanceof PaintIsbnBox) {
                addIsbnButton.setEnabled(true);
            }
        }
    }

    /**
     * Inserts without recording undo. The index is clamped to the list size, so for example with 3
     * elements an index of 7 becomes 3 (append), placed at panel component 4.
     */
    public void add(PaintBox paintBox, int index) {
        index = Math.min(elements.size(), index);
        paintBox.setMarkedListener(this);
        panel.add(paintBox, index + 1);
        panel.repaint();
        elements.add(index, paintBox);
        elementListModel.add(index, paintBox.getDescriptionText());
        if (paintBox instanceof PaintIsbnBox) {
            addIsbnButton.setEnabled(false);
        }
    }

    /**
     * Moves a known box to a new position without recording undo. An unknown box returns at once,
     * and newIndex is clamped to the last index.
     */
    public void move(PaintBox paintBox, int newIndex) {
        int oldIndex = elements.indexOf(paintBox);
        if (oldIndex == -1) {
            return;
        }

        // Example with 3 elements: moving from 0 to 5 clamps to 2, takes component 1 out of the
        // panel and reinserts it at component 3, then does the same reorder in both lists.
        newIndex = Math.min(elements.size() - 1, newIndex);
        Component component = panel.getComponent(oldIndex + 1);
        panel.remove(oldIndex + 1);
        panel.add(component, newIndex + 1);

        elements.remove(oldIndex);
        elements.add(newIndex, paintBox);
        elementListModel.removeElementAt(oldIndex);
        elementListModel.add(newIndex, paintBox.getDescriptionText());

        panel.repaint();
        // Selecting the moved row also refreshes the properties panel for it.
        elementList.setSelectedIndex(newIndex);
    }

    /**
     * Changes the swatch and the side's background together without recording undo, unlike
     * colorButtonActionPerformed.
     */
    public void setBackgroundColor(Color color) {
        fontColorPanel.setBackground(color);
        panel.setBackground(color);
    }

    /**
     * Linear search by paintBoxId over the current side only. When no box matches, it prints the
     * id and a stack trace to stderr and returns null, so callers have to handle null.
     */
    public PaintBox getPaintBox(int paintBoxId) {
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            PaintBox paintBox = (PaintBox) i.next();
            if (paintBox.paintBoxId == paintBoxId) {
                return paintBox;
            }
        }
        System.err.println("Paint box not found!! id: " + paintBoxId);
        Thread.dumpStack();
        return null;
    }

    /**
     * Returns 1 for front and 2 for back. Without a toggle, which is every edition but edition 2,
     * the side is always 1.
     */
    public int getSide() {
        if (frontBackButton == null) {
            return 1;
        }
        return frontBackButton.isSelected() ? 2 : 1;
    }

    /**
     * Does nothing when the requested side is already shown. Otherwise it flips the toggle and
     * reuses the toggle handler to swap the panel and the shown cover.
     */
    public void setSide(int side) {
        if (side == getSide()) {
            return;
        }
        frontBackButton.setSelected(!frontBackButton.isSelected());
        frontBackButtonActionPerformed(null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        topPanel = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        addImageButton = new javax.swing.JButton();
        addTextButton = new javax.swing.JButton();
        addColorButton = new javax.swing.JButton();
        addIsbnButton = new javax.swing.JButton();
        backgroundPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        fontColorPanel = new javax.swing.JPanel();
        colorButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        removeButton = new javax.swing.JButton();
        upButton = new javax.swing.JButton();
        downButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        elementList = new javax.swing.JList<String>();
        bottomPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        setOpaque(false);

        topPanel.setLayout(new java.awt.GridBagLayout());

        topPanel.setOpaque(false);

        jPanel3.setLayout(new java.awt.GridBagLayout());

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "New Element"));
        jPanel3.setOpaque(false);
        addImageButton.setText("Image");
        addImageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addImageButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 2, 0);
        jPanel3.add(addImageButton, gridBagConstraints);

        addTextButton.setText("Text");
        addTextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTextButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 2, 0);
        jPanel3.add(addTextButton, gridBagConstraints);

        addColorButton.setText("Bar");
        addColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addColorButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 2, 2);
        jPanel3.add(addColorButton, gridBagConstraints);

        addIsbnButton.setText("ISBN");
        addIsbnButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addIsbnButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 2);
        jPanel3.add(addIsbnButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        topPanel.add(jPanel3, gridBagConstraints);

        backgroundPanel.setLayout(new java.awt.GridBagLayout());

        backgroundPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "General"));
        backgroundPanel.setOpaque(false);
        jLabel1.setText("Background:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        backgroundPanel.add(jLabel1, gridBagConstraints);

        fontColorPanel.setLayout(null);
        fontColorPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        fontColorPanel.setPreferredSize(new java.awt.Dimension(15, 15));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        backgroundPanel.add(fontColorPanel, gridBagConstraints);

        colorButton.setText("Choose");
        colorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                colorButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        backgroundPanel.add(colorButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        topPanel.add(backgroundPanel, gridBagConstraints);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Elements"));
        jPanel2.setOpaque(false);
        jPanel6.setLayout(new java.awt.GridBagLayout());

        jPanel6.setOpaque(false);
        removeButton.setText("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanel6.add(removeButton, gridBagConstraints);

        upButton.setText("Up");
        upButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 10, 0, 0);
        jPanel6.add(upButton, gridBagConstraints);

        downButton.setText("Down");
        downButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 10, 0, 0);
        jPanel6.add(downButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 2, 4);
        jPanel2.add(jPanel6, gridBagConstraints);

        jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 100));
        // Placeholder rows that the constructor replaces straight away with elementListModel.
        elementList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Single selection lets every handler treat getSelectedIndex as the one box being worked
        // on.
        elementList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        elementList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                elementListValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(elementList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        jPanel2.add(jScrollPane1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        topPanel.add(jPanel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(topPanel, gridBagConstraints);

        bottomPanel.setLayout(new java.awt.GridBagLayout());

        bottomPanel.setOpaque(false);
        // bottomPanel fills the remaining width and height, and elementListValueChanged places the
        // properties panel for the selected box there.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(bottomPanel, gridBagConstraints);

        jPanel1.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        add(jPanel1, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Adds an ISBN box at element 0 and component 1, which is the slot the other add handlers and
     * the up/down checks keep free above the rest. The button is then disabled so that no second
     * ISBN box is added.
     */
    private void addIsbnButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addIsbnButtonActionPerformed
        try {
            LicenseInformation licenseInformation = LicenseEngine.getInstance().getLicenseInformation();
            //Add isbn box
            PaintIsbnBox box = new PaintIsbnBox(!licenseInformation.isDelux());
            box.setLocation(10, 10);
            box.setMarkedListener(this);
            panel.add(box, 1); //First box is the background
            panel.repaint();
            elements.add(0, box);
            elementListModel.add(0, "ISBN");
            elementList.setSelectedIndex(0);
            addIsbnButton.setEnabled(false);
            // Undo is recorded after the box is in place, so the entry refers to a box that is
            // already in the panel.
            UndoEngine.getInstance().addAdditionUndo(box);
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_addIsbnButtonActionPerformed

    /**
     * Opens the colour chooser on the current swatch colour. A null result, which means the dialog
     * was cancelled, leaves everything unchanged.
     */
    private void colorButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_colorButtonActionPerformed
        try {
            Color oldColor = fontColorPanel.getBackground();
            Color newColor = TcColorChooser.showDialog(this, fontColorPanel.getBackground());
            if (newColor != null) {
                // Rebuilds the colour from its components with alpha 1.0, so the background is
                // always fully opaque whatever alpha the chooser returns.
                newColor = new Color(newColor.getColorSpace(), newColor.getColorComponents(null), 1.0f);
                fontColorPanel.setBackground(newColor);
                panel.setBackground(newColor);
                // The old colour is captured before the change, so the undo entry can restore it.
                UndoEngine.getInstance().addBackgroundColorUndo(oldColor);
            }
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_colorButtonActionPerformed

    /**
     * New bars go to the top of the list, or just below an ISBN box at index 0. For example, with
     * [ISBN, Text] the bar is inserted at element 1 and component 2.
     */
    private void addColorButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addColorButtonActionPerformed
        try {
            int i = 0;
            if (elements.size() > 0 && elements.get(0) instanceof PaintIsbnBox) {
                i = 1;
            }
            PaintBarBox box = new PaintBarBox();
            box.setLocation(10, 10);
            box.setMarkedListener(this);
            panel.add(box, i + 1);
            panel.repaint();
            elements.add(i, box);
            elementListModel.add(i, "Color Bar");
            elementList.setSelectedIndex(i);
            UndoEngine.getInstance().addAdditionUndo(box);
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_addColorButtonActionPerformed

    /**
     * Moves the selected box one row down by moving the box below it one row up through moveUp.
     * The last row, and an ISBN box in row 0, are left in place.
     */
    private void downButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downButtonActionPerformed
        try {
            int index = elementList.getSelectedIndex();
            if (index < 0) {
                return;
            }
            // For example, with 3 elements a selection of 2 gives 2 > 1 and returns, because
            // nothing lies below the last row.
            if (index > elements.size() - 2) {
                return;
            }
            if (index == 0 && elements.get(0) instanceof PaintIsbnBox) {
                return;
            }
            // The undo entry takes the box and its position before the move.
            UndoEngine.getInstance().addMoveUndo((PaintBox) elements.get(index), index);
            // With index 0 in [Text, Bar, Image], moveUp(1) gives [Bar, Text, Image], and the
            // selection follows Text to row 1.
            moveUp(index + 1);
            //select the new index
            elementList.setSelectedIndex(index + 1);
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_downButtonActionPerformed

    /**
     * Moves the selected box one row up. Row 0 cannot go higher, and row 1 is blocked when row 0
     * is an ISBN box, so nothing is placed above the ISBN box.
     */
    private void upButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonActionPerformed
        try {
            int index = elementList.getSelectedIndex();
            if (index <= 0) {
                return;
            }
            if (index == 1 && elements.get(0) instanceof PaintIsbnBox) {
                return;
            }
            // The undo entry takes the box and its position before the move.
            UndoEngine.getInstance().addMoveUndo((PaintBox) elements.get(index), index);
            moveUp(index);
            //select the new index
            elementList.setSelectedIndex(index - 1);
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_upButtonActionPerformed

    /**
     * Swaps the element at `index` with the one above it in all three views. The caller has to
     * pass index ≥ 1. For the panel, the component at index+1 is reinserted at `index`, which is
     * component position index-1+1.
     */
    private void moveUp(int index) {
        Component c = panel.getComponent(index + 1); //+1 because first is background panel
        //remove component from original position
        panel.remove(index + 1);
        //insert component one position back up
        panel.add(c, index);

        // The list and the model are reordered the same way, so rows keep matching their boxes.
        Object o = elements.get(index);
        elements.remove(index);
        elements.add(index - 1, o);

        o = elementListModel.getElementAt(index);
        elementListModel.remove(index);
        elementListModel.add(index - 1, o);

        panel.repaint();
    }

    /**
     * Removes the selected box. The undo entry is recorded first, while the box and its index are
     * still known, and then the box leaves all three views.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        try {
            int index = elementList.getSelectedIndex();
            if (index < 0) {
                return;
            }
            PaintBox paintBox = (PaintBox) elements.get(index);
            UndoEngine.getInstance().addRemoveUndo(paintBox, index);
            elements.remove(index);
            elementListModel.remove(index);
            panel.remove(paintBox);
            panel.repaint();
            // Passing null refreshes the properties panel for the new selection. The handler does
            // not read its event.
            elementListValueChanged(null);

            if (paintBox instanceof PaintIsbnBox) {
                addIsbnButton.setEnabled(true);
            }
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_removeButtonActionPerformed

    /**
     * Asks for an image file, starting in the last directory used, and remembers the new directory
     * only when a file is picked.
     */
    private void addImageButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addImageButtonActionPerformed
        try {
            FileChooserUtil fileChooserUtil = new FileChooserUtil(mainFrame);
            fileChooserUtil.addFilter(new ExtensionFileFilter(new String[]{"bmp", "jpg", "jpeg", "tiff", "tif", "gif", "png"}, "Image (bmp, jpeg, tiff, gif, png)"));
            fileChooserUtil.setCurrentDirectory(DirectoryUtil.getLastDirectory());
            int returnVal = fileChooserUtil.showOpenDialog();
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    DirectoryUtil.setLastDirectory(fileChooserUtil.getCurrentDirectory());
                    // New images go to the top of the list, or just below an ISBN box, in the same
                    // way as text and bars.
                    int i = 0;
                    if (elements.size() > 0 && elements.get(0) instanceof PaintIsbnBox) {
                        i = 1;
                    }
                    PaintImageBox box = new PaintImageBox();
                    // The resolution is set before the file is loaded, so the box can size the
                    // image for this document.
                    box.resolution = currentDocumentData.resolution;
                    box.setImageFile(fileChooserUtil.getSelectedFile());
                    box.setLocation(10, 10);
                    box.setMarkedListener(this);
                    panel.add(box, i + 1);
                    panel.repaint();
                    elements.add(i, box);
                    elementListModel.add(i, "IMAGE - " + fileChooserUtil.getSelectedFile().getName());
                    elementList.setSelectedIndex(i);
                    UndoEngine.getInstance().addAdditionUndo(box);

                    System.gc();
                    System.gc();
                    System.gc();
                    System.gc();
                    System.gc();
                } catch (ImageIsZipException e) {
                    Util.showError(this, "Error opening image", "The image that you are trying to add seems to be a template. To open templates go to Menu->Open Template");
                } catch (Exception e) {
                    Util.showError(this, e);
                }
            }
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_addImageButtonActionPerformed

    /**
     * Shows the editor for the selected box. A missing or out-of-range selection only empties
     * bottomPanel and clears no other state.
     */
    private void elementListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_elementListValueChanged
        try {
            int index = elementList.getSelectedIndex();
            if (index < 0 || elements.size() == 0 || elements.size() <= index) {
                bottomPanel.removeAll();
                updateUI();
                return;
            }
            PaintBox box = (PaintBox) elements.get(index);
            // Marks the box on the canvas, so that a list click and a canvas click end in the same
            // state.
            box.forceMark();
            bottomPanel.removeAll();
            //removed last panel (if exists)
            if (currentPropertiesPanel != null) {
                // The old properties panel is told it has been removed before a new one replaces
                // it.
                currentPropertiesPanel.removedFromPanel();
            }
            //need to add panel
            JPanel newPanel = null;
            String title = null;
            currentPropertiesPanel = null;
            if (box instanceof PaintTextBox) {
                PaintTextBox textBox = (PaintTextBox) elements.get(index);
                TextBoxPropertiesPanel p = new TextBoxPropertiesPanel();
                p.setBox(textBox);
                currentPropertiesPanel = p;
                // Text typed in the properties panel is copied into this row. The row index is
                // fixed when the panel is created, so a reorder while the panel is open changes
                // the row this listener writes to.
                p.setListener(new TextBoxPropertiesPanel.Listener() {
                    public void listTextUpdate(PaintTextBox box, String text) {
                        elementListModel.set(index, text);
                    }
                });
                newPanel = p;
                title = "Text Properties";
            } else if (box instanceof PaintBarBox) {
                PaintBarBox paintBarBox = (PaintBarBox) box;
                BarBoxPropertiesPanel p = new BarBoxPropertiesPanel();
                p.setBox(paintBarBox);
                currentPropertiesPanel = p;
                newPanel = p;
                title = "Color Bar Properties";
            } else if (box instanceof PaintIsbnBox) {
                PaintIsbnBox paintIsbnBox = (PaintIsbnBox) box;
                IsbnBoxPropertiesPanel p = new IsbnBoxPropertiesPanel();
                p.setBox(paintIsbnBox);
                currentPropertiesPanel = p;
                newPanel = p;
                title = "ISBN Properties";
            } else if (box instanceof PaintImageBox) {
                PaintImageBox paintImageBox = (PaintImageBox) box;
                LicenseEngine.getInstance().getLicenseInformation();
                // Image boxes always get their properties panel built with `true`.
                ImageBoxPropertiesPanel p = new ImageBoxPropertiesPanel(true);
                p.setBox(paintImageBox);
                currentPropertiesPanel = p;
                newPanel = p;
                title = "Image Properties";
            } else { //New panel just to apply its own background
                // A box of any other type gets a blank, transparent panel with no border, and
                // currentPropertiesPanel stays null.
                newPanel = new JPanel();
                newPanel.setOpaque(false);
            }
            if (newPanel != null) {
                bottomPanel.add(newPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                if (title != null) {
                    newPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), title));
                }
                newPanel.repaint();
                newPanel.doLayout();
                bottomPanel.doLayout();
                bottomPanel.repaint();
                doLayout();
                repaint();
                bottomPanel.updateUI();
                updateUI();
            }
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_elementListValueChanged

    private void addTextButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addTextButtonActionPerformed
        try {
            int i = 0;
            if (elements.size() > 0 && elements.get(0) instanceof PaintIsbnBox) {
                i = 1;
            }
            PaintTextBox box = new PaintTextBox();
            box.setText("Text Box");
            box.setLocation(10, 10);
            box.setSize(100, 100);
            box.setMarkedListener(this);
            panel.add(box, i + 1);
            panel.repaint();
            elements.add(i, box);
            elementListModel.add(i, "Text Box");
            elementList.setSelectedIndex(i);
            UndoEngine.getInstance().addAdditionUndo(box);
        } catch (Exception e) {
            Util.showError(this, e);
        }
    }//GEN-LAST:event_addTextButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton addColorButton;
    public javax.swing.JButton addImageButton;
    public javax.swing.JButton addIsbnButton;
    public javax.swing.JButton addTextButton;
    public javax.swing.JPanel backgroundPanel;
    public javax.swing.JPanel bottomPanel;
    public javax.swing.JButton colorButton;
    public javax.swing.JButton downButton;
    public javax.swing.JList<String> elementList;
    public javax.swing.JPanel fontColorPanel;
    public javax.swing.JLabel jLabel1;
    public javax.swing.JPanel jPanel1;
    public javax.swing.JPanel jPanel2;
    public javax.swing.JPanel jPanel3;
    public javax.swing.JPanel jPanel6;
    public javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JButton removeButton;
    public javax.swing.JPanel topPanel;
    public javax.swing.JButton upButton;
    // End of variables declaration//GEN-END:variables
    public void markStatusChanged(PaintBox source, boolean marked) {
        if (!marked) {
            elementList.clearSelection();
        } else {
            int index = elements.indexOf(source);
            elementList.setSelectedIndex(index);
        }
    }
}
