/*
 * Keeps one shared list of undo records for the cover editor and replays the newest record on
 * undo. Each add method builds an UndoElement tagged with a TYPE_ code, stamps it with the side
 * that elementsMenu currently shows, and appends it. undo pops the last record, switches to that
 * side and dispatches on the type. Depending on the type, it restores element state, position,
 * order, background color, a removed or added element, or the whole document. Elements are found
 * again by paintBoxId rather than by reference. setElementsMenu must be called before anything is
 * recorded, and setMainFrameController before any document undo.
 */
package bcg.commands;

import bcg.AbstractMainFrame;
import bcg.ElementsMenu;
import bcg.MainFrameController;
import bcg.elements.PaintBarBox;
import bcg.elements.PaintBox;
import bcg.elements.PaintImageBox;
import bcg.elements.PaintIsbnBox;
import bcg.elements.PaintTextBox;
import bcg.license.LicenseEngine;
import bcg.license.LicenseInformation;
import bcg.panels.CoverEditionPanel;
import bcg.persistence.BookCoverData;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UndoEngine {
	/**
	 * Ordered oldest first; the last entry is the next one undone.
	 */
	private List undoElementList;
	private static UndoEngine instance = null;
	private ElementsMenu elementsMenu = null;
	private AbstractMainFrame mainFrame = null;
	private MainFrameController mainFrameController = null;
	private Listener listener = null;

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static UndoEngine getInstance() {
		if (instance == null)
			instance = new UndoEngine();
		return instance;
	}

	private UndoEngine() {
		reset();
	}

	public void setElementsMenu(ElementsMenu elementsMenu) {
		this.elementsMenu = elementsMenu;
	}

	public void setMainFrame(AbstractMainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public void setMainFrameController(MainFrameController mainFrameController) {
		this.mainFrameController = mainFrameController;
	}

	/**
	 * Discards every record by replacing the list; the listener is not notified.
	 */
	public void reset() {
		undoElementList = new ArrayList();
	}

	/**
	 * Prunes every removal record of an image held in a zip file, both at top level and inside the
	 * stored back sides of document records. Matches are collected first and removed afterwards,
	 * because removing from a list while its iterator runs would throw
	 * ConcurrentModificationException.
	 */
	public void updateSaved() {
		List toRemove = new ArrayList();
		for (Iterator i = undoElementList.iterator(); i.hasNext();) {
			UndoElement ue = (UndoElement)i.next();
			if ((ue.type == TYPE_REMOVE) && (ue.elementState instanceof ImageState)) {
				ImageState is = (ImageState)ue.elementState;
				if (is.isInZipFile())
					toRemove.add(ue);
			}
			if ((ue.type == TYPE_DOCUMENT) && (ue.documentState.backElements != null)) {
				List toRemove2 = new ArrayList();
				for (Iterator j = ue.documentState.backElements.iterator(); j.hasNext();) {
					UndoElement ue2 = (UndoElement)j.next();
					if ((ue2.type == TYPE_REMOVE) && (ue2.elementState instanceof ImageState)) {
						ImageState is = (ImageState)ue2.elementState;
						if (is.isInZipFile())
							toRemove2.add(ue2);
					}
				}
				for (Iterator j = toRemove2.iterator(); j.hasNext();)
					ue.documentState.backElements.remove(j.next());
			}
		}
		for (Iterator i = toRemove.iterator(); i.hasNext();) {
			undoElementList.remove(i.next());
		}
	}

	private void addUndoElement(UndoElement ue) {
		// Caps the history. Once 101 records are held, the oldest is dropped before the append, so
		// the list peaks at 101 entries.
		if (undoElementList.size() > 100)
			undoElementList.remove(0);
		// Without elementsMenu the side cannot be recorded, so the record is dropped after a
		// warning and a stack dump.
		if (elementsMenu == null) {
			System.out.println("Warning; elementsMenu is null");
			Thread.dumpStack();
			return;
		}
		// The side is captured when the record is made, so that undo can switch back to it before
		// acting.
		ue.side = elementsMenu.getSide();
		undoElementList.add(ue);
		if (listener != null) {
			listener.undoListUpdated();
		}
	}

	/**
	 * The state must already hold the values to return to; undo reapplies them to the box whose id
	 * matches.
	 */
	public void addUndo(ElementState state, PaintBox target) {
		UndoElement ue = new UndoElement();
		ue.type = TYPE_STATE;
		ue.elementState = state;
		ue.paintBoxId = target.paintBoxId;
		addUndoElement(ue);
	}

	public void addUndo(ElementPosition position, PaintBox target) {
		UndoElement ue = new UndoElement();
		ue.type = TYPE_POSITION;
		ue.elementPosition = position;
		ue.paintBoxId = target.paintBoxId;
		addUndoElement(ue);
	}

	/**
	 * When the document goes from two sides to one, the back side's elements are also copied into
	 * state so that undoDocument can rebuild them. The state's settings must already have been
	 * saved by the caller.
	 */
	public void addUndo(DocumentState state, BookCoverData newBCD, BookCoverData oldBCD) {
		UndoElement ue = new UndoElement();
		ue.type = TYPE_DOCUMENT;
		ue.documentState = state;
		if ((newBCD.sides == 1) && (oldBCD.sides == 2)) {
			// The document is changed from 2 to 1 side;
			// the contents of the back side must be saved
			storeBackSide(state, oldBCD);
		}
		addUndoElement(ue);
	}

	/**
	 * Builds one record for each bar, image, ISBN or text box on the old back panel, holding its
	 * state, position, component index and id. Components of any other kind are skipped.
	 */
	private void storeBackSide(DocumentState state, BookCoverData oldBCD) {
		List storedElements = new ArrayList();
		Component[] cs = oldBCD.back.getComponents();
		for (int i = 0; i < cs.length; i++) {
			Component component = cs[i];
			ElementState es = null;
			if (component instanceof PaintBarBox) {
				es = new ColorBarState();
			} else if (component instanceof PaintImageBox) {
				es = new ImageState();
			} else if (component instanceof PaintIsbnBox) {
				es = new IsbnState();
			} else if (component instanceof PaintTextBox) {
				es = new TextBoxState();
			}
			if (es != null) {
				PaintBox pb = (PaintBox)component;
				es.saveState(pb);
				UndoElement undoElement = new UndoElement();
				undoElement.elementState = es;
				undoElement.elementPosition = new ElementPosition();
				undoElement.elementPosition.saveState(pb);
				// i is the index in the full component array, so skipped components still count
				// toward it.
				undoElement.elementIndex = i;
				undoElement.paintBoxId = pb.paintBoxId;
				storedElements.add(undoElement);
			}
		}
		state.backElements = storedElements;
	}

	/**
	 * Stores the index the box should return to; undoMove passes it to elementsMenu.move.
	 */
	public void addMoveUndo(PaintBox paintBox, int elementIndex) {
		UndoElement ue = new UndoElement();
		ue.type = TYPE_MOVE;
		ue.paintBoxId = paintBox.paintBoxId;
		ue.elementIndex = elementIndex;
		addUndoElement(ue);
	}

	public void addAdditionUndo(PaintBox paintBox) {
		UndoElement ue = new UndoElement();
		ue.type = TYPE_ADD;
		ue.paintBoxId = paintBox.paintBoxId;
		addUndoElement(ue);
	}

	/**
	 * For an unrecognized box type this only logs an error and records nothing. Otherwise the
	 * content, size, location, index and id are kept so the box can be rebuilt.
	 */
	public void addRemoveUndo(PaintBox paintBox, int elementIndex) {
		UndoElement ue = new UndoElement();
		ue.type = TYPE_REMOVE;
		if (paintBox instanceof PaintBarBox) {
			ue.elementState = new ColorBarState();
		} else if (paintBox instanceof PaintImageBox) {
			ue.elementState = new ImageState();
		} else if (paintBox instanceof PaintIsbnBox) {
			ue.elementState = new IsbnState();
		} else if (paintBox instanceof PaintTextBox) {
			ue.elementState = new TextBoxState();
		} else {
			System.err.println("Type of PaintBox " + paintBox.getClass() + " unknown");
		}
		if (ue.elementState == null)
			return;

		ue.elementState.saveState(paintBox);
		ue.elementPosition = new ElementPosition();
		ue.elementPosition.saveState(paintBox);
		ue.elementIndex = elementIndex;
		ue.paintBoxId = paintBox.paintBoxId;
		addUndoElement(ue);
	}

	public void addBackgroundColorUndo(Color color) {
		UndoElement ue = new UndoElement();
		ue.type = TYPE_BACKGROUNDCOLOR;
		ue.color = color;
		addUndoElement(ue);
	}

	public boolean canUndo() {
		return undoElementList.size() != 0;
	}

	/**
	 * Switches to the recorded side first, so lookups by paintBoxId and adds or removes act on the
	 * panel that held the element. The state and addition branches return quietly if the box no
	 * longer exists.
	 */
	private void executeUndoElement(UndoElement undoElement) throws Exception {
		elementsMenu.setSide(undoElement.side);
		// Now process the undo element
		if (undoElement.type == TYPE_STATE) {
			PaintBox paintBox = elementsMenu.getPaintBox(undoElement.paintBoxId);
			if (paintBox == null)
				return;
			undoElement.elementState.recoverState(paintBox);
			paintBox.repaint();
			elementsMenu.update(paintBox);
		} else if (undoElement.type == TYPE_ADD) {
			PaintBox paintBox = elementsMenu.getPaintBox(undoElement.paintBoxId);
			if (paintBox == null)
				return;
			// Undoing an addition simply removes the box again.
			elementsMenu.remove(paintBox);
		} else if (undoElement.type == TYPE_REMOVE) {
			undoRemove(undoElement);
		} else if (undoElement.type == TYPE_POSITION) {
			undoPosition(undoElement);
		} else if (undoElement.type == TYPE_DOCUMENT) {
			undoDocument(undoElement);
		} else if (undoElement.type == TYPE_MOVE) {
			undoMove(undoElement);
		} else if (undoElement.type == TYPE_BACKGROUNDCOLOR) {
			undoBackgroundColor(undoElement);
		}
	}

	/**
	 * The record is popped before it executes, so a record whose execution throws is lost rather
	 * than retried.
	 */
	public void undo() throws Exception {
		if (undoElementList.size() == 0)
			return;
		UndoElement undoElement = (UndoElement)undoElementList.get(undoElementList.size() - 1);
		undoElementList.remove(undoElementList.size() - 1);
		executeUndoElement(undoElement);
	}

	private void undoBackgroundColor(UndoElement undoElement) {
		elementsMenu.setBackgroundColor(undoElement.color);
	}

	private void undoMove(UndoElement undoElement) {
		PaintBox paintBox = elementsMenu.getPaintBox(undoElement.paintBoxId);
		elementsMenu.move(paintBox, undoElement.elementIndex);
	}

	/**
	 * Rebuilds a BookCoverData from the snapshot. When it returns to two sides with stored back
	 * elements, a fresh back panel is filled in stored order. The whole object is then handed to
	 * the controller.
	 */
	private void undoDocument(UndoElement undoElement) throws Exception {
		BookCoverData newData = new BookCoverData();
		undoElement.documentState.recoverState(newData);
		if ((newData.sides == 2) && (undoElement.documentState.backElements != null)) {
			// We have a saved back side that should be reconstructed
			newData.back = new CoverEditionPanel();
			for (Iterator i = undoElement.documentState.backElements.iterator(); i.hasNext();) {
				UndoElement currentUndoElement = (UndoElement)i.next();
				PaintBox pb = buildPaintBox(currentUndoElement);
				newData.back.add(pb);
			}
		}
		mainFrameController.setDocumentData(newData);
	}

	private void undoPosition(UndoElement undoElement) {
		PaintBox paintBox = elementsMenu.getPaintBox(undoElement.paintBoxId);
		if (paintBox == null)
			return;
		undoElement.elementPosition.recoverState(paintBox);
		paintBox.repaint();
	}

	/**
	 * Creates an empty box of the kind that matches the state, then restores the id, the content
	 * and finally the position. Because position goes last, its size overrides any size the state
	 * set, as ImageState does.
	 */
	private PaintBox buildPaintBox(UndoElement undoElement) throws Exception {
		ElementState es = undoElement.elementState;
		PaintBox paintBox = null;
		if (es instanceof ColorBarState) {
			paintBox = new PaintBarBox();
		} else if (es instanceof ImageState) {
			paintBox = new PaintImageBox();
		} else if (es instanceof IsbnState) {
			LicenseInformation licenseInformation = LicenseEngine.getInstance().getLicenseInformation();
			// The flag passed in is true whenever the license is not deluxe.
			paintBox = new PaintIsbnBox(!licenseInformation.isDelux());
		} else if (es instanceof TextBoxState) {
			paintBox = new PaintTextBox();
		} else {
			System.err.println("Type of ElementState " + es.getClass() + " unknown");
		}
		if (paintBox == null)
			return null;
		paintBox.paintBoxId = undoElement.paintBoxId;
		es.recoverState(paintBox);
		undoElement.elementPosition.recoverState(paintBox);
		return paintBox;
	}

	/**
	 * Rebuilds the removed box and reinserts it at the index it had when removed.
	 */
	private void undoRemove(UndoElement undoElement) throws Exception {
		PaintBox paintBox = buildPaintBox(undoElement);
		if (paintBox == null)
			return;
		elementsMenu.add(paintBox, undoElement.elementIndex);
	}

	/**
	 * Record kinds, compared with == against UndoElement.type; -1 marks a record with no type,
	 * such as a stored back-side element.
	 */
	private static int TYPE_STATE = 0;
	private static int TYPE_ADD = 1;
	private static int TYPE_REMOVE = 2;
	private static int TYPE_POSITION = 3;
	private static int TYPE_DOCUMENT = 4;
	private static int TYPE_MOVE = 5;
	private static int TYPE_BACKGROUNDCOLOR = 6;

	/**
	 * One undo record, in which only the fields its type uses are set. For example, TYPE_MOVE uses
	 * paintBoxId and elementIndex, while TYPE_BACKGROUNDCOLOR uses only color; side is set for
	 * every stored record.
	 */
	private class UndoElement {
		public int type = -1;
		public ElementState elementState = null;
		public ElementPosition elementPosition = null;
		public DocumentState documentState = null;
		public int elementIndex;
		public int paintBoxId;
		public int side;
		public Color color;
	}

	/**
	 * Notified after each record is appended, but not on undo, reset or updateSaved.
	 */
	public interface Listener {
		public void undoListUpdated();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
