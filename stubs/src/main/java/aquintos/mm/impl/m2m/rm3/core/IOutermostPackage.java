// Stand-in for the platform API type aquintos.mm.impl.m2m.rm3.core.IOutermostPackage, written from its callers in this plug-in.
package aquintos.mm.impl.m2m.rm3.core;

import com.elredor.generalStore.model.IModelBridge;

/** A model repository holding elements of type T. */
public interface IOutermostPackage<T> {

	T getElementByUUID(String uuid);

	String getMetaModelName();

	String getMetaModelVersion();

	IModelBridge<?, ?, ?, ?> getModelBridge();
}
