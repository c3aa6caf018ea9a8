package bcg.util;

import bcg.App;

import java.io.File;

/**
 * Folders the application reads and writes: its data folder under the user's home, the folder it
 * was started from, and the last folder a file chooser used.
 */
public class DirectoryUtil {

	/**
	 * Shared by all choosers; null until first set.
	 */
	private static File lastDirectory = null;

	/**
	 * The edition's configuration folder under the user's home, made when missing. Logs and the
	 * licence file live there.
	 */
	public static File getDataDirectory() {
		File directory = new File(System.getProperty("user.home"), App.getInstance().getConfigurationDirectory());
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}

	/**
	 * The folder of the jar the class was loaded from, or the class folder itself when it was not
	 * loaded from a jar.
	 */
	public static File getJarDirectory(Class c) {
		try {
			File location = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.isDirectory() ? location : location.getParentFile();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, such as a missing code source, the working directory is used.
			return new File(".");
		}
	}

	public static File getLastDirectory() {
		return lastDirectory;
	}

	public static void setLastDirectory(File directory) {
		lastDirectory = directory;
	}
}
