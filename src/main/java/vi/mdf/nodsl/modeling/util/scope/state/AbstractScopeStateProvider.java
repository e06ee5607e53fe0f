/*
 * Gives scope state providers a shared proxy check, true when the proxy's own in-scope or
 * in-boundary flag is set.
 */
package vi.mdf.nodsl.modeling.util.scope.state;

import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.scope.state.IScopeStateProvider;

public abstract class AbstractScopeStateProvider implements IScopeStateProvider {

  @Override
  public boolean isInScopeOrScopeBoundary(AbstractMDFObjectProxy mdfObject) {
    return mdfObject.isInScope() || mdfObject.isInScopeBoundary();
  }
}
