package vi.mdf.nodsl.modeling.util.commit;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface for commit checkers.
 *
 */
@Keep
@KeepPublicProtectedClassMembers
public interface ICommitChecker
{
    /**
     * Handle the question, if a commit is possible regarding the result of the checker.
     *
     * @param ccEnvironment environment with information on the execution
     * 
     * @return The status of the check. A status with a severity above
     *         {@link IStatus#ERROR} stops the check process.
     */
    IStatus handleCommitPossibleQuestion(final CommitCheckEnvironment ccEnvironment);

}
