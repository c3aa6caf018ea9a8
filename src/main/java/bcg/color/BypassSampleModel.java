package bcg.color;

import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;

/**
 * Special SampleModel which does bypass. Every pixel reads as the same fixed value, whatever
 * the underlying data buffer holds, so no color altering takes place.
 * 
 * This is done by setting the result of getDataElements(int x, int y, Object obj, DataBuffer data) to a CMY super black
 * ({r, g, b} = {255, 0, 0}) for every pixel.
 */
public class BypassSampleModel extends SinglePixelPackedSampleModel
{
	private static String NOT_IMPLEMENTED = "Method not implemented";	
	
	/**
	 * Constructor with dimensions.
	 */
	public BypassSampleModel( int w, int h )
	{
		// Four masks pack the bands into one int per pixel in the order R, G, B, then the top byte
		// as the fourth band; ints, as getDataElements returns, though this class never reads the
		// buffer.
		super( DataBuffer.TYPE_INT, w, h, new int[] { 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000 } );
	}
	
	public int getNumDataElements() { return 1; }
	
	/** 
	 * Will return a super-black at any pixel coordinate.
	 */
	public Object getDataElements( int x, int y, Object obj, DataBuffer data )
	{
		// A fresh array is made on every call, so obj is ignored and never filled; callers must
		// use the returned value.
		return new int[] { 255, 0, 0, 0 };
	}
	
	// Noops:
	public void setDataElements(int x, int y, Object obj, DataBuffer data) {}
	public void setSample(int x, int y, int b, int s, DataBuffer data) {}

	/** Will return super-black or transparency. */
	public int getSample(int x, int y, int b, DataBuffer data)
	{
		// Band 0 reads 255 and every other band reads 0, matching the array returned by
		// getDataElements.
		return b == 0 ? 255 : 0;
	}
	
	// Not implemented:	
	
	public SampleModel createCompatibleSampleModel(int w, int h) { throw new RuntimeException( NOT_IMPLEMENTED ); }
	
	public SampleModel createSubsetSampleModel(int bands[]) { throw new RuntimeException( NOT_IMPLEMENTED ); }

	public DataBuffer createDataBuffer() { throw new RuntimeException( NOT_IMPLEMENTED ); }

	/**
	 * Every band reports a size of zero bits.
	 */
	public int[] getSampleSize() { return new int[] { 0, 0, 0, 0 }; }

	public int getSampleSize( int band ) { return 0; }
}
