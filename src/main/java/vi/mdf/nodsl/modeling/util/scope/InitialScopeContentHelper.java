/*
 * Asks an optional OSGi service that provides a default scope for its data, and falls back to
 * empty results when no provider is registered or a call fails. Each method opens a short-lived
 * service use in try-with-resources, so the service is released right after its one call. The
 * methods keep no shared state.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.log.Log;
import aquintos.mdf.scope.IDefaultScopeDefinitionProvider;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.OptionalOSGiServiceUse;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class InitialScopeContentHelper {
	
	public static Set<String> getInitialScopeXMIIDs(MDFOutermostPackage outermost) {
		// This immutable empty set is returned when no provider exists or an exception occurs.
		Set<String> xmiids = Collections.emptySet();
		try (IShortTermedServiceUse<IDefaultScopeDefinitionProvider> defaultScopeProviderService = new OptionalOSGiServiceUse<>(InitialScopeContentHelper.class, IDefaultScopeDefinitionProvider.class)) {
			IDefaultScopeDefinitionProvider defaultScopeContent = defaultScopeProviderService.getService();
			if (defaultScopeContent != null) {
				xmiids = defaultScopeContent.getDefaultScopeDefinition(outermost);
			}
		} catch (Exception e) {
			// Exceptions from the lookup, the provider call or closing are logged, not rethrown.
			Log.logException("Failed to retrieve service IDefaultScopeDefinitionProvider", e);
		}
		
		return xmiids;
	}
	
	public static MultiStatus checkModelForScope() {
		// With no provider, callers get this bare OK status with no children.
		MultiStatus result = new MultiStatus("vi.mdf.nodsl.modeling.legacy.util", IStatus.OK, "", null);
		try (IShortTermedServiceUse<IDefaultScopeDefinitionProvider> defaultScopeProviderService = new OptionalOSGiServiceUse<>(InitialScopeContentHelper.class, IDefaultScopeDefinitionProvider.class)) {
			IDefaultScopeDefinitionProvider defaultScopeContent = defaultScopeProviderService.getService();
			if (defaultScopeContent != null) {
				// MultiStatus.add raises the overall severity to the child's worst severity.
				result.add(defaultScopeContent.checkModelForScope());
			}		
		} catch (Exception e) {
			Log.logException("Failed to retrieve service IDefaultScopeDefinitionProvider", e);
		}
		
		return result;
	}
}
