// Stand-in for the platform API type aquintos.core.mm.container.MContainer, written from its callers in this plug-in.
package aquintos.core.mm.container;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

/** A container of model elements (a reusable tree); {@link MContainerType} is the master, {@link MContainerInstance} a reuse. */
public interface MContainer<T extends MDFObject> {

	String getUUID();

	void setUUID(String uuid);

	T mdfGetRoot();

	MContainerType<T> mdfGetContainerType();

	MContainer<?> mdfGetParentContainer();

	Collection<MContainer<?>> mdfGetChildContainer();

	Collection<MDFObject> mdfGetContained();

	MDFObject mdfGetElementByTypeUUID(String typeUUID);

	int mdfGetLocalReuseSequence();
}
