package bcg.elements.inc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

	/*
	   This class receives a Strings with tags and returns a List of
	   Objects representing the content of it
	 */
	public class TaggedStringParser {

		// Valid tags are:
		// [b] [/b] -> bold tag
		// [i] [/i] -> italic tag
		// [typesize 10] [/typesize] -> text size
		// [indent 100] -> indent of the given points
		
		public List parse(String text) {
			
			int pos = 0;
			int textLength = text.length();
			List tagStack = new ArrayList(); // of StoredTag
			List result = new ArrayList(); // of TextFragment
			List escapePositions = new ArrayList(); // of Integer
					
			// Each pass emits at most one text fragment and consumes at most one tag, so pos only
			// moves forward. On empty input the loop never runs and the result is an empty list.
			while (pos < textLength) {
				// Only open tags and the closer of the innermost open tag are searched, so a
				// closer that does not match the top of the stack is kept as plain text.
				List nextPossibleTags = getNextPossibleTags(tagStack);
				NextTagInformation info = moveNextTag(text, pos, nextPossibleTags, escapePositions);
				
				if (info == null) {
					// no tag found, add the rest of the text
					int format = getFormat(tagStack);
					float textSize = getTextSize(tagStack);
					result.add(TextFragment.createText(getEscapedText(text, pos, textLength, escapePositions), format, textSize));
					pos = textLength;
				} else {
					if (pos < info.tagStart) {
						int format = getFormat(tagStack);
						float textSize = getTextSize(tagStack);
						result.add(TextFragment.createText(getEscapedText(text, pos, info.tagStart, escapePositions), format, textSize));
					}
					// process tag
					if (info.tagType == TAG_INDENT) {
						result.add(TextFragment.createIndent(info.indentPoints));
						pos = info.tagEnd;
					} else {
						pos = info.tagEnd;
						// do format
						if (info.tagType == TaggedStringParser.TAG_BOLD_CLOSE
								|| info.tagType == TaggedStringParser.TAG_ITALIC_CLOSE
								|| info.tagType == TaggedStringParser.TAG_TYPESIZE_CLOSE) {
							// Pops the innermost tag. This is valid only because
							// getNextPossibleTags offers just the closer of the stack top, so the
							// stack is never empty here.
							tagStack.remove(tagStack.size()-1);
						} else if (info.tagType == TAG_TYPESIZE_OPEN) {
							// For typesize the parsed number travels in indentPoints and is stored
							// as the tag's float value.
							tagStack.add(new StoredTag(info.tagType, info.indentPoints));
						} else {
							tagStack.add(new StoredTag(info.tagType));
						}
					}
				}
			}
			return result;
		}
		
		private String getEscapedText(String text, int pos, int end, List escapePositions) {
			
			String txt = text.substring(pos, end);
			TreeSet treeSet = null; // reorder the positions of escaped tags!
			
			Iterator i = escapePositions.iterator();
			while (i.hasNext()) {
				int escapePosition = ((Integer)i.next()).intValue();
				// A position is skipped here only if it is both below pos and above end, which
				// cannot happen, so every position is collected. The real range filter is the
				// check in the loop below.
				if (escapePosition < pos && escapePosition > end) {
					continue; // escape character lies somewhere else
				} else {
					if (treeSet == null) {
						treeSet = new TreeSet();
					}
					treeSet.add(new Integer(escapePosition));
				}
			}
			
			if (treeSet != null) {
				// replace the positions from the end, to avoid trouble with changes
				List list  = new ArrayList(treeSet);
				// Works from the highest position down so that edits made after an earlier
				// position do not shift it.
				for (int listIndex = list.size()-1; listIndex >= 0; listIndex --) {
					int escapePosition = ((Integer)list.get(listIndex)).intValue();
					if (escapePosition < pos || escapePosition > end) {
						continue; // escape character lies somewhere else
					}
					escapePosition = escapePosition - pos;
					
					String txt_first_part = txt.substring(0, escapePosition);
					String txt_final_part = txt.substring(escapePosition);
					int asters = 0;
					String from = "";
					String to = "";
					int aster_pos = 0;
					
					// Counts the asterisks that follow the tag. Each pair becomes one literal
					// asterisk and an odd last one is dropped. For example, "***" becomes "*" and
					// "**" becomes "*".
					while (aster_pos < txt_final_part.length() && txt_final_part.charAt(aster_pos) == '*') {
						asters++;
						aster_pos ++;
						if (asters % 2 == 0) {
							to = to + "*";
						}
						from = from + "\\*";
					}		
					
					if (aster_pos > 0) {
						// from is a regex of escaped asterisks, so it matches the literal run
						// starting at the escape position.
						txt_final_part = txt_final_part.replaceFirst(from, to);
						txt = txt_first_part + txt_final_part;
					}
				}
			}
			return txt;
		}
		
		
		/*
		 *  This should be the valid positions for a next tag. 
		 *  Typically tags are processed in sequence or one opening tag,
		 *  then a closing tag, so from the opening tag we could jump
		 *  directly to the position of the closing tag. For this, we 
		 *  need to know what we are searching for.
		 */
		private List getNextPossibleTags(List tagStack) {
			List result = new ArrayList();
			
			// 0 and 2 are the bold and italic open tag types.
			result.add(new Integer(TAG_BOLD_OPEN)); // all open tags are valid
			result.add(new Integer(TAG_ITALIC_OPEN)); // all open tags are valid
			result.add(new Integer(TAG_TYPESIZE_OPEN));
			result.add(new Integer(TAG_INDENT));
			
			if (tagStack.size() > 0) { // non-empty stack
				StoredTag storedTag = (StoredTag)tagStack.get(tagStack.size()-1);
				int last = storedTag.tagType;
				// we add the closing tag directly to the list
				result.add(new Integer(last+1)); 
			}
			
			return result;
		}
		
		
		private int getFormat(List tagStack) {
			int format = 0; // normal
			Iterator i = tagStack.iterator();
			while (i.hasNext()) {
				StoredTag storedTag = (StoredTag)i.next();
				int val = storedTag.tagType;
				int f = 0;
				if (val == TAG_BOLD_OPEN) {
					f = 1; // bold
				} else if (val == TAG_ITALIC_OPEN) {
					f = 2; // italic
				}
				// Bold is 1 and italic is 2, so nested [b][i] gives 3. Repeated tags of the same
				// kind do not change the mask.
				format |= f;
			}
			return format;
		}
		
		
		private float getTextSize(List tagStack) {
			// -1 means no size set. The innermost typesize wins because later stack entries
			// overwrite earlier ones.
			float textSize = -1.0f;
			Iterator i = tagStack.iterator();
			while (i.hasNext()) {
				StoredTag storedTag = (StoredTag)i.next();
				if (storedTag.tagType == TAG_TYPESIZE_OPEN) {
					// interpret last appearance as new text size
					textSize = storedTag.floatValue;
				}
			}
			return textSize;
		}

		private class StoredTag {
			public int tagType;
			public float floatValue;
			
			public StoredTag(int tagType) {
				this(tagType, -1.0f);
			}
			
			public StoredTag(int tagType, float floatValue) {
				this.tagType = tagType;
				this.floatValue = floatValue; 
			}
		}

		private static int TAG_BOLD_OPEN = 0;
		private static int TAG_BOLD_CLOSE = 1;
		private static int TAG_ITALIC_OPEN = 2;
		private static int TAG_ITALIC_CLOSE = 3;
		private static int TAG_TYPESIZE_OPEN = 4; // will come next to it a float value (text size)
		private static int TAG_TYPESIZE_CLOSE = 5;
		private static int TAG_INDENT = 6; // will come next to it a float value (indent points)
		
		/**
		 * Indexed by tag type, so the order must match the TAG_ constants. The typesize and indent
		 * entries have no closing bracket because a number follows them.
		 */
		String[] TAGS = {
			"[b]",  // TAG_BOLD_OPEN
			"[/b]", // TAG_BOLD_CLOSE
			"[i]",  // TAG_ITALIC_OPEN
			"[/i]", // TAG_ITALIC_CLOSE
			"[typesize", // TAG_TYPESIZE_OPEN
			"[/typesize]", // TAG_TYPESIZE_CLOSE
			"[indent" // TAG_INDENT
		};
		
		
		private NextTagInformation moveNextTag(String text, int currentPosition, List nextPossibleTags, List escapePositions) {
			int bestTagType = -1, 
				bestTagStart = -1, 
				bestTagEnd = -1;
			float bestTagIndentPoints = -1.0f;
			int bestTagEscaped = -1;
			
			// consider tags in nextPossibleTags
			Iterator i = nextPossibleTags.iterator();
			while (i.hasNext()) {
				int tagType = ((Integer)i.next()).intValue();
				int index = text.indexOf(TAGS[tagType], currentPosition);
				// Keeps the earliest match. On a tie the tag listed first in nextPossibleTags is
				// kept. An escaped match gives way to the next tag of its kind.
				while (index != -1 && (bestTagStart == -1 || bestTagStart > index)) {
					
					int tagEnd = -1;
					float tagIndentPoints = -1.0f; 
					if (tagType != TAG_INDENT && tagType != TAG_TYPESIZE_OPEN) {
						tagEnd = index + TAGS[tagType].length(); // position after tag
					} else {
						// a float will come next
						tagEnd = text.indexOf("]", index);
						// without a closing bracket it is no tag, nor any later one of its kind
						if (tagEnd == -1) {
							break;
						}
						// try to find float
						int pointsBegin = text.indexOf(" ", index);
						if (pointsBegin != -1 && pointsBegin <= tagEnd) {
							// For "[indent 100]" the text between the space and "]" is "100",
							// which gives 100.0.
							String pointsString = text.substring(pointsBegin+1, tagEnd);
							pointsString = pointsString.trim();
							try {
								tagIndentPoints = Float.parseFloat(pointsString);
							} catch (Exception e) {
								e.printStackTrace();
								// A number that cannot be parsed is treated as 0.
								tagIndentPoints = 0.0f;
							}
						} else {
							tagIndentPoints = 0.0f;
						}
						tagEnd ++;
					}
					
					int tagEscaped = isTagEscaped(text, tagEnd);
					
					// The position after every asterisk-followed tag is recorded, escaped or not,
					// so getEscapedText can collapse the asterisks later. Positions from repeated
					// searches may be added more than once; TreeSet removes the duplicates.
					if (tagEscaped != TAG_ESCAPED_NOTHING) { // every tag escaped, then erased
						escapePositions.add(new Integer(tagEnd)); // position after tag
					}
					
					// An escaped tag is not chosen, so its text stays in the output as plain text.
					if (tagEscaped == TAG_ESCAPED_NOTHING || tagEscaped == TAG_ESCAPED_NO) {
						bestTagStart = index;
						bestTagType = tagType;
						bestTagEnd = tagEnd;
						bestTagIndentPoints = tagIndentPoints;
						bestTagEscaped = tagEscaped;
						break;
					}
					index = text.indexOf(TAGS[tagType], index + 1);
				}
			}
			
			NextTagInformation result = null;
			if (bestTagType != -1) {
				result = new NextTagInformation();
				result.tagStart = bestTagStart;
				result.tagEnd = bestTagEnd;
				result.tagType = bestTagType;
				result.indentPoints = bestTagIndentPoints;
			}
			
			return result;
		}
		
		private static int TAG_ESCAPED_NOTHING = 1;
		private static int TAG_ESCAPED_YES = 2;
		private static int TAG_ESCAPED_NO = 3;
		
		// an odd number of asterisks after a tag escapes it, an even number does not
		private int isTagEscaped(String txt, int tagEnd) {
			int asters = 0;
			while (tagEnd < txt.length() && txt.charAt(tagEnd) == '*') {
				asters ++;
				tagEnd ++;
			}
			if (asters == 0) {
				return TAG_ESCAPED_NOTHING;
			}
			if (asters % 2 == 0) {
				return TAG_ESCAPED_NO;
			} 
			return TAG_ESCAPED_YES;
		}
		
		private class NextTagInformation {
			public int tagStart;
			public int tagEnd;
			public int tagType;
			public float indentPoints;
		}
		
		public void printParsedText(List fragments) {
			// Just for testing
			Iterator i = fragments.iterator();
			while (i.hasNext()) {
				TextFragment tf = (TextFragment)i.next();
				if (tf.type == TextFragment.TYPE_TEXT) {
					System.out.print("Text ");
					if (tf.textFormat == 0) {
						System.out.print("normal ");
					}
					if ((tf.textFormat & 2) == 2) {
						System.out.print("italic ");
					}
					if ((tf.textFormat & 1) == 1) {
						System.out.print("bold ");
					}
					if (tf.textSize != -1.0f) {
						System.out.print("textSize="+tf.textSize+" ");
					}
					System.out.println(tf.text);
				} else if (tf.type == TextFragment.TYPE_INDENT) {
					System.out.println("Indent: "+tf.indentPoints+" pts.");
				} else {
					System.out.println("Type of fragment unknown: "+tf.type);
				}
			}
		}

		public static void main(String[] args) {
			TaggedStringParser parser = new TaggedStringParser();
			// Shows asterisk escapes: "***" escapes the tag it follows, while "**" leaves the tag
			// active and is collapsed to a single "*".
			String text = "[i]***hello[/i][b]**[i]***[b]*** *** pepe [typesize 20] toto[/typesize] pepe"; 
			List fs = parser.parse(text);
			parser.printParsedText(fs);
		}

	}
