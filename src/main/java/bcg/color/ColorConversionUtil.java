package bcg.color;

import color.CmykColorSpace;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.InputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.media.jai.RenderedImageAdapter;
import javax.swing.ImageIcon;

/**
 * Used to convert between different color spaces.
 * 
 * Primary color spaces include: RGB and CMYK.
 */
public class ColorConversionUtil
{

	/**
	 * Result of a read; only some fields are filled, depending on the decoder used, and -2 in
	 * encodeId or colorSpaceType means the value was not set.
	 */
	static public class RasterData
	{
		public Raster raster = null;
		public BufferedImage bufferedImage = null;
		public RenderedImage renderedImage = null; // JAI images, not ImageIO ones
		public int encodeId = -2; // unknown
		public int colorSpaceType = -2; // unknown
		public boolean invertCmyk = false;
	}
    
    /**
     * Reads an image to a BufferedImage. Images with a CMYK color space, or without ColorModel and with 4 bands,
     * are returned with the color model of CmykColorSpace.buildICC().
     * @param seekableStream
     * @param fileName hint for the image type. Only used if the stream cannot seek backwards; then the decoder
     * name is taken from the file name extension.
     * @return
     * @throws Exception
     */
    public static BufferedImage readImage( SeekableStream seekableStream, String fileName ) throws Exception
    {
		String[] decoderNames = null;

        // Sniffing the header needs to reread the stream, so the file name is used only when the
        // stream cannot go back and a name is given.
        if ( seekableStream.canSeekBackwards() || fileName == null )
        {
        	// Using heuristics to determine image type from image data:
        	decoderNames = ImageCodec.getDecoderNames( seekableStream );

        	if (decoderNames == null || decoderNames.length == 0)
        	{
        		throw new Exception("Could not find any codec for the given image");
        	}
        }
        else
        {
            // Decode by image filename extension.
            decoderNames = new String[] { fileName.substring( fileName.lastIndexOf( '.' ) + 1 ) };

            if (decoderNames[0] == null || decoderNames[0].length() == 0) throw new Exception("Could not get decoder name from file name " + fileName);
            if (decoderNames[0].equalsIgnoreCase("tif")) decoderNames[0] = "tiff";                    
        }

        ImageDecoder imageDecoder = null;

        int i = 0;
        
        // Create decoder:
        while ( i < decoderNames.length && imageDecoder == null )
        {
            imageDecoder = ImageCodec.createImageDecoder(decoderNames[i], seekableStream, null);
            i++;
        }
        
        if (imageDecoder == null)
        {
            String names = "";
            for ( int nameIndex = 0; nameIndex < decoderNames.length; nameIndex++ ){ names += decoderNames[nameIndex] + (nameIndex + 1 == decoderNames.length ? "" : ", "); }
            
            throw new Exception("Could not create decoder for name " + names);
        }
        
        RenderedImage renderedImage = imageDecoder.decodeAsRenderedImage( 0 );
        
        // Decoders that already produce a BufferedImage skip the adapter and any CMYK handling.
        if ( renderedImage instanceof java.awt.image.BufferedImage )
        	return (BufferedImage)renderedImage;
        
    	RenderedImageAdapter adapter = new javax.media.jai.RenderedImageAdapter( renderedImage );
    	    	        
        if ( renderedImage.getColorModel() == null )
        {
        	// Determine if it is a CMYK image:
        	if (  renderedImage.getSampleModel().getNumBands() == 4 ) // Supposing a CMYK.
        	{
        		System.out.println( "Image has no ColorModel and 4 bands, supposing it is a CMYK image");
        		// Four bands and no color model are taken to be CMYK; any other band count without
        		// a model is rejected.
        		return adapter.getAsBufferedImage( new Rectangle( renderedImage.getWidth(), renderedImage.getHeight() ), CmykColorSpace.buildICC() );
        	}
        	else
        		throw new Exception("Image has no ColorModel (NumBands=" + renderedImage.getSampleModel().getNumBands() + ")" );
        }
        
        if (  renderedImage.getColorModel() != null && renderedImage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_CMYK )
        {
        	return adapter.getAsBufferedImage( new Rectangle( renderedImage.getWidth(), renderedImage.getHeight() ), CmykColorSpace.buildICC() );
        }
        
        return adapter.getAsBufferedImage();                    
    }
    
