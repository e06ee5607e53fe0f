// Stand-in for the platform API type aquintos.mdf.bridge.IMDFMetaModelInfo, written from its callers in this plug-in.
package aquintos.mdf.bridge;

import java.util.Collection;

import javax.jmi.model.MofClass;

import ru.novosoft.mdf.ext.MDFObject;

/** Metamodel facts a bridge keeps per metamodel. */
public interface IMDFMetaModelInfo {

	/** The association ends of the class, or null if not known here. */
	<T> Collection<T> getAssociationEnds(MofClass mofClass);

	String getOppositeRelationName(MofClass mofClass, String roleName);

	String getOppositeRelationName(MDFObject element, String roleName);

	boolean isTypeOfEndOrRequiresCheckin(String roleName);
}
