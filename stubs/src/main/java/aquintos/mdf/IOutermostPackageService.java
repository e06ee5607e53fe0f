// Stand-in for the platform API type aquintos.mdf.IOutermostPackageService, written from its callers in this plug-in.
package aquintos.mdf;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** OSGi service giving the open repositories. */
public interface IOutermostPackageService {

	MDFOutermostPackage getOutermostPackage(String contextId);

	MDFOutermostPackage getPrimaryOutermostPackage();
}
