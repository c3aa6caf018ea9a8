/*
 * Tests the help, buy and update addresses and the update and about dialogs. TestSupport.start
 * chooses the edition, and the bcg.server system property sets the server. The update test runs a
 * loopback HttpServer that answers with newestBuild, then checks the dialog's message for a newer
 * build, for the same build and for a stopped server. tearDown clears the property so the next
 * test starts from the default server.
 */
package bcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import bcg.configuration.AboutDialog;
import bcg.updater.UpdateDialog;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/**
 * The help and update addresses, and the dialogs built on them; the dialogs need a display and
 * are skipped without one.
 */
public class DialogsTest {

	/**
	 * This is the body of the server's reply. It is read on each request, so setting it before
	 * each dialog changes the answer.
	 */
	private String newestBuild;

	@After
	public void tearDown() {
		System.clearProperty("bcg.server");
	}

	@Test
	public void helpBuyAndUpdateAddressesFollowTheServerSetting() throws Exception {
		TestSupport.start(App.APP_PMP);
		assertEquals("http://www.vendor.example/sampledesigner/print/help.html", App.getInstance().getHelpUrl());
		// The test expects the addresses to follow a property set after start.
		System.setProperty("bcg.server", "http://localhost:8089");
		assertEquals("http://localhost:8089/sampledesigner/print/buy.html", App.getInstance().getBuyUrl());
		TestSupport.start(App.APP_BCP);
		assertEquals("http://localhost:8089/sampledesigner/covers/update.php", App.getInstance().getUpdateUrl());
	}

	@Test
	public void updateCheckSaysWhetherThisBuildIsTheNewest() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestSupport.start(App.APP_BCP);
		// Port 0 lets the system choose a free port, which is read back for the property.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = newestBuild.getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("bcg.server", "http://localhost:" + server.getAddress().getPort());

		// A build number that the dialog is expected to report as newer, with the download button
		// shown.
		newestBuild = "101";
		UpdateDialog dialog = new UpdateDialog(null, true);
		dialog.go();
		assertTrue(dialog.messageLabel.getText().startsWith("A newer version (build 101)"));
		assertTrue(dialog.downloadButton.isVisible());
		// The test expects this build number to count as the newest.
		newestBuild = "100";
		dialog = new UpdateDialog(null, true);
		dialog.go();
		assertTrue(dialog.messageLabel.getText().startsWith("This is the newest version"));
		// With the server stopped, the third check cannot connect, and the dialog is expected to
		// say so.
		server.stop(0);
		dialog = new UpdateDialog(null, true);
		dialog.go();
		assertTrue(dialog.messageLabel.getText().startsWith("Could not check for updates"));
	}

	@Test
	public void aboutShowsNameVersionBuildAndReleaseDate() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestSupport.start(App.APP_PMP);
		String text = "";
		Component[] cs = new AboutDialog(null, true).getContentPane().getComponents();
		// The texts of the labels are joined with "|" so that their order is checked in one
		// assertion.
		for (int i = 0; i < cs.length; i++) {
			text += cs[i] instanceof JLabel ? ((JLabel) cs[i]).getText() + "|" : "";
		}
		// Only the start of the text is checked, because the release date follows "Released ".
		assertTrue(text, text.startsWith("SampleDesigner Print|Version 1.0|Build 100|Released "));
	}
}
