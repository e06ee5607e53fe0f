// Stand-in for the platform API type aquintos.mdf.scope.state.IScopeStateProvider, written from its callers in this plug-in.
package aquintos.mdf.scope.state;

import aquintos.mdf.AbstractMDFObjectProxy;

import ru.novosoft.mdf.ext.MDFObject;

public interface IScopeStateProvider {

	boolean isInScope(MDFObject mdfObject);

	boolean isOutOfScopeNavigable(MDFObject mdfObject);

	boolean isInScopeBoundary(MDFObject mdfObject);

	boolean isInScopeOrScopeBoundary(AbstractMDFObjectProxy mdfObject);
}
