/*
 * Builds a palette from HSB colours, eight columns wide: a gray ramp, then hues at full, dark and
 * pale tones, above a row of eight "Latest" cells. The cells in that row take their colours from
 * latestColors. Both addLatest and setLatestColors end in updateLatestCells, which copies the list
 * into those cells and repaints them. A click on a cell that has a colour calls the listener, if
 * one is set.
 */
package color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A palette of fixed colours, grays and hues, and a row of the latest accepted colours. A click on
 * a cell tells the listener.
 */
public class CcColorCells extends JPanel {

	private static int COLUMNS = 8;

	public interface Listener {
		public void colorSelected(Color color);
	}

	private Listener listener = null;
	private List latestColors = new ArrayList();
	private Cell[] latestCells = new Cell[COLUMNS];

	public CcColorCells() {
		setLayout(new GridBagLayout());
		// a row of grays, then the hues at full, dark and pale tones
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				Color color;
				if (row == 0) {
					// Brightness runs over COLUMNS - 1 so that both ends are reached: column 0 is
					// black and column 7 is white (7 / 7 = 1).
					color = Color.getHSBColor(0, 0, column / (float) (COLUMNS - 1));
				} else {
					// Hue is divided by COLUMNS rather than COLUMNS - 1 because hue 1.0 wraps
					// round to red, the same as hue 0. Column 7 therefore gets hue 0.875. Row 2
					// darkens to brightness 0.6 and row 3 pales to saturation 0.4.
					color = Color.getHSBColor(column / (float) COLUMNS, row == 3 ? 0.4f : 1f, row == 2 ? 0.6f : 1f);
				}
				addCell(new Cell(color), column, row);
			}
		}
		add(new JLabel("Latest"), new GridBagConstraints(0, 4, COLUMNS, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 2, 0, 0), 0, 0));
		for (int column = 0; column < COLUMNS; column++) {
			// The latest cells start out null, so they paint nothing and ignore clicks until
			// updateLatestCells fills them.
			latestCells[column] = new Cell(null);
			addCell(latestCells[column], column, 5);
		}
	}

	private void addCell(Cell cell, int column, int row) {
		add(cell, new GridBagConstraints(column, row, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the colour first in the latest row, once.
	 */
	public void addLatest(Color color) {
		// The colour is removed first, so one already in the list moves to the front instead of
		// appearing twice; Color.equals compares the RGB value.
		latestColors.remove(color);
		latestColors.add(0, color);
		// This keeps at most eight colours: a ninth colour added at the front pushes the one at
		// index 8 out.
		while (latestColors.size() > COLUMNS) {
			latestColors.remove(COLUMNS);
		}
		updateLatestCells();
	}

	/**
	 * The live list is returned, not a copy.
	 */
	public List getLatestColors() {
		return latestColors;
	}

	public void setLatestColors(List latestColors) {
		// The list is copied, so later changes to the caller's list leave this row as it is.
		this.latestColors = new ArrayList(latestColors);
		updateLatestCells();
	}

	private void updateLatestCells() {
		for (int i = 0; i < COLUMNS; i++) {
			// Cells beyond the end of the list are cleared to null, so a shorter list empties the
			// cells that are left over.
			latestCells[i].color = i < latestColors.size() ? (Color) latestColors.get(i) : null;
			latestCells[i].repaint();
		}
	}

	/**
	 * A square of one colour; an empty one (null) takes no clicks.
	 */
	private class Cell extends JComponent {
		Color color;

		Cell(Color color) {
			this.color = color;
			setPreferredSize(new Dimension(14, 14));
			setBorder(BorderFactory.createLineBorder(Color.GRAY));
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (Cell.this.color != null && listener != null) {
						listener.colorSelected(Cell.this.color);
					}
				}
			});
		}

		protected void paintComponent(Graphics g) {
			if (color != null) {
				g.setColor(color);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}
	}
}
