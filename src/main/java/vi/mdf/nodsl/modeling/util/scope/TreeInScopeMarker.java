/*
 * Marks an object's subtree as in scope and the objects it points to as boundary, reporting each
 * change to a visitor. Starting from one root with scope checks disabled, the recursion walks
 * every reference of an object except those whose target end is composite. Related objects on a
 * composite source end are recursed into, while other related GMDObjects not already in scope
 * become boundary. Through type-of relations, a boundary object's children and type-ofs are also
 * made boundary, at most once per object per call. Proxies take their state from the object that
 * references them.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.MDFObjectProxy;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.mdf.scope.IScopeChangeVisitor;

import com.elredor.generalStore.model.GMDObject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFInternalReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * Helper class to mark elements as in scope and boundary artifacts 
 */
public class TreeInScopeMarker
{

    /**
     * Marks all objects in subtree as in scope
     */
    public static void markTreeAsInScope(IMDFScopeHandler mdfScopeHandler, MDFObject rootInScopeElem, IScopeChangeVisitor visitor)
    {
        // no scope check while constructing scope
        try (MDFAutoCloseable scopeD = mdfScopeHandler.execWithDisabledScope();)
        {
            // The type-visited set is shared by the whole recursion of one call, so the type-tree
            // boundary expansion runs at most once per object.
            HashSet<MDFObject> typeVisited = new HashSet<>();
            markTreeAsInScopeInternal(rootInScopeElem, visitor, typeVisited);
        }
    }

    /** is used by {@link #markTreeAsInScope(IMDFScopeHandler, MDFObject, IScopeChangeVisitor)} 
     * 
     * @param typeVisited - helper parameter to have a type visited flag on per MDFObject basis must have this additional parameter 
     */
    @SuppressFBWarnings(value = "GC_UNRELATED_TYPES", justification = "every implementation of GMDObject is also an MDFObject")
    private static void markTreeAsInScopeInternal(MDFObject rootInScopeElem, IScopeChangeVisitor visitor, HashSet<MDFObject> typeVisited)
    {
        // The root is marked in scope before its references are walked, so updateScope4Proxy reads
        // it as in scope.
        MDFScopeUtil.markAsInScope(rootInScopeElem);
        MDFScopeUtil.visitScope(visitor, rootInScopeElem, true);
        
        // The root must be an InternalMDFObject for this cast to succeed.
        Iterator<MDFInternalReference> references = ((InternalMDFObject)rootInScopeElem).mdfCreateInternalReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.ALL));
        
        while (references.hasNext())
        {
            MDFInternalReference next = references.next();
            // References whose target end is composite are not followed.
            if(!next.getRelationInfo().isToTargetIsComposite())
            {
                for (Object relatedArtifact : next)
                {
                    if (relatedArtifact instanceof GMDObject)
                    {
                        GMDObject relatedGMDArtifact = (GMDObject) relatedArtifact;
                        
                        if (next.getRelationInfo().isToSourceIsComposite())
                        {
                            // Composite children are recursed into with no visited check, so the
                            // depth follows the composition depth.
                            markTreeAsInScopeInternal((MDFObject) relatedArtifact, visitor, typeVisited);              
                        }
                        else if(!relatedGMDArtifact.isInScope())
                        {
                            // mark as boundary if elements is not already marked as in scope
                            relatedGMDArtifact.setInScopeBoundary(true);
                            MDFScopeUtil.visitBoundary(visitor, relatedGMDArtifact, true);
                            // Only type-of relations expand into the target's children and
                            // type-ofs, and only the first time that target is seen.
                            if(next.getRelationInfo().isToTargetIsTypeOf() && !typeVisited.contains(relatedArtifact))
                            {
                                typeVisited.add((MDFObject)relatedArtifact);
                                MDFScopeUtil.setChildrenAndTypeOfsAsBoundary(relatedArtifact, false, visitor);
                            }
                        }
                    }
                    else if (relatedArtifact instanceof AbstractMDFObjectProxy)
                    {
                        // Proxies are not recursed into; they get their state from the referencing
                        // object.
                        updateScope4Proxy(rootInScopeElem, relatedArtifact, next.getRelationInfo(), visitor);
                    }
                }
            }
        }
    }
    
    /**
     * Sets the scope and boundary state of one proxy found in a reference of rootInScopeElem; it
     * is package-private and called from the walk above.
     */
    @SuppressWarnings("checkstyle:JavadocMethod")
    static void updateScope4Proxy(MDFObject rootInScopeElem, Object relatedArtifact, MDFRelationInfo relationInfo, 
            IScopeChangeVisitor visitor)
    {
        // Proxies of any other AbstractMDFObjectProxy type are left unchanged.
        if (relatedArtifact instanceof MDFObjectProxy)
        {
            // set scope state of proxy as scope state of parent
            if (!relationInfo.isToTargetIsComposite())
            {
                MDFObjectProxy mdfObjectProxy = (MDFObjectProxy) relatedArtifact;
                if (relationInfo.isToSourceIsComposite())
                {
                    // A composed proxy copies the referencing object's in-scope flag. It is
                    // boundary only when that object is boundary and
                    // isArtifactInBoundaryBecauseOfTypeTree holds for it.
                    boolean inScope = ((GMDObject) rootInScopeElem).isInScope();
                    boolean inScopeBoundary = ((GMDObject) rootInScopeElem).isInScopeBoundary() && MDFScopeUtil.isArtifactInBoundaryBecauseOfTypeTree(
                            rootInScopeElem);
                    
                    mdfObjectProxy.setInScope(inScope); 
                    mdfObjectProxy.setInScopeBoundary(inScopeBoundary);

                    // The visitor is told both states, including false ones.
                    MDFScopeUtil.visitScope(visitor, mdfObjectProxy, inScope);
                    MDFScopeUtil.visitBoundary(visitor, mdfObjectProxy, inScopeBoundary);
                }
                else 
                {
                    // set related proxy as boundary if the referencing object is in scope or boundary
                    if(!mdfObjectProxy.isInScope())
                    {
                        // When the referencing object is in scope, the proxy becomes boundary.
                        // When the referencing object is only boundary through a type-of relation,
                        // the type-tree check decides.
                        boolean isScopeBoundary = false;
                        if (((GMDObject) rootInScopeElem).isInScope())
                        {
                            // inscope related to not compositeChildren relation
                            isScopeBoundary = true;
                        }
                        else if (((GMDObject) rootInScopeElem).isInScopeBoundary() && relationInfo.isToTargetIsTypeOf())
                        {
                            isScopeBoundary = MDFScopeUtil.isArtifactInBoundaryBecauseOfTypeTree(rootInScopeElem);
                        }
                        
                        // The visitor is called even when the result is false.
                        MDFScopeUtil.visitBoundary(visitor, mdfObjectProxy, isScopeBoundary);
                        if(isScopeBoundary)
                        {
                            mdfObjectProxy.setInScopeBoundary(isScopeBoundary);
                        }
                        else
                        {
                            mdfObjectProxy.setInScopeBoundary(false);
                            // A proxy that is not boundary is marked as having an unknown scope
                            // state; a proxy already in scope is left unchanged by this branch.
                            mdfObjectProxy.setUnknownScopeState(true);
                        }
                    }           
                }
            }
        }
    }
}
