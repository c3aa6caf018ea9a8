package bcg;

import bcg.commands.UndoEngine;
import bcg.license.LicenseEngine;
import bcg.panels.CoverEditionPanel;
import bcg.persistence.BookCoverData;
import bcg.util.DirectoryUtil;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts an edition as the program does, with its data folder under a temporary home and a trial
 * licence.
 */
public class TestSupport {

	private static File home = null;

	public static void start(int edition) throws Exception {
		// home is set once per JVM, so every test shares one data folder and any licence file an
		// earlier test left in it
		if (home == null) {
			home = Files.createTempDirectory("home").toFile();
			System.setProperty("user.home", home.getPath());
		}
		App.setInstance(new SampleDesignerApp(edition));
		// a trial licence is written only when the data folder has none, so a licence copied in by
		// a test stays for later tests
		if (!new File(DirectoryUtil.getDataDirectory(), "license.lic").exists()) {
			LicenseEngine.getInstance().createTrialLicense();
		}
		LicenseEngine.getInstance().getLicenseInformation(true);
		UndoEngine.getInstance().reset();
	}

	/**
	 * A 6 x 9 inch book cover of type 2, open in a new elements menu that the undo engine uses.
	 */
	public static ElementsMenu open(BookCoverData data, int sides) {
		data.width = 6;
		data.height = 9;
		data.sides = sides;
		data.type = 2;
		data.front = new CoverEditionPanel();
		// only a two-sided cover gets a back panel
		if (sides == 2) {
			data.back = new CoverEditionPanel();
		}
		data.updateEditorPanes();
		ElementsMenu menu = new ElementsMenu();
		UndoEngine.getInstance().setElementsMenu(menu);
		menu.setDocumentData(data);
		return menu;
	}
}
