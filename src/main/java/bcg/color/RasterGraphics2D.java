/*
 * Renders Graphics2D calls into a WritableRaster of CMYK samples, converting colors to CMYK as
 * they are set. fillRect and the image calls write straight into the raster, while lines, shapes
 * and text are first drawn black on a white grayscale scratch image whose gray levels then act as
 * ink coverage. A second Graphics2D on a small private image tracks transform, font, stroke and
 * hints and supplies font metrics. Callers give the scratch size with setNextSize before drawing;
 * the scratch image is blended in with the current color when nextFinished runs, which setColor
 * and setFont also trigger.
 */
package bcg.color;

import bcg.elements.PaintImageBox;

import color.CmykColorSpace;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.Map;

public class RasterGraphics2D extends Graphics2DAdapter {
	private WritableRaster raster;
	/**
	 * Null until setColor is first called, so setColor must come before fillRect and before the
	 * first flush of a scratch image.
	 */
	private Color currentColor;
	/**
	 * Only backs referenceGraphics2D; its pixels are never read, so its 100x100 size does not
	 * limit drawing.
	 */
	private BufferedImage referenceBufferedImage;
	private Graphics2D referenceGraphics2D;
	/**
	 * currentRotation and currentScale mirror what was applied to referenceGraphics2D, because
	 * each new scratch image is set up from these two values; translation is not mirrored but read
	 * from the reference transform when output is placed.
	 */
	private double currentRotation = 0;
	private double currentScale = 1;
	/**
	 * Size in unscaled units for the next scratch image; multiplied by currentScale when that
	 * image is created.
	 */
	private int nextWidth;
	private int nextHeight;
	private BufferedImage tmpBufferedImage = null;
	private Graphics2D tmpGraphics2D = null;
	private RasterGraphics2D thisObject;
	/**
	 * When true each CMYK component v is written as 255 - v, so 0 becomes 255.
	 */
	private boolean invertColors = false;
	private int resolution = -1;
	public RasterGraphics2D(WritableRaster raster, int resolution) {
		this(raster, false, resolution);
	}
	public RasterGraphics2D(WritableRaster raster, boolean invertColors, int resolution) {
		thisObject = this;
		this.invertColors = invertColors;
		this.raster = raster;
		this.resolution = resolution;
		this.referenceBufferedImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		this.referenceGraphics2D = this.referenceBufferedImage.createGraphics();
	}
	/**
	 * Reports the size given to its constructor while holding no storage: reads return 0 and
	 * writes are discarded.
	 */
	private class FakeDataBuffer extends DataBuffer {
		private int fakeSize = 0;
		public FakeDataBuffer(int size) {
			super(0,0);
			this.fakeSize = size;
		}
		public int getElem(int bank, int i) {
			return 0;
		}
		public void setElem(int bank, int i, int val) {
		}
		public int getSize() {
			return this.fakeSize;
		}
	}
	/**
	 * Converts the given color to CMYK if neccessary
	 */
	public void setColor(Color c) {
		// Flush first, so pending scratch drawing is blended with the color it was drawn under,
		// not the new one.
		this.nextFinished();
		// Colors in any other space are converted by CmykColorSpace; CMYK colors are kept as
		// given.
		if (c.getColorSpace().getType() != ColorSpace.TYPE_CMYK) {
			this.currentColor = CmykColorSpace.getCmykColor(c);
		} else {
			this.currentColor = c;
		}
	}
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		this.setupTmpImage();
		// Draws onto the scratch image only; nothing reaches the raster until nextFinished.
		this.tmpGraphics2D.drawLine(x1, y1, x2, y2);
	}
	public void fillRect(int x, int y, int width, int height)
	{
		// writes the current color directly into the raster
		double dPosX = x * this.referenceGraphics2D.getTransform().getScaleX() + this.getTransform().getTranslateX();
		// Both axes use the reference scale X. Example: scaleX 2, translateX 20, x 3, width 5 give
		// dPosX 26 and dMaxX 36, so columns 26 to 35 are filled.
		double dMaxX = dPosX + width * this.referenceGraphics2D.getTransform().getScaleX();
		int posX = (int)dPosX;
		int maxX = (int)dMaxX;
		double dPosY = y * this.referenceGraphics2D.getTransform().getScaleX() + this.getTransform().getTranslateY();
		double dMaxY = dPosY + height * this.referenceGraphics2D.getTransform().getScaleX();
		int posY = (int)dPosY;
		int maxY = (int)dMaxY;
		// Clamp to the raster; a rectangle wholly outside ends with pos at or past max and writes
		// nothing.
		if(posX < 0) posX = 0;
		if(posY < 0) posY = 0;
		if(maxX > this.raster.getWidth()) maxX = this.raster.getWidth();
		if(maxY > this.raster.getHeight()) maxY = this.raster.getHeight();
		float[] fComponents = this.currentColor.getComponents(null);
		int[] colorComponents = new int[4];
		for(int i = 0; i < 4; i ++) {
			// Components run from 0 to 1 and are truncated: 1.0 gives 255, 0.5 gives 127. Only the
			// first four are used, since getComponents also appends alpha.
			colorComponents[i] = (int)(fComponents[i] * 255);
			if(this.invertColors == true) {
				colorComponents[i] = 255 - colorComponents[i]; 
			}
		}
		int alpha = this.currentColor.getAlpha();
		for(;posX < maxX; posX++) {
			for(int currentY = posY; currentY < maxY; currentY++) {
				if (alpha == 255) { 
					this.raster.setPixel(posX, currentY, colorComponents);
				} else {
					int[] currentPixel = new int[4];
					this.raster.getPixel(posX, currentY, currentPixel);
					for(int i = 0; i < 4; i ++) { 
						// Linear blend by alpha. Example: alpha 128, old 0, new 255 gives
						// 255*128/255 = 128.
						currentPixel[i] = (currentPixel[i] * (255 - alpha) + colorComponents[i] * (alpha)) / 255;
					}
					this.raster.setPixel(posX, currentY, currentPixel);
				}
			}
		}
	}
	
	public void scale(double sx, double sy)
	{
		// Only sx is used, on both axes, so drawing always scales uniformly; scales compose.
		this.currentScale *= sx;
		this.referenceGraphics2D.scale(sx, sx);
	}
	public AffineTransform getTransform()
	{
		// Positions for fillRect, copyImage and both drawImage methods come from this transform's
		// translation.
		return this.referenceGraphics2D.getTransform();
	}
	public void translate(int x, int y)
	{
		this.referenceGraphics2D.translate(x, y);
	}
	public void setFont(Font font)
	{
		this.nextFinished();
		this.referenceGraphics2D.setFont(font);
	}
	public Graphics create()
	{
		// No copy is made: a caller that creates, changes state and disposes changes this object,
		// and dispose does nothing.
		return this;
	}
	public Rectangle getClipBounds()
	{
		// Always the whole raster at the origin, regardless of transform.
		return new Rectangle(raster.getWidth(), raster.getHeight()); 
	}
	public FontMetrics getFontMetrics(Font f)
	{
		return this.referenceGraphics2D.getFontMetrics(f);
	}
	public void rotate(double theta)
	{
		// Angles add up and are applied to each new scratch image after its scale.
		this.currentRotation += theta;
		this.referenceGraphics2D.rotate(theta);
	}
	public void dispose()
	{
		
	}
	public void drawString(String s, float x, float y)
	{
		this.setupTmpImage();
		this.tmpGraphics2D.drawString (s, x, y);
	}
	public void drawString(String s, int x, int y)
	{
		this.drawString(s, (float)x, (float)y);
	}
	// coordinates and sizes are given in points (1/72 inch) and converted to raster pixels
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
	{
		// Example: resolution 300, x 72, translateX 0 give pixel 300; width 36 gives 150. The
		// reference scale is not applied on this path.
		x = (int)((double)x * (float)resolution / 72.0 + this.getTransform().getTranslateX());
		y = (int)((double)y * (float)resolution / 72.0 + this.getTransform().getTranslateY());
		width = (int)((float)width * resolution / 72.0);
		height = (int)((float)height * resolution / 72.0);
		BufferedImage bi = null;
		if(img instanceof BufferedImage) {
			bi = (BufferedImage)img;			
		} else {
			bi = ColorConversionUtil.toBufferedImage(img, true);
		}
		try {
			ColorConversionUtil.copyRaster(bi.getRaster(), bi, BufferedImage.TYPE_INT_ARGB, this.raster, x, y, width, height, false);
			return true;
		} catch(Exception e)
		{ e.printStackTrace(); return false;}
	}
	public void setStroke(Stroke s)
	{
		// A live scratch graphics gets the stroke too, so drawing continues without a flush; the
		// reference copy hands it to later scratch images.
		if(this.tmpGraphics2D!=null)
			this.tmpGraphics2D.setStroke(s);
		this.referenceGraphics2D.setStroke(s);
	}
	public void draw(Shape s)
	{
		this.setupTmpImage();
		this.tmpGraphics2D.draw(s);
	}
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
	{
		if(this.tmpGraphics2D!=null)
			this.tmpGraphics2D.setRenderingHint(hintKey, hintValue);
		this.referenceGraphics2D.setRenderingHint(hintKey, hintValue);
	}
	public void drawImage(PaintImageBox pix) throws Exception
	{
		// The box is painted at the current translation with the same inversion flag and
		// resolution as the raster.
		int posX = (int)this.getTransform().getTranslateX();
		int posY = (int)this.getTransform().getTranslateY();
		pix.paint(this.raster, posX, posY, this.invertColors, this.resolution);
	}
	public void setNextSize(int width, int height)
	{
		this.nextWidth = width;
		this.nextHeight = height;
	}
	public void nextFinished()
	{
		// Blends only if something was drawn since the last flush; clearing both fields makes the
		// next draw call build a fresh scratch image.
		if(tmpBufferedImage != null)
			this.copyImage();
		tmpBufferedImage = null;
		tmpGraphics2D = null;
	}
	private void setupTmpImage()
	{
		if(tmpBufferedImage==null)
		{
			double tmpWidth = this.nextWidth * this.currentScale;
			double tmpHeight = this.nextHeight * this.currentScale;
			// A zero or negative size is logged with a stack dump and replaced by 1 before the
			// image is created.
			if (tmpWidth <= 0 || tmpHeight <= 0) {
				System.out.println("Warning at setupTmpImage(); tmpWidth=" + tmpWidth + " tmpHeight=" + tmpHeight + " nextWidth=" + this.nextWidth + " nextHeight=" + this.nextHeight + " getScaleX=" + this.referenceGraphics2D.getTransform().getScaleX() + " getScaleY=" + this.referenceGraphics2D.getTransform().getScaleY());
				Thread.currentThread().dumpStack();
				if (tmpWidth <= 0) {
					tmpWidth = 1;
				}
				if (tmpHeight <= 0) {
					tmpHeight = 1;
				}
			}
			// A gray scratch image lets antialiased edges produce intermediate gray levels, which
			// copyImage turns into partial coverage.
			tmpBufferedImage = new BufferedImage((int)tmpWidth, (int)tmpHeight, BufferedImage.TYPE_BYTE_GRAY);
			tmpGraphics2D = tmpBufferedImage.createGraphics();
			// Bild erstmal "weiß" machen
			tmpGraphics2D.setColor(Color.WHITE);
			tmpGraphics2D.fillRect(0,0,tmpBufferedImage.getWidth(),tmpBufferedImage.getHeight());
			// Jetzt alles wichtige an das Temp-Graphics-Object übergeben
			tmpGraphics2D.setColor(Color.BLACK);
			// No translation here: the scratch origin is placed at the reference translation when
			// copied, so translating before the flush moves the output.
			tmpGraphics2D.scale(this.currentScale, this.currentScale);
			tmpGraphics2D.rotate(this.currentRotation);
			tmpGraphics2D.setFont(this.referenceGraphics2D.getFont());
			tmpGraphics2D.setStroke(this.referenceGraphics2D.getStroke());
			RenderingHints rhs = this.referenceGraphics2D.getRenderingHints();
			Iterator i = rhs.entrySet().iterator();
			while(i.hasNext())
			{
				Map.Entry entry = (Map.Entry)i.next();
				tmpGraphics2D.setRenderingHint((RenderingHints.Key)entry.getKey(), entry.getValue());
			}
		}
	}
	// blends the temporary gray image into the raster, using the current color as ink
	private void copyImage()
	{
		double height = tmpBufferedImage.getHeight();
		double width = tmpBufferedImage.getWidth();
		double imgX = 0;
		double imgY = 0;
		// imgX is 0, so the scratch origin lands at translateX; unlike fillRect the extent is not
		// scaled again, since the scratch size already includes currentScale.
		double dPosX = imgX * this.referenceGraphics2D.getTransform().getScaleX() + this.getTransform().getTranslateX();
		double dMaxX = dPosX + width;
		int posX = (int)dPosX;
		int maxX = (int)dMaxX;
		double dPosY = imgY * this.referenceGraphics2D.getTransform().getScaleX() + this.getTransform().getTranslateY();
		double dMaxY = dPosY + height;
		int posY = (int)dPosY;
		int maxY = (int)dMaxY;
		int imageShiftX = 0, imageShiftY = 0;

		// Example: translateX -5 makes posX 0 and imageShiftX 5, so raster column 0 reads scratch
		// column 5.
		if(posX < 0) {imageShiftX = -posX; posX = 0;}
		if(posY < 0) {imageShiftY = -posY; posY = 0;}
		if(maxX > this.raster.getWidth()) maxX = this.raster.getWidth();
		if(maxY > this.raster.getHeight()) maxY = this.raster.getHeight();
		float[] fComponents = this.currentColor.getComponents(null);
		int[] colorComponents = new int[4];
		for(int i = 0; i < 4; i ++) { 
			colorComponents[i] = (int)(fComponents[i] * 255);
			if(this.invertColors == true) {
				colorComponents[i] = 255 - colorComponents[i]; 
			}
		}
		int alpha = this.currentColor.getAlpha();
		int[] newColorComponents = new int[4];
		int[] currentColorComponents = new int[4];
		Raster wr = this.tmpBufferedImage.getRaster();
		for(int x = posX; x < maxX; x++)
			for(int y = posY; y < maxY; y++)		{
				this.raster.getPixel(x, y, currentColorComponents);
				// White 255 means no ink; coverage pixel1 is its complement.
				int negativePixel = wr.getSample(x + imageShiftX - posX, y + imageShiftY - posY, 0);
				int pixel1 = 255 - negativePixel;
				// Untouched scratch pixels leave the raster as it was.
				if(pixel1 == 0) continue;
				if (alpha == 255) {
					// Full coverage writes the ink; partial coverage mixes ink and old value.
					// Example: coverage 51, gray 204, ink 255, old 0 give 255*51/255 = 51.
					for(int i = 0; i < 4; i++) {
						if(pixel1 == 255) newColorComponents[i] = colorComponents[i];
						else newColorComponents[i] = ((colorComponents[i] * pixel1) + (currentColorComponents[i] * negativePixel)) / 255;
					}
				} else {
					// Example: alpha 128 at full coverage weights the ink by 32640/65025, about
					// half.
					int[] currentPixel = new int[4];
					this.raster.getPixel(x, y, currentPixel);
					for(int i = 0; i < 4; i++)
					{
						// With alpha below 255 the ink is weighted by coverage times alpha, and
						// the old value by the rest, scaled down by 255*255.
						newColorComponents[i] = ((currentPixel[i] * (255 * 255 - pixel1 * alpha)) + (colorComponents[i] * pixel1 * alpha)) / (255 * 255);
					}
				}
				this.raster.setPixel(x, y, newColorComponents);
			}
	}
}
