package bcg.util;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds value elements to a DOM document.
 */
public class XmlUtil {

	/**
	 * Must be set before any add call: every element is created by this document, and DOM refuses
	 * to append a node that belongs to another document.
	 */
	public Document document;

	/**
	 * A null value gives an empty element.
	 */
	public void addString(Element baseElement, String name, String value) {
		Element valueElement = document.createElement(name);
		if (value != null) {
			valueElement.appendChild(document.createTextNode(value));
		}
		baseElement.appendChild(valueElement);
	}

	public void addInteger(Element baseElement, String name, int value) {
		addString(baseElement, name, Integer.toString(value));
	}

	/**
	 * Written as yyyy-MM-dd; a null date gives an empty element.
	 */
	public void addDate(Element baseElement, String name, GregorianCalendar value) {
		// The instant is formatted in the JVM's default time zone, not the calendar's own, so a
		// calendar set in another zone can give a different day.
		addString(baseElement, name, value == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(value.getTime()));
	}
}
