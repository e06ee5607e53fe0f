// Stand-in for the platform API type aquintos.core.mm.container.MDFContextMappingChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFContextMappingChange<T> extends AbstractMDFModelChange<T> {

	public String _originalContextUuid;

	public String _mappedContextUuid;

	public MDFContextMappingChange(MDFObject source, String originalContextUuid, String mappedContextUuid) {
		super(source);
		_originalContextUuid = originalContextUuid;
		_mappedContextUuid = mappedContextUuid;
	}
}
