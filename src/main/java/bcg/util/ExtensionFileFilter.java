/*
 * Swing file-chooser filter. The constructors store each extension in lower case with a leading
 * dot, and accept compares the lower-cased file name against them, so matching ignores case.
 * Folders always pass, so the user can browse into them.
 */
package bcg.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files ending in one of the extensions, given with or without the dot.
 */
public class ExtensionFileFilter extends FileFilter {

	private String[] extensions;
	private String description;

	public ExtensionFileFilter(String extension, String description) {
		this(new String[] { extension }, description);
	}

	public ExtensionFileFilter(String[] extensions, String description) {
		this.description = description;
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			String extension = extensions[i].toLowerCase();
			// Example: "LIC" and ".lic" both become ".lic", which accepts "Cover.Lic".
			this.extensions[i] = extension.startsWith(".") ? extension : "." + extension;
		}
	}

	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith(extensions[i])) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
