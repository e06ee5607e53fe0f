// Stand-in for the platform API type aquintos.core.mm.container.AbstractMDFModelChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

/** A model change event; the visitors read its public fields. */
public abstract class AbstractMDFModelChange<T> {

	public MDFObject _source;

	public boolean _causedByMerging;

	public boolean _causedByUndo;

	public boolean _causedByRedo;

	public boolean _causedByDynamicUnload;

	public boolean _disabledCheckAccess;

	protected AbstractMDFModelChange(MDFObject source) {
		_source = source;
	}
}
