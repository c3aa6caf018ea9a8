/*
 * Base Swing component for cover elements that can be dragged, resized from the right and bottom
 * edges, and marked by taking focus. mouseMoved picks a cursor from the pointer position and the
 * marked state. mousePressed stores that cursor type as the gesture mode along with the grab
 * point, mouseDragged then either moves or resizes, and mouseReleased ends the gesture. The first
 * drag event of a gesture snapshots the element into an ElementPosition, and the release hands
 * that snapshot to UndoEngine. Focus changes set the marked flag, which picks the border status
 * and notifies an optional listener.
 */
package bcg.elements;

import bcg.commands.ElementPosition;
import bcg.commands.UndoEngine;
import bcg.panels.CoverEditionPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public abstract class PaintBox extends JComponent implements FocusListener {

    /**
     * Press point in component coordinates, held only from mousePressed to mouseReleased; the move
     * branch subtracts it so the box keeps its grab offset.
     */
    private Point clickPoint = null;
    /**
     * Cursor type captured at press and compared against the Cursor constants; 0 is the idle value
     * set on release.
     */
    private int movement = 0;
    private PaintBoxBorder myBorder = null;
    /**
     * Distance in pixels from the right or bottom edge within which mouseMoved offers a resize
     * cursor.
     */
    private static int CLOSE = 10;
    private boolean marked = false;
    private MarkedListener markedListener = null;
    /**
     * Lower bound applied to both width and height at the end of every resize step.
     */
    protected int minSize = 12;
    /**
     * When false, mouseMoved always shows the move cursor, so a press can never start a resize.
     */
    protected boolean boxResizable = true;
    protected boolean aspectRatioLocked = false;
    /**
     * Each instance takes the next value of the shared static counter, so ids start at 0 and rise
     * in creation order.
     */
    public int paintBoxId;
    private static int currentPaintBoxId = 0;
    /**
     * Snapshot of the state before the current gesture; null between gestures.
     */
    private ElementPosition elementPosition = null;

    public PaintBox() {
        paintBoxId = currentPaintBoxId++;
        this.setFocusable(true);
        this.addFocusListener(this);

        myBorder = new PaintBoxBorder();
        // The border starts hidden and shows only on hover or focus.
        myBorder.status = myBorder.NOTHING;
        setBorder(myBorder);

        this.addMouseMotionListener(new MouseMotionListener() {
            int prevX = 0;
            int prevY = 0;
            int prevX2 = 0;
            int prevY2 = 0;

            public void mouseDragged(MouseEvent e) {
                // Called on every drag event but it snapshots only on the first one, before any
                // location or size change, so the undo entry holds the state from before the
                // gesture.
                loadElementPosition();
                if (movement == 0)
                    return;
                if (movement == Cursor.MOVE_CURSOR) {
                    // Event coordinates are relative to this box, so adding its location gives
                    // parent coordinates; for example, a box at (100,50) pressed at (10,5) and
                    // dragged to (14,8) moves to (104,53).
                    int x = getX() + e.getX();
                    int y = getY() + e.getY();

                    // The offset is the press point, which keeps the grab point under the cursor
                    // while dragging.
                    x -= clickPoint.x;
                    y -= clickPoint.y;

                    setLocation(x, y);
                    return;
                }

                // During a resize the top-left corner stays fixed, so the new size is simply the
                // pointer position inside the box.
                int height = PaintBox.this.getHeight();
                int width = PaintBox.this.getWidth();

                // 2: the width drives the height, 1: the height drives the width
                int aspectRatioLockMaster = 0;

                if (movement == Cursor.E_RESIZE_CURSOR) {
                    width = e.getX();
                    aspectRatioLockMaster = 2;
                } else if (movement == Cursor.S_RESIZE_CURSOR) {
                    height = e.getY();
                    aspectRatioLockMaster = 1;
                } else if (movement == Cursor.SE_RESIZE_CURSOR) {
                    width = e.getX();
                    height = e.getY();
                }

                if (PaintBox.this.aspectRatioLocked) {
                    int[] vals = getAspectRatioLockedSize(width, height, aspectRatioLockMaster);
                    width = vals[0];
                    height = vals[1];
                }

                // Clamping runs after the aspect step, so a drag to width 5 still yields 12.
                width = Math.max(minSize, width);
                height = Math.max(minSize, height);

                PaintBox.this.setSize(width, height);
            }

            public void mouseMoved(MouseEvent e) {
                int x = e.getX();
                int y = e.getY();

                prevX2 = prevX;
                prevY2 = prevY;
                prevX = e.getX();
                prevY = e.getY();

                // Unmarked boxes can only be moved. On a marked, resizable box the corner test
                // runs first, so near both edges gives SE; for example, with width 200 and x at
                // 195, 5 < 10 gives the E cursor.
                if (marked == false) {
                    PaintBox.this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                } else {
                    if (!boxResizable) {
                        PaintBox.this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                    } else {
                        if (getWidth() - x < CLOSE && getHeight() - y < CLOSE) {
                            PaintBox.this.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
                        } else if (getWidth() - x < CLOSE) {
                            PaintBox.this.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                        } else if (getHeight() - y < CLOSE) {
                            PaintBox.this.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
                        } else {
                            PaintBox.this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                        }
                    }
                }
            }
        });

        this.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                // Requesting focus leads through focusGained to setMarked(true).
                PaintBox.this.requestFocus();
            }

            public void mouseEntered(MouseEvent e) {
                // The hover status is set only when the box is not marked, so the focus border is
                // not replaced while hovering.
                if (!marked) {
                    myBorder.status = myBorder.OVERMOUSE;
                }

                PaintBox.this.repaint();
            }

            public void mouseExited(MouseEvent e) {
                if (!marked) {
                    myBorder.status = myBorder.NOTHING;
                }
                PaintBox.this.repaint();
            }

            public void mousePressed(MouseEvent e) {
                clickPoint = e.getPoint();
                // The gesture mode is whatever cursor the last mouseMoved chose.
                movement = PaintBox.this.getCursor().getType();
            }

            public void mouseReleased(MouseEvent e) {
                clickPoint = null;
                movement = 0;
                // Runs after the reset; a click with no drag has no snapshot, so it adds no undo
                // entry.
                saveUndo();
            }
        });
    }

    private void loadElementPosition() {
        //already loaded
        if (elementPosition != null) return;
        
        elementPosition = new ElementPosition();
        elementPosition.saveState(this);
    }

    /**
     * Clearing the snapshot after handing it over makes the next gesture take a fresh one.
     */
    private void saveUndo() {
        if (elementPosition == null) return;

        UndoEngine.getInstance().addUndo(elementPosition, this);
        elementPosition = null;
    }

    public void focusGained(FocusEvent e) {
        this.setMarked(true);
    }

    public void focusLost(FocusEvent e) {
        // The box is unmarked only if its parent holds focus at this point; otherwise it stays
        // marked.
        if (getParent().isFocusOwner()) {
            this.setMarked(false);
        }
    }

    public boolean getMarked() {
        return this.marked;
    }

    /**
     * When marking, the panel's updateComponentsFocus runs before this box's flag is set. The
     * listener hears of the change only if this box or its parent owns focus.
     */
    public void setMarked(boolean marked) {
        if (marked) {
            myBorder.status = myBorder.FOCUSED;
            if (getParent() instanceof CoverEditionPanel) {
                ((CoverEditionPanel) getParent()).updateComponentsFocus();
            }
        } else {
            myBorder.status = myBorder.NOTHING;
        }

        this.marked = marked;

        if (this.markedListener != null && (this.isFocusOwner() || this.getParent().isFocusOwner())) {
            markedListener.markStatusChanged(this, marked);
        }
        this.repaint();
    }

    public void setMarkedListener(MarkedListener markedListener) {
        this.markedListener = markedListener;
    }

    /**
     * Marks the box without the focus check or listener notice that setMarked has; the cast
     * requires the parent to be a CoverEditionPanel.
     */
    public void forceMark() {
        if (this.getParent() == null)
            return;

        ((CoverEditionPanel) getParent()).updateComponentsFocus();

        myBorder.status = myBorder.FOCUSED;
        this.marked = true;
        this.repaint();
    }

    public abstract String getDescriptionText();

    /**
     * master is 0 for free resize, 1 when the height drives and 2 when the width drives; this
     * default ignores it.
     */
    protected int[] getAspectRatioLockedSize(int width, int height, int master) {
        // default behaviour
        return new int[] { width, height };
    }

    /**
     * Receives the box and its new marked value from setMarked.
     */
    public interface MarkedListener {
        public void markStatusChanged(PaintBox paintBox, boolean value);
    }
}
