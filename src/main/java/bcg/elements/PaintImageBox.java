/*
 * Cover element that shows a raster image read either from a file or from an entry in the cover
 * archive through CoverPersistence. Loading decodes the full image, sizes the box in points as
 * pixels*72/resolution, and keeps a bilinear-scaled ARGB copy for drawing on screen. Each read
 * also records the pixel size and color space and decides whether the box may be resized. During
 * PDF generation the full image is read again and drawn, or handed to RasterGraphics2D. The raster
 * overload copies pixels into an output raster, and the resolution getters report the effective
 * dpi from pixel size against box size.
 */
package bcg.elements;

import bcg.MainFrameController;
import bcg.color.ColorConversionUtil;
import bcg.color.RasterGraphics2D;
import bcg.exceptions.ImageIsZipException;
import bcg.panels.CoverEditionPanel;
import bcg.persistence.CoverPersistence;

import color.CmykColorSpace;

import com.sun.media.jai.codec.FileCacheSeekableStream;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

public class PaintImageBox extends PaintBox{
    
    private Image image = null;
    private Image scaledImage = null;
    public String name; //for undo memento
    public boolean inZipFile = false;
    public String zipFileName = null;
    public File imageFile;    
    public int colorSpaceType = -1;
    public int resolution = 300;
    public boolean aspectRatioLocked = false;
    
    /**
     * Box size in points computed at load; getPreferredSize returns it once it is set.
     */
    private Dimension preferedSize = null;
    /**
     * Pixel dimensions of the last decoded image; both stay -1 until a read succeeds.
     */
    private int imageHeight = -1;
    private int imageWidth = -1;
            
    public PaintImageBox()
    {
        imageFile = null;
        this.setOpaque(false);        
    }
    
    /**
     * Ratios compare image pixels to box size; the box side with the larger ratio drives. For
     * example, a 600x300 image in a 240x100 box gives ratios 2.5 and 3.0, so the height drives and
     * the width becomes 600/3.0=200. Equal ratios leave the master at 0 and the size unchanged.
     */
    protected int[] getAspectRatioLockedSize(int width, int height, int master) {
        double widthRatio = (double)imageWidth/width;
        double heightRatio = (double)imageHeight/height;
        
        // 1: the height drives the width, 2: the width drives the height
        if (master <= 0) {
            if (widthRatio > heightRatio)
                master = 2;
            else if (widthRatio < heightRatio)
                master = 1;
        }
        
        if (master == 1)
            width = (int)(imageWidth/heightRatio);
        else if (master == 2)
            height = (int)(imageHeight/widthRatio);
        
        return new int[] {width, height};
    }
    
    public void setAspectRatioLock(boolean value) {
        super.aspectRatioLocked = value;
        if (super.aspectRatioLocked) {
            // Locking resizes the box at once, with master -1 so the ratios choose the driving
            // side.
            int[] vals = getAspectRatioLockedSize(getWidth(), getHeight(), -1);
            setSize(vals[0], vals[1]);
        }
    }
    
    public boolean getAspectRatioLock() {
        return super.aspectRatioLocked;
    }
    
    /**
     * Switches the source back to a plain file and decodes it; a file that starts with an archive
     * signature raises ImageIsZipException from getBufferedImage.
     */
    public void setImageFile(File file) throws Exception, ImageIsZipException
    {
        inZipFile = false;
        name = file.getName();
        image = null;
        
        BufferedImage fullImage = null;
        
        if (file != null)
        {
            imageFile = file;
            fullImage = this.getBufferedImage();
        }
        
        if (fullImage != null)
        {
            // Integer division truncates: 1200x900 pixels at 300 give 288x216 points. The size is
            // set first so scaleImage gets the target dimensions.
            this.setSize((fullImage.getWidth(null) * 72) / resolution, (fullImage.getHeight(null) * 72) / resolution);
            image = this.scaleImage(fullImage, this.getWidth(), this.getHeight());
            this.preferedSize = new Dimension((fullImage.getWidth(null) * 72) / resolution, (fullImage.getHeight(null) * 72) / resolution);
            this.setSize(this.preferedSize);
            fullImage = null;
            System.gc();
        }
        else
        {
            throw new Exception("Could not load image, the format might not be supported");
        }
    }
    
