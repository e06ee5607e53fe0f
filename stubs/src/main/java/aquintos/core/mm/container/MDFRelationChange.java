// Stand-in for the platform API type aquintos.core.mm.container.MDFRelationChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFRelationChange<T> extends AbstractMDFModelChange<T> {

	public MDFObject _oldOpposite;

	public MDFObject _newOpposite;

	public MDFRelationChange(MDFObject source, MDFObject oldOpposite, MDFObject newOpposite) {
		super(source);
		_oldOpposite = oldOpposite;
		_newOpposite = newOpposite;
	}
}
