/*
 * Keeps scope state per thread on the server side. Each thread has its own active client scope
 * UUID and its own map from UUID to scope, so activating on one thread is not visible to another.
 * activateScope and deactivateActiveScope only set or clear the calling thread's UUID, getScopes
 * lazily creates that thread's map, and getActiveScopeName reads both. Editing scope roots,
 * last-active-scope tracking and disabling the scope for all threads throw
 * UnsupportedOperationException, while definition mode reports false and configuration is ignored.
 * State queries and the scope cache go through one calculating provider built around this handler.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.IMDFScope;
import aquintos.mdf.scope.IMDFScopeConfiguration;
import aquintos.mdf.scope.MDFScopeRoot;
import aquintos.mdf.scope.state.IScopeStateProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.scope.state.CalculatingScopeStateProvider;

public class MDFServerScopeHandler extends AbstractMDFScopeHandler
{
	/**
	 * UUID activated on the current thread; null until activateScope runs there, and null again
	 * after deactivateActiveScope.
	 */
	private ThreadLocal<String> _activeClientScopes = new ThreadLocal<String>();

	/**
	 * Stays null for a thread until getScopes is first called on it.
	 */
	private ThreadLocal<Map<String, IMDFScope>> _scopes = new ThreadLocal<Map<String, IMDFScope>>();

	private CalculatingScopeStateProvider _scopeStateProvider;

	public MDFServerScopeHandler(IInternalMDFOutermostPackage op)
	{
		super(op);
		// The provider is given this handler, and getScopeStateProvider and
		// execWithScopeCacheEnabled both hand out this single instance.
		_scopeStateProvider = CalculatingScopeStateProvider.build(this);
	}

	@Override
	public Map<String, IMDFScope> getScopes()
	{
		// Callers fill the returned map in place, since later calls on the same thread return this
		// same instance.
		Map<String, IMDFScope> aCurrentScopes = _scopes.get();
		if (aCurrentScopes == null)
		{
			aCurrentScopes = new HashMap<String, IMDFScope>();
			_scopes.set(aCurrentScopes);
		}
		return aCurrentScopes;
	}

	@Override
	public boolean isScopeActive()
	{
		// Needs both the inherited per-thread flag and an activated UUID, so a thread that set the
		// flag but never called activateScope reports false.
		if (_isScopeActiveThreadLocal.get().booleanValue() && getActiveScopeUUID() != null)
		{
			return true;
		}
		return false;
	}

	@Override
	public IStatus activateScope(String aClientUUID, IProgressMonitor monitor)
	{
		// The UUID is stored without consulting the scope map, and the monitor is unused.
		_activeClientScopes.set(aClientUUID);
		return Status.OK_STATUS;
	}

	@Override
	public String getActiveScopeUUID()
	{
		return _activeClientScopes.get();
	}

	public String getActiveScopeName()
	{
		String aActiveClientScopeUUID = _activeClientScopes.get();
		// Reads the field directly rather than through getScopes, so this query does not create an
		// empty map; it returns null when the UUID or the map is absent.
		Map<String, IMDFScope> aScopeMap = _scopes.get();
		if (aActiveClientScopeUUID != null && aScopeMap != null)
		{
			IMDFScope aActiveScope = aScopeMap.get(aActiveClientScopeUUID);
			return aActiveScope.getName();
		}
		return null;
	}

	@Override
	public IStatus addToActiveScope(Collection<? extends MDFObject> scopeRootObjects, boolean addToTemporaryScope,
			boolean loadObjects, IProgressMonitor progressMonitor)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	public IStatus addToActiveScope(Set<MDFScopeRoot> uuids, IProgressMonitor progressMonitor)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	public void addToScope(Collection<? extends MDFObject> scopeRootObjects, boolean addToTemporaryScope, String scopeUUID)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	public void removeFromScope(Collection<Object> scopeRootObjects, IProgressMonitor monitor)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	public void removeFromScope(Collection<Object> scopeRootObjects, String scopeUUID, IProgressMonitor monitor)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	@Override
	public boolean isAddingNewArtifactsToScope()
	{
		return false;
	}

	public void updateChangedXMIIDs(Map<String, String> changedXMIIDs)
	{
		// Do nothing.
	}

	public MDFAutoCloseable execWithScopeCacheEnabled()
	{
		return _scopeStateProvider.execWithScopeCacheEnabled();
	}

	public MDFAutoCloseable execWithDisabledScopeForAllThreads()
	{
		throw new UnsupportedOperationException();
	}

	public void setLastActiveScopeXMIIDs(Set<String> lastActiveScopeXMIIDs)
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	public Collection<String> getLastActiveScopeXMIIDs()
	{
		throw new UnsupportedOperationException("This operation is not supported by the middleware!");
	}

	public boolean isScopeDefinitionMode()
	{
		return false;
	}

	@Override
	public boolean isScopeDefinitionModeWithoutActiveScopeCheck()
	{
		return false;
	}

	public void configure(IMDFScopeConfiguration scopeConfiguration)
	{
		// The server scope ignores any scope configuration.
	}

	@Override
	public IScopeStateProvider getScopeStateProvider()
	{
		return _scopeStateProvider;
	}

	@Override
	public IStatus deactivateActiveScope(IProgressMonitor monitor)
	{
		// Only the UUID is cleared, and the thread's scope map keeps its entries; isScopeActive
		// stays false until the next activateScope.
		_activeClientScopes.set(null);
		return Status.OK_STATUS;
	}

	@Override
	public boolean isBoundaryEnabled()
	{
		return true;
	}
}
