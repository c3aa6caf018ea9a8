package bcg.elements;

import bcg.FontsUtil;
import bcg.elements.inc.TaggedStringParser;
import bcg.elements.inc.TextFragment;
import bcg.elements.inc.TextFragmentUtil;

import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

/**
 * A PaintBox which contains a text with format options (parsed by
 * TaggedStringParser, such as bold, italic, sizes and indentation), can be
 * multiline and be aligned.
 *
 * One paragraph ends at each '\n' in the text.
 *
 * It can be set how to align the text and which effect to draw it with
 * (a shadow, hollow (EFFECT_OUTLINE), etc).
 * The color and the font can also be set.
 */
public class PaintTextBox extends PaintBox {
	/** The text to paint */
	public String text = "";

	/** The Font to use */
	public Font font = null;

	/** The color to use */
	public Color color = null;

	/** no fancy text effects */
	public static int EFFECT_NONE = 0;

	/** text as hollow-line */
	public static int EFFECT_OUTLINE = 1;

	/** text with shadow */
	public static int EFFECT_SHADOW = 2;

	/** Which effect to use */
	public int effect = EFFECT_NONE;

	/**
	 * Size of the effect: stroke width for the outline, offset for the shadow
	 */
	public float effectSize = 1;

	/**
	 * All the alignments are possible.
	 */
	public static int ALIGNMENT_LEFT = 0;
	public static int ALIGNMENT_CENTER = 1;
	public static int ALIGNMENT_RIGHT = 2;
	public static int ALIGNMENT_JUSTIFIED = 3;

	/** Which alignment to use */
	public int alignment = ALIGNMENT_LEFT;

	public static int ORIENTATION_HORIZONTAL = 0;
	public static int ORIENTATION_VERTICAL = 1;
	public int orientation = ORIENTATION_HORIZONTAL;

	/** Letter-Spacing added after each character */
	public float tracking = 0;

	/** Additional gap between two lines */
	public float leading = 0;

	/** Helper class for line information in the line-break algorithm; currently unused. */
	private class LineInformation{
		/** The line to be inserted */
		public String text;

		/** If true, text does not need to  be justified */
		public boolean finalLine = false;
	}

	/**
	 * Constructs a new PaintTextBox
	 */
	public PaintTextBox() {
		super();
		String fontFamily = FontsUtil.getDefaultFontFamily();
		font = new Font(fontFamily, Font.PLAIN, 12);
		color = Color.BLACK;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return (text);
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return (font);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return (color);
	}

	public String getDescriptionText() {
		String result = text;
		// Descriptions are cut to 25 characters plus "...".
		if (result.length() > 25) {
			result = result.substring(0, 25) + "...";
		}
		return (result);
	}


