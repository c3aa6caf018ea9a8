package bcg;

import java.awt.Color;
import java.util.Date;

/**
 * La clase App define el interfaz de la aplicación, con las
 * operaciones necesarias para definir qué edición se está usando,
 * como el nombre de la aplicación y las imágenes.
 */

public abstract class App {

// Identificadores de edición
public final static int APP_BCP = 1;
public final static int APP_PMP = 2;

/**
 * Stays null until an edition calls setInstance, so getInstance returns null before that.
 */
private static App instance = null;
public static App getInstance(){

	return instance;
}

/**
* Establece la aplicación que efectivamente se está ejecutando.
* @param instance Edición en ejecución.
*/
protected static void setInstance(App instance){

	App.instance = instance;
}

protected App(){
}

/**
 * Returns one of the edition identifiers, APP_BCP or APP_PMP.
 */
abstract public int getApp();

abstract public String getAppName();

abstract public int getBuild();

abstract public String getVersion();

// Fecha de publicación
abstract public Date getReleaseDate();

/**
 * Resource path of the splash image, as the method name is spelled.
 */
abstract public String getSpashScreenImage();

abstract public String getConfigurationDirectory();

abstract public String getFileExtension();

abstract public String getFileDescription();

abstract public String getFileTemplateExtension();

abstract public String getFileTemplateDescription();

public abstract AbstractDocumentPropertiesPanel getDocumentPropertiesPanel();

// Rutas para las urls
abstract public String getHelpUrl();
abstract public String getBuyUrl();
abstract public String getUpdateUrl();

/**
 * Resource path, read with getResourceAsStream when setting window icons.
 */
abstract public String getIconResource();

abstract public Color getEditorBackgroundColor();

}
