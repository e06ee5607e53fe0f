package standin;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Date;

import aquintos.uuid.UUIDFactory;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Test support for the XMI jobs: metamodel "XmiShop" (abstract Named with a name; versioned Shop; Item with a price,
 * a date and a colour; Category), compositions Shop.items / Shop.categories and the association Item.category /
 * Category.members; one shop on the branch "release" holding the items i1 ("a <b> & \"c\"", dated), i2 and the
 * category c1 that types i1.
 */
public final class XmiModel {
	/**
	 * Tone's initial value is LIGHT, and i1 is given DARK, so its value differs from the initial
	 * one.
	 */
	public static final MetaModel META = MetaModelBuilder.create("XmiShop", "2.1")
			.pkg("xshop", "http://example.org/xshop")
			.enumeration("Tone", "LIGHT", "DARK")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Shop", c -> c.supertypes("Named").versioned())
			.metaClass("Item", c -> c.supertypes("Named").attribute("price", "Double").attribute("since", "Date")
					.attribute("tone", "Tone", a -> a.initial("LIGHT")))
			.metaClass("Category", c -> c.supertypes("Named"))
			.composition("Shop", "shop", "Item", "items")
			.composition("Shop", "owner", "Category", "categories")
			.association("Typing", a -> a.end("category", "Category").end("members", "Item").many())
			.initialRoot("Shop")
			.build();

	/**
	 * A fixed instant, so the date written for i1 is the same on every run.
	 */
	public static final Date SINCE = new Date(1_600_000_000_000L);

	public final MemRepository pkg = new MemRepository(META);
	/**
	 * A fresh UUID for each model; only the display name "release" is fixed.
	 */
	public final String branch = UUIDFactory.createUUID();
	public final MDFObject shop = pkg.create("Shop");
	public final MDFObject i1 = pkg.create("Item");
	public final MDFObject i2 = pkg.create("Item");
	public final MDFObject c1 = pkg.create("Category");

	public XmiModel() {
		Host.start();
		MemServices.registerServices(Host.context());
		shop.mdfSetValue("name", "shop");
		// The name contains <, & and double quotes, so markup characters must be escaped when
		// written.
		i1.mdfSetValue("name", "a <b> & \"c\"");
		i1.mdfSetValue("price", 2.5);
		i1.mdfSetValue("since", SINCE);
		// Enumeration values are set as kind objects created through the bridge, not as plain
		// strings.
		i1.mdfSetValue("tone", pkg.getBridge().createKindMDFObject("Tone", "DARK"));
		i2.mdfSetValue("name", "i2");
		c1.mdfSetValue("name", "c1");
		MDFObjectUtil.addToReference(shop, "items", i1);
		MDFObjectUtil.addToReference(shop, "items", i2);
		MDFObjectUtil.addToReference(shop, "categories", c1);
		i1.mdfSetValue("category", c1);
		pkg.addBranchUuid2Name(branch, "release");
		// This runs last, after all children and links exist. The lambda gives revision "1" to
		// every object it is asked about.
		shop.mdfMorphToRevisionBranch(revision -> "1", branch, false, false);
	}
}
