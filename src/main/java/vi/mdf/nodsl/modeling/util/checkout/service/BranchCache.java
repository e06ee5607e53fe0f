/*
 * Answers whether a target branch name already exists for a model object, so that checkout does
 * not create a duplicate branch. Until initialize has built a map from object UUID to all objects
 * sharing it, only the object's own branch is compared. After that, the branch name of every
 * cached object with the same object UUID is checked. While a scope from
 * execWithAditionalLocalCheck is open, container roots are also tracked by object UUID and first
 * seen version ID. A second version of the same object is then reported as an existing local
 * branch.
 */
package vi.mdf.nodsl.modeling.util.checkout.service;

import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;
import vi.mdf.nodsl.modeling.util.container.MDFObjectCacheBuilder;
import vi.mdf.nodsl.modeling.util.uuid.ComposedUUIDParserMDF;
import vi.testenv.nodsl.base.util.info.TestRunInfo;

public final class BranchCache
{
    private MDFOutermostPackage _outermostPackage;
    /**
     * Keyed by the object part of a composed UUID. Each set holds the objects sharing that part,
     * and their branch parts are compared by display name.
     */
    private Map<String, Set<MDFObject>> _objectIdCache = new HashMap<>();
    private boolean _initialized;
    // object UUID -> first seen version ID, used to detect duplicate branches from local versions
    private Map<String, String> _localBranchDuplicateCheck = null;

    private BranchCache( MDFOutermostPackage mdfOutermostPackage )
    {
        _outermostPackage = mdfOutermostPackage;
    }

    private void initializeInternal( final IProgressMonitor monitor )
    {
        ((IInternalMDFOutermostPackage)_outermostPackage).runAuthorityManagementDisabled(new Runnable()
        {
            @Override
            public void run()
            {
                // A null result leaves _initialized false, so lookups keep using the own-branch
                // comparison and a later initialize call builds the cache again.
                _objectIdCache = MDFObjectCacheBuilder.createTypeUUIDToArtifactsCache(_outermostPackage, monitor);
                if (_objectIdCache != null)
                {
                    _initialized = true;
                }
            }
        });
    }


    public void initialize( IProgressMonitor monitor )
    {
        if (!_initialized)
        {
            initializeInternal(monitor);
        }
    }

    public boolean isInitialized()
    {
        return _initialized;
    }

    public boolean isBranchAlreadyExisting( ICheckoutInformationMdfObject checkoutInformation )
    {
        MDFObject mdfObject = checkoutInformation.getMdfObject();
        String branchDisplayName = checkoutInformation.getParameter().getBranchDisplayName();
        return isBranchAlreadyExisting(mdfObject, branchDisplayName).isBranchExisting();
    }

    /**
     * Returns (true, false) when the name matches an existing branch and (true, true) when only
     * the local version check finds an earlier, different version. Otherwise it returns (false,
     * false). The local check runs only when the branch comparison finds no match.
     */
    public BranchExistingResult isBranchAlreadyExisting( MDFObject toBranch, String branchName )
    {
            // NOTE: if the cache is not initialized, only the branch of the object itself is compared
        if (!_initialized)
        {
            String branchId  = ComposedUUIDParser.extractBranchUUID( toBranch.getUUID() );
            // A match means the object already sits in a branch with the requested display name.
            if ( Objects.equals( branchName, toBranch.mdfGetOutermostPackage().getBranchName( branchId ) ) )
            {
                return new BranchExistingResult(true, false);
            }
        }
        else
        {
            String objectId  = ComposedUUIDParser.extractObjectUUID(toBranch.getUUID());
            // An object missing from the cache has no known variants and goes on to the local
            // check.
            Set<MDFObject> knownBranches = _objectIdCache.get(objectId);
            if (knownBranches != null)
            {
                for (MDFObject toCheckAgainst : knownBranches)
                {
                    String variantId = ComposedUUIDParser.extractBranchUUID( toCheckAgainst.getUUID() );
                    String variantName = _outermostPackage.getBranchName(variantId);
                    if (branchName.equals(variantName))
                    {
                        return new BranchExistingResult(true, false);   
                    }
                }
            }
        }
        
        // check if another local version of the same object has already been seen
        if (_localBranchDuplicateCheck != null && toBranch.mdfIsMDFContainerRoot())
        {
            ComposedUUID cuuid = ComposedUUIDParserMDF.parseComposedUUID(toBranch);
            // Example: object A is first seen at version v1 and recorded. A later call for A at v1
            // passes, while A at v2 reports an existing local branch.
            String firstVersion = _localBranchDuplicateCheck.get(cuuid.getObjectUUID());
            if (firstVersion != null)
            {
                if (!firstVersion.equals(cuuid.getVersionID()))
                {
                    return new BranchExistingResult(true, true);
                }
            }
            else
            {
                _localBranchDuplicateCheck.put(cuuid.getObjectUUID(), cuuid.getVersionID());
            }
        }
        
        return new BranchExistingResult(false, false);
    }

    /**
     * Two flags: whether the branch counts as existing, and whether only the local version check
     * found it.
     */
    public static class BranchExistingResult
    {
        private boolean _branchExists;
        private boolean _branchExistsLocally;
        
        public BranchExistingResult( boolean branchExists, boolean branchExistsLocally )
        {
            _branchExists = branchExists;
            _branchExistsLocally = branchExistsLocally;
        }
        
        public boolean isBranchExisting()
        {
            return _branchExists;
        }

        public boolean isBranchExistingLocally()
        {
            return _branchExistsLocally;
        }
    }
    
    public static BranchCache build( MDFOutermostPackage mdfOutermostPackage )
    {
        return new BranchCache(mdfOutermostPackage);
    }
    
    /**
     * The returned object's initializer turns the local check on with an empty map unless a test
     * case is running. close() always turns the check off and drops all recorded versions.
     */
    public MDFAutoCloseable execWithAditionalLocalCheck()
    {
        return new MDFAutoCloseable()
        {
            {
                if (!TestRunInfo.isTestCaseRun())
                {
                    _localBranchDuplicateCheck = new HashMap<>();
                }
            }
            
            @Override
            public void close()
            {
                _localBranchDuplicateCheck = null;
            }
        }; 
    }
}
