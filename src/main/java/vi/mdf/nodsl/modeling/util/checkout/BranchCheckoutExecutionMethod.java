/*
 * Checkout parameter that carries the target branch name and the status results filled in later
 * for the branch UUID and revision info. The build methods create one from an object's branch,
 * from a name, or from another parameter's branch name. evaluateSuffixBranch and calculateSuffix
 * handle names that end in a NUMBER_PATTERN part after the last dot. calculateSuffix rewrites the
 * target to the first name that is not already in use.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import java.util.Objects;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;
import vi.mdf.nodsl.modeling.util.checkout.service.CheckoutRevisionInfo;
import vi.status.nodsl.base.IResultStatus;

public class BranchCheckoutExecutionMethod implements ICheckoutExecutionParameter
{
    public static final String DEFAULT_EMPTY_BRANCH = "";

    private String _neededBranch;

    /**
     * Null until setStatusBranchUUID is called.
     */
    private IResultStatus<String> _statusBranchUUID;

    private IResultStatus<CheckoutRevisionInfo> _statusRevisionInfo;


    public BranchCheckoutExecutionMethod( String branch )
    {
        _neededBranch = branch;
    }


    public static ICheckoutExecutionParameter build( MDFObject mdfObject )
    {
        String branchName = mdfObject.mdfGetBranchDisplayName();

        return build( branchName );
    }


    public static ICheckoutExecutionParameter build( String branchName )
    {
        ICheckoutExecutionParameter method = new BranchCheckoutExecutionMethod( branchName );

        return method;
    }


    /**
     * Copies only the branch name; no status from the existing parameter is carried over.
     */
    public static ICheckoutExecutionParameter build( ICheckoutExecutionParameter existingExecutionMethod )
    {
        ICheckoutExecutionParameter method = build( existingExecutionMethod.getBranchDisplayName() );

        return method;
    }


    @Override
    public String getBranchDisplayName()
    {
        return _neededBranch;
    }


    @Override
    public void setStatusBranchUUID( IResultStatus<String> statusBranchUUID )
    {
        _statusBranchUUID = statusBranchUUID;
    }


    @Override
    public void setRevisionInfo( IResultStatus<CheckoutRevisionInfo> statusRevisionInfo )
    {
        _statusRevisionInfo = statusRevisionInfo;
    }


    @Override
    public String getTargetBranchUUID()
    {
        // Before a status is set, the UUID is reported as null instead of failing.
        if( _statusBranchUUID == null )
        {
            return null;
        }

        return _statusBranchUUID.getResult();
    }


    @Override
    public CheckoutRevisionInfo getCheckoutRevisionInfo()
    {
        // Has no null check, so setRevisionInfo must be called first.
        return _statusRevisionInfo.getResult();
    }


    @Override
    public IResultStatus<String> getStatusBranchUUID()
    {
        return _statusBranchUUID;
    }


    @Override
    public IResultStatus<CheckoutRevisionInfo> getStatusRevisionInfo()
    {
        return _statusRevisionInfo;
    }


    @Override
    public void setTargetBranchName( String branchName )
    {
        _neededBranch = branchName;
    }


    @Override
    public boolean evaluateSuffixBranch( MDFObject mdfObject )
    {
        String currentBranchName = mdfObject.mdfGetBranchDisplayName();
        // Example: with "main.3", where NUMBER_PATTERN accepts "3", the base is "main" and the
        // result is true if the target is "main". A name without a dot, or equal to the target
        // itself, gives false.
        int lastIndexOf = currentBranchName.lastIndexOf( "." );

        if( lastIndexOf != -1 )
        {
            String suffix = currentBranchName.substring( lastIndexOf + 1 );

            if( NUMBER_PATTERN.matcher( suffix ).matches() )
            {
                String branchWithoutSuffix = currentBranchName.substring( 0, lastIndexOf );

                if( Objects.equals( branchWithoutSuffix, _neededBranch ) )
                {
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public void calculateSuffix( Set<String> currentBranchesForObjectUUID )
    {
        int lastIndexOf = _neededBranch.lastIndexOf( "." );
        int suffix = 0;
        String nextSuffixBranch;
        // If the target has no numeric suffix, the whole name is the base and counting starts from
        // 0.
        String branchWithoutSuffix = _neededBranch;

        if( lastIndexOf != -1 )
        {
            String suffixString = _neededBranch.substring( lastIndexOf + 1 );

            if( NUMBER_PATTERN.matcher( suffixString ).matches() )
            {
                branchWithoutSuffix = _neededBranch.substring( 0, lastIndexOf );

                suffix = Integer.parseInt( suffixString );
            }
        }

        nextSuffixBranch = _neededBranch;

        // Example: the target "dev" with {"dev", "dev.1"} in use tries "dev.1" and then "dev.2".
        // The target "dev.1" also ends at "dev.2". If the target is not in the set, it is kept
        // unchanged.
        while( currentBranchesForObjectUUID.contains( nextSuffixBranch ) )
        {
            suffix++;
            nextSuffixBranch = branchWithoutSuffix + "." + suffix;
        }

        _neededBranch = nextSuffixBranch;
    }

}
