/*
 * Tests how MDFContextUtil reads context ids from model objects and outermost packages, and how it
 * finds contexts by id. giveContext links a context and a package's DB in both directions, and
 * each test calls it before querying. Lookups by id go through the outermost packages put into
 * MemServices.packageService(), which are removed again in finally. A legacy context reports its
 * legacy id as the context id and the other id as the original context id.
 */
package vi.mdf.nodsl.modeling.util.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Optional;

import javax.jmi.reflect.RefObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFBaseObject;
import standin.HostExtension;
import standin.MemRepository;
import standin.MemServices;
import standin.ShopModel;

/** The model context of objects and outermost packages, and contexts by their id. */
@ExtendWith(HostExtension.class)
class ModelContextTest {
	private final ShopModel m = new ShopModel();

	/** The context the platform gives the package's data store. */
	private static <T extends GModelContext> T giveContext(MemRepository pkg, T context) {
		context.setDB(pkg.getDB());
		pkg.getDB().setContext(context);
		return context;
	}

	@Test
	void contextIdOfObjectsAndPackages() {
		giveContext(m.pkg, new GModelContext("ctx-shop", ShopModel.META.getIdentifier()));
		assertEquals("ctx-shop", MDFContextUtil.getContextID((MDFBaseObject) m.i2));
		assertEquals("ctx-shop", MDFContextUtil.getContextID(m.pkg));
		assertEquals("ctx-shop", MDFContextUtil.getContextIdForRefObject(m.c1));
		// The shared id of the objects comes back wrapped in an Optional, and an empty list gives
		// Optional.empty().
		assertEquals(Optional.of("ctx-shop"), MDFContextUtil.getContextIDForRefObjects(List.<RefObject> of(m.i2, m.c1)));
		assertEquals(Optional.empty(), MDFContextUtil.getContextIDForRefObjects(List.of()));
	}

	@Test
	void contextsAreFoundByIdThroughTheOutermostPackageService() {
		GModelContext context = giveContext(m.pkg, new GModelContext("ctx-found", ShopModel.META.getIdentifier()));
		MemRepository outOfScope = new MemRepository(ShopModel.META);
		// The out-of-scope context receives "ctx-found" as its first argument but answers to
		// "ctx-found-oos".
		GOutOfScopeModelContext outOfScopeContext = giveContext(outOfScope,
				new GOutOfScopeModelContext("ctx-found", "ctx-found-oos", ShopModel.META.getIdentifier()));
		MemServices.packageService().putOutermostPackage(m.pkg);
		MemServices.packageService().putOutermostPackage(outOfScope);
		try {
			assertSame(context, MDFContextUtil.getContext("ctx-found"));
			assertSame(outOfScopeContext, MDFContextUtil.getContext("ctx-found-oos"));
			assertEquals("ShopTest", MDFContextUtil.getMetaModelIdForContextId("ctx-found"));
			// An id that no registered package carries throws a RuntimeException whose message
			// names the id.
			RuntimeException unknown = assertThrows(RuntimeException.class, () -> MDFContextUtil.getContext("ctx-unknown"));
			assertEquals("No outermostPackage found for contextID: ctx-unknown", unknown.getMessage());
		} finally {
			// Removal is by context id, so the package service is left empty for later tests even
			// when an assertion fails.
			MemServices.packageService().removeOutermostPackage("ctx-found");
			MemServices.packageService().removeOutermostPackage("ctx-found-oos");
		}
	}

	@Test
	void legacyContextsAnswerTheContextTheyCameFrom() {
		// The original id is the first constructor argument and the legacy id the second.
		// getContextID returns the second and getOriginalContextId the first.
		giveContext(m.pkg, new GLegacyModelContext("ctx-original", "ctx-legacy", ShopModel.META.getIdentifier()));
		assertEquals("ctx-legacy", MDFContextUtil.getContextID((MDFBaseObject) m.i2));
		assertEquals("ctx-original", MDFContextUtil.getOriginalContextId(m.i2));
		giveContext(m.pkg, new GModelContext("ctx-plain", ShopModel.META.getIdentifier()));
		// For a plain context, the original context id is simply its own id.
		assertEquals("ctx-plain", MDFContextUtil.getOriginalContextId(m.i2));
	}
}
