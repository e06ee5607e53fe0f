package standin;

import ru.novosoft.mdf.ext.MDFClass;

/** The class proxy interface of the test metaclass Item, bound by {@link ShopModel}. */
public interface ItemClass extends MDFClass<Item> {
	/**
	 * Creates an Item through the class proxy of the metaclass.
	 */
	Item createItem();
}
