package standin;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * A test model with reuses: metamodel "ShopReuse" (version objects Catalog, Folder and Component, plain Part; the
 * compositions Catalog.folders, Folder.components, Component.parts). Catalog a holds the folders f1 and f2, f1 holds
 * the component c with the part p. f1 is reused in catalog b as fb (with cb and pb), c is reused in f2 as c2 (with
 * p2): c has three container instances; c and cb are in the same context (their parent containers are instances of
 * the type of f1), c2 is not.
 */
public final class ReuseModel {
	public static final MetaModel META = MetaModelBuilder.create("ShopReuse", "1.0")
			.pkg("reuse", "http://example.org/shop/reuse")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Catalog", c -> c.supertypes("Named").versioned())
			.metaClass("Folder", c -> c.supertypes("Named").versioned())
			.metaClass("Component", c -> c.supertypes("Named").versioned())
			.metaClass("Part", c -> c.supertypes("Named"))
			.composition("Catalog", "catalog", "Folder", "folders")
			.composition("Folder", "folder", "Component", "components")
			.composition("Component", "component", "Part", "parts")
			.build();

	public final MemRepository pkg = new MemRepository(META);
	public final MDFObject a = named(pkg.create("Catalog"), "a");
	public final MDFObject b = named(pkg.create("Catalog"), "b");
	public final MDFObject f1 = named(pkg.create("Folder"), "f1");
	public final MDFObject f2 = named(pkg.create("Folder"), "f2");
	public final MDFObject c = named(pkg.create("Component"), "c");
	public final MDFObject p = named(pkg.create("Part"), "p");
	public final MDFObject fb;
	public final MDFObject cb;
	public final MDFObject pb;
	public final MDFObject c2;
	public final MDFObject p2;

	/**
	 * Field initialisers have already created a through p before the host starts.
	 */
	public ReuseModel() {
		Host.start();
		MemServices.registerServices(Host.context());
		// Support is on before any reuse is made; a test may switch it off afterwards.
		pkg.set(MemRepository.State.REUSABLE_CONTAINER_SUPPORT, true);
		// The compositions must exist before the reuses: reusing f1 and c takes their children
		// along.
		MDFObjectUtil.addToReference(a, "folders", f1);
		MDFObjectUtil.addToReference(a, "folders", f2);
		MDFObjectUtil.addToReference(f1, "components", c);
		MDFObjectUtil.addToReference(c, "parts", p);
		fb = pkg.reuse(f1, b, "folders");
		cb = first(fb, "components");
		pb = first(cb, "parts");
		c2 = pkg.reuse(c, f2, "components");
		p2 = first(c2, "parts");
	}

	private static MDFObject first(MDFObject parent, String role) {
		// Index 0 works because each of these parents holds exactly one child in this model.
		return (MDFObject) ((List<?>) parent.mdfGetValue(role)).get(0);
	}

	private static MDFObject named(MDFObject object, String name) {
		object.mdfSetValue("name", name);
		return object;
	}
}
