package bcg;

import com.lowagie.text.FontFactory;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class FontsUtil {

/**
 * El conjunto de fuentes disponibles para el usuario. Es un 
 * TreeSet y no un simple Set para tener siempre seguro que están
 * ordenadas.
 */
private static Set fonts = null;

/**
 * Nombre de la familia de fuente que se utilizará cuando se 
 * necesite alguna fuente como valor por defecto. Es la primera
 * fuente del conjunto ordenado de fuentes disponibles.
 */
private static String defaultFontFamily = null;

/**
 * Registers the Mac font folders by fixed path, then the platform defaults, with iText's
 * FontFactory.
 */
public static void RegisterFonts(){
	FontFactory.registerDirectory("/Library/Fonts");
	FontFactory.registerDirectory(System.getProperty("user.home") + "/Library/Fonts");
	FontFactory.registerDirectories();
}

public static String getDefaultFontFamily() {
	// Devolver la primera fuente como defecto
	if(defaultFontFamily == null)
		defaultFontFamily = (String)getFonts().iterator().next();

	return defaultFontFamily;
}

public static Set getFonts(){

	// Built once from the font families Java reports; a TreeSet keeps names sorted and free of
	// duplicates.
	if(fonts == null){
		GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String envfonts[] = gEnv.getAvailableFontFamilyNames();
		// Crear TreeSet con las fuentes devueltas
		fonts = new TreeSet(Arrays.asList(envfonts));
	}
	return fonts;
}
}
