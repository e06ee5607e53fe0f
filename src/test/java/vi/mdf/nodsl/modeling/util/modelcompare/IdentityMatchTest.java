/*
 * Tests matching one first-side object against the contents of a second-side parent with
 * IdentityMatchProvider instances, built by IdentityMatchProviderFactory or directly. Each test
 * instance builds two separate CompareModel repositories, each with a root Folder named "f". The
 * helper match passes the provider three things: the object, the contents of the object's own
 * immediate composite, and the contents of the second parent. The cases cover the default chain,
 * the version-only provider driven by composed UUIDs, a name-pattern function, an invalid-pairs
 * map, and per-metaclass attributes whose absence is logged through a registered logging service.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static vi.mdf.nodsl.modeling.util.modelcompare.CompareModel.alias;

import aquintos.uuid.ComposedUUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFObject;
import standin.Host;
import standin.HostExtension;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.CompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareLoggingProvider;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareLoggingProviderService;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IMetaClassAttributeInfo;

/** Matching a single object. */
@ExtendWith(HostExtension.class)
class IdentityMatchTest {
	private final CompareModel m1 = new CompareModel();
	private final CompareModel m2 = new CompareModel();
	/**
	 * Roots get a null parent, so add skips addToReference; both roots carry the same name "f".
	 */
	private final MDFObject f1 = m1.add(null, null, "Folder", "f");
	private final MDFObject f2 = m2.add(null, null, "Folder", "f");
	private final IdentityMatchProvider byDefault = IdentityMatchProviderFactory.buildDefaultIdentityMatchProvider();

	/**
	 * The object must have an immediate composite, so roots are never passed here. The candidates
	 * are all element contents of parent2, whatever role holds them, so Nodes in "items" and
	 * Others in "others" compete alike.
	 */
	private static MDFObject match(IdentityMatchProvider provider, MDFObject object, MDFObject parent2) {
		return provider.getMatch(new IdentityFunctionModelInfo(object, object.refImmediateComposite().mdfGetElementContents(),
				parent2.mdfGetElementContents()));
	}

	@Test
	void objectIsMatchedByName() {
		MDFObject a1 = m1.add(f1, "items", "Node", "a");
		// "b" comes before "a" on the second side, so position cannot be what picks a2.
		m2.add(f2, "items", "Node", "b");
		MDFObject a2 = m2.add(f2, "items", "Node", "a");
		assertSame(a2, match(byDefault, a1, f2));
	}

	@Test
	void versionBlocks() {
		MDFObject o = m1.add(f1, "items", "Node", "o");
		MDFObject p = m2.add(f2, "items", "Node", "p");
		MDFObject q = m2.add(f2, "items", "Node", "q");
		IdentityMatchProvider justVersion = IdentityMatchProviderFactory.getIdentityMatchProviderJustVersion();
		// With the UUIDs the repository assigned, the version-only provider finds no candidate at
		// all.
		assertNull(match(justVersion, o, f2));

		o.setUUID(new ComposedUUID(null, "O1", false, "1", "B1", -1).toString());
		p.setUUID(new ComposedUUID(null, "O1", false, "1", "B2", -1).toString());
		// All three share "O1"; p differs from o only in the fifth argument and q only in the
		// fourth, and q is the one chosen.
		q.setUUID(new ComposedUUID(null, "O1", false, "2", "B1", -1).toString());
		assertSame(q, match(justVersion, o, f2)); // branch
		// Now p equals o in every argument and is chosen over q.
		p.setUUID(new ComposedUUID(null, "O1", false, "1", "B1", -1).toString());
		assertSame(p, match(justVersion, o, f2)); // revision
		// With the flag true, all three agree up to the last number; q (1) equals o (1) there, p
		// (0) does not.
		o.setUUID(new ComposedUUID(null, "O1", true, "1", "B1", 1).toString());
		p.setUUID(new ComposedUUID(null, "O1", true, "1", "B1", 0).toString());
		q.setUUID(new ComposedUUID(null, "O1", true, "1", "B1", 1).toString());
		assertSame(q, match(justVersion, o, f2)); // local reuse sequence
	}

