/*
 * Builds the main window: its File, Edit and Help menus and a scrolling elements menu. addItem
 * creates each item with this frame as its listener, and actionPerformed maps the clicked item to
 * one MainFrameController call. updateEnable reads the controller's open document and undo state.
 * It runs once after construction, and each later call reads that state again.
 */
package bcg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The main window: the menus and the elements side panel. Each menu item calls the controller's
 * method of its name.
 */
public class MainFrame extends AbstractMainFrame implements ActionListener {

	private ElementsMenu elementsMenu;
	private MainFrameController controller;

	public MainFrame() {
		// The elements menu must exist before the controller, which registers itself with it
		elementsMenu = new ElementsMenu();
		elementsMenu.mainFrame = this;
		// The controller is built before initComponents, so it exists before any menu action or
		// updateEnable can use it.
		controller = new MainFrameController(this);
		initComponents();
		// Must follow initComponents, since it enables items that only exist after it.
		updateEnable();
	}

	private void initComponents() {
		setTitle(App.getInstance().getAppName());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		try {
			// A missing icon resource or an unreadable image throws here; the exception is only
			// printed and the window is still built.
			setIconImage(ImageIO.read(getClass().getResourceAsStream(App.getInstance().getIconResource())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		newMenuItem = addItem(fileMenu, "New");
		openMenuItem = addItem(fileMenu, "Open...");
		openTemplateMenuItem = addItem(fileMenu, "Open Template...");
		saveMenuItem = addItem(fileMenu, "Save");
		saveAsMenuItem = addItem(fileMenu, "Save As...");
		closeMenuItem = addItem(fileMenu, "Close");
		fileMenu.addSeparator();
		generateMenuItem = addItem(fileMenu, "Generate Printable...");
		menuBar.add(fileMenu);

		JMenu editMenu = new JMenu("Edit");
		undoMenuItem = addItem(editMenu, "Undo");
		// Ctrl+Z reaches actionPerformed like a click, and only while updateEnable keeps the item
		// enabled.
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		propertiesMenuItem = addItem(editMenu, "Document Properties...");
		menuBar.add(editMenu);

		JMenu helpMenu = new JMenu("Help");
		helpMenuItem = addItem(helpMenu, "Help");
		updatesMenuItem = addItem(helpMenu, "Check for Updates...");
		licenseMenuItem = addItem(helpMenu, "License...");
		reportErrorMenuItem = addItem(helpMenu, "Report Error...");
		aboutMenuItem = addItem(helpMenu, "About");
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);

		getContentPane().setLayout(new BorderLayout());
		// The elements menu fills the window and scrolls when its content is taller than the
		// frame.
		getContentPane().add(new JScrollPane(elementsMenu), BorderLayout.CENTER);
		pack();
		// tall enough for the properties of the selected box below the lists
		setSize(getWidth() + 60, 700);
		setLocation(10, 10);
	}

	private JMenuItem addItem(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	public void actionPerformed(ActionEvent e) {
		// Items are matched by identity; only items built by addItem send events here.
		Object source = e.getSource();
		if (source == newMenuItem) {
			controller.newDocument();
		} else if (source == openMenuItem) {
			controller.open();
		} else if (source == openTemplateMenuItem) {
			controller.openTemplate();
		} else if (source == saveMenuItem) {
			controller.save();
		} else if (source == saveAsMenuItem) {
			controller.saveAs();
		} else if (source == closeMenuItem) {
			controller.closeDocument();
		} else if (source == generateMenuItem) {
			controller.generatePdf();
		} else if (source == undoMenuItem) {
			controller.undo();
		} else if (source == propertiesMenuItem) {
			controller.showProperties();
		} else if (source == helpMenuItem) {
			controller.showHelp();
		} else if (source == updatesMenuItem) {
			controller.openUpdater();
		} else if (source == licenseMenuItem) {
			controller.seeLicense();
		} else if (source == reportErrorMenuItem) {
			controller.reportError();
		} else if (source == aboutMenuItem) {
			controller.showAbout();
		}
	}

	public ElementsMenu getElementsMenu() {
		return elementsMenu;
	}

	/**
	 * What works on the document is enabled only while one is open, and Undo while there is
	 * something to undo.
	 */
	public void updateEnable() {
		// With no document every document command goes off. New, Open, Open Template and the Help
		// items are never disabled here.
		boolean open = controller.getDocumentData() != null;
		saveMenuItem.setEnabled(open);
		saveAsMenuItem.setEnabled(open);
		closeMenuItem.setEnabled(open);
		generateMenuItem.setEnabled(open);
		propertiesMenuItem.setEnabled(open);
		// Undo needs both an open document and something to undo, and canUndo is not asked while
		// nothing is open.
		undoMenuItem.setEnabled(open && controller.canUndo());
	}

	public JMenuItem aboutMenuItem;
	public JMenuItem closeMenuItem;
	public JMenuItem generateMenuItem;
	public JMenuItem helpMenuItem;
	public JMenuItem licenseMenuItem;
	public JMenuItem newMenuItem;
	public JMenuItem openMenuItem;
	public JMenuItem openTemplateMenuItem;
	public JMenuItem propertiesMenuItem;
	public JMenuItem reportErrorMenuItem;
	public JMenuItem saveAsMenuItem;
	public JMenuItem saveMenuItem;
	public JMenuItem undoMenuItem;
	public JMenuItem updatesMenuItem;
}
