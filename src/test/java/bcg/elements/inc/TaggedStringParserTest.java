/*
 * Tests the parser that splits tagged text into fragments. It covers format tags, type sizes and
 * indents, unmatched or unterminated tags and star-escaped tags, and checks what the main method
 * prints. parse returns a raw List, so fragments are read through a cast in fragment().
 */
package bcg.elements.inc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

public class TaggedStringParserTest {

	private TextFragment fragment(List fragments, int i) {
		return (TextFragment) fragments.get(i);
	}

	@Test
	public void tagsGiveFormattedFragmentsAndIndents() {
		// Worked example: "a" is plain, "b" is bold with format 1, and "c" is bold and italic with
		// format 3. The indent becomes a fragment of its own holding 20 points, and "d" gets size
		// 30, five fragments in all.
		List fragments = new TaggedStringParser().parse("a[b]b[i]c[/i][/b][indent 20][typesize 30]d[/typesize]");
		assertEquals(5, fragments.size());
		assertEquals("a", fragment(fragments, 0).text);
		assertEquals(1, fragment(fragments, 1).textFormat);
		assertEquals(3, fragment(fragments, 2).textFormat);
		assertEquals(TextFragment.TYPE_INDENT, fragment(fragments, 3).type);
		assertEquals(20, fragment(fragments, 3).indentPoints, 0);
		assertEquals(30, fragment(fragments, 4).textSize, 0);
		// A fragment with no size tag has textSize -1.
		assertEquals(-1, fragment(fragments, 0).textSize, 0);
	}

	@Test
	public void unmatchedCloserAndEscapedTagStayAsText() {
		// A closer with no opener is kept as text, and the string stays one fragment.
		List fragments = new TaggedStringParser().parse("x[/b]y");
		assertEquals(1, fragments.size());
		assertEquals("x[/b]y", fragment(fragments, 0).text);
		// A star right after a tag keeps the tag as text and drops the star, leaving the format
		// plain.
		fragments = new TaggedStringParser().parse("[b]*bold");
		assertEquals("[b]bold", fragment(fragments, 0).text);
		assertEquals(0, fragment(fragments, 0).textFormat);
		// a later tag of the same kind still counts
		fragments = new TaggedStringParser().parse("[b]*x [b]y[/b]");
		assertEquals("[b]x ", fragment(fragments, 0).text);
		assertEquals(1, fragment(fragments, 1).textFormat);
		// a tag without its closing bracket is text
		fragments = new TaggedStringParser().parse("a[indent 5");
		assertEquals("a[indent 5", fragment(fragments, 0).text);
	}

	@Test
	public void mainPrintsTheParsedFragments() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints to System.out, so output is captured and the stream restored in finally even
		// if main throws.
		System.setOut(new PrintStream(printed));
		try {
			TaggedStringParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Text normal [i]*hello[/i]"));
		assertTrue(printed.toString().contains("Text bold textSize=20.0  toto"));
	}
}
