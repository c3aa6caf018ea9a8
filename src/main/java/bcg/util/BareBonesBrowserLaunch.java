/*
 * Opens a URL through Desktop when browsing is supported there, and otherwise by running xdg-open
 * with the URL as a single argument. Failures are shown in an error dialog, not thrown.
 */
package bcg.util;

import bcg.Util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a page in the desktop's browser.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		} catch (Exception e) {
			Util.showError(null, "Error attempting to launch web browser", e);
		}
	}
}
