package standin;

import ru.novosoft.mdf.ext.MDFObject;

/** The Java interface of the test metaclass Item, bound by {@link ShopModel}. */
public interface Item extends MDFObject {
	/**
	 * Typed accessor of the price attribute; a boxed Double, so it can be null.
	 */
	Double getPrice();

	void setPrice(Double price);
}
