/*
 * Renders a book cover's front panel, and its back panel when the cover has two sides, into a PDF
 * or into one image file per side. Each side is painted on the event dispatch thread at the
 * cover's resolution, into an RGB image or, for CMYK covers, a CMYK raster. For the PDF, that
 * picture is written to a temporary PNG or TIFF, placed as a full-page image scaled back to
 * points, and the file is then deleted. When the saved cover is a zip archive, it is shared
 * through CoverPersistence.zipFile while painting runs and closed afterwards. Painting sets
 * CoverEditionPanel.generatingPDF and turns off Swing double buffering, and both are restored once
 * painting ends. generate2 takes a shorter route: it paints one panel directly and embeds it in a
 * one-page PDF.
 */
package bcg.persistence;

import bcg.color.RasterGraphics2D;
import bcg.elements.PaintIsbnBox;
import bcg.panels.CoverEditionPanel;

import color.CmykColorSpace;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.RepaintManager;

public class PdfGenerator {
    
    /**
     * Carries a failure from the event dispatch thread back to the calling thread. It is reset
     * before each paint so that an earlier failure is not rethrown.
     */
    private Throwable throwable;
    
    private static boolean registered = false;
    
    private static void registerFonts() {
        if (!registered) {
            registered = true;
        }
    }
    
    public static Set getFonts() {
        return null;
    }
    
    public void generate(BookCoverData bookCoverData, File file, File savedFile, boolean printTrimMarks) throws Exception {
        FileOutputStream fos = null;
        try {
            if (savedFile != null && CoverPersistence.isZipFile(savedFile)) {
                // Opened before painting and stored in a static field, so panel painting can read from
                // the saved archive. It is closed after every side has been written, or on a failure.
                // A plain XML cover has no archive; its image boxes read their images from their paths.
                CoverPersistence.zipFile = new ZipFile(savedFile);
            }
            fos = new FileOutputStream(file);
            // Sizes are in inches. Height is the body height plus trimSize at both the top and the
            // bottom.
            float wInchs = bookCoverData.getRoyalValue(bookCoverData.getTotalWidth());
            float hInchs = 2 * bookCoverData.getRoyalValue(bookCoverData.trimSize) + bookCoverData.getRoyalValue(bookCoverData.height);
            // For a swapped orientation, width and height trade places, so the page, the raster
            // and the scale below all follow the rotated size.
            if (bookCoverData.swapOrientation()) {
                float tmp = hInchs;
                hInchs = wInchs;
                wInchs = tmp;
            }
            // PDF units are points at 72 per inch, so a 6 by 9 inch cover gives a 432 by 648 point
            // page.
            Document pdfDocument = new Document(new Rectangle(wInchs * 72, hInchs * 72));
            PdfWriter writer = PdfWriter.getInstance(pdfDocument, fos);        
            pdfDocument.open();
            DefaultFontMapper mapper = new DefaultFontMapper();
            // The mapper is given the usual Windows and macOS font folders, including the user's
            // own font folder.
            mapper.insertDirectory("c:\\windows\\fonts");
            mapper.insertDirectory("/Library/Fonts");
            mapper.insertDirectory(System.getProperty("user.home") + "/Library/Fonts");
            float w = pdfDocument.getPageSize().width();
            float h = pdfDocument.getPageSize().height();
            PdfContentByte cb = writer.getDirectContent();
            printPanel2(bookCoverData, bookCoverData.front, wInchs, hInchs, cb, w, h, mapper, printTrimMarks);
            // The back side goes on a second page only when the cover has two sides. Otherwise the
            // PDF holds the front alone.
            if (bookCoverData.sides == 2) {
                pdfDocument.newPage();
                printPanel2(bookCoverData, bookCoverData.back, wInchs, hInchs, cb, w, h, mapper, printTrimMarks);
            }
            // Closing the document also closes the writer's stream. fos is nulled after that so
            // the finally block closes it only when an exception skipped this point.
            pdfDocument.close();
            cb = null;
            pdfDocument = null;
            writer = null;
            mapper = null;
            fos = null;
        } finally {
            // closes what a failure left open
            if (fos != null) {
                fos.close();
            }
            if (CoverPersistence.zipFile != null) {
                CoverPersistence.zipFile.close();
                CoverPersistence.zipFile = null;
            }
        }
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
    }
    
