package bcg;

import javax.swing.JFrame;

/**
 * La clase AbstractMainFrame define el interfaz de la ventana
 * principal de la aplicación.
 */
public abstract class AbstractMainFrame extends JFrame {

/**
 * Devuelve el menú de elementos.
 * @return El menú de elementos.
 */
public abstract ElementsMenu getElementsMenu();

/**
 * Actualiza el estado activo o inactivo de los controles.
 */
public abstract void updateEnable();

}
