// Stand-in for the platform API type javax.jmi.model.EnumerationType, written from its callers in this plug-in.
package javax.jmi.model;

import java.util.List;

public interface EnumerationType extends DataType {

	@SuppressWarnings("rawtypes")
	List getLabels();

	String refNLSName(String label);
}