    private void printPanel2(BookCoverData bookCoverData, CoverEditionPanel panel, float wInchs, float hInchs, PdfContentByte cb, float w, float h, DefaultFontMapper mapper, boolean printTrimMarks) throws Exception {
        // The side is first drawn into a temporary PNG, or a TIFF for CMYK, at
        // bookCoverData.resolution pixels per inch.
        File pngFile = generateImageForPdf(bookCoverData, panel, wInchs, hInchs, printTrimMarks);
        Image image = Image.getInstance(pngFile.toURL());
        image.setDpi(bookCoverData.resolution, bookCoverData.resolution);
        image.setAbsolutePosition(0, 0);
        // Shrinks the image back to points. At 300 dpi the factor is 72 / 3 = 24 percent, so a 6
        // inch side of 1800 pixels becomes 432 points and fills the page width.
        image.scalePercent(72.0f / (bookCoverData.resolution / 100.0f));
        cb.addImage(image);
        Component[] cs = panel.getComponents();        
        // The ISBN step runs only when the panel's second child is a PaintIsbnBox, and it receives
        // the panel's height.
        if (cs.length > 1 && cs[1] instanceof PaintIsbnBox) {
            doIsbn(cb, (PaintIsbnBox) cs[1], panel.getHeight());
        }    
        // The temporary file is removed once its image has been added to the page content.
        pngFile.delete();
        System.gc();
    }
    
    private File generateImageForPdf(BookCoverData bookCoverData, CoverEditionPanel panel, float wInchs, float hInchs, boolean printTrimMarks) throws Exception {
        Graphics2D imageGraphics2D = null;
        BufferedImage bufferedImage = null;
        WritableRaster writableRaster = null;
        // CMYK covers draw through RasterGraphics2D into a raster built from the CMYK ICC colour
        // model. Any other colour model draws into a plain RGB BufferedImage.
        if (bookCoverData.colorModel == ColorSpace.TYPE_CMYK) {
            ColorModel colorModel = CmykColorSpace.buildICC();
            writableRaster = colorModel.createCompatibleWritableRaster((int) (wInchs * bookCoverData.resolution), (int) (hInchs * bookCoverData.resolution));
            imageGraphics2D = new RasterGraphics2D(writableRaster, bookCoverData.resolution);
        } else {
            bufferedImage = new BufferedImage((int) (wInchs * bookCoverData.resolution), (int) (hInchs * bookCoverData.resolution), BufferedImage.TYPE_INT_RGB);
            imageGraphics2D = (Graphics2D)bufferedImage.getGraphics();
        }
        // Panel coordinates are points, so scaling by resolution / 72 makes one point cover
        // resolution / 72 pixels, and the panel fills the raster exactly.
        imageGraphics2D.scale(bookCoverData.resolution / 72.0f, bookCoverData.resolution / 72.0f);
        printPanelToImage(panel, imageGraphics2D, printTrimMarks);
        File pngFile = null;
        if (bufferedImage != null) {
            // RGB output goes to a PNG temp file, while CMYK output goes to a TIFF file that is
            // encoded with the same ICC colour model as the raster.
            pngFile = File.createTempFile("printable", ".png");
            javax.imageio.ImageIO.write(bufferedImage, "png",pngFile);
        } else {
            pngFile = File.createTempFile("printable", ".tif");
            OutputStream out = new FileOutputStream(pngFile);
            try {
                TIFFEncodeParam param = new TIFFEncodeParam();
                ImageEncoder encoder = ImageCodec.createImageEncoder("tiff", out, param);
                encoder.encode(writableRaster, CmykColorSpace.buildICC());
            } finally {
                out.close();
            }
        }
        imageGraphics2D.dispose();        
        imageGraphics2D = null;
        bufferedImage = null;
        return pngFile;
    }    
    
