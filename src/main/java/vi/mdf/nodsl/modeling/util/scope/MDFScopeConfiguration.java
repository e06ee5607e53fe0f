/*
 * Holds a settable flag, true unless changed, that tells callers whether scope definition mode is
 * supported.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.IMDFScopeConfiguration;

public class MDFScopeConfiguration implements IMDFScopeConfiguration
{

  private boolean _hasScopeDefinitionModeSupport = true;

  public void setScopeDefinitionMode(boolean hasScopeDefinitionModeSupport)
  {
    this._hasScopeDefinitionModeSupport = hasScopeDefinitionModeSupport;

  }

  @Override
  public boolean hasScopeDefinitionModeSupport()
  {
    return this._hasScopeDefinitionModeSupport;
  }
}
