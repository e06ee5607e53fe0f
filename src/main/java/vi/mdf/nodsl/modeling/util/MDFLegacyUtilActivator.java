/*
 * Gives the plug-in's shared instance and looks up two OSGi services lazily for the rest of the
 * bundle. start() stores the instance and creates one tracker per service, and stop() closes both
 * trackers and clears the instance. The lookup methods are only usable between those two calls,
 * because the trackers do not exist before start(). Each lookup returns null when the service or a
 * needed argument is missing, so callers never get an exception for an absent service.
 */
package vi.mdf.nodsl.modeling.util;

import aquintos.mdf.IOutermostPackageService;
import aquintos.utilities.service.LazyServiceTracker;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator;

/**
 * The activator class controls the plug-in life cycle
 */
@Keep
@KeepPublicProtectedClassMembers
public class MDFLegacyUtilActivator extends Plugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = "vi.mdf.nodsl.modeling.legacy.util"; //$NON-NLS-1$

	private LazyServiceTracker<IOutermostPackageService> _outermostPackageServiceTracker;

	private LazyServiceTracker<IMDFRichTextCreator> _richTextCreatorTracker;


	private static MDFLegacyUtilActivator plugin;


	/**
	 * The constructor
	 */
	public MDFLegacyUtilActivator()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start
	(
		BundleContext context
	) throws Exception
	{
		super.start(context);

		// Set only after super.start succeeds, so getDefault() returns null before start and again
		// after stop.
		plugin = this;
		_outermostPackageServiceTracker = new LazyServiceTracker<>(context, IOutermostPackageService.class);
		_richTextCreatorTracker = new LazyServiceTracker<>(context, IMDFRichTextCreator.class);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop
	(
		BundleContext context
	) throws Exception
	{
		// The trackers are closed while the bundle context they were created from is still active,
		// before super.stop runs.
		_outermostPackageServiceTracker.close();
		_richTextCreatorTracker.close();

		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static MDFLegacyUtilActivator getDefault()
	{
		return plugin;
	}

	/**
	 * Returns null if the service is not available or contextId is null; otherwise the service's
	 * own result is passed through.
	 */
	public MDFOutermostPackage getOutermostPackageByService
	(
		final String contextId
	)
	{
		MDFOutermostPackage result = null;

		IOutermostPackageService outermostPackageService = getOutermostPackageService();
		if (outermostPackageService != null && contextId != null)
		{
			result = outermostPackageService.getOutermostPackage(contextId);
		}

		return result;
	}

	/**
	 * Callers in this class treat a null result as "service not available".
	 */
	public IOutermostPackageService getOutermostPackageService()
	{
		return _outermostPackageServiceTracker.getService();
	}

	public MDFOutermostPackage getPrimaryOutermostPackage()
	{
		MDFOutermostPackage result = null;

		IOutermostPackageService outermostPackageService = getOutermostPackageService();
		if (outermostPackageService != null)
		{
			result = outermostPackageService.getPrimaryOutermostPackage();
		}

		return result;
	}

	/**
	 * Chains through getOutermostPackageByService, so a missing service, a null contextId or an
	 * unknown package each give null.
	 */
	public String getMetaModelNameForContextId
	(
		final String contextId
	)
	{
		String result = null;

		MDFOutermostPackage outermostPackage = getOutermostPackageByService(contextId);
		if (outermostPackage != null)
		{
			result = outermostPackage.getMetaModelName();
		}

		return result;
	}

	@Deprecated
	public IMDFRichTextCreator getRichTextCreator()
	{
		return _richTextCreatorTracker.getService();
	}
}