    public String getZipFileName()
    {
        return zipFileName;
    }
    
    /**
     * Points the element at an archive entry without decoding it.
     */
    public void updateImageZip(String zipFileName)
    {
        this.zipFileName = zipFileName;
        inZipFile = true;
    }
    
    /**
     * Decodes from the named archive entry and rebuilds the screen copy and preferred size, as
     * setImageFile does for files.
     */
    public void setImageZip(String zipFileName) throws Exception
    {
        this.zipFileName = zipFileName;
        inZipFile = true;                
        
        BufferedImage fullImage = getBufferedImage();
        System.gc();
        
        if (fullImage != null)
        {
            this.setSize((fullImage.getWidth(null) * 72) / resolution, (fullImage.getHeight(null) * 72) / resolution);
            image = this.scaleImage(fullImage, this.getWidth(), this.getHeight());
            this.preferedSize = new Dimension((fullImage.getWidth(null) * 72) / resolution, (fullImage.getHeight(null) * 72) / resolution);
            fullImage = null;
            System.gc();
        }
        else
        {
            throw new Exception("Could not load image, the format might not be supported");
        }
    }
    
    /**
     * ARGB keeps transparency, and the bilinear hint smooths the downscale.
     */
    private BufferedImage scaleImage(BufferedImage inImage, int w, int h) {                
        // Create new (blank) image of required (scaled) size
        BufferedImage thumbImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Paint scaled version of image to new image
        Graphics2D graphics2D = thumbImage.createGraphics();
        
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        graphics2D.drawImage(inImage, 0, 0, w, h, null);
        graphics2D.dispose();
        graphics2D = null;
        
        return thumbImage;
    }
    
    /**
     * Reads the full image on each call. width and heigth are the box size in output pixels; for
     * example, 288 points at 600 dpi gives 2400. CMYK pixels are copied unscaled at (x,y), RGB
     * goes through ColorConversionUtil at the target size, and other color spaces are drawn into a
     * CMYK ICC image that wraps wr.
     */
    public void paint(WritableRaster wr, int x, int y, boolean invert, int paintResolution) throws Exception
    {
        BufferedImage bufferedImage = this.getBufferedImage();
        
        int width = (int) ((float) this.getWidth() * paintResolution / 72.0);
        int heigth = (int) ((float) this .getHeight() * paintResolution / 72.0);
        
        if (bufferedImage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_CMYK)
        {
            wr.setRect(x, y, bufferedImage.getRaster());
        }        
        else if (bufferedImage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB)
        {
            ColorConversionUtil.copyRaster(bufferedImage.getRaster(), bufferedImage, 2, wr, x, y, width, heigth,false);
        }else 
        {
            BufferedImage bf2 = new BufferedImage(CmykColorSpace.buildICC(), wr, false, new Hashtable());
            Graphics2D g2 = bf2.createGraphics();
            g2.drawImage(bufferedImage, x, y, null);
            g2.dispose();
        }
    }
    