    public static RasterData readImage( InputStream inputStream, String fileName ) throws Exception
    {
    	// Throws NullPointerException for a null file name; lowercasing makes the extension checks
    	// case-insensitive.
    	fileName = fileName.toLowerCase();

    	RasterData result = new RasterData();

    	if ( fileName.endsWith("tiff") || fileName.endsWith("tif") )
    	{
    		TIFFDecodeParam decodeParam = new TIFFDecodeParam();
    	    ImageDecoder decoder = ImageCodec.createImageDecoder( "tiff", inputStream, decodeParam );
    	    RenderedImage tiffImage = decoder.decodeAsRenderedImage();
    	    result.renderedImage = tiffImage;
    	    // Throws NullPointerException if the TIFF decoder gives no color model.
    	    result.colorSpaceType = tiffImage.getColorModel().getColorSpace().getType();
    	    result.raster = tiffImage.getData();
    	    // TIFF CMYK samples are marked for inversion; other formats leave invertCmyk false.
    	    result.invertCmyk = true;
    	}
    	else
    	if ( fileName.endsWith("jpg") || fileName.endsWith("jpeg") )
    		result = readJpegRaster( inputStream );
    	else
    	{
    		BufferedImage bi = ImageIO.read( inputStream );
    		if ( bi == null )
    			throw new Exception( "Could not read the image " + fileName );
    		result.bufferedImage = bi;
    		result.colorSpaceType = bi.getColorModel().getColorSpace().getType();
    	}
    	
    	// Only the JPEG path leaves colorSpaceType unset, so here encodeId decides it; 4 means
    	// CMYK, 2 or 6 means RGB, and anything else returns null.
    	if ( result.colorSpaceType < 0 )
    	{
    		// Determine the type from the encoding id:
    		if ( result.encodeId == 4 ) // CMYK
    		{
    			result.colorSpaceType = ColorSpace.TYPE_CMYK;
    		}
    		else
    		if ( result.encodeId == 2 || result.encodeId == 6 ) // RGB or RGBA
    			result.colorSpaceType = ColorSpace.TYPE_RGB;
    		else
    			return null;
    	}
    	
    	return result;
    }
    
    /**
     * Copies the source into the CMYK raster. RGB sources are converted to CMYK first.
     * 
     * @param fromRaster
     * @param fromRgbImage
     * @param encodeId
     * @param toRaster
     * @param posX
     * @param posY
     * @param width
     * @param height
     * @param nagate
     * @return the color space type of the source (ColorSpace.TYPE_CMYK or ColorSpace.TYPE_RGB).
     * @throws Exception
     */
	public static int copyRaster(Raster fromRaster, BufferedImage fromRgbImage, int encodeId, WritableRaster toRaster, int posX, int posY, int width, int height, boolean nagate ) throws Exception
	{
        // encodeId uses the JPEG decoder's color ids, the same ones readJpegRaster checks.
        if ( encodeId == 4 ) // CMYK
        {
			copyCmykRaster2CmykRaster(fromRaster, toRaster, posX, posY, width, height, nagate );        			
			return ColorSpace.TYPE_CMYK;
        }        
		else
		if ( encodeId == 2 || encodeId == 6 ) // RGB or RGBA
		{
			// A resized copy replaces the image that the conversion below reads.
			if ( width != fromRaster.getWidth() || height != fromRaster.getHeight() )
			{
				// Resize the fromRaster copying it into a resized Buffered Image:
				BufferedImage copyImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
				Graphics2D g2 = copyImage.createGraphics();
				// A fully transparent white background keeps uncovered areas at alpha 0 after
				// scaling.
				g2.setColor( new Color(255, 255, 255, 0 ) );
	        	g2.fillRect(0, 0, copyImage.getWidth(), copyImage.getHeight());
				g2.drawImage( fromRgbImage.getScaledInstance( width, height, Image.SCALE_DEFAULT ), 0, 0, null );
				g2.dispose();
				fromRaster = copyImage.getRaster();
				fromRgbImage = copyImage;
			}
					
			BufferedImage cmykBufferedImage = rgb2cmyk( fromRgbImage );
			copyCmykRaster2CmykRaster(cmykBufferedImage.getRaster(), toRaster, posX, posY, width, height, nagate );
			return ColorSpace.TYPE_RGB;
		}
		else
		if ( encodeId == 11 ) // YCCK
		{
			throw new Exception( "Color space not supported (COLOR_ID_YCCK)" );
		}
		throw new Exception( "Color space not supported (encodeId = " + encodeId + ")" );
	}
	
