// Stand-in for the platform API type aquintos.core.mm.container.MDFCreateChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFCreateChange<T> extends AbstractMDFModelChange<T> {

	public MDFCreateChange(MDFObject source) {
		super(source);
	}
}