    /**
     * Blocks until painting finishes on the event dispatch thread, so it must not be called from
     * that thread. Any Throwable raised there is rethrown here wrapped in an Exception.
     */
    private void printPanelToImage(final CoverEditionPanel panel, final Graphics2D imageGraphics2D, final boolean printTrimMarks) throws Exception {
        throwable = null;
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                RepaintManager currentManager = null;
                Point point = null;
                try {
                    currentManager = RepaintManager.currentManager(panel);
                    // With double buffering off, components paint straight into the given graphics
                    // rather than into Swing's offscreen buffer.
                    currentManager.setDoubleBufferingEnabled(false);
                    point = panel.getLocation();
                    // The panel is painted from the origin, and the finally block puts back its
                    // location, opacity, double buffering and the generatingPDF flag even when
                    // painting fails.
                    panel.setLocation(0, 0);
                    panel.setOpaque(false);
                    CoverEditionPanel.generatingPDF = true;
                    printSwingPanel(panel, imageGraphics2D, printTrimMarks);
                } catch (Throwable t) {
                    throwable = t;
                    return;
                } finally {
                    CoverEditionPanel.generatingPDF = false;
                    panel.setOpaque(true);
                    if (point != null) {
                        panel.setLocation(point);
                    }
                    if (currentManager != null) {
                        currentManager.setDoubleBufferingEnabled(true);
                    }
                }
            }
        });
        if (throwable != null) {
            throw new Exception(throwable);
        }
    }
    
    public void generateImage(BookCoverData bookCoverData, File[] files, String format, File savedFile, boolean[] printTrimMarks) throws Exception {
        try {
            if (savedFile != null && CoverPersistence.isZipFile(savedFile)) {
                CoverPersistence.zipFile = new ZipFile(savedFile);
            }
            float wInchs = bookCoverData.getRoyalValue(bookCoverData.getTotalWidth());
            // Height here is the body height plus trimSize at the top and bottom, converted in a
            // single call.
            float hInchs = bookCoverData.getRoyalValue(2 * bookCoverData.trimSize + bookCoverData.height);
            if (bookCoverData.swapOrientation()) {
                float tmp = hInchs;
                hInchs = wInchs;
                wInchs = tmp;
            }
            // Only the front and back panels exist, so sides should be at most 2. files and
            // printTrimMarks need one entry for each side painted.
            CoverEditionPanel[] ps = new CoverEditionPanel[] {bookCoverData.front, bookCoverData.back};        
            for (int i =0 ; i < bookCoverData.sides; i++) {
                Graphics2D imageGraphics2D = null;
                BufferedImage bufferedImage = null;
                WritableRaster writableRaster = null;
                if (bookCoverData.colorModel == ColorSpace.TYPE_CMYK) {
                    ColorModel colorModel = CmykColorSpace.buildICC();
                    writableRaster = colorModel.createCompatibleWritableRaster((int) (wInchs * bookCoverData.resolution), (int) (hInchs * bookCoverData.resolution));
                    imageGraphics2D = new RasterGraphics2D(writableRaster, bookCoverData.resolution);
                } else {
                    bufferedImage = new BufferedImage((int) (wInchs * bookCoverData.resolution), (int) (hInchs * bookCoverData.resolution), BufferedImage.TYPE_INT_RGB);
                    imageGraphics2D = (Graphics2D)bufferedImage.getGraphics();
                }        
                imageGraphics2D.scale(bookCoverData.resolution / 72.0f, bookCoverData.resolution / 72.0f);
                printPanelToImage(ps[i], imageGraphics2D, printTrimMarks[i]);
                if (bufferedImage != null) {
                    // RGB sides are written in the requested ImageIO format. CMYK sides are
                    // written as TIFF whatever format says.
                    ImageIO.write(bufferedImage, format, files[i]);
                } else {
                    // The CMYK raster is wrapped in a BufferedImage with the ICC colour model so
                    // that the TIFF encoder can write it.
                    bufferedImage = new BufferedImage(CmykColorSpace.buildICC(), writableRaster, false, new Hashtable());
                    OutputStream out = new FileOutputStream(files[i]);
                    try {
                        TIFFEncodeParam param = new TIFFEncodeParam();
                        ImageEncoder imageEncoder =  ImageCodec.createImageEncoder("tiff", out, param);
                        imageEncoder.encode(bufferedImage);
                    } finally {
                        out.close();
                    }
                }
                System.gc();
            }
        } finally {
            if (CoverPersistence.zipFile != null) {
                CoverPersistence.zipFile.close();
                CoverPersistence.zipFile = null;
            }
        }
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
    }
    
    /**
     * The panel's own content is drawn first, and its child components are then painted over it.
     */
    private void printSwingPanel(CoverEditionPanel panel, Graphics2D g2, boolean printTrimMarks) {
        panel.paintOnlyEditionPanel(g2);
        Component[] cs = panel.getComponents();
        // Children are painted from the last index down to 0, so lower-index children land on top,
        // which matches Swing's z-order.
        for (int i = cs.length - 1; i >= 0; i--) {
            // The child at index 0 is left out unless printTrimMarks is set.
            if (i == 0 && !printTrimMarks) {
                continue;
            }
            // Children with zero width or height are skipped before any translate, so nothing is
            // drawn for them.
            if (cs[i].getWidth() <= 0 || cs[i].getHeight() <= 0) {
                continue;
            }
            // For a CMYK raster, each child's paint is bracketed by setNextSize with that child's
            // size and by nextFinished.
            if (g2 instanceof RasterGraphics2D) {
                ((RasterGraphics2D)g2).setNextSize(cs[i].getWidth(), cs[i].getHeight());
            }
            // The graphics is moved to the child's origin for its paint and moved back afterwards,
            // so the next child starts from the panel's coordinates.
            g2.translate(cs[i].getX(), cs[i].getY());
            cs[i].paint(g2);
            if (g2 instanceof RasterGraphics2D) {
                ((RasterGraphics2D)g2).nextFinished();
            }
            g2.translate(-cs[i].getX(), -cs[i].getY());
        }
    }
    
    private void doIsbn(PdfContentByte cb, PaintIsbnBox box, int panelH) throws Exception {
    }
    
    /**
     * Paints the panel into an ARGB image at dpi. It then draws that image into a PDF template,
     * scaled to wInchs by hInchs in points, and adds the template at the page origin.
     */
    private void printPanel(CoverEditionPanel panel, float wInchs, float hInchs, PdfContentByte cb, float w, float h, DefaultFontMapper mapper, int dpi, boolean printTrimMarks) throws Exception {
        BufferedImage bufferedImage = new BufferedImage((int) (wInchs * dpi), (int) (hInchs * dpi), BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageGraphics2D = (Graphics2D)bufferedImage.getGraphics();
        imageGraphics2D.scale(dpi / 72.0f, dpi / 72.0f);
        PdfTemplate tp = cb.createTemplate(w, h);
        Graphics2D g2 = tp.createGraphics(w, h, mapper);
        tp.setWidth(w);
        tp.setHeight(h);
        throwable = null;
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    RepaintManager currentManager = RepaintManager.currentManager(panel);
                    currentManager.setDoubleBufferingEnabled(false);
                    Point point = panel.getLocation();
                    panel.setLocation(0, 0);
                    panel.setOpaque(false);
                    CoverEditionPanel.generatingPDF = true;
                    printSwingPanel(panel, imageGraphics2D, printTrimMarks);
                    CoverEditionPanel.generatingPDF = false;
                    panel.setOpaque(true);
                    panel.setLocation(point);
                    currentManager.setDoubleBufferingEnabled(true);
                } catch (Throwable t) {
                    throwable = t;
                }
            }
        });
        if (throwable != null) {
            throw new Exception(throwable);
        }
        // The target size is given in points, so a 6 inch width is drawn 432 points wide, whatever
        // the image's pixel count.
        g2.drawImage(bufferedImage, 0, 0, (int) (wInchs * 72.0f), (int) (hInchs * 72.0f), null);       
        g2.dispose();
        g2 = null;
        imageGraphics2D.dispose();
        bufferedImage = null;
        cb.addTemplate(tp, 0, 0);
        Component[] cs = panel.getComponents();
        if (cs.length > 1 && cs[1] instanceof PaintIsbnBox) {
            doIsbn(cb, (PaintIsbnBox) cs[1], panel.getHeight());
        }    
    }
    
    /**
     * Paints the whole panel with paintAll into a BGR image of width by height inches at dpi. It
     * then writes a single page of the same size in points, with that image stretched to fill it.
     */
    public void generate2(CoverEditionPanel panel, File file, int dpi) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        BookCoverData bookCoverData = panel.getBookCoverData();
        // The cast applies to width and height before the multiply, so a 5.5 inch width at 300 dpi
        // gives 5 * 300 = 1500 pixels.
        BufferedImage r = new BufferedImage((int) bookCoverData.width * dpi, (int) bookCoverData.height * dpi, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2 = r.createGraphics();
        // 300 dpi gives a factor of about 4.17.
        g2.scale(dpi / 72.0, dpi / 72.0);
        // The clip is in panel units, after scaling, so painting stays inside the panel's own
        // bounds.
        g2.setClip(new java.awt.Rectangle(0,0,panel.getWidth(),panel.getHeight()));
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, panel.getWidth()*dpi/72, panel.getHeight()*dpi/72);
        RepaintManager currentManager = RepaintManager.currentManager(panel);
        currentManager.setDoubleBufferingEnabled(false);
        panel.setLocation(0,0);
        panel.paintAll(g2);
        currentManager.setDoubleBufferingEnabled(true);
        g2.dispose();
        r.flush();
        Image image = com.lowagie.text.Image.getInstance(r, Color.WHITE);
        image.setDpi(dpi, dpi);
        image.setAbsolutePosition(0,0);
        Document pdfDocument = new Document(new Rectangle(bookCoverData.width * 72, bookCoverData.height*72));
        PdfWriter.getInstance(pdfDocument, fos);
        
        pdfDocument.open();
        pdfDocument.newPage();
        // The image is scaled to the page size in points, so it fills the page exactly whatever
        // dpi was used.
        image.scaleAbsolute(pdfDocument.getPageSize().width(), pdfDocument.getPageSize().height());
        pdfDocument.add(image);
        pdfDocument.close();
    }
}
