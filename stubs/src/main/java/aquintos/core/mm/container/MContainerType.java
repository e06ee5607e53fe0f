// Stand-in for the platform API type aquintos.core.mm.container.MContainerType, written from its callers in this plug-in.
package aquintos.core.mm.container;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

public interface MContainerType<T extends MDFObject> extends MContainer<T> {

	/** The object UUID part of the UUIDs of the roots of this type and its instances. */
	String mdfGetObjectUUID();

	Collection<MContainerInstance<T>> mdfGetInstances();

	void mdfAddInstance(MContainerInstance<?> instance);

	void mdfRemoveInstance(MContainerInstance<?> instance);

	String mdfGetBranch();

	void mdfSetBranch(String branch);

	String mdfGetRevision();

	void mdfSetRevision(String revision);

	void mdfUpdateUUIDForContainerType(String uuid, boolean updateInstances);

	MContainerType<T> clone();
}
