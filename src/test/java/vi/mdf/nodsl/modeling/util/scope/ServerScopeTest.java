/*
 * Tests the server scope handler that the edit model's package is switched to. Before any scope is
 * activated every element is in scope. Activating a scope rooted at i1 limits the scope to i1,
 * puts the referenced c1 on the boundary and leaves the shop navigable out of scope. The scopes,
 * the active scope and the scope cache belong to the calling thread, so another thread sees no
 * scopes and finds everything in scope.
 */
package vi.mdf.nodsl.modeling.util.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.scope.MDFScopeRoot;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import standin.HostExtension;
import standin.EditModel;

/** Server-side scopes, computed per thread from the scope roots. */
@ExtendWith(HostExtension.class)
class ServerScopeTest {
	private final EditModel m = new EditModel();
	/**
	 * The handler is obtained per test instance, so each test starts with a fresh handler on a
	 * fresh model.
	 */
	private final MDFServerScopeHandler handler = m.pkg.useServerScopeHandler();

	@Test
	void activeScopeDecidesWhatIsInScope() {
		m.i1.refAddToReference("tags", m.c1);
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.i1), false));
		assertTrue(handler.isInScope(m.i2));
		handler.activateScope("s1");
		assertEquals("Scope 1", handler.getActiveScopeName());
		assertTrue(handler.isInScope(m.i1));
		assertFalse(handler.isInScope(m.i2));
		assertTrue(handler.isInScopeBoundary(m.c1));
		assertFalse(handler.isInScopeBoundary(m.c2));
		// The shop is navigable while out of scope, but i2 is not.
		assertTrue(handler.isOutOfScopeNavigable(m.shop));
		assertFalse(handler.isOutOfScopeNavigable(m.i2));
		try (MDFAutoCloseable disabled = handler.execWithDisabledScope()) {
			assertTrue(handler.isInScope(m.i2));
		}
		handler.deactivateActiveScope();
		assertTrue(handler.isInScope(m.i2));
	}

	@Test
	void scopesAndCacheArePerThread() throws Exception {
		handler.createScope("s1", "Scope 1", MDFScopeRoot.create(List.of(m.i1), false));
		handler.activateScope("s1");
		// While the cache block is open, the answer for i2 stays out of scope even after i2 is
		// added to s1. After the block closes, the answer reflects the addition.
		try (MDFAutoCloseable cache = handler.execWithScopeCacheEnabled()) {
			assertFalse(handler.isInScope(m.i2));
			handler.getScopes().get("s1").addToScope(MDFScopeRoot.create(List.of(m.i2), false).iterator().next());
			assertFalse(handler.isInScope(m.i2));
		}
		assertTrue(handler.isInScope(m.i2));

		// These run on a pool thread. The scope created and activated on the test thread is not
		// visible there, so the thread has no scopes, none active, and i3 counts as in scope.
		CompletableFuture<List<Object>> other = CompletableFuture.supplyAsync(
				() -> List.of(handler.getScopes().keySet(), handler.isScopeActive(), handler.isInScope(m.i3)));
		assertEquals(List.of(Set.of(), false, true), other.get());
		assertNull(CompletableFuture.supplyAsync(handler::getActiveScopeName).get());
	}
}