	private static void ycck2cmyk( Raster fromRaster, WritableRaster toRaster, int posX, int posY )
	{			
		
	}
	
	private static void copyCmykRaster2CmykRaster(Raster fromRaster, WritableRaster toRaster, int posX, int posY, int width, int height, boolean nagate )
	{
		System.out.println("copyCmykRaster2CmykRaster: posX = " + posX + " posY = " + posY + " width = " + width + " height = " + height + " nagate = " + nagate );
		
		// Negation inverts every band, alpha included, and writes the whole source at the offset
		// with no clipping to the destination.
		if ( nagate )
		{
			for ( int i = 0; i < fromRaster.getWidth(); i++ )
				for ( int j = 0; j < fromRaster.getHeight(); j++ )
				{
					int[] vals = fromRaster.getPixel(i, j, (int[])null);
					for (int k = 0; k < vals.length; k++)
						vals[k] = 255 - vals[k];
					toRaster.setPixel(posX + i, posY + j, vals);
				}
		}
		else
		{
			// Equal band counts use setRect; unequal ones copy band by band, as many bands as both
			// sides have.
			if ( fromRaster.getNumBands() != toRaster.getNumBands() )
			{
				System.out.println("fromRaster.getNumBands() = " + fromRaster.getNumBands() + " toRaster.getNumBands() = " + toRaster.getNumBands());
				
				int[] fromVals = new int[fromRaster.getNumBands()];
				int[] toVals = new int[toRaster.getNumBands()];
				
				// Copying stops at the destination's right and bottom edges, measured from posX
				// and posY.
				for ( int i = 0, fromRasterWidth = fromRaster.getWidth(), fromRasterHeight = fromRaster.getHeight(), toRasterWidth = toRaster.getWidth() - posX, toRasterHeight = toRaster.getHeight() - posY; i < fromRasterWidth && i < toRasterWidth; i++ )
					for ( int j = 0; j < fromRaster.getHeight() && j < toRasterHeight; j++ )
					{
						fromRaster.getPixel( i, j, fromVals );
						// Band 4 is the alpha after four CMYK bands; a source without it is
						// opaque.
						if ( fromVals.length < 5 || fromVals[4] != 0 ) // Skip fully transparent pixels.
						{
							for (int k = 0; k < fromVals.length && k < toVals.length; k++)
								toVals[k] = fromVals[k];
							toRaster.setPixel( posX + i, posY + j, toVals );
						}
					}
			}
			else
				toRaster.setRect( posX, posY, fromRaster );
		}
	}	
	
	private static BufferedImage rgb2cmyk( BufferedImage image ) throws Exception
	{
		ColorSpace cmykColorSpace = CmykColorSpace.buildICC().getColorSpace();
		ColorConvertOp cmykConversion = new ColorConvertOp(image.getColorModel().getColorSpace(), cmykColorSpace, null);
		
		System.out.println("rgb2cmyk image.isAlphaPremultiplied() = " + image.isAlphaPremultiplied() + "image.getColorModel().getTransparency() = " + image.getColorModel().getTransparency());
		
		// The destination keeps the source's alpha flags and transparency, so alpha carries
		// through the conversion, in bytes like the CMYK raster it is copied into.
		ComponentColorModel colorModel = new ComponentColorModel(cmykColorSpace, true, image.isAlphaPremultiplied(), image.getColorModel().getTransparency(), DataBuffer.TYPE_BYTE );

		BufferedImage compImage = cmykConversion.createCompatibleDestImage(image, colorModel);
		BufferedImage convertedImage = cmykConversion.filter(image, compImage);
		
		return convertedImage;
	}
	
