package standin;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;

/**
 * The test model: metamodel "shop" (abstract Named with a name; Shop, complex type; Item with an enumerated colour and
 * a price; Category with many tags) with the compositions Shop.items and Shop.categories and the type-of association
 * Item.category / Category.members; one shop holding the items i1, i2, i3 and the category c1, i1 and i2 typed by c1.
 */
public final class ShopModel {
	public static final MetaModel META = MetaModelBuilder.create("ShopTest", "1.0")
			.pkg("shop", "http://example.org/shop")
			.enumeration("Color", "RED", "GREEN", "BLUE")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Shop", c -> c.supertypes("Named").versioned().tag(MDFTag.COMPLEX_TYPE))
			.metaClass("Item", c -> c.supertypes("Named").bind(Item.class, ItemClass.class)
					.attribute("color", "Color", a -> a.initial("RED").markers())
					.attribute("price", "Double"))
			.metaClass("Category", c -> c.supertypes("Named").attribute("tags", "String", a -> a.many()))
			.composition("Shop", "shop", "Item", "items")
			.composition("Shop", "owner", "Category", "categories")
			.association("Typing", a -> a.end("category", "Category").tag(MDFTag.TYPE_OF).end("members", "Item").many())
			.initialRoot("Shop")
			.build();

	public final MemRepository pkg = new MemRepository(META);
	public final MDFObject shop = named(pkg.create("Shop"), "shop");
	/**
	 * i1 is created through the bound interface, so it is typed as Item with price accessors.
	 */
	public final Item i1 = named(pkg.create(Item.class), "i1");
	public final MDFObject i2 = named(pkg.create("Item"), "i2");
	public final MDFObject i3 = named(pkg.create("Item"), "i3");
	public final MDFObject c1 = named(pkg.create("Category"), "c1");

	public ShopModel() {
		Host.start();
		MemServices.registerServices(Host.context());
		// The items are added in the order i1, i2, i3.
		for (MDFObject item : new MDFObject[] { i1, i2, i3 }) {
			MDFObjectUtil.addToReference(shop, "items", item);
		}
		MDFObjectUtil.addToReference(shop, "categories", c1);
		// Only i1 and i2 are typed by c1; i3 has no category.
		i1.mdfSetValue("category", c1);
		i2.mdfSetValue("category", c1);
	}

	public MofClass metaClass(MDFObject object) {
		return (MofClass) object.refMetaObject();
	}

	private static <T extends MDFObject> T named(T object, String name) {
		object.mdfSetValue("name", name);
		return object;
	}

	/** The sorted names of model elements or objects. */
	public static Set<String> names(Collection<?> elements) {
		Set<String> names = new TreeSet<>();
		for (Object element : elements) {
			// Metamodel elements are named through getName, model objects through mdfGetName.
			names.add(element instanceof ModelElement ? ((ModelElement) element).getName() : ((MDFObject) element).mdfGetName());
		}
		return names;
	}
}