	protected void paintComponent(Graphics g) {
		// Painting errors are printed instead of thrown, so one bad text does not break the
		// surrounding paint.
		try {
			paintComponentUnprotected(g);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paintComponentUnprotected(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		BufferedImage bi = null;

		// PDF output is first painted into an ARGB image at 300/72 scale, about 4.17 pixels per
		// point, and then drawn back at the component size. For example, a 72x72 box becomes a
		// 300x300 image.
		if (g instanceof PdfGraphics2D) {
			// render into a 300 dpi image first
			bi = new BufferedImage((int) (getWidth() * 300f / 72), (int) (getHeight() * 300f / 72), BufferedImage.TYPE_INT_ARGB);
			g2 = (Graphics2D) bi.getGraphics();
			g2.scale(300f / 72, 300f / 72);
		}

		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		int thisSize = (orientation == ORIENTATION_HORIZONTAL ? getWidth() : getHeight());
		ArrayList paragraphs = getLines(thisSize);
		g2.setColor(color);
		g2.setFont(font);
		// The first line's baseline sits at height minus descent, which equals ascent plus
		// leading. Later lines advance by the full line height plus the leading field, each
		// measured with that line's biggest font.
		int y = -1;
		int yMod = 0;

		// For vertical text the graphics are rotated a quarter turn, so baselines are shifted by
		// -getWidth() to land back inside the box. The rotation is undone after painting.
		if (orientation == ORIENTATION_VERTICAL) {
			g2.rotate(Math.PI / 2);
			yMod = -getWidth();
		}
		for (Iterator j = paragraphs.iterator(); j.hasNext();) {
			List lines = (List) j.next();
			int count = 0;

			for (Iterator i = (lines).iterator(); i.hasNext();) {
				List lineFragments = (List) i.next();
				Font biggestFont = getBiggestFontInLine(lineFragments, font);

				FontMetrics metrics = g2.getFontMetrics(biggestFont);
				if (y == -1) {
					y = (metrics.getHeight() - metrics.getDescent());
				}
				else {
					y = (int) (y + (metrics.getHeight() + leading));
				}

				// Only a paragraph's last line counts as final, so justified alignment leaves it
				// unstretched.
				paintOneLine(lineFragments, thisSize, count == lines.size() - 1,
								 g2, y, yMod);
				count++;
			}
		}
		if (orientation == ORIENTATION_VERTICAL) {
			g2.rotate( -Math.PI / 2);
		}
		// draw the rendered image onto the PDF graphics
		if (g instanceof PdfGraphics2D) {
			g.drawImage(bi, 0, 0, getWidth(), getHeight(), null);
			g2.dispose();
			g2 = null;
			bi = null;
			// The large temporary image is released and a collection is requested after each PDF
			// paint.
			System.gc();
		}
	}


	private Font getBiggestFontInLine(List lineFragments, Font baseFont) {
		// find the biggest textsize-fragment and choose that size

		for (Iterator i = lineFragments.iterator(); i.hasNext();) {
			TextFragment tf = (TextFragment) i.next();

			// Only text fragments carry a size. The result is never smaller than
			// baseFont.
			if (tf.type == TextFragment.TYPE_TEXT && (tf.textSize > baseFont.getSize2D())) {
				baseFont = baseFont.deriveFont(tf.textSize);
			}
		}
		return baseFont;
	}


	private float getFontHeight(Graphics2D g2, Font font) {
		FontMetrics metrics = g2.getFontMetrics(font);
		float height = metrics.getHeight();
		return (height);
	}

	private void paintOneLine(List lineFragments, int thisSize, boolean isLastLine, Graphics2D g2, int y, int yMod) {
		float length = getFragmentLineLength(lineFragments);
		float extraSpace = 0;
		float x = 0;

		if (alignment == ALIGNMENT_CENTER) {
			float space = thisSize - length;
			x = space / 2;
		}
		else if (alignment == ALIGNMENT_RIGHT) {
			float space = thisSize - length;
			x = space;
		}
		else if (alignment == ALIGNMENT_JUSTIFIED) {
			if (!isLastLine) {
				int spaces = TextFragmentUtil.countSpaces(lineFragments);
				if (spaces > 0) {
					// The remaining width is shared equally among the spaces in the line. For
					// example, 40 points of slack over 4 spaces adds 10 points after each space.
					extraSpace = (thisSize - length) / spaces;
				}
			}
		}
		int fragmentCount = 0;
		// Trimmed texts are indexed in parallel with lineFragments, so fragmentCount advances for
		// indent fragments too.
		String[] ss = TextFragmentUtil.getTrimmedText(lineFragments);

		for (Iterator j = lineFragments.iterator(); j.hasNext();) {
			TextFragment tf = (TextFragment) j.next();
			// Indent fragments only move x and draw nothing.
			if (tf.type == TextFragment.TYPE_INDENT) {
				x = x + tf.indentPoints;
			}
			else {
				int intX = (int)Math.ceil(x);
				Font currentFont = getFragmentFont(tf);
				String txt = ss[fragmentCount];

				if (txt.length()>0) {
					if (effect == EFFECT_OUTLINE) {
						drawOutlineString(g2, txt, intX, y + yMod, extraSpace, currentFont);
					}
					else if (effect == EFFECT_SHADOW) {
						drawShadowString(g2, txt, intX, y + yMod, extraSpace, currentFont);
					}
					else {
						drawTrackingString(g2, txt, intX, y + yMod, extraSpace, currentFont);
					}
					float fragmentLength = measureFragmentLength(tf, txt);

					// add Extraspace, if there were spaces
					for (int k = 0; k < txt.length(); k++) {
						if (txt.charAt(k) == ' ') {
							fragmentLength = fragmentLength + extraSpace;
						}
					}
					x += fragmentLength;
				}
			}
			fragmentCount++;
		}
	}

	private float getFragmentLineLength(List fragmentList) {
		int totalLength = 0;
		int count = 0;
		String[] ss = TextFragmentUtil.getTrimmedText(fragmentList);

		for (Iterator i = fragmentList.iterator(); i.hasNext();) {
			TextFragment tf = (TextFragment) i.next();
			// round up each fragment, as drawing starts at the rounded x
			totalLength = (int)(totalLength + Math.ceil(measureFragmentLength(tf, ss[count])));

			// add last letter's effect size
			if (count == fragmentList.size() -1 && effect == EFFECT_SHADOW) {
				totalLength += effectSize;
			}
			count++;
		}
		return totalLength;
	}

	private Font getFragmentFont(TextFragment tf) {
		Font currentFont = font;
		if (tf.textFormat != Font.PLAIN) {
			// keep the old style and add the fragment's styles
			currentFont = currentFont.deriveFont(tf.textFormat | currentFont.getStyle());
		}

		// -1 means no size tag, so the box font's size is kept.
		if (tf.textSize != -1) {
			currentFont = currentFont.deriveFont(tf.textSize);
		}
		return (currentFont);
	}

	private float measureFragmentLength(TextFragment tf, String txt) {
		if (tf.type == TextFragment.TYPE_TEXT) {
			if (txt.length() == 0) {
				return (0);
			}
			else if (txt.length() > 0) {
				Font currentFont = getFragmentFont(tf);

				// italic text gets a trailing space so the slanted last letter fits
				TextLayout textLayout = new TextLayout(
								 txt+ (currentFont.isItalic()?" ":"" ),
								 currentFont,new FontRenderContext(null, true, true));
				return (textLayout.getAdvance() + tracking * txt.length());
			}
		}
		else {
			return (tf.indentPoints);
		}
		return (0);
	}

	private boolean moveOneWordInFragments(List toFragments, List fromFragments, boolean forward) {
		// An empty source returns false, which stops the line-filling loop in getLines.
		if (fromFragments.size() == 0) {
			return (false);
		}
		TextFragment fromFragment = null;

		int fromFragmentsPos = (forward ? 0 : fromFragments.size() - 1);
		fromFragment = (TextFragment) fromFragments.get(fromFragmentsPos);
		// An indent fragment is moved whole, as a single word.
		if (fromFragment.type == TextFragment.TYPE_INDENT) {
			// can just take the indent fragment
			if (forward) {
				toFragments.add(fromFragment);
			}
			else {
				toFragments.add(0, fromFragment);
			}
			fromFragments.remove(fromFragmentsPos);
			return (true);
		}

		// find the nearest space or tab in the direction of movement
		int spaceIndex = (forward ? fromFragment.text.indexOf(" ") : fromFragment.text.lastIndexOf(" "));
		int tabIndex = (forward ? fromFragment.text.indexOf("\t") : fromFragment.text.lastIndexOf("\t"));
		int endWordIndex = -1;
		if (spaceIndex == -1 && tabIndex != -1) {
			endWordIndex = tabIndex;
		}
		else if (spaceIndex != -1 && tabIndex == -1) {
			endWordIndex = spaceIndex;
		}
		else if ((spaceIndex < tabIndex && forward) || (spaceIndex > tabIndex && !forward)) {
			endWordIndex = spaceIndex;
		}
		else {
			endWordIndex = tabIndex;
		}

		String word;
		if (endWordIndex == -1) {
			// no more separator: take the whole text
			word = fromFragment.text;
			fromFragments.remove(fromFragmentsPos);
		}
		else {
			// the separator stays with the moved word
			if (forward) {
				word = fromFragment.text.substring(0, endWordIndex + 1);
				fromFragment.text = fromFragment.text.substring(endWordIndex + 1);
			}
			else {
				word = fromFragment.text.substring(endWordIndex + 1);
				fromFragment.text = fromFragment.text.substring(0, endWordIndex + 1);
			}
		}

		TextFragment toFragment = null;
		if (toFragments.size() > 0) {
			TextFragment tmp = (TextFragment) toFragments.get((forward ? toFragments.size() - 1 : 0));
			// The word joins the adjacent fragment only when the formats match; otherwise it gets
			// a fresh fragment with the source format, so formatting boundaries are kept.
			if (tmp.formatEquals(fromFragment)) {
				toFragment = tmp;
			}
		}
		if (toFragment == null) {
			// there is no fragment to use, so construct one
			toFragment = TextFragment.copyFormat(fromFragment);
			if (forward) {
				toFragments.add(toFragment);
			}
			else {
				toFragments.add(0, toFragment);
			}
		}
		if (forward) {
			toFragment.text = toFragment.text + word;
		}
		else {
			toFragment.text = word + toFragment.text;
		}

		return (true);
	}

	private ArrayList getLines(int thisSize) {
		
		TaggedStringParser parser = new TaggedStringParser();
		List fragmentList = parser.parse(text);
		ArrayList fragmentParagraphs = new ArrayList();
		List currentLine = new ArrayList();

		for (Iterator i = fragmentList.iterator(); i.hasNext();) {
			TextFragment currentFragment = (TextFragment) i.next();

			// split text fragments at newlines; a paragraph can span several fragments
			if (currentFragment.type == TextFragment.TYPE_TEXT) {
				String txt = currentFragment.text;
				int prev_index = 0;
				int index = txt.indexOf("\n");

				while (index != -1) {
					String tmp = txt.substring(prev_index, index);
					TextFragment newFragment = new TextFragment(currentFragment);
					newFragment.text = tmp;
					currentLine.add(newFragment);
					fragmentParagraphs.add(currentLine);
					currentLine = new ArrayList();
					index++;
					prev_index = index;
					// When the text ends with '\n', the loop stops so no empty trailing fragment
					// is added.
					if (index==txt.length()){
						break;
					}
					index = txt.indexOf("\n", index);
				}
				if (prev_index < txt.length()) {
					String tmp = txt.substring(prev_index);
					TextFragment newFragment = new TextFragment(currentFragment);
					newFragment.text = tmp;
					currentLine.add(newFragment);
				}
			}
			else {
				currentLine.add(currentFragment);
			}
		}
		// Text that does not end in '\n' becomes the last paragraph.
		if (currentLine.size()>0){
			fragmentParagraphs.add(currentLine);
		}
		ArrayList resultParagraphs = new ArrayList();
		for (Iterator i = fragmentParagraphs.iterator(); i.hasNext();) {
			List currentParagraph = (List) i.next();
			ArrayList lines = new ArrayList();
			while (currentParagraph.size() > 0) {
				List tmp = new ArrayList();
				int loops = 0;
				boolean moved = true;
				TextFragment tmp_last = null;
				TextFragment tmp_last_copy = null;
				TextFragment currentParagraph_last = null;
				TextFragment currentParagraph_last_copy = null;

				float currentFragmentLineLength = 0;
				// Words move into the line one at a time while its measured length stays within
				// thisSize; the loop also stops once the paragraph is empty and nothing more can
				// move.
				while (currentFragmentLineLength <= thisSize && moved) {
					// storing the borderline fragments: remember the original
					// objects and copies of them, to undo the last move
					if (tmp.size() > 0) {
						tmp_last = (TextFragment) tmp.get(tmp.size() - 1);
						tmp_last_copy = new TextFragment(tmp_last);
					}
					else {
						tmp_last = null;
						tmp_last_copy = null;
					}

					if (currentParagraph.size() > 0) {
						currentParagraph_last = (TextFragment)currentParagraph.get(0);
						currentParagraph_last_copy = new TextFragment(currentParagraph_last);
					}
					else {
						currentParagraph_last = null;
						currentParagraph_last_copy = null;
					}
					moved = moveOneWordInFragments(tmp, currentParagraph, true);
					currentFragmentLineLength = getFragmentLineLength(tmp);
					if (currentFragmentLineLength > 0) {
						loops++;
					}
				}
				// when the only word is too long, we dont move anything back
				if (loops > 1 && moved) {
					// swap back both fragments, that were used during that last insert
					// (see: current<>..._copy)
					if (tmp.get(tmp.size() - 1) == tmp_last) {
						tmp.set(tmp.size()-1, tmp_last_copy);
					}
					else {
						tmp.remove(tmp.size() - 1);
					}

					// If the source fragment was fully consumed and removed, its copy is
					// reinserted at the front instead of replacing it.
					if (currentParagraph.size()>0 && currentParagraph.get(0)== currentParagraph_last) {
						currentParagraph.set(0, currentParagraph_last_copy);
					}
					else {
						currentParagraph.add(0, currentParagraph_last_copy);
					}
				}
				lines.add(tmp);
			}
			resultParagraphs.add(lines);
		}
		return (resultParagraphs);
	}

	private void drawTrackingString(Graphics2D g2, String str, int x, int y, float extraSpace, Font font) {
		// Empty text returns early; the outline and shadow variants rely on their caller skipping
		// empty strings.
		if (str.length() == 0) {
			return;
		}
		g2.setFont(font);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		TextLayout tl = new TextLayout(str, font, frc);
		float advance = tl.getAdvance();
		float nextPosition = x;

		// draw char by char; each char's width is the difference of the remaining text's advances
		while (str.length() > 0) {
			String c = str.substring(0, 1);
			str = str.substring(1);
			g2.drawString(c, nextPosition, y);

			if (str.length() == 0) {
				continue;
			}

			tl = new TextLayout(str, font, frc);
			float nextAdvance = tl.getAdvance();
			nextPosition += advance - nextAdvance + tracking;
			advance = nextAdvance;
			if (c.equals(" ")) {
				// add extra space for justification
				nextPosition += extraSpace;
			}
		}
	}

	private void drawOutlineString(Graphics2D g2, String str, int x, int y, float extraSpace, Font font) {
		g2.setFont(font);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		TextLayout tl = new TextLayout(str, font, frc);
		float advance = tl.getAdvance();
		float nextPosition = x;

		while (str.length() > 0) {
			String c = str.substring(0, 1);
			str = str.substring(1);
			final TextLayout charTL = new TextLayout(c,font,frc);
			AffineTransform textAt = new AffineTransform();
			textAt.translate(nextPosition, y);

			final Shape outline = charTL.getOutline(textAt);
			// The outline is traced with a stroke of width effectSize.
			final BasicStroke wideStroke = new BasicStroke(effectSize);
			g2.setStroke(wideStroke);
			g2.draw(outline);

			if (str.length() == 0) {
				continue;
			}

			tl = new TextLayout(str, font, frc);
			float nextAdvance = tl.getAdvance();
			nextPosition += advance - nextAdvance + tracking;
			advance = nextAdvance;

			if (c.equals(" ")) {
				nextPosition += extraSpace;
			}
		}
	}

	private void drawShadowString(Graphics2D g2, String str, int x, int y, float extraSpace, Font font) {
		g2.setFont(font);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		TextLayout tl = new TextLayout(str, font, frc);
		float advance = tl.getAdvance();
		float nextPosition = x;

		while (str.length() > 0) {
			String c = str.substring(0, 1);
			str = str.substring(1);
			// The gray shadow is painted first, so the text in the box colour covers it.
			g2.setColor(Color.GRAY);
			float add = effectSize;
			g2.drawString(c,nextPosition + add, y + add);
			g2.setColor(color);
			g2.drawString(c, nextPosition, y);

			if (str.length() == 0) {
				continue;
			}

			tl = new TextLayout(str, font, frc);
			float nextAdvance = tl.getAdvance();
			nextPosition += advance - nextAdvance + tracking;
			advance = nextAdvance;
			if (c.equals(" ")) {
				nextPosition += extraSpace;
			}
		}
	}

	public static void main(String[] args) {
		String text = "Hello Woorld! and more.\n"
			+ "[indent 20] to every [b]one [i]tw\no[/i] three[/b] thhat is in "
			+ "there fas asd fsa [typesize 30]fasd fsd dsa fasf asf asf [/typesize]adf as fasf dasf asf asdf asf as fasf";
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		PaintTextBox box = new PaintTextBox();
		box.setText(text);
		box.setFont(new Font("Arial", Font.PLAIN, 16));
		box.setPreferredSize(new Dimension(80, 200));
		box.alignment = PaintTextBox.ALIGNMENT_JUSTIFIED;
		frame.getContentPane().add(box);
		frame.setTitle("bcg.elements.PaintTextBox test");
		frame.setSize(350, 350);
		frame.setVisible(true);
	}
}
