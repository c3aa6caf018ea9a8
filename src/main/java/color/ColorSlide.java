package color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One component of a colour: its label, a gradient with a knob the mouse drags (positions 0 to
 * 100) and its value in a field that takes typed values. Linked slides follow each other's changes
 * and refresh the preview.
 */
public abstract class ColorSlide extends JPanel {

	/** The whole colour this slide shows, with its own component at the current value. */
	protected Color color = Color.BLACK;

	/**
	 * The last accepted value; invalid input puts it back.
	 */
	private int value = 0;
	private int componentIndex = -1;
	private ColorSlide[] others = new ColorSlide[0];
	private AlphaSlide alpha = null;
	private ColorPreview preview = null;

	private JLabel label = new JLabel();
	private Gradient gradient = new Gradient();
	private JTextField valueField = new JTextField(3);

	public ColorSlide() {
		setLayout(new GridBagLayout());
		setOpaque(false);
		add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		add(gradient, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		add(valueField, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		valueField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valueTyped();
			}
		});
		valueField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				valueTyped();
			}
		});
	}

	/**
	 * Lays out the label, gradient and field as soon as the slide is placed, since the chooser
	 * swaps composers without validating them.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		validate();
	}

	/**
	 * Moves the knob and the field to the value, without telling the linked slides.
	 */
	public void setValue(int value) {
		this.value = value;
		// setText fires no action event, so the linked slides are not told.
		valueField.setText(Integer.toString(value));
		gradient.repaint();
	}

	public int getValue() {
		return value;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * @param componentIndex the colour component this slide drives, -1 for none (alpha)
	 * @param others the slides that follow this one's changes
	 * @param alpha the slide whose alpha the preview shows
	 * @param preview the swatch of the composed colour
	 */
	public void link(int componentIndex, ColorSlide[] others, AlphaSlide alpha, ColorPreview preview) {
		this.componentIndex = componentIndex;
		this.others = others;
		this.alpha = alpha;
		this.preview = preview;
		label.setText(getLabel());
	}

	/** The gradient's colour at a position from 0 to 100. */
	protected abstract Color getColorIndex(int index);

	public abstract int getPositionForValue(int value);

	public abstract int getValueForPosition(int position);

	/** The whole colour with this slide's component at the value. */
	protected abstract Color getColorForValue(int value);

	/** Takes the value of a component, this slide's own or another's. */
	protected abstract void setColorComponentValue(int componentIndex, int value);

	/** Takes all the components of the colour. */
	public abstract void setColor(Color color);

	public abstract boolean isValueValid(int value);

	protected abstract String getLabel();

	/**
	 * Applies a value chosen on this slide to it and to the linked slides, then to the preview; an
	 * invalid value puts the old one back.
	 */
	protected void valueChosen(int newValue) {
		// An invalid value restores the old one in the field and on the knob.
		if (!isValueValid(newValue)) {
			setValue(value);
			return;
		}
		// A colour component goes to this slide and every linked slide; alpha only changes its own
		// value.
		if (componentIndex >= 0) {
			setColorComponentValue(componentIndex, newValue);
			for (int i = 0; i < others.length; i++) {
				others[i].setColorComponentValue(componentIndex, newValue);
			}
		} else {
			setValue(newValue);
		}
		if (preview != null) {
			// Needs alpha linked whenever preview is, and for the alpha slide at least one linked
			// slide, whose colour it shows.
			preview.setColor(alpha.filterColor(componentIndex >= 0 ? getColor() : others[0].getColor()));
		}
	}

	private void valueTyped() {
		try {
			int typed = Integer.parseInt(valueField.getText().trim());
			// An unchanged value is skipped, so the focus loss that follows Enter does not apply
			// it twice.
			if (typed != value) {
				valueChosen(typed);
			}
		} catch (NumberFormatException e) {
			// Text that is no number is replaced by the current value.
			setValue(value);
		}
	}

	/**
	 * The gradient of this component's values with the knob at the current one.
	 */
	private class Gradient extends JComponent {

		Gradient() {
			setPreferredSize(new Dimension(128, 16));
			setMinimumSize(getPreferredSize());
			setBorder(BorderFactory.createLineBorder(Color.GRAY));
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					dragged(e.getX());
				}

				public void mouseDragged(MouseEvent e) {
					dragged(e.getX());
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private void dragged(int x) {
			// Clamped because a drag can leave the component. Example: width 128, x 64 gives
			// round(50.39) = 50; x 127 gives 100.
			int position = Math.max(0, Math.min(100, Math.round(x * 100f / (getWidth() - 1))));
			valueChosen(getValueForPosition(position));
		}

		protected void paintComponent(Graphics g) {
			int w = getWidth();
			for (int x = 0; x < w; x++) {
				// Maps each pixel to a position: width 128, x 127 gives 100.
				g.setColor(getColorIndex(x * 100 / (w - 1)));
				g.fillRect(x, 0, 1, getHeight());
			}
			// Example: position 50 on width 128 puts the knob at 50 * 127 / 100 = 63.
			int knob = getPositionForValue(value) * (w - 1) / 100;
			g.setColor(Color.WHITE);
			// A 5-pixel knob centred on that x.
			g.fillRect(knob - 2, 0, 5, getHeight());
			g.setColor(Color.BLACK);
			g.drawRect(knob - 2, 0, 4, getHeight() - 1);
		}
	}
}
