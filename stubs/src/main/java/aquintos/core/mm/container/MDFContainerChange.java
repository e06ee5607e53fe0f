// Stand-in for the platform API type aquintos.core.mm.container.MDFContainerChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFContainerChange<T> extends AbstractMDFModelChange<T> {

	public MDFContainerChange(MDFObject source) {
		super(source);
	}
}
