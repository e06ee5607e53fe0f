// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.InternalMDFObject, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.CloneEnvironment;
import ru.novosoft.mdf.impl.MDFInternalReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

public interface InternalMDFObject extends MDFObject {

	void mdfInternalSetUUID(String uuid);

	void mdfInternalSetXmiId(String xmiId);

	void mdfUpdateUUIDForContainer();

	void mdfUpdateUUIDForContainer(boolean updateType);

	void mdfGetReferencesInternal(Map<String, Object> references);

	Iterator<MDFInternalReference> mdfCreateInternalReferenceIterator(EnumSet<MDFReferenceIteratorKind> kinds);

	void cloneRelations(CloneEnvironment cloneEnvironment);

	void morphToInstance(MContainerInstance<?> containerInstance);

	void updateMDFContainerOfRelatedObjects(MContainer<?> container);

	void mdfDetach();

	void mdfChangeContextUUID(String contextUUID);

	void mdfChangeLocalReuseSequence(int localReuseSequence);
}
