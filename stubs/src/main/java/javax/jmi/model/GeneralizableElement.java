// Stand-in for the MOF kind javax.jmi.model.GeneralizableElement (supertype of the kinds the plug-in uses).
package javax.jmi.model;

import java.util.List;

public interface GeneralizableElement extends Namespace {

	@SuppressWarnings("rawtypes")
	List getSupertypes();

	@SuppressWarnings("rawtypes")
	List getSubtypes();

	boolean isAbstract();
}
