/*
 * Switches the model from one scope to another: it decides which scope roots to keep, unloads what
 * lies outside them, loads the remaining roots through the dynamic load service and then notifies
 * the scope handler. unloadAndLoadScopeArtifacts is the main path, run in this order: read the old
 * roots, compute the roots to retain, compute the roots to load, unload, load, fire the event.
 * loadScopeArtifacts is a second load path that works from MDFScopeRoot sets and can load by uuid
 * when no xmiid is usable. unloadScopeRoot takes a set of objects to unload and widens or narrows
 * it by parent links. Every path works against the same outermost package and load service.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.log.Log;
import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.mdf.dblayer.IUnloadStrategy;
import aquintos.mdf.dblayer.NullDynamicLoadService;
import aquintos.mdf.exception.DynamicLoadException;
import aquintos.mdf.scope.IMDFClientScopeHandler;
import aquintos.mdf.scope.IMDFScope;
import aquintos.mdf.scope.MDFScopeRoot;
import aquintos.utilities.collections.HashSet;
import aquintos.utilities.status.ResultStatus;
import aquintos.utilities.streams.Streams;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.ModelUtil;
import vi.status.nodsl.base.IResultStatus;

/**
 * implements {@link IScopeLoadService} - delegates lowlevel loading work to {@link IDynamicLoadService}
 * note the observer of scope change {@link IMDFClientScopeHandler} is notified when scope is loaded 
 * 
 */
public class ScopeLoadService implements IScopeLoadService {

    /**
     * The model that every lookup (by xmiid, by uuid, through the loaded-xmiid map) and every
     * unload runs against; it is only set in the constructor.
     */
    private IInternalMDFOutermostPackage _outermostPackage;
    /**
     * May be null; it is only read through getDynamicLoadService, which substitutes a
     * NullDynamicLoadService in that case.
     */
    private IDynamicLoadService         _dynamicLoadService;

    /**
     * 
     * @param outermostPackage  the model on which this shall be applied
     * @param service           delegate responsible for load and unload low level work
     */
    public ScopeLoadService(IInternalMDFOutermostPackage outermostPackage, IDynamicLoadService service) {
        _dynamicLoadService = service;
        _outermostPackage = outermostPackage;
    }

    /**
     * unload elements not part of retained old + new scope or current
     */
    protected void unloadNonScopeRoots(IUnloadStrategy unloadStrategy, IMDFScope mdfScope, Collection<String> scopeRootsOfLastActiveScope, Collection<String> scopeRootsToRetain,
            IProgressMonitor monitor)
    {
        // Scope flags are set only from the retained roots, so the returned set holds the xmiids
        // reached from those roots as scope or boundary; it runs even when the unload below is
        // skipped.
        Set<String> scopeArtifacts = setScopeFlags(mdfScope, scopeRootsToRetain);
        
        // When the new scope has exactly the same roots as the last one, nothing is unloaded and
        // only the flags and the integrity check remain.
        if(!scopeRootsAreEqual(mdfScope, scopeRootsOfLastActiveScope))
        {
            unloadStrategy.unloadObjectsFromOutermost(_outermostPackage, 
                    Collections.emptySet(), scopeArtifacts, false /* no recommit */, monitor);
        }
        
        ModelUtil.checkModelIntegrityIfEnabled(_outermostPackage);
    }

    private static boolean scopeRootsAreEqual(IMDFScope scopeToLoad, Collection<String> rootsOfLastActiveScope)
    {
        Set<String> newScopeXmiids = scopeToLoad.getScopeElementXmiids();
        // Set equality by containment in both directions, so order and duplicates do not matter;
        // for example, old roots [A, B, A] and new roots {A, B} count as equal.
        if(rootsOfLastActiveScope.containsAll(scopeToLoad.getScopeElementXmiids()) && newScopeXmiids.containsAll(rootsOfLastActiveScope))
        {
            return true;
        }
        
        return false;
    }