	private static void rgb2cmyk(Raster fromRaster, WritableRaster toRaster, int posX, int posY )
	{
		final int vals[] = new int[4];
		final int cmyk[] = new int[4];
		final int currentColor[] = new int[4];
		final int numBands = fromRaster.getNumBands();
		
		// How much the image goes beyond the boundaries on the right and left:
		int lastPos = fromRaster.getWidth() + posX;
		// Clips the copy width to the destination; e.g. source width 100 at posX 50 on a
		// destination 120 wide gives 120 - 50 = 70 columns.
		int possibleLastPos = Math.min(lastPos, toRaster.getWidth());	
		final int width = possibleLastPos - posX;
		
		lastPos = fromRaster.getHeight() + posY;
		possibleLastPos = Math.min( lastPos, toRaster.getHeight() );	
		final int heigth = possibleLastPos - posY;
				
		int ix = 0;
		int start_iy = 0;
		
		// A negative offset skips the source columns or rows that would land before the
		// destination's origin.
		if ( posX < 0 ) ix = -posX;
		if ( posY < 0 ) start_iy = -posY;
				
		for ( ; ix < width; ix++ )
			for ( int iy = start_iy; iy < heigth; iy++ )
			{
				fromRaster.getPixel( ix, iy, vals );
				
				int c = 255 - vals[0];
				int m = 255 - vals[1];
				int y = 255 - vals[2];
				
				// K is the smallest of the inverted channels; the rest is removed from C, M and Y
				// and scaled back to 0 to 255.
				int k = Math.min( c, m );
				k = Math.min( k, y );
				
				// Pure black must be handled separately, since 255 - k would be zero in the
				// division.
				if ( k == 255 )
				{
					cmyk[0] = 0; cmyk[1] = 0; cmyk[2] = 0; cmyk[3] = 255;
				}
				else
				{
					// For example RGB (255,128,0) gives c=0, m=127, y=255, k=0, so CMY =
					// (0,127,255) and K = 0.
					cmyk[0] = (c - k) * 255 / (255 - k);
					cmyk[1] = (m - k) * 255 / (255 - k);
					cmyk[2] = (y - k) * 255 / (255 - k);
					cmyk[3] = k;
				}
				
				// With a fourth band below 255 the pixel is alpha-blended over what the
				// destination already holds, using integer math, so results are truncated.
				if ( numBands == 4 && vals[3] < 255 ) // Compose with background:
				{
					toRaster.getPixel( posX + ix, posY + iy, currentColor ); 
					
					for ( int i = 0; i < 4; i++ )
						cmyk[i] = (cmyk[i] * vals[3] + currentColor[i] * (255 - vals[3])) / 255;
				}
				
				toRaster.setPixel( posX + ix, posY + iy, cmyk );
			}
	}
	
    /**
     * Decodes a JPEG image to a Raster returning the raw data of the JPEG file.
     * 
     * @param inputStream
     * @return the raw JPEG data and the encoded color id (RGB, RGBA or CMYK) as given by the JPEG decoder.
     * @throws Exception
     */
    public static RasterData readJpegRaster( InputStream inputStream ) throws Exception
    {
		JPEGImageDecoder jpegDecoder = JPEGCodec.createJPEGDecoder( inputStream );		
		Raster raster = jpegDecoder.decodeAsRaster();
		
		// Only ids 2, 4 and 6 return; every other id throws, 11 included, so no caller ever sees
		// id 11.
		int encodeId = jpegDecoder.getJPEGDecodeParam().getEncodedColorID();
		
		int fromFormat = -1;
		
		switch ( encodeId )
		{
			case 2: // RGB
				fromFormat = encodeId;
			    break;
			case 3:
			    throw new Exception( "YCbCr (or Photoshop CMYK JPEG) not supported" );
			case 4: // CMYK
				fromFormat = encodeId;
			    break;
			case 6: // RGBA
				fromFormat = encodeId;
			    break;
			case 7:
			    throw new Exception( "YCbCrA (or Photoshop CMYK JPEG) not supported" );
			case 11:
				fromFormat = encodeId;
				throw new Exception("YCCK not supported");
			default:
				throw new Exception("Unknown/not supported JPEG color space (encodeId = " + encodeId + ")");
		}	     	      

		RasterData result = new RasterData();
		result.raster = raster;
		result.encodeId = fromFormat;		
		
		return result;
	}
	
