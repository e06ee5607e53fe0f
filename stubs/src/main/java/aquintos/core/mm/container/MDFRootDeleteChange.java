// Stand-in for the platform API type aquintos.core.mm.container.MDFRootDeleteChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFRootDeleteChange<T> extends AbstractMDFModelChange<T> {

	public MDFRootDeleteChange(MDFObject source) {
		super(source);
	}
}
