// Stand-in for the platform API type aquintos.core.mm.container.MContainerInstance, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public interface MContainerInstance<T extends MDFObject> extends MContainer<T> {
}
