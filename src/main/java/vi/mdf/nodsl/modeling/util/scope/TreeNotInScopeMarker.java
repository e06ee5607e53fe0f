package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.scope.IScopeChangeVisitor;

import com.elredor.generalStore.model.GMDObject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFInternalReference;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * This class handles the marking of a tree as not in scope.
 */
public class TreeNotInScopeMarker {

  /**
   * Handles the marking a tree, with the given node, as not being in scope anymore.
   * 
   * @param gmdObject
   *          The element that should be marked as not being in scope.
   * @param scopeVisitor
   *          The scope visitor handling the event.
   */
  public static void markTreeAsNotInScope(MDFObject gmdObject, final IScopeChangeVisitor scopeVisitor) {
    IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) gmdObject
        .mdfGetOutermostPackage();
    // Scope handling and dynamic loading stay off for the whole walk. Try-with-resources closes
    // both handles in reverse order, and it also does so when marking throws.
    try( MDFAutoCloseable disableScope = outermostPackage.getMdfScopeHandler().execWithDisabledScope();
        MDFAutoCloseable disableDynamicLoading = outermostPackage.execWithDynamicLoadDisabled() ) 
    {
      markTreeAsNotInScopeInternal(gmdObject, scopeVisitor);
    }
  }

  /**
   * Handles the marking a tree, with the given node, as not being in scope anymore.
   * 
   * @param gmdObject
   *          The element that should be marked as not being in scope.
   * @param scopeVisitor
   *          The scope visitor handling the event.
   */
  private static void markTreeAsNotInScopeInternal(final MDFObject gmdObject, IScopeChangeVisitor scopeVisitor) {
    // Types reached through typeOf references are only collected during the walk. They are handled
    // after the whole tree has been unmarked.
    Set<MDFObject> typesVisited = new HashSet<>();

    // visited scope boundary
    Set<MDFObject> boundariesVisited = new HashSet<>();
    // marked scope boundary
    Set<MDFObject> boundariesToMark = new HashSet<>();

    // The tree is unmarked first, so the later boundary checks see the in-scope flags already
    // cleared.
    markTreeAsNotInScopeInternal(gmdObject, typesVisited, boundariesVisited, boundariesToMark, scopeVisitor);

    // This runs after the walk, so each collected type's children and typeOfs are re-evaluated
    // against the final flags.
    for (MDFObject type : typesVisited) {
      removeChildrenAndTypeOfsFromBoundary(type, scopeVisitor);
    }

    ScopeBoundaryCalculator scopeBoundaryCalculator = ScopeBoundaryCalculator.build(gmdObject);

    // Bearbeitung aller Objekte, die beim Abgrasen ins Scope-Boundary aufgenommen wurden
    for (MDFObject boundaryObject : boundariesVisited) {
      // Only candidates that still have an association to the scope are marked as boundary. All
      // others are left untouched.
      if (scopeBoundaryCalculator.hasAssociationToScope(boundaryObject)) {
        MDFScopeUtil.markAsInBoundaryIfApplicable(boundaryObject, scopeVisitor);
      }
    }

    // Bearbeitung alles Objekte, die zuvor im Scope waren und nun ins Boundary wandern muessen
    for (MDFObject object : boundariesToMark) {
      // Objects that were in the tree get their boundary flag set or cleared. This depends on
      // their remaining associations, and the visitor is told either way.
      boolean stillHasAssociations = scopeBoundaryCalculator.hasAssociationToScope(object);
      ((GMDObject) object).setInScopeBoundary(stillHasAssociations);
      MDFScopeUtil.visitBoundary(scopeVisitor, object, stillHasAssociations);
    }
  }

  /**
   * Handles the marking a tree, with the given node, as not being in scope anymore.
   * 
   * @param mdfObject
   *          The element that should be marked as not being in scope.
   * @param typesVisited
   *          Set of visited types
   * @param boundarieVisited
   *          Set of visited not in scope elements
   */
  @SuppressFBWarnings(value = "GC_UNRELATED_TYPES", justification = "every implementation of GMDObject is also an MDFObject")
  private static void markTreeAsNotInScopeInternal(MDFObject mdfObject, Set<MDFObject> typesVisited,
      Set<MDFObject> boundarieVisited, Set<MDFObject> boundariesToMark, IScopeChangeVisitor scopeVisitor) {
    // Scope roots end the recursion, so a root is never unmarked through this walk.
    if (MDFScopeUtil.isScopeRoot(mdfObject)) {
      return;
    }

    ((GMDObject) mdfObject).setInScope(false);
    MDFScopeUtil.visitScope(scopeVisitor, mdfObject, false);

    // If a type is still in scope, or in the boundary through its type tree, the subtree becomes
    // boundary instead. Its references are then not walked, and the object is not added to
    // boundariesToMark.
    boolean handled = markTypesAsBoundary(mdfObject, scopeVisitor);

    if (handled) {
      return;
    }

    Iterator<MDFInternalReference> referencesInternal = ((InternalMDFObject) mdfObject)
        .mdfCreateInternalReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.ALL));
    while (referencesInternal.hasNext()) {
      MDFInternalReference next = referencesInternal.next();

      if (next.getRelationInfo().isToTargetIsComposite()) {
        continue;
      }

      for (Object referencedObject : next) {
        if (referencedObject instanceof GMDObject) {
          /*
           * Loaded GMD objects are handled here. MDF might also provide proxies for models not
           * yet loaded; these are handled in the branch below.
           */
          GMDObject relatedGMDArtifact = (GMDObject) referencedObject;
          // Composite children leave the scope together with their parent. They are dropped from
          // the boundary candidates first because an earlier reference may have added them.
          if (next.getRelationInfo().isToSourceIsComposite()) {
            boundarieVisited.remove(referencedObject);
            markTreeAsNotInScopeInternal((MDFObject) referencedObject, typesVisited, boundarieVisited,
                boundariesToMark, scopeVisitor);
          } else if (next.getRelationInfo().isToTargetIsTypeOf()) {
            // Types are collected rather than recursed into, and are processed after the walk.
            typesVisited.add((MDFObject) referencedObject);
          } else if (isScopeOrBoundaryScopeSet(referencedObject)) {
            // This only clears the boundary flag and leaves any in-scope flag as it is. The
            // visitor may be null.
            relatedGMDArtifact.setInScopeBoundary(false);
            if (scopeVisitor != null) {
              scopeVisitor.removeFromBoundary(referencedObject);
            }
          } else {
            // Other related objects carrying neither flag become boundary candidates. They are
            // checked after the walk.
            boundarieVisited.add((MDFObject) referencedObject);
          }
        } else if (referencedObject instanceof AbstractMDFObjectProxy) {
          // Proxies of models that are not loaded are passed on with the relation info, and are
          // not loaded here.
          TreeInScopeMarker.updateScope4Proxy(mdfObject, referencedObject, next.getRelationInfo(),
              scopeVisitor);
        }
      }
    }

    // This is added only after all references are handled. Objects that returned early, as scope
    // roots or as boundary by type, never reach this line.
    boundariesToMark.add(mdfObject);
  }

  /**
   * True if the in-scope or the in-boundary flag is set
   * 
   * @param relatedArtifact
   *          The element to check.
   * @return True if the in-scope or the in-boundary flag is set
   */
  private static boolean isScopeOrBoundaryScopeSet(Object relatedArtifact) {
    return MDFScopeUtil.isInBoundaryFlagSet(relatedArtifact)
        || MDFScopeUtil.isInScopeFlagSet(relatedArtifact);
  }

  /**
   * Marks all children and typeOfs of the given element as scope boundary if one of its types is
   * in scope or in the scope boundary because of its type tree.
   * 
   * @param mdfObject
   *          The element that should be marked as not being in scope.
   * @param scopeVisitor
   *          The instance of the {@link IScopeChangeVisitor}
   * @return True if such a type has been found
   */
  private static boolean markTypesAsBoundary(MDFObject mdfObject, IScopeChangeVisitor scopeVisitor) {
    Iterator<MDFReference> referenceIterator = mdfObject
        .mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.INSTANCE_OF), false);
    while (referenceIterator.hasNext()) {
      MDFReference reference = referenceIterator.next();
      for (Object next : reference) {
        MDFObject relatedArtifact = (MDFObject) next;
        GMDObject relatedGMDArtifact = (GMDObject) relatedArtifact;
        // Only typeOf relations count here. A type that is merely in the boundary for other
        // reasons does not keep this object in the boundary.
        if (reference.getRelationInfo().isToSourceIsTypeOf()
            && (relatedGMDArtifact.isInScope() || (relatedGMDArtifact.isInScopeBoundary() && MDFScopeUtil
                .isArtifactInBoundaryBecauseOfTypeTree(relatedArtifact)))) {
          // Make all children and typeTrees scope boundary object because of the type.
          MDFScopeUtil.setChildrenAndTypeOfsAsBoundary(mdfObject, true, scopeVisitor);
          // The first matching type is enough.
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Removes all children and typeOfs from scope Boundary.
   * 
   * @param mdfObject
   *          The root of wich all children and typeOfs should be removed.
   * @param scopeVisitor
   *          The instance of the {@link IScopeChangeVisitor}
   */
  public static void removeChildrenAndTypeOfsFromBoundary(MDFObject mdfObject, IScopeChangeVisitor scopeVisitor) {
    // Each call gets its own visited set, so separate calls on different types do not skip each
    // other's objects.
    Set<MDFObject> alreadyVisited = new HashSet<>();
    removeChildrenAndTypeOfsFromBoundary(mdfObject, scopeVisitor, alreadyVisited);
  }

  /**
   * Removes all children and typeOfs from scope Boundary.
   * 
   * @param mdfObject
   *          The root of wich all children and typeOfs should be removed.
   * @param scopeVisitor
   *          The instance of the {@link IScopeChangeVisitor}
   * @param alreadyVisited
   *          To prevent cyclic calls
   */
  private static void removeChildrenAndTypeOfsFromBoundary(MDFObject mdfObject, IScopeChangeVisitor scopeVisitor,
      Set<MDFObject> alreadyVisited) {
    // This prevents endless recursion through cycles of child and typeOf references.
    if (alreadyVisited.contains(mdfObject)) {
      return;
    }

    alreadyVisited.add(mdfObject);

    GMDObject gmdObject = (GMDObject) mdfObject;
    // In-scope objects keep their flags, but the recursion still continues through their children
    // and typeOfs.
    if (!gmdObject.isInScope()) {
      boolean stillHasAssociations = MDFScopeUtil.hasAssociationToScope(mdfObject);
      gmdObject.setInScopeBoundary(stillHasAssociations);
      if (scopeVisitor != null) {
        if (stillHasAssociations) {
          scopeVisitor.addedToScopeBoundary(gmdObject);
        } else {
          scopeVisitor.removeFromBoundary(gmdObject);
        }
      }
    }

    Iterator<MDFInternalReference> mdfCreateInternalReferenceIterator = ((InternalMDFObject) mdfObject)
        .mdfCreateInternalReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.COMPOSITE_CHILDREN,
            MDFReferenceIteratorKind.TYPE_OF));
    while (mdfCreateInternalReferenceIterator.hasNext()) {
      MDFInternalReference next = mdfCreateInternalReferenceIterator.next();

      for (Object object : next) {
        if (object instanceof MDFObject) {
          removeChildrenAndTypeOfsFromBoundary((MDFObject) object, scopeVisitor, alreadyVisited);
        } else if (object instanceof AbstractMDFObjectProxy) {
          TreeInScopeMarker.updateScope4Proxy(mdfObject, object, next.getRelationInfo(), scopeVisitor);
        }
      }
    }
  }
}
