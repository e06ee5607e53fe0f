package vi.mdf.nodsl.modeling.util.scope;

import ru.novosoft.mdf.ext.IAccessFilter;

/**
 * Access filter used for scopes.
 */
public interface IScopeFilter extends IAccessFilter {

}
