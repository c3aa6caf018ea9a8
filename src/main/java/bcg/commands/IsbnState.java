/*
 * Saves and restores the ISBN and price strings of an ISBN box for undo. Recovery pushes both
 * values back in a single setData call.
 */
package bcg.commands;

import bcg.elements.PaintBox;
import bcg.elements.PaintIsbnBox;

public class IsbnState extends ElementState {
	private String isbn;
	private String price;
	
	/**
	 * @see bcg.commands.ElementState#recoverState(bcg.elements.PaintBox)
	 */
	public void recoverState(PaintBox paintBox) {
		PaintIsbnBox box = (PaintIsbnBox) paintBox;
		box.setData(isbn, price);
	}

	/**
	 * @see bcg.commands.ElementState#saveState(bcg.elements.PaintBox)
	 */
	public void saveState(PaintBox paintBox) {
		PaintIsbnBox box = (PaintIsbnBox) paintBox;
		isbn = box.getIsbn();
		price = box.getPrice();
	}

}
