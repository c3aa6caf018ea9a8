/*
 * Implements the abstract methods of Graphics2D and Graphics so the class can be instantiated, but
 * each method it declares only throws a RuntimeException carrying one shared message. A subclass
 * overrides just the calls it supports, and any other call fails at once instead of silently
 * drawing nothing. Helper methods inherited from Graphics that route through these overrides fail
 * the same way unless the method they reach is overridden.
 */
package bcg.color;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Dieser Adapter realisiert die Graphics2D-Schnittstelle, indem immer eine Exception geworfen wird.
 */
public class Graphics2DAdapter extends Graphics2D {
	
	/**
	 * Every method throws with this same text, so only the exception's stack trace, not its
	 * message, shows which call was unsupported.
	 */
	private static String NOT_IMPLEMENTED = "Method not implemented";
	/**
	 * Outline drawing of arbitrary shapes; a subclass that renders shapes must override this, as
	 * RasterGraphics2D does.
	 */
	public void draw(Shape s){
		throw new RuntimeException(NOT_IMPLEMENTED);	
	}
	
	/**
	 * The boolean result is declared only to match Graphics2D; the throw comes first, so no value
	 * is ever returned.
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * Filtered image drawing has no fallback to the other drawImage overloads; each overload
	 * throws on its own.
	 */
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * Graphics.drawChars and drawBytes build a String and call this overload, so they fail too
	 * unless it is overridden.
	 */
	public void drawString(String str, int x, int y){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void drawString(String s, float x, float y){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * The AttributedCharacterIterator variants are separate from the String ones; overriding
	 * drawString(String, ...) does not cover them.
	 */
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	public void drawString(AttributedCharacterIterator iterator, float x, float y){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void drawGlyphVector(GlyphVector g, float x, float y){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void fill(Shape s){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * Throws rather than answering false, so hit testing is unavailable until a subclass overrides
	 * it.
	 */
	public boolean hit(Rectangle rect, Shape s, boolean onStroke){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public GraphicsConfiguration getDeviceConfiguration(){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void setComposite(Composite comp){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * Paint and Color accessors throw independently; overriding only setColor and getColor leaves
	 * callers that use setPaint or getPaint failing.
	 */
	public void setPaint(Paint paint){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void setStroke(Stroke s){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * A caller that sets a hint before drawing fails here before any drawing happens unless this
	 * is overridden.
	 */
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}
	public Object getRenderingHint(RenderingHints.Key hintKey){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void setRenderingHints(Map hints){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void addRenderingHints(Map hints){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public RenderingHints getRenderingHints(){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * Graphics.create(x, y, width, height) calls create(), then translate and clipRect on the
	 * result, so all three must work for that helper.
	 */
	public void translate(int x, int y){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void translate(double tx, double ty){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void rotate(double theta){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void rotate(double theta, double x, double y){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void scale(double sx, double sy){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void shear(double shx, double shy){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * Each transform call throws on its own; overriding scale or rotate does not make transform or
	 * setTransform usable.
	 */
	public void transform(AffineTransform Tx){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public void setTransform(AffineTransform Tx){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	public AffineTransform getTransform(){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}
	public Paint getPaint(){
		throw new RuntimeException(NOT_IMPLEMENTED);	
	}
	public Composite getComposite(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	public void setBackground(Color color){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	public Color getBackground(){		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	public Stroke getStroke(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	public void clip(Shape s){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	public FontRenderContext getFontRenderContext(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	/**
	 * Also the first step of the four-argument Graphics.create, which therefore fails here as
	 * well.
	 */
	public Graphics create(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
	public Color getColor(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void setColor(Color c){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void setPaintMode(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void setXORMode(Color c1){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public Font getFont(){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public void setFont(Font font){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	/**
	 * Graphics.getFontMetrics() with no argument passes getFont() to this method, so both must be
	 * overridden for it to work.
	 */
	public FontMetrics getFontMetrics(Font f){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	/**
	 * Graphics.getClipRect and hitClip obtain their rectangle from this method and fail with it.
	 */
	public Rectangle getClipBounds(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void clipRect(int x, int y, int width, int height){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void setClip(int x, int y, int width, int height){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public Shape getClip(){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public void setClip(Shape clip){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	/**
	 * Graphics.drawRect draws its outline through drawLine calls, so overriding this alone makes
	 * drawRect usable.
	 */
	public void drawLine(int x1, int y1, int x2, int y2){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	/**
	 * Filling has no fallback to fill(Shape); the two are overridden separately.
	 */
	public void fillRect(int x, int y, int width, int height){
		throw new RuntimeException(NOT_IMPLEMENTED);	
	}

	public void clearRect(int x, int y, int width, int height){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public void drawOval(int x, int y, int width, int height){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public void fillOval(int x, int y, int width, int height){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints){
		throw new RuntimeException(NOT_IMPLEMENTED);	

	}

	/**
	 * Graphics.drawPolygon(Polygon) passes the polygon's arrays and count to this overload.
	 */
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer){
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		throw new RuntimeException(NOT_IMPLEMENTED);		
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	/**
	 * Maps the source corners sx/sy onto the destination corners dx/dy; none of the parameters are
	 * read because the method throws at once.
	 */
	public boolean drawImage(
		Image img,
		int dx1,
		int dy1,
		int dx2,
		int dy2,
		int sx1,
		int sy1,
		int sx2,
		int sy2,
		ImageObserver observer) {
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	public boolean drawImage(
		Image img,
		int dx1,
		int dy1,
		int dx2,
		int dy2,
		int sx1,
		int sy1,
		int sx2,
		int sy2,
		Color bgcolor,
		ImageObserver observer) {
		throw new RuntimeException(NOT_IMPLEMENTED);
	}

	/**
	 * Code that disposes a graphics after painting fails here too; RasterGraphics2D replaces it
	 * with an empty body.
	 */
	public void dispose(){
		throw new RuntimeException(NOT_IMPLEMENTED);
	}
}
