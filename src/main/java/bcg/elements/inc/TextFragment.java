package bcg.elements.inc;

public class TextFragment {
	
	// Fragments are one item in an html-like definition of
	// a string with tags like [b] or [i].

	
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_INDENT = 2;
	
	/**
	 * 0 matches neither TYPE_TEXT nor TYPE_INDENT, so formatEquals returns false for an untyped
	 * fragment.
	 */
	public int type = 0; // a constant above
	
	public String text = null;
	public int textFormat = 0; // bit mask: 0 normal, 1 bold, 2 italic
	/**
	 * A TYPE_TEXT fragment from the parser carries -1 when no typesize tag encloses it.
	 */
	public float textSize = -1f; // -1f is default, otherwise the absolute size (float!)
	
	public float indentPoints = 0.0f;

	public TextFragment() {
		
	}
	
	/**
	 * Copies all fields. text is shared, which is harmless because String is immutable.
	 */
	public TextFragment(TextFragment tf) {
		this.type = tf.type;
		this.text = tf.text;
		this.textFormat = tf.textFormat;
		this.indentPoints = tf.indentPoints;
		this.textSize = tf.textSize;
	}
	
	/**
	 * Convenience method to create a Fragment representing text.
	 * It sets the type automatically to TYPE_TEXT.
	 * 
	 * @param text
	 * @param textFormat
	 * @param textSize
	 * @return a new TextFragment 
	 */
	public static TextFragment createText(String text, int textFormat, float textSize) {
		TextFragment textFragment = new TextFragment();
		textFragment.type = TextFragment.TYPE_TEXT;
		textFragment.text = text;
		textFragment.textFormat = textFormat;
		textFragment.textSize = textSize;
		return textFragment;
	}
	
	/**
	 * Convenience method to create a Fragment representing indented text.
	 * It sets the type automatically to TYPE_INDENT.
	 * 
	 * @param indentPoints
	 * @return a new TextFragment 
	 */
	public static TextFragment createIndent(float indentPoints) {
		TextFragment textFragment = new TextFragment();
		textFragment.type = TextFragment.TYPE_INDENT;
		textFragment.indentPoints = indentPoints;
		return textFragment;
	}

	/**
	 * Convenience method to create a copy of a Fragment with
	 * same format (type, text size, style) but empty content.
	 * 
	 * @param tf
	 * @return a new TextFragment 
	 */
	public static TextFragment copyFormat(TextFragment tf) {
		// text is set to "" rather than null so callers can append to it directly.
		TextFragment textFragment = new TextFragment();
		textFragment.type = tf.type;
		textFragment.indentPoints = tf.indentPoints;
		textFragment.textFormat = tf.textFormat;
		textFragment.text = "";
		textFragment.textSize = tf.textSize;
		return textFragment;
	}

	/**
	 * Only the fields that matter for the type are compared, so two text fragments with different
	 * text but the same style are equal. Sizes are compared exactly as floats. tf must not be
	 * null.
	 */
	public boolean formatEquals(TextFragment tf) {
		if (this.type != tf.type) {
			return false;
		}
		if (this.type == TYPE_TEXT) {
			return (this.textFormat == tf.textFormat && this.textSize == tf.textSize);
		} else if (this.type == TYPE_INDENT) {
			return (this.indentPoints == tf.indentPoints);
		}
		return false;
	}
}
