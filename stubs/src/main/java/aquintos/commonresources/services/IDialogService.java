// Stand-in for the platform API type aquintos.commonresources.services.IDialogService, written from its callers in this plug-in.
package aquintos.commonresources.services;

/** Opens user dialogs. */
public interface IDialogService {
	/** @return true if the user answered yes */
	boolean openQuestionDialog(String title, String message);
}
