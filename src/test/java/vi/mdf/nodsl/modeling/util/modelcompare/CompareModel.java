package vi.mdf.nodsl.modeling.util.modelcompare;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.novosoft.mdf.ext.MDFObject;
import standin.Host;
import standin.MemRepository;
import standin.MemServices;
import standin.MetaModel;
import standin.MetaModelBuilder;

/**
 * Test support for the model compare: metamodel "CompareTest" (abstract Named with name and alias, the alias being the
 * context name; Folder; Node with a code; SubNode; Other) with the compositions Folder.items (Node), the to-1
 * Folder.main (Node), Folder.others (Other) and Node.subs (Node). Each instance is one repository.
 */
final class CompareModel {
	/**
	 * Static and shared by all instances; only the repository below is per instance.
	 */
	static final MetaModel META = MetaModelBuilder.create("CompareTest", "1.0")
			.pkg("cmp", "http://example.org/compare")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String").attribute("alias", "String")
					.contextNameAttribute("alias"))
			.metaClass("Folder", c -> c.supertypes("Named"))
			.metaClass("Node", c -> c.supertypes("Named").attribute("code", "String"))
			.metaClass("SubNode", c -> c.supertypes("Node"))
			.metaClass("Other", c -> c.supertypes("Named"))
			.composition("Folder", "folder", "Node", "items")
			.association("Folder_main", a -> a.end("holder", "Folder").composite().end("main", "Node").multiplicity(0, 1))
			.composition("Folder", "owner", "Other", "others")
			.composition("Node", "parent", "Node", "subs")
			.initialRoot("Folder")
			.build();

	final MemRepository pkg = new MemRepository(META);

	/**
	 * The host and the repository services must be running before objects are created.
	 */
	CompareModel() {
		Host.start();
		MemServices.registerServices(Host.context());
	}

	/** A new object of the class, named (null parent: a root). */
	MDFObject add(MDFObject parent, String role, String className, String name) {
		MDFObject object = pkg.create(className);
		object.mdfSetValue("name", name);
		// A null parent leaves the object as a root with no reference set.
		if (parent != null) {
			MDFObjectUtil.addToReference(parent, role, object);
		}
		return object;
	}

	/**
	 * alias is the context name attribute, so this also sets the context name; returns the object
	 * for chaining.
	 */
	static MDFObject alias(MDFObject object, String alias) {
		object.mdfSetValue("alias", alias);
		return object;
	}
}
