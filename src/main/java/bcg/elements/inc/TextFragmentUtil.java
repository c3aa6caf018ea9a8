/*
 * Turns a list of TextFragment items into their text with edge spaces trimmed, and counts the
 * spaces that remain. getTrimmedText walks the list once with a running line length, and
 * countSpaces works on its output, skipping the null entries left for non-text fragments.
 */
package bcg.elements.inc;

import java.util.List;

public class TextFragmentUtil {

	public static int countSpaces(List fragmentList) {
		int spaces = 0;
		String[] ss = getTrimmedText(fragmentList);
		for (int i = 0; i < ss.length; i++) {
			String txt = ss[i];
			if (txt != null) {
				for (int j = 0; j < txt.length(); j++) {
					if (txt.charAt(j) == ' ') {
						spaces ++;
					}
				}
			}
		}
		return spaces;
	}
	
	private static int POSITION_TYPE_MIDDLE = 0;
	private static int POSITION_TYPE_BEGIN = 1;
	private static int POSITION_TYPE_END = 2;
	private static int POSITION_TYPE_ALONE = 3;
	
	public static String[] getTrimmedText(List fragmentList) {
		
		int fragmentListSize = fragmentList.size();
		String[] result = new String[fragmentListSize];
		
		float currentLineLength = 0.0f; // this is the line length so far (only indents and texts, not glues)
		for (int i = 0; i < fragmentListSize; i++) {
			TextFragment tf = (TextFragment)fragmentList.get(i);
			// An indent adds length only after visible text, so a leading indent leaves the length
			// at zero and the next text still counts as the line's start.
			if (tf.type == TextFragment.TYPE_INDENT && currentLineLength > 0.0f) {
				currentLineLength += tf.indentPoints;
			}
			if (tf.type != TextFragment.TYPE_TEXT) {
				result[i] = null;
			} else {
				int positionType = POSITION_TYPE_MIDDLE;
				// Example: [indent 10, " a "] keeps the length at 0, so " a " gets BEGIN and END
				// and becomes "a".
				if (i == 0 || currentLineLength == 0.0f) { // is first element or first visible element in the line
					positionType |= POSITION_TYPE_BEGIN;
				}
				if (i == fragmentListSize - 1) { // is last element
					positionType |= POSITION_TYPE_END;
				}
				String trimmedString = trimString(tf.text, positionType);
				result[i] = trimmedString;
				currentLineLength += (float)trimmedString.length();
			}
		}
		return result;
	}
	
	private static String trimString(String txt, int positionType) {
		// Only one space is removed per side: "  a" becomes " a".
		if ((positionType & POSITION_TYPE_BEGIN) != 0 && txt.startsWith(" ")) { // POSITION_TYPE_BEGIN or POSITION_TYPE_ALONE; 
			txt =  txt.substring(1);
		}
		if ((positionType & POSITION_TYPE_END) != 0 && txt.endsWith(" ")) {       // POSITION_TYPE_END or POSITION_TYPE_ALONE; 
			txt = txt.substring(0, txt.length()-1);		
		}
		return txt; 
	}

	
}
