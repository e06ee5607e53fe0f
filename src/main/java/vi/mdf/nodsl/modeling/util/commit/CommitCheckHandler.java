package vi.mdf.nodsl.modeling.util.commit;

import aquintos.log.Log;
import aquintos.utilities.service.IMultiShortTermedServiceUse;
import aquintos.utilities.service.MultiOptionalOSGiServiceUse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Service handler that decides if commit is possible or forbidden.
 * 
 */
public class CommitCheckHandler
{
    /**
     * Check if the commit associated with the commit check environment is
     * possible.
     * 
     * @param ccEnvironment The commit check environment.
     * 
     * @return The first status more severe than {@link IStatus#ERROR}, otherwise
     *         {@link Status#OK_STATUS}.
     */
    public static synchronized IStatus checkIfCommitPossible(CommitCheckEnvironment ccEnvironment)
    {
        // Try-with-resources releases the service references whether the loop finishes, returns
        // early or throws. Because the method is synchronized, only one check runs at a time.
        try (IMultiShortTermedServiceUse<ICommitChecker> multiServiceUse = new MultiOptionalOSGiServiceUse<ICommitChecker>(
                CommitCheckHandler.class, ICommitChecker.class))
        {
            for (ICommitChecker commitChecker : multiServiceUse.getServices())
            {
                // Only a severity above ERROR stops the loop. An ERROR status itself is passed
                // over. Of the standard IStatus severities, only CANCEL (8) is above ERROR (4).
                IStatus result = commitChecker.handleCommitPossibleQuestion(ccEnvironment);
                
                // stop at the first status more severe than an error
                if (IStatus.ERROR < result.getSeverity())
                {
                    return result;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from a checker, is logged and the check then reports
            // OK.
            Log.logException("", e);
        }
        
        return Status.OK_STATUS;
    }
}
