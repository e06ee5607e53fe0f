// Stand-in for the platform API type aquintos.core.mm.container.MDFDeleteChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFDeleteChange<T> extends AbstractMDFModelChange<T> {

	public String _uuid;

	public String _xmiid;

	public MDFDeleteChange(MDFObject source, String uuid, String xmiid) {
		super(source);
		_uuid = uuid;
		_xmiid = xmiid;
	}
}
