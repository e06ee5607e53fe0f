package vi.mdf.nodsl.modeling.util.scope.state;

import com.elredor.generalStore.model.GMDObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * {@link IScopeStateProvider} which returns the scope state stored as flags in the GMDObject
 * implementation of the <code>com.elredor.generalStore</code> library.
 */
public class FlagScopeStateProvider extends AbstractScopeStateProvider {

  /**
   * This reads stored flags and calculates nothing. It throws ClassCastException for objects that
   * are not GMDObject.
   */
  @Override
  public boolean isOutOfScopeNavigable(MDFObject mdfObject) {
    return ((GMDObject) mdfObject).isOutOfScopeNavigable();
  }

  @Override
  public boolean isInScope(MDFObject mdfObject) {
    return ((GMDObject) mdfObject).isInScope();
  }

  @Override
  public boolean isInScopeBoundary(MDFObject mdfObject) {
    return ((GMDObject) mdfObject).isInScopeBoundary();
  }
}
