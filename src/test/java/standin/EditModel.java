package standin;

import javax.jmi.model.AttributeKindEnum;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * The test model of the editing jobs: metamodel "ShopEdit" (abstract Named with a name; Shop, a version object; Item with an enumerated
 * colour, a price and a configuration attribute batch; Gadget, a kind of Item; Category, whose changes propagate to its
 * parent; Label) with the compositions Shop.items, Shop.categories and
 * the single Item.label, and the plain associations Item.tags / Category.tagged (at most 2), Item.main (required) /
 * Category.mainOf and Item.pin / Category.pinned (1:1); one shop holding the items i1, i2, i3 and the categories c1,
 * c2, c3.
 */
public final class EditModel {
	/**
	 * batch is a configuration attribute and Category propagates changes to its parent; the other
	 * classes have neither.
	 */
	public static final MetaModel META = MetaModelBuilder.create("ShopEdit", "1.0")
			.pkg("edit", "http://example.org/edit")
			.enumeration("Color", "RED", "GREEN", "BLUE")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Shop", c -> c.supertypes("Named").versioned())
			.metaClass("Item", c -> c.supertypes("Named").attribute("color", "Color", a -> a.initial("RED")).attribute("price", "Double")
					.attribute("batch", "String", a -> a.kind(AttributeKindEnum.CONFIGURATION_ATTRIBUTE)))
			.metaClass("Gadget", c -> c.supertypes("Item"))
			.metaClass("Category", c -> c.supertypes("Named").propagateChangeToParent())
			.metaClass("Label", c -> c.supertypes("Named"))
			.composition("Shop", "shop", "Item", "items")
			.composition("Shop", "owner", "Category", "categories")
			.association("Item_label", a -> a.end("item", "Item").composite().end("label", "Label"))
			.association("Tagging", a -> a.end("tags", "Category").many().end("tagged", "Item").multiplicity(0, 2))
			.association("Main", a -> a.end("main", "Category").required().end("mainOf", "Item").many())
			.association("Pin", a -> a.end("pin", "Category").end("pinned", "Item"))
			.initialRoot("Shop")
			.build();

	/**
	 * Fields initialise in declaration order: pkg before shop, and shop before the items and
	 * categories that child adds to it.
	 */
	public final MemRepository pkg = new MemRepository(META);
	public final MDFObject shop = create("Shop", "shop");
	public final MDFObject i1 = item("Item", "i1");
	public final MDFObject i2 = item("Item", "i2");
	public final MDFObject i3 = item("Item", "i3");
	/**
	 * The categories are added to the shop in the order c1, c2, c3.
	 */
	public final MDFObject c1 = child("categories", "Category", "c1");
	public final MDFObject c2 = child("categories", "Category", "c2");
	public final MDFObject c3 = child("categories", "Category", "c3");

	/**
	 * Field initialisers run before this body, so all objects exist before Host.start is called
	 * here.
	 */
	public EditModel() {
		Host.start();
		MemServices.registerServices(Host.context());
	}

	/** A new object of the class with the name, a root. */
	public MDFObject create(String className, String name) {
		// The object stays a root until child adds it to the shop.
		MDFObject object = pkg.create(className);
		object.mdfSetValue("name", name);
		return object;
	}

	/** A new item (or gadget) in the shop. */
	public MDFObject item(String className, String name) {
		return child("items", className, name);
	}

	private MDFObject child(String role, String className, String name) {
		MDFObject object = create(className, name);
		shop.refAddToReference(role, object);
		return object;
	}
}