    /**
     * The stream comes from the archive entry when inZipFile is set, otherwise from imageFile. The
     * finally block runs whether decoding succeeds or throws.
     */
    public BufferedImage getBufferedImage() throws Exception, ImageIsZipException
    {
        BufferedImage fullImage = null;
        SeekableStream seekableStream = null;
        CoverPersistence persistence = null;
        String archivo = null;
        try
        {
            if (this.inZipFile)
            {
                persistence = new CoverPersistence();
                InputStream is = persistence.getFileInputStream(zipFileName);
                seekableStream =  new FileCacheSeekableStream(is);
                
                archivo = zipFileName;
            }
            else if (imageFile!=null)
            {
                seekableStream = new FileSeekableStream(imageFile);                
                // a "PK" signature means the file is a zip archive
                byte[] signature = new byte[2];
                seekableStream.read(signature);
                if (signature[0] == 80 && signature[1] == 75)
                {
                    throw new ImageIsZipException();
                }
                // Rewinds after the two-byte peek so the decoder sees the whole file.
                seekableStream.seek(0);
                archivo = imageFile.getName().toLowerCase();
            }
            
            if (seekableStream==null)
            {
                throw new Exception("Could not create a SeekableStream! inZipFile="+this.inZipFile+" imageFile="+this.imageFile);
            }
            
            fullImage = ColorConversionUtil.readImage(seekableStream, archivo);
           
        }
        finally
        {
            if (fullImage != null)
            {
                // Stats are updated only on a successful decode; a failed read keeps the previous
                // values.
                colorSpaceType = fullImage.getColorModel().getColorSpace().getType();
                imageWidth = fullImage.getWidth();
                imageHeight = fullImage.getHeight();
            }
            
            // A CMYK image on a CMYK cover is copied unscaled by the raster paint. Making it
            // non-resizable keeps the box at its loaded size.
            if (MainFrameController.currentBookCoverData!=null && 
                    colorSpaceType == ColorSpace.TYPE_CMYK && 
                    MainFrameController.currentBookCoverData.colorModel == ColorSpace.TYPE_CMYK)
            {
                this.boxResizable = false;
            }
            else
            {
                this.boxResizable = true;
            }            
            
            
            if (seekableStream!=null)
            {
                seekableStream.close();
            }            
             
            // For archive reads, the archive is closed only when CoverPersistence.mustCloseFile is
            // set.
            if (this.inZipFile ){
                if (CoverPersistence.mustCloseFile)
                    persistence.closeZipFile();
            }
        }
        
        return fullImage;
    }
    
    public Dimension getPreferredSize()
    {
        if (preferedSize != null)
        {
            return preferedSize;
        }
        else
        {
            return super.getPreferredSize();
        }
    }
    
    public void paint(Graphics g) {
        // For PDF output the full-resolution image is read again, not the screen copy.
        // RasterGraphics2D is given the element itself, and other graphics draw the image scaled
        // to the box.
        if (CoverEditionPanel.generatingPDF) {
            try {
                if (g instanceof RasterGraphics2D) {
                    ((RasterGraphics2D) g).drawImage(this);
                } else {
                    
                    BufferedImage bi = this.getBufferedImage();
                    if (bi != null) {
                        g.drawImage(bi, 0, 0, this.getWidth(), this.getHeight(), null);
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                // the printable fails rather than leave the image out
                throw new RuntimeException(e);
            }
        } else {
            // The screen copy is rebuilt only when the box size no longer matches the cached one.
            if ((scaledImage == null) || (scaledImage.getHeight(null) != this.getHeight()) || (scaledImage.getWidth(null) != this.getWidth())) {
                scaledImage = image.getScaledInstance(this.getWidth(), this.getHeight(), Image.SCALE_DEFAULT);
            }
            
            if (scaledImage != null) {
                g.drawImage(scaledImage, 0, 0, null);
            }
            
            // super.paint draws the border over the image.
            super.paint(g);
        }
    }
    
    public String getDescriptionText()
    {
        return "IMAGE - " + name;
    }
    
    public int getXResolution()
    {
        if (imageWidth == -1)
        {
            return -1;
        }
        // Effective dpi is pixels divided by inches (points/72): 1200 pixels over 288 points is 4
        // inches, so 300. The result is -1 before any image is read.
        return (int) (imageWidth / (getWidth() / 72.0));
    }
    
    public int getYResolution()
    {
        if (imageHeight == -1)
        {
            return -1;
        }
        return (int) (imageHeight / (this.getHeight() / 72.0));
    }
}