	/**
	 * Reads a JPEG image as a sRGB BufferedImage without alpha.
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static BufferedImage readJpegAsRgb( InputStream inputStream ) throws Exception
	{
		RasterData rasterData = readJpegRaster( inputStream );
		
		if ( rasterData.encodeId == 4 ) // CMYK
		{
			// Transform 0 treats the four bands as inverted CMYK.
			return createJPEG4( rasterData.raster, 0 );
		}
		else if ( rasterData.encodeId == 2 ) // RGB
		{
			// the decoded samples are bytes, one band a component
			if ( rasterData.raster instanceof WritableRaster )
				return new BufferedImage( new ComponentColorModel( ColorSpace.getInstance( ColorSpace.CS_sRGB ), false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE ), (WritableRaster)rasterData.raster, false, new Hashtable() );
		}
		else if ( rasterData.encodeId == 6 ) // RGBA
		{
			if ( rasterData.raster instanceof WritableRaster )
				return new BufferedImage( new ComponentColorModel( ColorSpace.getInstance( ColorSpace.CS_sRGB ), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE ), (WritableRaster)rasterData.raster, false, new Hashtable() );			
		}
		else if ( rasterData.encodeId == 11 ) // YCCK
		{
			return createJPEG4( rasterData.raster, 2 );
		}
		
		return null;		
	}

     /**
      * Converts a 4-channel Raster got from a com.sun.image.codec.jpeg.JPEGImageDecoder.decodeAsRaster()
      * to a sRGB BufferedImage.
      *
      * With transform 2 the channels are treated as YCCK, otherwise as inverted CMYK values.
      *
      * The APP14 transform byte is not used if the source was acquired in AdobePhotoshop and transform=0.
      * So the image will show up in CMYK appearing as a negative, and the K may or may not be present.
      *
      * @param RGBA get this from a jpegDecoder.decodeAsRaster.
      * @return {@link BufferedImage} the image
      */
      public static BufferedImage createJPEG4( Raster RGBA, int transformAppletSegment)
      {
        int w = RGBA.getWidth();
        int h = RGBA.getHeight();
        // Output is packed 3 bytes per pixel, RGB interleaved, with no alpha.
        byte[] rgb = new byte[w * h * 3];
        if (transformAppletSegment == 2)
        {
          float[] Y = RGBA.getSamples(0, 0, w, h, 0, (float[]) null);
          float[] Cb = RGBA.getSamples(0, 0, w, h, 1, (float[]) null);
          float[] Cr = RGBA.getSamples(0, 0, w, h, 2, (float[]) null);
          float[] K = RGBA.getSamples(0, 0, w, h, 3, (float[]) null);
          for (int i = 0, imax = Y.length, base = 0; i < imax; i++, base += 3)
          {
            //If the APP14 segment is present, it indicates that the components have been transformed, in
            // which case a decoder will need to apply the inverse transform in order to recover RGB data.
            // The APP14 marker data segment for such JPEG files shall contain
            // the following fields in the order listed:
            //    Transform flag (for byte-encoded DCT-based JPEGs with three components, the Transform flag
            // shall have a value 00000001 for YCbCr, and a value 00000000 for RGB, and for four component
            // JPEGs, a value 00000002 for YCCK and a value 00000000 for CMYK.)
            float k = 220 - K[i];
            float y = 255 - Y[i];
            float cb = 255 - Cb[i];
            float cr = 255 - Cr[i];
            double val = y + 1.402 * (cr - 128) - k;
            val = (val - 128) * .65f + 128;
            // Clamped to 0..255 and rounded; e.g. val 127.6 becomes 128.
            rgb[base] = val < 0.0 ? (byte) 0 : val > 255.0 ? (byte) 0xff : (byte) (val + 0.5);
            val = y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128) - k;
            val = (val - 128) * .65f + 128;
            rgb[base + 1] = val < 0.0 ? (byte) 0 : val > 255.0 ? (byte) 0xff : (byte) (val + 0.5);
            val = y + 1.772 * (cb - 128) - k;
            val = (val - 128) * .65f + 128;
            rgb[base + 2] = val < 0.0 ? (byte) 0 : val > 255.0 ? (byte) 0xff : (byte) (val + 0.5);
          }
        }
        else
        {
          // No App14 Transform
          int[] C = RGBA.getSamples(0, 0, w, h, 0, (int[]) null);
          int[] M = RGBA.getSamples(0, 0, w, h, 1, (int[]) null);
          int[] Y = RGBA.getSamples(0, 0, w, h, 2, (int[]) null);
          int[] K = RGBA.getSamples(0, 0, w, h, 3, (int[]) null);
          for (int i = 0, imax = C.length, base = 0; i < imax; i++, base += 3)
          {
            // Since fC is 1 - C/255, the product (1 - fC)(1 - fK) is C*K/255²; e.g. C=255, K=128
            // gives 128 after truncation.
            float fC = 1 - (C[i] & 0xff) / 255f;
            float fM = 1 - (M[i] & 0xff) / 255f;
            float fY = 1 - (Y[i] & 0xff) / 255f;
            float fK = 1 - (K[i] & 0xff) / 255f;
            rgb[base] = (byte) ((1 - fC) * (1 - fK) * 255);
            rgb[base + 1] = (byte) ((1 - fM) * (1 - fK) * 255);
            rgb[base + 2] = (byte) ((1 - fY) * (1 - fK) * 255);
          }
        }
        RGBA = Raster.createInterleavedRaster(
                new DataBufferByte(rgb, rgb.length),
                w, h, // height
                w * 3, // scanLineStride
                3, // pixelStride
                new int[]
                {
                  0, 1, 2
                }, // bandOffsets
                null);
        // Pixels are marked opaque sRGB, which matches the three interleaved bands built above.
        java.awt.color.ColorSpace cs = java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_sRGB);
        java.awt.image.ColorModel cm = new java.awt.image.ComponentColorModel(cs, false, false, java.awt.Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        return new java.awt.image.BufferedImage(cm, (WritableRaster) RGBA, false, null);
      }

    /**
     * This method returns a buffered image with the contents of an image.
     * It creates a BufferedImage of the same width and height as the given
     * image, and copies the rendering of the image into it. If the
     * specified image is already a BufferedImage, this method simply
     * returns that BufferedImage (it does <em>not</em> check to see if the
     * image has had its ImageObserver or ImageProducer replaced since then). 
     * <p/>
     * <b>WARNING:</b><br/>This method will block until the entire image is rendered. If
     * loading the image via the <code>getImage()</code> in a
     * <code>MediaTracker</code> instance, then be sure to wait for the image
     * rendering to finish like
     * <code>mediaTracker.waitForID( imageID )</code>.
     *
     * @param image the image to convert to a buffered image
     * @param hasAlpha <code>true</code> if the image may have alpha (transparency)
     *
     * @return the buffered image
     */
    public static BufferedImage toBufferedImage(
        java.awt.Image image, boolean hasAlpha
      )
    {
        // A BufferedImage is returned as is; nothing is copied.
        if ( image instanceof BufferedImage )
            return (BufferedImage)image;
    
        // This code ensures that all the pixels in the image are loaded:
        image = ( new ImageIcon( image ) ).getImage();
    
        // Create a buffered image with a format that's compatible with the screen
        java.awt.image.BufferedImage bimage = null;
        java.awt.GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try
        {
            // Determine the type of transparency of the new buffered image
            int transparency = Transparency.OPAQUE;
            if (hasAlpha)
            {
                // BITMASK allows only fully opaque or fully clear pixels, so partial alpha is not
                // kept on the screen-compatible path.
                transparency = Transparency.BITMASK;
            }
    
            // Create the buffered image
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bimage = gc.createCompatibleImage(
                image.getWidth( null ), image.getHeight( null ), transparency);
        }
        catch ( HeadlessException e )
        {
            // The system does not have a screen
        }
    
        // With no screen the headless branch leaves bimage null, and a plain RGB or ARGB image is
        // used instead.
        if (bimage == null)
        {
            // Create a buffered image using the default color model
            int type = BufferedImage.TYPE_INT_RGB;
            if (hasAlpha)
            {
                type = BufferedImage.TYPE_INT_ARGB;
            }
            bimage = new BufferedImage(image.getWidth( null ), image.getHeight( null ), type);
        }
    
        // Copy image to buffered image
        Graphics g = bimage.createGraphics();
    
        // Paint the image onto the buffered image
        g.drawImage(image, 0, 0, null);
        // Drawing with a null observer relies on the ImageIcon step above having loaded all pixels
        // first.
        g.dispose();
    
        return bimage;
    }	
}
