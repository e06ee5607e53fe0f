package standin;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;

/**
 * A checked-in test model with type-of and requires-checkin relations: metamodel "ShopTypedCheckout" (version
 * objects Catalog, Component, Spec and Note, plain Part). Catalog a holds the component c with the part p; c is typed
 * by the spec s (its type-of end), p is noted by the note n (its requires-checkin end). Every version object is placed
 * in a container instance, as the repository keeps valid version objects; all objects are committed and checked in.
 */
public final class TypedCheckoutModel {
	/**
	 * The Typing association tags its Spec end TYPE_OF and the Noting association tags its Note
	 * end REQUIRES_CHECKIN. These are the two ends the model exists to provide. Part is the only
	 * class that is not versioned.
	 */
	public static final MetaModel META = MetaModelBuilder.create("ShopTypedCheckout", "1.0")
			.pkg("typed", "http://example.org/shop/typed")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Catalog", c -> c.supertypes("Named").versioned())
			.metaClass("Component", c -> c.supertypes("Named").versioned())
			.metaClass("Spec", c -> c.supertypes("Named").versioned())
			.metaClass("Note", c -> c.supertypes("Named").versioned())
			.metaClass("Part", c -> c.supertypes("Named"))
			.composition("Catalog", "catalog", "Component", "components")
			.composition("Component", "component", "Part", "parts")
			.association("Typing", a -> a.end("type", "Spec").tag(MDFTag.TYPE_OF).end("instances", "Component").many())
			.association("Noting", a -> a.end("note", "Note").tag(MDFTag.REQUIRES_CHECKIN).end("noted", "Part").many())
			.build();

	public final MemRepository pkg = new MemRepository(META);
	public final MDFObject a = pkg.create("Catalog");
	public final MDFObject c = pkg.create("Component");
	public final MDFObject p = pkg.create("Part");
	public final MDFObject s = pkg.create("Spec");
	public final MDFObject n = pkg.create("Note");

	public TypedCheckoutModel() {
		Host.start();
		MemServices.registerServices(Host.context());
		// This flag is set before the loop below turns container roots into instances.
		pkg.set(MemRepository.State.REUSABLE_CONTAINER_SUPPORT, true);
		MDFObjectUtil.addToReference(a, "components", c);
		MDFObjectUtil.addToReference(c, "parts", p);
		c.mdfSetValue("type", s);
		p.mdfSetValue("note", n);
		// The loop runs only after every link above is in place. Each object is then committed (no
		// longer new) and checked in. Container roots are also turned into instances.
		for (MemObject object : pkg.objects()) {
			if (object.isContainerRoot()) {
				object.morphToInstance(null);
			}
			object.setNew(false);
			object.setCheckoutStatus(false);
		}
	}
}
