/*
 * Tests licence files. A trial licence written by TrialLicenseWriter reads back through
 * LicenseReader as restricted. A registered licence without a signature, or a file with one
 * altered byte, fails with SIGNATURE. Trial days left keep counting below zero. Loading another
 * product's licence leaves the installed file untouched. write puts a licence into a temporary
 * file, and trial builds a trial licence given a chosen number of days ago.
 */
package bcg.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bcg.App;
import bcg.TestSupport;
import bcg.util.Base64;
import bcg.util.DirectoryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

public class LicenseTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start(App.APP_BCP);
	}

	private File write(LicenseInformation info) throws Exception {
		File file = File.createTempFile("license", ".lic");
		FileOutputStream os = new FileOutputStream(file);
		new TrialLicenseWriter().write(info, os);
		os.close();
		return file;
	}

	private LicenseInformation trial(int daysAgo, int product) {
		LicenseInformation info = new LicenseInformation();
		info.type = LicenseInformation.TYPE_TRIAL;
		info.givenOn = new GregorianCalendar();
		// Moving givenOn back by daysAgo days ages the licence without touching the clock.
		info.givenOn.add(Calendar.DAY_OF_MONTH, -daysAgo);
		info.trialDays = LicenseEngine.TRIAL_TIME_DAYS;
		info.product = product;
		return info;
	}

	@Test
	public void trialLicenceIsReadBackUnsignedAndRestricted() throws Exception {
		LicenseInformation info = new LicenseReader().readLicense(write(trial(0, App.APP_BCP)));
		assertTrue(info.exists);
		assertEquals(LicenseInformation.TYPE_TRIAL, info.type);
		assertEquals(LicenseEngine.TRIAL_TIME_DAYS, info.trialDays);
		assertEquals(App.APP_BCP, info.product);
		assertTrue(info.isRestricted());
		assertFalse(info.isDelux());
	}

	@Test
	public void trialDaysLeftGoBelowZeroAfterExpiry() throws Exception {
		File license = new File(DirectoryUtil.getDataDirectory(), "license.lic");
		Files.copy(write(trial(7, App.APP_BCP)).toPath(), license.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// With a trial given seven days ago, -2 is expected, so the count goes below zero instead
		// of stopping at it.
		assertEquals(-2, LicenseEngine.getInstance().getLicenseInformation(true).trialDaysLeft);
	}

	@Test
	public void unsignedRegisteredLicenceIsRefused() throws Exception {
		LicenseInformation info = trial(0, App.APP_BCP);
		// The same trial content marked as registered is refused with SIGNATURE.
		info.type = LicenseInformation.TYPE_REGISTRED;
		try {
			new LicenseReader().readLicense(write(info));
			fail();
		} catch (LicenseException e) {
			assertEquals(LicenseException.SIGNATURE, e.getError());
		}
	}

	@Test
	public void tamperedSignatureIsRefused() throws Exception {
		File file = write(trial(0, App.APP_BCP));
		// The file is Base64 text. It is decoded, one byte is changed, and it is encoded again
		// with the project's Base64 so that only the content differs.
		byte[] decoded = java.util.Base64.getDecoder().decode(Files.readAllBytes(file.toPath()));
		decoded[5] = 1;
		Files.write(file.toPath(), Base64.encodeBytes(decoded).getBytes());
		try {
			new LicenseReader().readLicense(file);
			fail();
		} catch (LicenseException e) {
			assertEquals(LicenseException.SIGNATURE, e.getError());
		}
	}

	@Test
	public void anotherProductsLicenceIsNotInstalled() throws Exception {
		File license = new File(DirectoryUtil.getDataDirectory(), "license.lic");
		// The installed licence is kept to compare byte for byte after the load.
		byte[] installed = Files.readAllBytes(license.toPath());
		// The other product's licence is still parsed and returned, while the installed file stays
		// the same.
		LicenseInformation info = LicenseEngine.getInstance().loadLicense(write(trial(0, App.APP_PMP)));
		assertEquals(App.APP_PMP, info.product);
		assertTrue(Arrays.equals(installed, Files.readAllBytes(license.toPath())));

		File own = write(trial(2, App.APP_BCP));
		// A licence for the running product replaces the installed file with its exact bytes.
		LicenseEngine.getInstance().loadLicense(own);
		assertTrue(Arrays.equals(Files.readAllBytes(own.toPath()), Files.readAllBytes(license.toPath())));
	}
}
