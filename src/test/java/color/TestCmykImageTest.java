/*
 * Writes a minimal CMYK profile as cmyk.pf in the working folder, runs TestCmykImage.main, and
 * checks that out.jpg comes out as a four-component CMYK JPEG 300 pixels wide. Any old out.jpg is
 * deleted first so a stale file can't pass.
 */
package color;

import static org.junit.Assert.assertEquals;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;

public class TestCmykImageTest {

	/**
	 * The smallest CMYK output profile: a header and an empty tag table.
	 */
	private byte[] cmykProfile() {
		ByteBuffer profile = ByteBuffer.allocate(132);
		profile.putInt(0, 132);
		profile.putInt(8, 0x02100000);
		profile.putInt(12, ICC_Profile.icSigOutputClass);
		profile.putInt(16, ICC_Profile.icSigCmykData);
		profile.putInt(20, ICC_Profile.icSigLabData);
		profile.putInt(36, 0x61637370);
		return profile.array();
	}

	@Test
	public void writesACmykJpegFromTheProfileInTheWorkingFolder() throws Exception {
		File profile = new File("cmyk.pf");
		Files.write(profile.toPath(), cmykProfile());
		File out = new File("out.jpg");
		out.delete();
		TestCmykImage.main(new String[0]);
		FileInputStream input = new FileInputStream(out);
		JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(input);
		// The decoder reads the whole stream when created, so closing the input here still leaves
		// decodeAsRaster working.
		input.close();
		// An encoded colour id of 4 means CMYK.
		assertEquals(4, decoder.getJPEGDecodeParam().getEncodedColorID());
		assertEquals(300, decoder.decodeAsRaster().getWidth());
		profile.delete();
	}
}
