/*
 * Writes a test JPEG from a four-band byte raster whose colour model uses an ICC profile read from
 * cmyk.pf. go builds a 300 by 240 raster, fills a square with one four-component value and encodes
 * it to out.jpg at quality 0.75. The file is closed even if encoding throws. The inner
 * CmykColorModel is a separate, minimal ColorModel with fixed 8-bit components; go gets its model
 * from RasterFactory instead.
 */
package color;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codecimpl.util.RasterFactory;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TestCmykImage
{
  private class CmykColorModel extends ColorModel
  {
      public CmykColorModel(int pixel_bits, int[] bits, ColorSpace cspace,
                      boolean hasAlpha, boolean isAlphaPremultiplied,
                      int transparency, int transferType)
      {
          // Always 32 bits in four 8-bit components; the pixel_bits and bits arguments are
          // ignored.
          super(32, new int[] { 8, 8, 8, 8 }, cspace, hasAlpha, isAlphaPremultiplied, transparency, transferType);
      }

      /**
       * Alpha, red, green and blue all report 0 for every pixel.
       */
      public int getAlpha(int pixel)
      {
          return 0;
      }
      
      public int getBlue(int pixel)
      {
          return 0;
      }

      public int getGreen(int pixel)
      {
          return 0;
      }

      public int getRed(int pixel)
      {
          return 0;
      }

      public WritableRaster createCompatibleWritableRaster(int w, int h)
      {
          return Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, 4, null);
      }

      public boolean isCompatibleRaster(Raster raster)
      {
          return true;
      }

      public Object getDataElements(float[] normComponents, int normOffset, Object obj)
      {
          return null;
      }

      /**
       * Each call prints the RGB value in hex and a stack trace to standard error. Bytes are
       * filled in R, G, B order with 0xff last, so rgb 0x336699 gives {0x33, 0x66, 0x99, 0xff}. A
       * non-null pixel must be a byte array of at least four elements.
       */
      public Object getDataElements(int rgb, Object pixel)
      {
          System.err.println("Object getDataElements(int rgb, Object pixel) " + Integer.toHexString(rgb));
          Thread.dumpStack();
          byte[] result;
          if (pixel == null)
              result = new byte[4];
          else
              result = (byte[])pixel;
          result[3] = (byte)0xff;
          result[0] = (byte)(0xff & ((rgb & 0xff0000) >> 16));
          result[1] = (byte)(0xff & ((rgb & 0x00ff00) >> 8));
          result[2] = (byte)(0xff & (rgb));
          return result;
      }
  } // end CmykColorModel

  public void go() throws Exception
  {
      ICC_ColorSpace iccInput = new ICC_ColorSpace(ICC_Profile.getInstance("cmyk.pf"));
      ColorModel cmykModel = RasterFactory.createComponentColorModel(DataBuffer.TYPE_BYTE, iccInput, false, false, Transparency.OPAQUE);

      WritableRaster cmykRaster = cmykModel.createCompatibleWritableRaster(300, 240);
      // x and y each run from 10 to 39, so the square is 30 by 30 pixels; the rest of the new
      // raster stays zero.
      for (int x = 10; x < 40; x++)
          for (int y = 10; y < 40; y++)
              cmykRaster.setPixel(x, y, new int[] { 0, 255, 255, 255 });
      
      OutputStream out = new FileOutputStream("out.jpg");
      try
      {
          JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
          JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(cmykRaster, 4);
          // false means baseline encoding is not forced.
          param.setQuality(0.75f, false);
          encoder.encode(cmykRaster, param);
      }
      finally
      {
          out.close();
      }
  }
  
  public static void main(String[] args) throws Exception
  {
      new TestCmykImage().go();
  }
}