    /**
     * 'unload everything not in newScope etc. return roots which have been loaded if they were not already - these are the new roots!
     */
    @Override
    public IResultStatus<Set<MDFScopeRoot>> unloadAndLoadScopeArtifacts(IUnloadStrategy unloadStrategy,
                                                                        IMDFClientScopeHandler scopeHandler,
                                                                        IMDFScope scopeToLoad,
                                                                        IMDFScope lastActiveScope,
                                                                        IProgressMonitor monitor)
    {
        IStatus status = Status.OK_STATUS;
        // 100 ticks in total: 30 for the unload, 60 for the load and 10 after the event.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        // Scope checking stays disabled for the whole switch and is restored on every exit,
        // including the early return in the catch block.
        try(MDFAutoCloseable disableScope = scopeHandler.execWithDisabledScope()) // disable to make sure items are conctructable
        {
            Collection<String> scopeRootsOfLastActiveScope = getScopeRootsOfLastActiveScope(lastActiveScope, scopeHandler);
            
            // Retention is decided from objects that are loaded now, so it must run before
            // unloadNonScopeRoots removes anything.
            Set<String> scopeRootsToRetain = getScopeRootsToRetain(scopeToLoad.getScopeElementXmiids(), scopeRootsOfLastActiveScope);
            
            // The roots to load are the new scope's roots minus the retained ones; for example,
            // new roots {A, B, C} with A retained gives {B, C}. Retained old roots that are not in
            // the new scope do not affect the result.
            Set<String> scopeRootsToLoadXmiids = getScopeRootsToLoad(scopeToLoad, scopeRootsToRetain);
            
            // The unload must run before the load so that the load sees the reduced model.
            unloadNonScopeRoots(unloadStrategy, scopeToLoad, scopeRootsOfLastActiveScope, scopeRootsToRetain, subMonitor.split(30));

            if (!scopeRootsToLoadXmiids.isEmpty()) // only load if there is something to load
            {
                subMonitor.subTask(Messages.getString("MDFClientScopeHandler.loadScope")); //$NON-NLS-1$
                // Scope checking is re-enabled only for the load itself, nested inside the outer
                // disabled block.
                try (MDFAutoCloseable enableScope = scopeHandler.execWithEnabledScope())
                {
                    // This path passes false for the overwrite flag, while loadScopeArtifacts
                    // passes true.
                    status = getDynamicLoadService().loadScopeByXmiids(
                                                                              null,
                                                                              scopeRootsToLoadXmiids,
                                                                              scopeRootsToRetain, // retained roots
                                                                              false, // overwriteOxInXMIToSA
                                                                              subMonitor.split(60) );
                }
                catch (DynamicLoadException dle)
                {
                    Log.logException("Failed to load scope artifacts", dle);
                    // On a load exception the method returns the exception's status with an empty
                    // root set, and fireScopeLoaded is not called.
                    return ResultStatus.createResultStatus(dle.getStatus(), Collections.emptySet());
                }
            }
            
            // This fires when nothing needed loading, and also when the load returned a status
            // that is not OK without throwing.
            scopeHandler.fireScopeLoaded(scopeToLoad.getScopeUUID());
            subMonitor.split(10);
            // The result holds the computed roots to load, each carrying only its xmiid, whatever
            // the load status was.
            return ResultStatus.createResultStatus(status, scopeRootsToLoadXmiids.stream().map((xmiid) -> new MDFScopeRoot(null, xmiid)).collect(Collectors.toSet()));
        }
    }

    private Collection<String> getScopeRootsOfLastActiveScope(IMDFScope lastActiveScope, IMDFClientScopeHandler scopeHandler)
    {
        // An explicit last scope takes priority over the roots remembered by the handler.
        if(lastActiveScope != null)
        {
            return lastActiveScope.getScopeElementXmiids();
        }
        
        Collection<String> rootsOfLastActiveScope = scopeHandler.getRootsOfLastActiveScope();
        // With no remembered roots the list is empty, so nothing is retained and the whole new
        // scope is treated as roots to load.
        return rootsOfLastActiveScope == null? Collections.emptyList() : rootsOfLastActiveScope;
    }
    
    protected IInternalMDFOutermostPackage getOutermostPackage() 
    {
        return _outermostPackage;
    }

    @Override
    public IStatus unloadScopeRoot(Set<Object> artifactsToUnload, Set<String> toBeIgnored, Collection<String> scopeRootsXmiid, IProgressMonitor monitor)
    {
        // The caller's artifactsToUnload set is changed in place: parents are added and some are
        // removed.
        Log.printInfoText("unloading scope roots ", artifactsToUnload);
        //adjust artifacts to be unloaded with referenced parents which are not scope roots
        HashSet<Object> parents = new HashSet<>();

        // Entries that are not MDFObjects get no parent lookup but stay in the set.
        Stream<MDFObject> filteredArtifacts = Streams.filterCast(artifactsToUnload, MDFObject.class);
        filteredArtifacts.forEach(object -> parents.addAll(MDFObjectUtil.getAllParents(object)));

        artifactsToUnload.addAll(parents);
        
        //remove all objects which are actually scope roots
        Stream<MDFObject> scopeRoots = scopeRootsXmiid.stream().map(_outermostPackage::getElementByXmiId);
        // Every parent of each given scope root is removed again, so the containers above a root
        // stay loaded even when they came in through the parent expansion above.
        scopeRoots.forEach(mdfObject -> artifactsToUnload.removeAll(MDFObjectUtil.getAllParents(mdfObject)));
        
        // toBeIgnored is handed on as the boundary uuids of the unload.
        return unloadObjects(artifactsToUnload, toBeIgnored, monitor);
    }
    