	@Test
	void nameBlocksAndReverseCheck() {
		m1.add(f1, "items", "Node", "d");
		// Both sides hold two Nodes named "d"; the second one, d1, must pair with the second one,
		// d2.
		MDFObject d1 = m1.add(f1, "items", "Node", "d");
		MDFObject main1 = m1.add(f1, "main", "Node", "m");
		MDFObject n1 = m1.add(f1, "items", "SubNode", "n");
		// The second side has two "k" Nodes of the same class; only the alias "2" tells k2 apart.
		MDFObject k1 = alias(m1.add(f1, "items", "Node", "k"), "2");
		MDFObject u1 = alias(m1.add(f1, "items", "Node", "u"), "1");
		// u1 and u2 differ only by alias, and the second side has one "u" node (alias "1"), so
		// only one of them can get it.
		MDFObject u2 = alias(m1.add(f1, "items", "Node", "u"), "2");
		m2.add(f2, "items", "Node", "d");
		MDFObject d2 = m2.add(f2, "items", "Node", "d");
		MDFObject main2 = m2.add(f2, "main", "Node", "renamed");
		m2.add(f2, "items", "Node", "n");
		MDFObject n2 = m2.add(f2, "items", "SubNode", "n");
		alias(m2.add(f2, "items", "Node", "k"), "1");
		MDFObject k2 = alias(m2.add(f2, "items", "Node", "k"), "2");
		MDFObject u3 = alias(m2.add(f2, "items", "Node", "u"), "1");
		assertSame(main2, match(byDefault, main1, f2)); // composite role of a to-1 relation
		assertSame(n2, match(byDefault, n1, f2)); // metaclass
		assertSame(k2, match(byDefault, k1, f2)); // alias
		assertSame(d2, match(byDefault, d1, f2)); // order in the role
		assertSame(u3, match(byDefault, u1, f2));
		assertNull(match(byDefault, u2, f2)); // u3 maps back to u1

		// the name pattern needs the same name and metaclass first
		IdentityMatchProvider pattern = new IdentityMatchProvider(new NamePatternIdentityFunction(new CompareEnvironment()));
		// "m" and "renamed" differ, so the pattern function alone finds nothing where the default
		// chain used the to-1 role.
		assertNull(match(pattern, main1, f2));
		// Among the two "n" candidates the SubNode is returned, not the plain Node.
		assertSame(n2, match(pattern, n1, f2));

		// an invalid pair is never matched, in either direction of the map
		assertNull(match(IdentityMatchProviderFactory.buildDefaultIdentityMatchProvider(true, null, null,
				Map.of(k1.getUUID(), k2.getUUID())), k1, f2));
		assertNull(match(IdentityMatchProviderFactory.buildDefaultIdentityMatchProvider(true, null, null,
				Map.of(k2.getUUID(), k1.getUUID())), k1, f2));
	}

	@Test
	void attributesOfTheProviderDecideAndMissingOnesAreLogged() {
		MDFObject p1 = m1.add(f1, "items", "Node", "p");
		// p1 has code K1. The second side holds q2 (another name, code K1), a Node "p" with code
		// K2, and an Other "p" without a code attribute.
		p1.mdfSetValue("code", "K1");
		MDFObject q2 = m2.add(f2, "items", "Node", "q");
		q2.mdfSetValue("code", "K1");
		m2.add(f2, "items", "Node", "p").mdfSetValue("code", "K2");
		m2.add(f2, "others", "Other", "p");
		IMetaClassAttributeInfo info = new IMetaClassAttributeInfo() {
			public Class<?> getMetaClass() {
				return MDFObject.class;
			}

			public String getMetaClassId() {
				return "coded";
			}

			public List<String> getAttributeNames() {
				return List.of("code");
			}
		};
		// Both addLoggingEntry overloads add only the text to log; clean and print do nothing.
		List<String> log = new ArrayList<>();
		ICompareLoggingProvider logger = new ICompareLoggingProvider() {
			public void addLoggingEntry(RefObject refObject, String text, Collection<? extends MDFObject> matches) {
				log.add(text);
			}

			public void addLoggingEntry(String text, Collection<? extends MDFObject> matches) {
				log.add(text);
			}

			public void clean() {
			}

			public void print() {
			}
		};
		// The lambda hands back the same logger each time; unregistering in finally keeps it from
		// reaching other tests even when the assertion fails.
		ServiceRegistration<ICompareLoggingProviderService> registration = Host.register(ICompareLoggingProviderService.class,
				() -> logger);
		try {
			// The function returns null for objects of f1's metaclass (Folder) and the "code" info
			// for every other object.
			IdentityMatchProvider byCode = IdentityMatchProviderFactory.buildDefaultIdentityMatchProvider(true,
					object -> object.refMetaObject() == f1.refMetaObject() ? null : info, p1, null);
			// q2 wins over the same-named "p" Node because its code equals p1's K1.
			assertSame(q2, match(byCode, p1, f2));
		} finally {
			registration.unregister();
		}
		// The Other candidate has no "code" attribute, which is what the first log entry reports.
		assertEquals("The attribute 'code' is not defined for Class Other.", log.get(0));
	}
}
