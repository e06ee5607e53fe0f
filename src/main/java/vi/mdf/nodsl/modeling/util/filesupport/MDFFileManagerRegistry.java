/*
 * Resolves IMDFFileManager services from the OSGi registry and caches them by the id each manager
 * reports; FILE_MANAGER and FILE_MANAGER_NONSEGREGATING are the two ids declared here. A request
 * for an id not yet cached scans every registered manager and fills the shared map for all ids
 * found. Later calls for those ids are then answered from the map without another lookup. When
 * several managers in one scan report the same id, the one with the higher service ranking is
 * kept.
 */
package vi.mdf.nodsl.modeling.util.filesupport;

import aquintos.log.Log;
import aquintos.mdf.filesupport.IMDFFileManager;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

/**
* Registry for getting a file manager service
* only once and caching it per file manager id.
*  
 */
public class MDFFileManagerRegistry {

public static final String FILE_MANAGER = "FileManager";
public static final String FILE_MANAGER_NONSEGREGATING = "NonSegregatingFileManager";

/**
 * This is a shared cache guarded by the synchronized getter. It is filled by scans and never
 * cleared here, so a manager stays cached once stored.
 */
private static Map<String, IMDFFileManager> _fileManagers = new HashMap<String, IMDFFileManager>();

public static final synchronized IMDFFileManager getFileManager(final String id) {
  // A requested id that no manager reports is never put in the map, so each request for it repeats
  // the full registry scan.
  if (_fileManagers.containsKey(id)) {
    return _fileManagers.get(id);
  }
  else {
    final MDFLegacyUtilActivator mdfActivator = MDFLegacyUtilActivator.getDefault();
    if (mdfActivator == null) {
      return null;
    }
    final BundleContext bundleContext = mdfActivator.getBundle().getBundleContext();
    ServiceReference<?>[] serviceReferences = null;
    try {
      serviceReferences = bundleContext.getServiceReferences(IMDFFileManager.class.getName(), null);
    } catch (final InvalidSyntaxException e) {
      Log.logException("An error occured while reading file manager", e);
      return null;
    }
    if (serviceReferences == null || serviceReferences.length == 0) {
      Log.warning("currently no service registered for {0}", IMDFFileManager.class.getName());
      return null;
    }
    else {
      final Map<String, Integer> carRankingPerFM = new HashMap<>();
      for (final ServiceReference<?> serviceReference : serviceReferences) {
        // getService is called for every reference, including those whose manager is later not
        // kept because of a lower ranking.
        final IMDFFileManager filemanager = (IMDFFileManager) bundleContext.getService(serviceReference);
        final String filemanagerId = filemanager.getId();
        Object service = serviceReference.getProperty(Constants.SERVICE_RANKING);
        // The ranking is parsed from the property's string form and defaults to 0: a property of
        // 10 gives 10 and an absent property gives 0. A non-integer value makes Integer.parseInt
        // throw NumberFormatException.
        final int carRanking = Integer.parseInt(service != null ? service.toString() : "0");
        // The warning fires whenever the id is already in the cache, which also covers managers
        // stored by an earlier scan, not only duplicates within this one.
        if (_fileManagers.containsKey(filemanagerId)) {
          Log.warning("Multiple file managers with same ID are registered", new Object[0]);
        }
        // keep the file manager with the highest service ranking per id
        if (carRankingPerFM.containsKey(filemanagerId) && carRankingPerFM.get(filemanagerId) < carRanking
            || !carRankingPerFM.containsKey(filemanagerId)) {
          // For example, take two managers with id FileManager ranked 0 and then 5: the first is
          // stored, and the second replaces it because 0 < 5. A third manager also ranked 5 would
          // not replace it, since a tie keeps the earlier one.
          _fileManagers.put(filemanagerId, filemanager);
          carRankingPerFM.put(filemanagerId, carRanking);
        }
      }
      // Returns null when no registered manager reports the requested id.
      return _fileManagers.get(id);
    }
  }
}
}