    private IStatus unloadObjects(Set<Object> objects, Set<String> boundaryUUIDs, IProgressMonitor monitor)
    {
        // A null object set produces a null uuid set for the service.
        Set<String> scopeUuids = null;
        if (objects != null)
        {
            scopeUuids = new HashSet<>();
            for (Object object : objects)
            {
                String uuid = null;
                if(object instanceof MDFObject)
                {
                    uuid = ((MDFObject)object).getUUID();
                }

                // Entries that are not MDFObjects add a null uuid; because this is a set, there is
                // at most one such entry.
                scopeUuids.add(uuid);
            }
        }
        
        return getDynamicLoadService().unloadObjects(
                                                     null,
                                                     _outermostPackage,
                                                     scopeUuids,
                                                     boundaryUUIDs, // artifacts needed as boundary
                                                     false, // do not commit
                                                     monitor);
    }
    
    /**
     * A new NullDynamicLoadService is created on each call while no service is set.
     */
    protected IDynamicLoadService getDynamicLoadService() {
        if (_dynamicLoadService == null)
            return new NullDynamicLoadService();
        else
            return _dynamicLoadService;
    }

    @Override
    public IStatus loadScopeArtifacts(Set<MDFScopeRoot> newScopeRoots, Set<MDFScopeRoot> oldScopeRoots, IMDFScope scope, IProgressMonitor monitor)
    {
        IStatus status = Status.OK_STATUS;
        try
        {
            // Retention is computed from the xmiids of the old and new MDFScopeRoot sets, just as
            // in the main path.
            Set<String> rootsOfLastActiveScope = oldScopeRoots.stream().map(MDFScopeRoot::getXmiid).collect(Collectors.toSet());
            Set<String> rootsOfNewScope = newScopeRoots.stream().map(MDFScopeRoot::getXmiid).collect(Collectors.toSet());
    
            Set<String> scopeRootsToRetain = getScopeRootsToRetain(rootsOfNewScope, rootsOfLastActiveScope);
    
            // The xmiid set drops null values and new-object xmiids; the uuid set drops only null
            // values.
            Set<String> xmiids = extractXmiids(newScopeRoots);
            Set<String> uuids = extractUUIDs(newScopeRoots);
            
            // Loading by xmiid takes priority, and uuids are used only when no usable xmiid
            // exists. For example, roots {(x1,u1), (new,u2)} load only x1.
            if (!xmiids.isEmpty())
            {
                // load scope
                status = getDynamicLoadService().loadScopeByXmiids( null,
                                                                    xmiids,
                                                                    scopeRootsToRetain, // retained roots
                                                                    true, // overwriteOxInXMIToSA
                                                                    monitor );
            }
            else if (!uuids.isEmpty())
            {
                // load scope by uuids
                status = getDynamicLoadService().loadScopeByUuids(  null,
                                                                    uuids,
                                                                    scopeRootsToRetain, // retained roots
                                                                    true, // overwriteOxInXMIToSA
                                                                    monitor);
            }
            
            // This also runs when neither branch loaded anything, because the status is then still
            // OK.
            if(status.isOK())
            {
                // update scope roots with the xmiids of the elements found by uuid
                updateScopeArtifactsLoadedByUuid(newScopeRoots, scope);
            }
            
            return status;
        }
        catch (DynamicLoadException e)
        {
            Log.logException("Failed to load scope artifacts", e);
            // A load exception is logged and its status returned; scope xmiids are not updated in
            // that case.
            return e.getStatus();
        }
    }
    
