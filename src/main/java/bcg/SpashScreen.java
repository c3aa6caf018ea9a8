/*
 * Shows App's splash image in an undecorated, non-resizable AWT frame centred on the screen; a
 * window-closing event on it exits the JVM.
 */
package bcg;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SpashScreen extends Frame {

	public SpashScreen() {
		initComponents();
		// The image is loaded from the classpath, and the frame is packed again so its size fits
		// the image.
		this.jLabel1.setIcon(new ImageIcon(getClass().getResource(App.getInstance().getSpashScreenImage())));
		pack();
		setLocationRelativeTo(null);
	}

	private void initComponents() {
		jLabel1 = new JLabel();

		setResizable(false);
		setUndecorated(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		add(jLabel1, java.awt.BorderLayout.CENTER);

		pack();
	}

	private void exitForm(WindowEvent evt) {
		System.exit(0);
	}

	public JLabel jLabel1;

	private Image getShpashImage() {
		try {
			return ImageIO.read(getClass().getResourceAsStream(App.getInstance().getSpashScreenImage()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getImagePath() {
		return App.getInstance().getSpashScreenImage();
	}
}
