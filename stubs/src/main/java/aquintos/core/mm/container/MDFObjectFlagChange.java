// Stand-in for the platform API type aquintos.core.mm.container.MDFObjectFlagChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFObjectFlagChange<T> extends AbstractMDFModelChange<T> {

	public MDFObjectFlagChange(MDFObject source) {
		super(source);
	}
}
