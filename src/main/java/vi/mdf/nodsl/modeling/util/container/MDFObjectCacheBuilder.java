package vi.mdf.nodsl.modeling.util.container;

import aquintos.log.progress.ProgressMonitorRegistry;

import com.elredor.generalStore.utilities.mofmodel.Messages;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class MDFObjectCacheBuilder
{

	/**
	 * Groups every object of the resource by its type UUID, with one unit of monitor work per
	 * object. When cancelled, returns null rather than a partial map, so callers must handle null.
	 */
	public static Map<String, Set<MDFObject>> createTypeUUIDToArtifactsCache(MDFOutermostPackage resource,
			IProgressMonitor parentMonitor)
	{
		// create cache
		Map<String, Set<MDFObject>> cache = new HashMap<String, Set<MDFObject>>();

		// get UUID to MDFObject map of resource
		Map<String, MDFObject> u2o = resource.getUUID2MDFObject();

		Collection<MDFObject> objects = u2o.values();
		int objectCount = objects.size();

		// convert monitor into a suitable sub monitor
		SubMonitor subMonitor = SubMonitor.convert(parentMonitor, objectCount);

		// set task dialog to 'building cache'
		subMonitor.subTask(Messages.getString("MDFObjectUtil.buildingCache")); //$NON-NLS-1$

		// iterate over all objects of the resource
		for (MDFObject mdfObject : objects)
		{
			// get the objects typeUUID
			String typeUUID = mdfObject.mdfGetTypeUUID();
			// check if typeUUID-key is present in the cache,
			// if so, get containing set of mdf Objects
			if (cache.containsKey(typeUUID))
			{
				Set<MDFObject> objectsOfTypeUUID = cache.get(typeUUID);
				// add current object to set
				objectsOfTypeUUID.add(mdfObject);
			}
			else
			{
				// if cache doesn't know the typeUUID,
				// create new set, add current object and add
				// set to cache
				Set<MDFObject> set = new HashSet<MDFObject>();
				set.add(mdfObject);
				cache.put(typeUUID, set);
			}

			// Cancellation is checked after each object, so a cancel seen on the last object still
			// yields null.
			subMonitor.worked(1);

			// if monitor is canceled -> null is returned
			// to indicate this to the caller
			if (subMonitor.isCanceled())
			{
				return null;
			}
		}

		return cache;
	}

	public static Map<String, Set<MDFObject>> createTypeUUIDToArtifactsCache(MDFOutermostPackage resource)
	{
		return createTypeUUIDToArtifactsCache(resource, ProgressMonitorRegistry.NULL_PROGRESS_MONITOR);
	}

}
