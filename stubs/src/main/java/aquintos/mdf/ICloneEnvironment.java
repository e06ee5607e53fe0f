// Stand-in for the platform API type aquintos.mdf.ICloneEnvironment, written from its callers in this plug-in.
package aquintos.mdf;

import java.util.Map;

import ru.novosoft.mdf.ext.MDFFile2;

/** The state of a clone run. */
public interface ICloneEnvironment {

	Map<MDFFile2, MDFFile2> getOriginalFileToClone();
}
