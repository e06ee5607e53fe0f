/*
 * Lists whether scope definition mode is active or inactive.
 */
package vi.mdf.nodsl.modeling.util.scope;

import com.vector.annotations.obfuscation.Keep;

@Keep
public enum ScopeAuthorityEnum
{
	SCOPE_DEFINITION_MODE_ACTIVE,

	SCOPE_DEFINITION_MODE_INACTIVE,
}
