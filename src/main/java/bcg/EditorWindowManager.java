/*
 * Builds a separate editor window that holds one cover panel inside a scrollable RulePanel.
 * showCover swaps that panel in, either just refreshing the layout or also sizing the window
 * beside the main frame and showing it. Ctrl+Z anywhere in the window calls the controller's undo,
 * and hiding the window notifies every registered close listener.
 */
package bcg;

import bcg.panels.CoverEditionPanel;
import bcg.panels.RulePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Clase que administra la ventana en la que se muestra la portada
 * del documento seleccionado.
 */
public class EditorWindowManager {

JFrame frame = null;

RulePanel rulePanel = null;

public EditorWindowManager(JFrame mainFrame, final MainFrameController mainFrameController){
	// Creamos la ventana del editor
	frame = new JFrame();
	frame.getContentPane().setLayout(new BorderLayout());
	frame.setTitle("Editor");
	try{
		// An icon that fails to load is only printed, and the window opens without it.
		frame.setIconImage(ImageIO.read(getClass().getResource(App.getInstance().getIconResource())));
	}
	catch(Exception e){
		e.printStackTrace();
	}
	if(Util.isMac()){
	}

	JScrollPane scroll = new JScrollPane();
	frame.getContentPane().add(scroll, BorderLayout.CENTER);
	// Añadimos al panel donde estará la portada
	rulePanel = new RulePanel();
	rulePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 30));
	scroll.setViewportView(rulePanel);
	rulePanel.setBackground(App.getInstance().getEditorBackgroundColor());
	rulePanel.setOpaque(true);
	// Capturar acción de undo
	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
	// WHEN_IN_FOCUSED_WINDOW makes Ctrl+Z reach undo whichever component in the editor window has
	// focus.
	rulePanel.registerKeyboardAction(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							mainFrameController.undo();
						}},
					 ks,
					 JComponent.WHEN_IN_FOCUSED_WINDOW);
}

/**
 * Replaces the panel without resizing or showing the frame, so doLayout and repaint are needed to
 * lay out and draw the newly added child.
 */
public void showCover(CoverEditionPanel panel){

	rulePanel.removeAll();
	rulePanel.add(panel);
	rulePanel.doLayout();
	rulePanel.repaint();
	frame.setTitle(panel.getDocumentName() + " Editor");
}

public void showCover(CoverEditionPanel panel, Rectangle mainFrameBounds){

	rulePanel.removeAll();
	rulePanel.add(panel);
	rulePanel.setBookCoverData(panel.getBookCoverData());
	// Establecer tamaño y posición en pantalla para la ventana del editor
	frame.pack();

		// Mostrar ventana en tamaño y posición
		Rectangle screenBounds = frame.getGraphicsConfiguration().getBounds();

		// The room left beside the main frame is reduced by 80 and then by 30 more; for example, a
		// 1920x1080 screen with a 600-wide main frame gives w = 1210 and h = 1030.
		int w = (int)(screenBounds.getWidth() - mainFrameBounds.getWidth() - 80);
		int h = (int)screenBounds.getHeight() - 30;
		w -= 30;
		h -= 20;

		// The packed size is only shrunk to fit, never enlarged.
		w = frame.getSize().width > w ? w : frame.getSize().width;
		h = frame.getSize().height > h ? h : frame.getSize().height;
		// Only the main frame's width is used, not its x position, so the editor sits 20 pixels to
		// its right only when the main frame starts at the screen's left edge.
		int x = (int)mainFrameBounds.getWidth() + 20;
		int y = 10;

		// An off-screen origin falls back to a centred 600x400 window.
		if(x < 0 || y < 0 ||
		   x > screenBounds.getWidth() ||
		   y > screenBounds.getHeight()){
			frame.setSize(600, 400);
			frame.setLocationRelativeTo(null);
		}
		else if(w < 30 ||
				h < 30 ||
				w > screenBounds.getWidth() ||
				h > screenBounds.getHeight()){
			// A size under 30 or larger than the screen uses the same centred fallback.
			frame.setSize(600, 400);
			frame.setLocationRelativeTo(null);
		}
		else{
			frame.setSize(w, h);
			frame.setLocation(x, y);
		}

	frame.setTitle(panel.getDocumentName() + " Editor");
	frame.setVisible(true);
}

// Listener para capturar el cerrar la ventana
public interface CloseListener{
	public abstract void closed();
}

public void setCloseListener(final CloseListener closeListener){

	frame.addComponentListener(new ComponentListener(){
		public void componentHidden(ComponentEvent e){
			// Each call adds another listener, and close() also triggers them because it hides the
			// frame.
			closeListener.closed();
		}
		public void componentMoved(ComponentEvent e){}
		public void componentResized(ComponentEvent e){}
		public void componentShown(ComponentEvent e){}
		});
}

public void close(){

	rulePanel.removeAll();
	frame.setVisible(false);
}
}
