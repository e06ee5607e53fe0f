// Stand-in for the platform API type aquintos.mdf.IMDFModelAccess, written from its callers in this plug-in.
package aquintos.mdf;

import aquintos.authentication.ILogin;
import aquintos.mdf.dblayer.IDynamicLoadService;

import com.elredor.generalStore.model.IModelContext;

import ru.novosoft.mdf.ext.MDFObject;

/** The repository's access to its data store ({@code MDFOutermostPackage.getDB()}). */
public interface IMDFModelAccess<T_ModelType, T_ElementType> {

	boolean isInOfflineMode();

	boolean isCurrentVersionHistoricVersion();

	boolean isLockedByCurrentUser(String xmiid);

	boolean isNewObject(String xmiid);

	IModelContext getContext();

	ILogin getLoginInfo();

	IModelAccessSupportKnowledge getDatabaseSupportKnowledge();

	IDynamicLoadService getDynamicLoadService();

	void hintSubtreeTraverse(MDFObject root);
}
