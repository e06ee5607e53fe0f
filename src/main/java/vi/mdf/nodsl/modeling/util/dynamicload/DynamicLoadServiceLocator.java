/*
 * Looks up one IDynamicLoadService through OSGi the first time it is asked for, caches it in a
 * static field and returns that cached instance on later calls. A system property chooses the
 * filter, which selects services whose type property either is or is not ng.
 */
package vi.mdf.nodsl.modeling.util.dynamicload;

import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import aquintos.utilities.service.OSGiServiceUse;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.text.MessageFormat;

/**
 * Use this to get a single OSGi Service that provides {@link IDynamicLoadService}s<br>
 * 
 */
public class DynamicLoadServiceLocator {

	public final static String NEXT_GANERATION = "ng";

	public final static String TYPE = "type";

	public static final String SHOW_DYNAMIC_LOAD_ANALYSE_ACTIONS = "showDynamicLoadAnalyseActions";

	/**
	 * Stays null until a lookup succeeds, so a failed lookup is tried again on the next call.
	 */
	private static IDynamicLoadService dynamicLoadService = null;

	/**
	 * Synchronized, so threads racing on the first call do only one lookup.
	 */
	public static synchronized IDynamicLoadService getDynamicLoadService() {
		if (dynamicLoadService != null) {
			return dynamicLoadService;
		}
		try {
			try (OSGiServiceUse<IDynamicLoadService> dynamicLoadUse = new MandatoryOSGiServiceUse<IDynamicLoadService>(
					DynamicLoadServiceLocator.class, IDynamicLoadService.class, getFilter())) {
				// Only the service reference is kept; the service use itself is closed when the
				// try block ends.
				dynamicLoadService = dynamicLoadUse.getService();
			}
		} catch (Exception e) {
			dynamicLoadService = null;
			throw new MDFRuntimeException("Could not initialize IDynamicLoadService");
		}
		return dynamicLoadService;
	}

	private static String getFilter() {
		String filter;
		// When LaLo is set to true, the filter is "(type=ng)"; otherwise it is "(!(type=ng))".
		if (Boolean.getBoolean("LaLo")) {
			filter = MessageFormat.format("({0}={1})", TYPE, NEXT_GANERATION);
		} else {
			filter = MessageFormat.format("(!({0}={1}))", TYPE, NEXT_GANERATION); //$NON-NLS-3$ //$NON-NLS-4$
		}
		return filter;
	}

}
