/*
 * Registered as a declarative-services component that reports this plug-in's bundle ID as a
 * required classpath extension with no bundle class.
 */
package vi.mdf.nodsl.modeling.util;

import aquintos.commonresources.classpathextension.IClasspathExtension;

import org.osgi.service.component.annotations.Component;

@Component
public class MDFLegacyUtilMetricClassPathExtension implements IClasspathExtension {

    @Override
    public String getBundleID() {
        return MDFLegacyUtilActivator.PLUGIN_ID;
    }

    @Override
    public String getBundleClass() {
        return null;
    }

    @Override
    public boolean isOptional() {
        return false;
    }
}
