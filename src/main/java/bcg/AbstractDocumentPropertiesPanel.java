/*
 * Base class for a properties panel shown inside a dialog. Subclasses exchange BookCoverData with
 * it, take a usage type such as TYPE_NEW or TYPE_MODIFY, and supply a title. paintComponent draws
 * an optional classpath background image, which is read once on the first paint and rescaled only
 * when the panel's size no longer matches the cached copy.
 */
package bcg;

import bcg.persistence.BookCoverData;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class AbstractDocumentPropertiesPanel extends JPanel {

	// Tipos de uso del panel
	public final static int TYPE_NEW = 1;
	public final static int TYPE_MODIFY = 2;

	// Diálogo en el que se muestra el panel
	protected JDialog dialog;

	public abstract BookCoverData getBookCoverData();

	public abstract void setBookCoverData(BookCoverData bookCoverData);

	public abstract void setType(int type);

	public abstract String getTitle();

public AbstractDocumentPropertiesPanel() {
	super();
	setOpaque(false);
}

private Image image = null;
private BufferedImage originalImage = null;

public String imageResource = null;

public void setDialog(JDialog dialog){
	this.dialog = dialog;
}

protected void paintComponent(Graphics g){

	if(imageResource != null){
		Graphics2D g2 = (Graphics2D)g;

		try{
			// The read image is cached, so a later change to imageResource does not change what is
			// drawn.
			if(originalImage == null){
				InputStream stream = getClass().getResourceAsStream(imageResource);
				originalImage = ImageIO.read(stream);
				stream.close();
			}
			// Reescalar la imagen de fondo si cambia el tamaño del panel
			if(image == null ||
			   image.getWidth(null) != getWidth() ||
			   image.getHeight(null) != getHeight())
				image = originalImage.getScaledInstance(getWidth(), getHeight(), Image.SCALE_FAST);

			g2.drawImage(image, 0, 0, null);
		}
		catch(Exception e){
			// A failed read or scale is only printed, and the panel is then painted with no
			// background.
			e.printStackTrace();
		}
	}
}

}
