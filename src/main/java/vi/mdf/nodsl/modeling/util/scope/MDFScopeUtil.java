/*
 * Static helpers that read and maintain two flags on model objects (GMDObject) and on proxies: in
 * scope and scope boundary. updateScopeFlagAddedCase handles a newly created link. For a plain
 * link it marks the out-of-scope end as boundary, or the whole tree when the link is type-of. For
 * a composition it hands off to handleCreateCompositionRelationUpdateScopeFlag, which moves the
 * child tree into scope, into the boundary or out of scope according to the parent. Tree marking
 * goes through setChildrenAndTypeOfsAsBoundary, which follows composite children and type-of
 * references with a visited set and can report each flag change to an IScopeChangeVisitor. The
 * remaining helpers test ancestry against scope roots, filter or collect boundary objects, and add
 * changed artifacts to the active scope.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.scope.ActiveScopeRoots;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.mdf.scope.IScopeChangeVisitor;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFInternalReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

public class MDFScopeUtil {
	/**
	 * An object in scope is never also a boundary, so the boundary flag is cleared first. Objects
	 * of other types are ignored.
	 */
	public static void markAsInScope(final Object object) {
		if (object instanceof GMDObject) {
			GMDObject gmdObject = (GMDObject)object;
			gmdObject.setInScopeBoundary(false);
			gmdObject.setInScope(true);
		}
		else if (object instanceof AbstractMDFObjectProxy) {
			AbstractMDFObjectProxy objectProxy =  (AbstractMDFObjectProxy) object;
			objectProxy.setInScopeBoundary(false);
			objectProxy.setInScope(true);
		}
	}
	
	public static void markAsNotInScope(final Object object) {
		if (object instanceof MDFObject) {
			// Every MDFObject reaching here must also be a GMDObject. It stays a boundary only
			// while some association still leads into the scope. Proxies simply lose both flags.
			MDFObject mdfObject = (MDFObject) object;
			((GMDObject)mdfObject).setInScopeBoundary(hasAssociationToScope(mdfObject));
			((GMDObject)mdfObject).setInScope(false);
		}
		else if (object instanceof AbstractMDFObjectProxy) {
			AbstractMDFObjectProxy objectProxy =  (AbstractMDFObjectProxy) object;
			objectProxy.setInScopeBoundary(false);
			objectProxy.setInScope(false);
		}
	}

	public static void markTreeAsInScope(final IMDFScopeHandler mdfScopeHandler, final MDFObject mdfObject) {
		// Passes a null visitor, so no change is reported.
		TreeInScopeMarker.markTreeAsInScope(mdfScopeHandler, mdfObject, null);
	}

	public static void setChildrenAndTypeOfsAsBoundary(final Object object,
			final boolean resetScopeFlag, final IScopeChangeVisitor visitor) {
		// A new visited set for each top-level call stops the walk on cycles through type-of
		// references.
		setChildrenAndTypeOfsAsBoundary(object, resetScopeFlag, new HashSet<Object>(), visitor);
	}

	/**
	 * According to the given argument, the isScope flag is set. If this flag is reset the children and types of them is reset too.
	 * @param object
	 * @param resetScopeFlag
	 */
	private static void setChildrenAndTypeOfsAsBoundary(final Object object, final boolean resetScopeFlag, final Set<Object> alreadyVisited, final IScopeChangeVisitor visitor) {
		if (alreadyVisited.contains(object)) {
			return;
		}
		boolean newResetScopeFlag;
		alreadyVisited.add(object);
		// Reset means the object is moved out of scope and made a boundary, and the visitor hears
		// of both changes.
		if (object instanceof MDFObject) {
			GMDObject mdfObject = (GMDObject)object;
			if (resetScopeFlag) {
				mdfObject.setInScope(false);
				mdfObject.setInScopeBoundary(true);
				visitScope(visitor, mdfObject, false);
				visitBoundary(visitor, mdfObject, true);
			}
			else if (!mdfObject.isInScope()) { // nur dann den boundary flag setzen, wenn er nicht im scope ist
				mdfObject.setInScopeBoundary(true);
				visitBoundary(visitor, mdfObject, true);
			}
		} else if (object instanceof AbstractMDFObjectProxy) {
			AbstractMDFObjectProxy objectProxy = (AbstractMDFObjectProxy)object;
			if (resetScopeFlag) {
				objectProxy.setInScope(false);
				objectProxy.setInScopeBoundary(true);
				visitScope(visitor, objectProxy, false);
				visitBoundary(visitor, objectProxy, true);
			}
			else if (!objectProxy.isInScope()) { // nur dann den boundary flag setzen, wenn er nicht im scope ist
				objectProxy.setInScopeBoundary(true);
				visitBoundary(visitor, objectProxy, true);
			}
			// The walk ends at proxies; their references are not followed.
			return;
		}
		// Any object that is neither an MDFObject nor a proxy fails this cast, so callers must
		// pass only those two kinds.
		Iterator<MDFInternalReference> iterator = ((InternalMDFObject) object).mdfCreateInternalReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.COMPOSITE_CHILDREN, MDFReferenceIteratorKind.TYPE_OF));
		while (iterator.hasNext()) {
			MDFInternalReference ref = iterator.next();
			// Example: with reset true, a composite-child reference gets isToTargetIsTypeOf false,
			// so the child is reset as well. A type-of reference passes false, so its target only
			// becomes a boundary if it is out of scope. Once the flag is false it stays false for
			// the whole subtree.
			if (resetScopeFlag) {
				// Kompositionszweige werden zurückgesetzt, Typbäume nur als Boundary markiert
				newResetScopeFlag = !ref.getRelationInfo().isToTargetIsTypeOf();
			} else {
				newResetScopeFlag = false;
			}

			for (final Object referencedObject : ref) {
				setChildrenAndTypeOfsAsBoundary(referencedObject, newResetScopeFlag, alreadyVisited, visitor);
			}
		}
	}
	
	public static void visitScope(final IScopeChangeVisitor visitor, final Object object, final boolean visiting) {
		// A null visitor turns both visit helpers into no-ops.
		if (visitor != null) {
			if (visiting) {
				visitor.addedToScope(object); 
			}
			else {
				visitor.removedFromScope(object);
			}
		}
	}

	public static void visitBoundary(final IScopeChangeVisitor visitor, final Object object, final boolean visiting) {
		if (visitor != null) {
			if (visiting) {
				visitor.addedToScopeBoundary(object); 
			}
			else {
				visitor.removeFromBoundary(object);
			}
		}
	}

	public static void markAsInBoundaryIfApplicable(final Object object, final IScopeChangeVisitor visitor) {
		if (object instanceof GMDObject) {
			GMDObject gmdObject = (GMDObject)object;
			// Objects already in scope keep their flags, since in scope and boundary exclude each
			// other here.
			if (gmdObject.isInScope() == false) {
				((GMDObject)object).setInScopeBoundary(true);
				visitBoundary(visitor, object, true);
			}
		}
		else if (object instanceof AbstractMDFObjectProxy) {
			AbstractMDFObjectProxy objectProxy = (AbstractMDFObjectProxy)object;
			if (objectProxy.isInScope() == false) {
				objectProxy.setInScopeBoundary(true);
				visitBoundary(visitor, object, true);
			}
		}
	}
	

	public static boolean isInScopeFlagSet(final Object object) {
		if (object instanceof GMDObject) {
			return ((GMDObject)object).isInScope();
		}
		else if (object instanceof AbstractMDFObjectProxy) {
			return ((AbstractMDFObjectProxy)object).isInScope();
		}
		// Unlike isInScopeOrOutOfScopeNavigableFlagSet, which returns false, this throws for
		// objects that carry no scope flags.
		throw new MDFRuntimeException("Object has no scope state!");
	}
	
	public static boolean isInScopeOrOutOfScopeNavigableFlagSet(final Object object) {
		if (object instanceof GMDObject) {
			GMDObject gmdObject = (GMDObject)object;
			if (gmdObject.isInScope() || gmdObject.isOutOfScopeNavigable()) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public static boolean isInBoundaryFlagSet(final Object object) {
		if (object instanceof GMDObject) {
			return ((GMDObject)object).isInScopeBoundary();
		}
		else if (object instanceof AbstractMDFObjectProxy) {
			return ((AbstractMDFObjectProxy)object).isInScopeBoundary();
		}
		throw new MDFRuntimeException("Object has no scope state!");
	}
	
	public static boolean isAncestorOf(final MDFObject possibleParent, final MDFObject possibleChild) {
		// Starts at the child's parent, so an object is never its own ancestor.
		MDFObject parent = possibleChild.refImmediateComposite();
		while (parent != null) {
			if (possibleParent == parent) {
				return true;
			}
			parent = parent.refImmediateComposite();
		}
		return false;
	}

	public static boolean isOutOfScopeNavigable(final MDFObject mdfObject, final ActiveScopeRoots scopeRoots) {
		MDFOutermostPackage outermose = mdfObject.mdfGetOutermostPackage();
		IMDFScopeHandler scopeHandler = outermose.getMdfScopeHandler();
		if (scopeHandler.isScopeActive()) {
			// True when mdfObject is a composite ancestor of any scope root, so it can be
			// navigated to even though it is outside the scope. Roots whose XMI id resolves to
			// null are skipped.
			for (String xmiid : scopeRoots.getScopeRoots()) {
				MDFObject root = (MDFObject)mdfObject.mdfGetOutermostPackage().getElementByXmiId(xmiid);
				if (root != null) {
					boolean isAncestor = MDFScopeUtil.isAncestorOf(mdfObject, root);
					if (isAncestor) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Wenn das parent im scope root roots ist, gilt es als im scope
	 * @param mdfObject
	 * @param roots
	 * @return
	 */
	public static boolean isInScope(final MDFObject mdfObject, final ActiveScopeRoots roots) {
		// Starts with the object itself. Example: if the object's grandparent's XMI id is in
		// roots, the second step up returns true.
		MDFObject parent = mdfObject;
		while (parent != null) {
			if (roots.contains(parent.getXMIID())) {
				return true;
			}
			parent = parent.refImmediateComposite();
		}
		return false;
	}

	public static boolean hasAssociationToScope(final MDFObject mdfObject) {
		// Builds a new calculator on every call.
		ScopeBoundaryCalculator boundaryCalculator = ScopeBoundaryCalculator.build(mdfObject);
		return boundaryCalculator.hasAssociationToScope(mdfObject);
	}

	/**
	 * Prüft ob das Object im type tree des scopes liegt.
	 * @param mdfObject
	 * @return
	 */
	public static boolean isArtifactInBoundaryBecauseOfTypeTree(final MDFObject mdfObject) {
		ScopeBoundaryCalculator boundaryCalculator = ScopeBoundaryCalculator.build(mdfObject);
		return boundaryCalculator.isArtifactInBoundaryBecauseOfTypeTree(mdfObject);
	}
	
	private static void markTreeAsInBoundaryIfApplicable(final MDFObject child, final IScopeChangeVisitor visitor) {
		// der Scope ist während des Markierens deaktiviert
		try (MDFAutoCloseable mdfAutoCloseable = child.mdfGetOutermostPackage().getMdfScopeHandler().execWithDisabledScope()) {
			// Reset is false, so objects in scope keep their flags and only the others in the tree
			// become boundaries.
			setChildrenAndTypeOfsAsBoundary(child, false, visitor);
		}
	}
	
	/**
	 * Compositions werden speziell behandelt.
	 * @param mdfScopeHandler
	 * @param mdfObject
	 * @param object
	 * @param isComposite
	 * @param thisEndIsComposite
	 * @param isTypeOf
	 * @param thisEndIsTypeOf
	 */
	public static void updateScopeFlagAddedCase(final IMDFScopeHandler mdfScopeHandler, final MDFObject mdfObject, final Object object, final boolean isComposite, final boolean thisEndIsComposite, final boolean isTypeOf, final boolean thisEndIsTypeOf) {
		if (object == null) {
			return;
		}
		// A proxy that takes part in a new link gets a known scope state.
		if (object instanceof AbstractMDFObjectProxy) {
			((AbstractMDFObjectProxy)object).setUnknownScopeState(false);
		}
		
		// Plain link: neither end is the composite.
		if (isComposite == false && thisEndIsComposite == false) {
			boolean objectInScope = isInScopeFlagSet(object);
			boolean mdfObjectInScope = isInScopeFlagSet(mdfObject);
			
			if (mdfObjectInScope && objectInScope == false) {
				// möglicher Boundary
				if (isTypeOf) {
					if (object instanceof MDFObject) {
						// mdfObject hat eine typeof auf ein object ausserhalb des scopes - baum als boundary markieren
						MDFScopeUtil.markTreeAsInBoundaryIfApplicable((MDFObject)object, null);						
					}
					else {
						markAsInBoundaryIfApplicable(object, null);
					}
				}
				else {
					// mdfObject hat eine nicht typeof auf ein object ausserhalb des scopes - nur das object als boundary markieren
					markAsInBoundaryIfApplicable(object, null);
				}
			}
			else if (mdfObjectInScope == false && objectInScope) {
				if (thisEndIsTypeOf) {
					MDFScopeUtil.markTreeAsInBoundaryIfApplicable(mdfObject, null);
				}
				else {
					markAsInBoundaryIfApplicable(mdfObject, null);
				}
			}
			else {
				// Both ends have the same scope flag, so the boundary flags decide.
				boolean mdfObjectInBoundary = isInBoundaryFlagSet(mdfObject);
				boolean objectInBoundary = isInBoundaryFlagSet(object);
				
				// Example: mdfObject is a boundary because of the type tree, object is not a
				// boundary, and the link is type-of. The object, or its tree, is added, which
				// extends the type-tree boundary.
				if (mdfObjectInBoundary && objectInBoundary == false) {
					if (isTypeOf) {
						if (isArtifactInBoundaryBecauseOfTypeTree(mdfObject)) { 
							if (object instanceof MDFObject) {
								MDFScopeUtil.markTreeAsInBoundaryIfApplicable((MDFObject)object, null);
							}
							else {
								markAsInBoundaryIfApplicable(object, null);
							}
						}
					}
				}
				else if (mdfObjectInBoundary == false && objectInBoundary && thisEndIsTypeOf) {
					if ((object instanceof MDFObject) && isArtifactInBoundaryBecauseOfTypeTree((MDFObject)object)) {
						MDFScopeUtil.markTreeAsInBoundaryIfApplicable(mdfObject, null);
					}
				}
			}
		}
		else {
			Object parent = null;
			Object child = null;
			// The end flagged as composite is the parent; the other end is the child.
			if (thisEndIsComposite) {
				parent = mdfObject;
				child = object;
			}
			else if (isComposite) {
				parent = object;
				child = mdfObject;
			}
			handleCreateCompositionRelationUpdateScopeFlag(mdfScopeHandler, parent, child);
		}
	}

	/**
	 * Aktualisiert die Scope-Flags beim Anlegen einer Komposition zwischen parent und child.
	 * @param mdfScopeHandler
	 * @param parent
	 * @param child
	 */
	private static void handleCreateCompositionRelationUpdateScopeFlag(final IMDFScopeHandler mdfScopeHandler, final Object parent, final Object child) {
		// Both ends must carry scope flags, or isInScopeFlagSet and isInBoundaryFlagSet throw.
		boolean childInScope = isInScopeFlagSet(child);
		boolean childInScopeBoundary = isInBoundaryFlagSet(child);
		boolean parentInScope = isInScopeFlagSet(parent);
		boolean parentInScopeBoundary = isInBoundaryFlagSet(parent);
		boolean isScopeObject = isScopeRoot(child);
		
		// A child placed under a parent in scope joins the scope, together with its whole tree
		// when it is an MDFObject.
		if (parentInScope) {
			if (childInScope == false) {
				if (child instanceof MDFObject) {
					MDFScopeUtil.markTreeAsInScope(mdfScopeHandler, (MDFObject)child);
				}
				else {
					markAsInScope(child);
				}
			}
		}
		else if (parentInScope == false) {
			// A parent that is a boundary because of the type tree makes the child a boundary as
			// well.
			if (parentInScopeBoundary && parent instanceof MDFObject && isArtifactInBoundaryBecauseOfTypeTree((MDFObject)parent)) {
				if (child instanceof MDFObject) {
					MDFScopeUtil.markTreeAsInBoundaryIfApplicable((MDFObject)child, null);
				}
				else {
					markAsInBoundaryIfApplicable(child, null);
				}
			}
			else if (childInScope && isScopeObject == false) {
				if (child instanceof MDFObject) {
					TreeNotInScopeMarker.markTreeAsNotInScope((MDFObject)child, null);
				}
				else {
					markAsNotInScope(child);
				}
			}
			else if (childInScopeBoundary) {
				if (child instanceof MDFObject) {
					TreeNotInScopeMarker.markTreeAsNotInScope((MDFObject)child, null);
				}
			}
		}
	}

	public static boolean isScopeRoot(final Object child) {
		// Non-MDFObject values are never treated as scope roots.
		if (child instanceof MDFObject) {
			MDFObject mdfObject = (MDFObject)child;
			IMDFScopeHandler scopeHandler = mdfObject.mdfGetOutermostPackage().getMdfScopeHandler();
			return scopeHandler.isArtifactRootOfActiveScope(mdfObject.getXMIID());
		}
		return false;
	}

	public static <T extends MDFObject> Collection<T> filterOutBoundary(final Collection<T> objectsToFilter) {
		// The result is a HashSet, so duplicates collapse and the input order is lost.
		Collection<T> result = new HashSet<T>();
		
		for (T mdfObject : objectsToFilter) {
			if (mdfObject.mdfIsInScope() && (mdfObject.mdfIsInScopeBoundary() == false)) {
				result.add(mdfObject);
			}
		}
		return result;
	}
	
	public static boolean handleArtifactsOutOfScope(final Collection<MDFObject> changeSetArtifactKeys, final IProgressMonitor monitor) {
		if (changeSetArtifactKeys.isEmpty()) {
			return false;
		}
		// The first element's package is used for every key, so all keys must belong to the same
		// outermost package.
		MDFOutermostPackage outermostPackage = (MDFOutermostPackage) changeSetArtifactKeys.iterator().next().mdfGetOutermostPackage();
		IMDFScopeHandler mdfScopeHandler = outermostPackage.getMdfScopeHandler();
		if (mdfScopeHandler.isScopeActive()) {
			for (MDFObject key : changeSetArtifactKeys) {
				if (key.mdfIsInScope() == false) {
					mdfScopeHandler.addToActiveScope(Collections.singleton(key), true, true, monitor);						
				}
			}
			// Returns true whenever the scope is active, even if no key had to be added.
			return true;
		}
		return false;
	}
	
	/**
	 * Findet das parent, das nicht im scope liegt oder das object selbst
	 * @param artifact
	 * @return
	 */
	public static MDFObject findParentNotInScope(final MDFObject artifact) {
		MDFObject parent = artifact;
		MDFObject lastParent = parent;
		// Example: for chain A (in scope) > B > C with artifact C, parent B carries no flag, so
		// lastParent becomes B. Parent A is flagged, so the result is B. If the direct parent is
		// flagged the artifact itself is returned; if no ancestor is flagged, the top of the
		// composite chain is returned.
		while((parent = parent.refImmediateComposite()) != null) {
			if (((GMDObject)parent).isInScope() || ((GMDObject)parent).isInScopeBoundary() || ((GMDObject)parent).isOutOfScopeNavigable()) {
				return lastParent;
			}
			lastParent = parent;
		}
		return lastParent;
	}

	public static Set<MDFObject> getAllBoundaries(final IInternalMDFOutermostPackage outermost) {
		Set<MDFObject> boundaries = new HashSet<>();
		// Only objects currently loaded are checked, so boundaries that are not loaded are not
		// included.
		outermost.getLoadedUUID2MDFObject().forEach((k,v) -> {if (v.mdfIsInScopeBoundary() == true) boundaries.add(v);});
		return boundaries;
	}
}
