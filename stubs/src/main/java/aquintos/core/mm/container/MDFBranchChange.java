// Stand-in for the platform API type aquintos.core.mm.container.MDFBranchChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFBranchChange<T> extends AbstractMDFModelChange<T> {

	public String _branchUUID;

	public String _branchName;

	public MDFBranchChange(MDFObject source, String branchUUID, String branchName) {
		super(source);
		_branchUUID = branchUUID;
		_branchName = branchName;
	}
}
