/*
 * Tests sending error reports over HTTP. setUp starts a server on a free loopback port and points
 * the engine at it through the bcg.server property. The server stores the URL-decoded request body
 * in received and answers "refused" when the description is "refuse", which the engine must turn
 * into an error. The tests then check the posted description, log, run and licence fields, and the
 * errors for a missing log or a refused report.
 */
package bcg.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bcg.App;
import bcg.TestSupport;
import bcg.util.DirectoryUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ErrorReportEngineTest {

	private HttpServer server;
	private String received;

	@Before
	public void setUp() throws Exception {
		TestSupport.start(App.APP_BCP);
		// Port 0 lets the system choose a free port, which is read back when setting bcg.server.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The whole body is decoded, so the asserts can look for plain text such as
			// "description=It broke".
			received = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
			byte[] answer = (received.contains("description=refuse") ? "refused" : "ok").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("bcg.server", "http://localhost:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		// JUnit creates a new test instance per test, so received starts as null each time.
		// Stopping the server and clearing the property keeps one test's server from serving the
		// next.
		server.stop(0);
		System.clearProperty("bcg.server");
	}

	@Test
	public void reportCarriesTheLogOfThisRun() throws Exception {
		// out.txt in the data folder is read as the log of this run.
		Files.write(new File(DirectoryUtil.getDataDirectory(), "out.txt").toPath(), "Build: 100".getBytes());
		new ErrorReportEngine().reportError("It broke", ErrorReportEngine.LOG_THIS_RUN, "Ann", "ann@example.org");
		assertTrue(received.contains("description=It broke"));
		assertTrue(received.contains("log=Build: 100"));
		assertTrue(received.contains("run=THIS"));
		assertTrue(received.contains("license=TRIAL"));
		// without a log, none is read and sent, not even the previous run's
		Files.write(new File(DirectoryUtil.getDataDirectory(), "out_old.txt").toPath(), "Build: 99".getBytes());
		new ErrorReportEngine().reportError("No log", ErrorReportEngine.LOG_NONE, "Ann", "ann@example.org");
		// "log=&" shows the field is sent but empty, even though a previous-run log now exists.
		assertTrue(received.contains("log=&"));
	}

	@Test
	public void missingLogAndRefusedReportAreErrors() throws Exception {
		// With no previous-run log the request fails before anything is sent, so received stays
		// null.
		new File(DirectoryUtil.getDataDirectory(), "out_old.txt").delete();
		try {
			new ErrorReportEngine().reportError("It broke", ErrorReportEngine.LOG_PREVIOUSE_RUN, "Ann", "ann@example.org");
			fail();
		} catch (Exception e) {
			assertEquals("Log file for the requested run does not exist", e.getMessage());
			assertEquals(null, received);
		}
		Files.write(new File(DirectoryUtil.getDataDirectory(), "out.txt").toPath(), "Build: 100".getBytes());
		try {
			new ErrorReportEngine().reportError("refuse", ErrorReportEngine.LOG_THIS_RUN, "Ann", "ann@example.org");
			fail();
		} catch (Exception e) {
			// The engine's message ends with the server's answer.
			assertEquals("Error sending error report: refused", e.getMessage());
		}
	}
}