    /**
     * Retain old and new scope roots which are either ancestors or the same (by xmiid ) in other scope
     */
    protected Set<String> getScopeRootsToRetain(Collection<String> rootsOfNewScope, Collection<String> rootsOfLastActiveScope)
    {
        // Only pairs in which both roots are currently loaded can be retained; a root absent from
        // the loaded-xmiid map is skipped, and empty inputs give an empty set.
        HashSet<String> xmiidsToRetain = new HashSet<>();
        for (String newScopeRootXmiid : rootsOfNewScope)
        {
            MDFObject newRootOfScope = (MDFObject) _outermostPackage.getLoadedXMIID2MDFObject().get(newScopeRootXmiid);
            if (newRootOfScope == null)
            {
                continue;
            }
            
            for(String lastActiveScopeRootXmiid : rootsOfLastActiveScope)
            {
                MDFObject rootOfLastActiveScope = (MDFObject) _outermostPackage.getLoadedXMIID2MDFObject().get(lastActiveScopeRootXmiid);
                if( rootOfLastActiveScope == null)
                {
                    continue;
                }
                // keep old scope roots in case new root is child
                if(MDFObjectUtil.isParent(newRootOfScope, rootOfLastActiveScope))
                {
                    // An old root is kept when isParent(newRoot, oldRoot) holds for some loaded
                    // new root.
                    xmiidsToRetain.add(lastActiveScopeRootXmiid);
                }
                
                // keep new scope roots in case new root has child or contains same elem by xmiid
                if(MDFObjectUtil.isParent(rootOfLastActiveScope, newRootOfScope) || 
                   lastActiveScopeRootXmiid.equals(newScopeRootXmiid) )
                {
                    // A new root is kept when isParent(oldRoot, newRoot) holds or its xmiid equals
                    // an old root's xmiid; for example, X in both scopes gives X retained.
                    xmiidsToRetain.add(newScopeRootXmiid);
                }
            }
            
        }
        return xmiidsToRetain;
    }
    
    private static Set<String> extractUUIDs(Set<MDFScopeRoot> activeScopeRootXMIIds)
    {
        // Collects the non-null uuids of the given roots.
        return activeScopeRootXMIIds.stream().map(MDFScopeRoot::getUuid).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    private static Set<String> extractXmiids(Set<MDFScopeRoot> activeScopeRootXMIIds)
    {
        // Collects the roots' xmiids; null ones and those that MDFObjectUtil.isNewObject flags are
        // filtered out next.
        Stream<String> xmiidsStream = activeScopeRootXMIIds.stream().map(MDFScopeRoot::getXmiid);
        
        Stream<String> filteredStream = xmiidsStream.filter(Objects::nonNull)
                .filter(xmiid -> !MDFObjectUtil.isNewObject(xmiid));
        return filteredStream.collect(Collectors.toSet());
    }

    /** is called by {@link #loadScopeArtifacts(Set, Set, IMDFScope, IProgressMonitor)} */
    private void updateScopeArtifactsLoadedByUuid(Set<MDFScopeRoot> activeScopeRootObjects, IMDFScope scope)
    {
        for(MDFScopeRoot entry: activeScopeRootObjects)
        {
            // For each root the package is searched by uuid; when an element is found, the root's
            // stored xmiid is replaced in the scope with that element's current xmiid.
            String oldXmiid = entry.getXmiid();
            
            MDFObject elementByUUID = _outermostPackage.getElementByUUID(entry.getUuid());
            if(elementByUUID != null)
            {
                // replace the old xmiid in the scope with the current one
                Map<String, String> old2New = new HashMap<>();
                old2New.put(oldXmiid, elementByUUID.getXMIID());
                
                scope.replaceXmiids(old2New);
            }
        }
    }

    /**
     * visits all scope elements and returns set of objects enlisted in visitor
     * @param scope - scope containing root scope elements
     * @param rootXmiids - xmiids of the roots whose scope flags are set
     * @return xmiids added to scope or boundary
     */
    private Set<String> setScopeFlags(IMDFScope scope, Collection<String> rootXmiids) {
        // The collector is sized from the package's total object count, narrowed from long to int.
        MDFObjectInScopeCollector collector = new MDFObjectInScopeCollector((int)_outermostPackage.getAllObjectsCount());
        for(String xmiid : rootXmiids )
        {
            MDFObject object = _outermostPackage.getElementByXmiId(xmiid);
            // Roots not present in the package are skipped. Each present root is flagged on its
            // own, but all of them share one collector, so its result is the union.
            if(object != null) {
                scope.setScopeFlags(Collections.singleton(new MDFScopeRoot(null, xmiid)), collector);
            }
        }

        return collector.getAddedToScopeOrBoundary();
    }

    /** creates set of xmiids to be loaded  
     */
    protected Set<String> getScopeRootsToLoad(IMDFScope newScope, Collection<String> lastActiveScopeRootXmiids)
    {
        // A copy is made so the scope's own xmiid set is not changed; the caller passes the
        // retained roots as the second argument.
        Set<String> rootsToLoad = new HashSet<>(newScope.getScopeElementXmiids());
        rootsToLoad.removeAll(lastActiveScopeRootXmiids);
        return rootsToLoad;
    }
}
