/*
 * Supplies one edition's names, file extensions, folder, web addresses and resources to code that
 * calls App.getInstance(). The edition is fixed in the constructor. main registers the instance
 * first, since the rest of start-up reads it, then shows the splash screen and builds the main
 * window on the event thread.
 */
package bcg;

import bcg.license.LicenseEngine;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.Date;
import java.util.GregorianCalendar;

import util.GcUtil;

/**
 * Both editions of the program: 1 designs book covers, 2 two-sided prints. The start argument
 * chooses the edition, 1 by default.
 */
public class SampleDesignerApp extends App {

	private int app;

	public SampleDesignerApp(int app) {
		this.app = app;
	}

	public int getApp() {
		return app;
	}

	public String getAppName() {
		// Any value other than APP_BCP gets the edition-2 strings, here and in the getters below.
		return app == APP_BCP ? "SampleDesigner Covers" : "SampleDesigner Print";
	}

	public int getBuild() {
		return 100;
	}

	public String getVersion() {
		return "1.0";
	}

	public Date getReleaseDate() {
		// GregorianCalendar counts months from zero.
		return new GregorianCalendar(2026, 11, 1).getTime();
	}

	public String getSpashScreenImage() {
		return "/bcg/resources/splash.png";
	}

	/**
	 * Licences are per edition, so each keeps its own folder.
	 */
	public String getConfigurationDirectory() {
		return app == APP_BCP ? ".sampledesigner-covers" : ".sampledesigner-print";
	}

	public String getFileExtension() {
		return app == APP_BCP ? "sdc" : "sdp";
	}

	public String getFileDescription() {
		return app == APP_BCP ? "Cover" : "Print";
	}

	public String getFileTemplateExtension() {
		return app == APP_BCP ? "sdct" : "sdpt";
	}

	public String getFileTemplateDescription() {
		return app == APP_BCP ? "Cover Template" : "Print Template";
	}

	public AbstractDocumentPropertiesPanel getDocumentPropertiesPanel() {
		return new DocumentPropertiesPanel();
	}

	/**
	 * The vendor's site, or the server the bcg.server property names.
	 */
	private String getSiteUrl() {
		// Setting bcg.server replaces only the base. The product path and the edition's folder are
		// still appended, and the getters below add the page.
		return System.getProperty("bcg.server", "http://www.vendor.example") + "/sampledesigner/"
				+ (app == APP_BCP ? "covers/" : "print/");
	}

	public String getHelpUrl() {
		return getSiteUrl() + "help.html";
	}

	public String getBuyUrl() {
		return getSiteUrl() + "buy.html";
	}

	public String getUpdateUrl() {
		return getSiteUrl() + "update.php";
	}

	public String getIconResource() {
		return "/bcg/resources/icon.png";
	}

	public Color getEditorBackgroundColor() {
		return Color.LIGHT_GRAY;
	}

	public static void main(String[] args) throws Exception {
		// Only a first argument of exactly "2" chooses edition 2; no argument or any other gives
		// edition 1.
		setInstance(new SampleDesignerApp(args.length > 0 && args[0].equals("2") ? APP_PMP : APP_BCP));
		Util.redirectOutput();
		final SpashScreen spashScreen = new SpashScreen();
		spashScreen.setVisible(true);
		FontsUtil.RegisterFonts();
		new GcUtil().startTimer();
		// invokeAndWait makes main wait until the frame is built, the licence checked and the
		// window shown. The splash closes only after the check.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				MainFrame frame = new MainFrame();
				LicenseEngine.getInstance().check(frame);
				spashScreen.dispose();
				frame.setVisible(true);
			}
		});
	}
}
