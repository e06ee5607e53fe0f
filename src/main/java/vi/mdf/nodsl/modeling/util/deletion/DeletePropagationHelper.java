/*
 * Gathers every model object that has to be deleted along with one object or a collection of
 * objects. Each per-object step builds a fresh DeletePropagator over the dynamically bound custom
 * propagators and wraps its outcome as an OK or error status. Callers either get a
 * DeletionPropagationFailedException on error, or get results sorted into deletable and
 * authority-protected sets. With includeReuses, reuses of the object are looked up with authority
 * management disabled, checked for write access, and then expanded like the object itself. The
 * collection variant also asks each custom propagator for extra elements and expands those too.
 */
package vi.mdf.nodsl.modeling.util.deletion;

import aquintos.utilities.collections.Ref;
import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.status.nodsl.base.IResultStatus;

/**
 * Helper class for the gathering of objects to delete by delete propagations.
 */
@Component
public class DeletePropagationHelper implements IMDFDeletion {

    /**
     * Synchronized because the dynamic reference policy lets bind and unbind run while the
     * component is active; the propagator and the additional-element gathering receive this same
     * set object.
     */
    private Set<IDeletionPropagator> _deletionPropagators = Collections
            .synchronizedSet(new HashSet<IDeletionPropagator>());

    /**
     * Any number of propagators may be bound and unbound at runtime; binding an equal propagator
     * twice keeps one entry.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void bindIDeletionPropagator(IDeletionPropagator deletionPropagators) {
        _deletionPropagators.add(deletionPropagators);
    }

    public void unbindIDeletionPropagator(IDeletionPropagator deletionPropagators) {
        _deletionPropagators.remove(deletionPropagators);
    }

    @Override
    public Collection<MDFObject> gatherObjectsToDelete(final MDFObject objectToDelete, final boolean includeReuses,
            final boolean onlyContext, IProgressMonitor monitor) {
        // Tells the object's database that its subtree is about to be traversed, before
        // propagation walks it.
        objectToDelete.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(objectToDelete);
        Set<MDFObject> objectsToDelete = gatherObjectsToDelete(objectToDelete, monitor);

        if (includeReuses) {
            // Carries the lookup result out of the anonymous Runnable; it is read only when a
            // runnable was created and run.
            final Ref<Set<MDFObject>> ref = new Ref<>();
            Runnable runnable = null;

            // Three cases: onlyContext with a reused immediate composite uses the
            // auto-checkout-aware lookup; not onlyContext looks up all reuses; onlyContext with no
            // composite, or one that is not reused, leaves runnable null and skips reuses.
            // Example: includeReuses=true, onlyContext=true, composite not reused gives only the
            // object's own propagation.
            if (onlyContext && objectToDelete.refImmediateComposite() != null
                    && MDFObjectUtil.isReUsed(objectToDelete.refImmediateComposite())) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Set<MDFObject> reUsesOfObject = MDFObjectUtil
                                .getReusesOfObjectConsideringAutoCheckoutForDelete(objectToDelete, false);
                        ref.setValue(reUsesOfObject);
                    }
                };
            } else if (!onlyContext) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // onlyContext is always false in this branch.
                        Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(objectToDelete, false,
                                onlyContext);
                        ref.setValue(reUsesOfObject);
                    }
                };
            }

            // The cast requires the outermost package to implement IInternalMDFOutermostPackage,
            // or a ClassCastException is thrown.
            if (runnable != null) {
                ((IInternalMDFOutermostPackage) objectToDelete.mdfGetOutermostPackage())
                        .runAuthorityManagementDisabled(runnable);

                // Every reuse is checked before any is expanded, so a single reuse without write
                // access aborts the whole gather. The exception names objectToDelete, not the
                // reuse.
                for (MDFObject reUsesOfObject : ref.getValue()) {
                    if (!reUsesOfObject.hasWriteAccess()) {
                        throw new DeletionPropagationFailedException(objectToDelete);
                    }
                }

                // Reuses are expanded by plain propagation only, so reuses of reuses are not
                // followed.
                for (MDFObject refObject : ref.getValue()) {
                    Set<MDFObject> gatherObjectsToDelete = gatherObjectsToDelete(refObject, monitor);
                    for (MDFObject o : gatherObjectsToDelete) {
                        objectsToDelete.add(o);
                    }
                }
            }
        }
        return objectsToDelete;
    }

    @Override
    public Set<MDFObject> gatherObjectsToDelete(MDFObject objectToDelete, IProgressMonitor monitor) {
        IResultStatus<Set<MDFObject>> propagatedObjectsToDelete = getPropagatedObjectsToDelete(objectToDelete);
        if (!propagatedObjectsToDelete.isOK()) {
            // On error the result set holds exactly the protected object, so next() yields it for
            // the exception.
            throw new DeletionPropagationFailedException(propagatedObjectsToDelete.getResult().iterator().next());
        } else {
            return propagatedObjectsToDelete.getResult();
        }
    }

    @Override
    public DeletionPropagationCollectionResult getDeletePropagationResult(
            Collection<? extends RefObject> elements2Delete, IProgressMonitor monitor) {
        DeletionPropagationCollectionResult deletionPropagationCollectionResult = new DeletionPropagationCollectionResult();

        // Elements already covered by an earlier element's propagation are skipped. Example: if
        // A's propagation contains B, then deleting A and B processes B only once.
        for (RefObject refObject : elements2Delete) {
            if (deletionPropagationCollectionResult.getDeletableElements().contains(refObject)
                    || deletionPropagationCollectionResult.getAuthorityProtectedElements().contains(refObject)) {
                continue;
            } else {
                IResultStatus<Set<MDFObject>> propagatedObjectsToDeleteResult = getPropagatedObjectsToDelete(
                        (MDFObject) refObject);
                Set<MDFObject> result = propagatedObjectsToDeleteResult.getResult();
                // A failing element adds only its single protected object, not its partial
                // propagation.
                if (!propagatedObjectsToDeleteResult.isOK()) {
                    deletionPropagationCollectionResult.getAuthorityProtectedElements().addAll(result);
                } else {
                    deletionPropagationCollectionResult.getDeletableElements().addAll(result);
                }
            }
        }

        return deletionPropagationCollectionResult;
    }

    private IResultStatus<Set<MDFObject>> getPropagatedObjectsToDelete(MDFObject refObject) {
        // A new propagator is built for each call, over whatever custom propagators are bound at
        // that moment.
        DeletePropagator propagator = new DeletePropagator(getCustomDeletePropagators());
        try {
            Set<MDFObject> objectsToDelete = propagator.getPropagatedObjectsToDelete(refObject);
            return ResultStatus.createOK(objectsToDelete);
        } catch (DeletionPropagationFailedException e) {
            // The protected object becomes the single result, which both callers read back out.
            return ResultStatus.createError(DeletionPropagationFailedException.getExceptionMessage(),
                    Collections.singleton(e.getProtectedObject()), 4);
        }
    }

    @Override
    public Set<RefObject> gatherObjectsToDelete(final Collection<? extends RefObject> elements2Delete,
            IProgressMonitor monitor) {
        Set<RefObject> result = new HashSet<RefObject>();
        for (RefObject refObject : elements2Delete) {
            // Elements already gathered by earlier ones are skipped; each is expanded without
            // reuses.
            if (!result.contains(refObject)) {
                result.addAll(gatherObjectsToDelete((MDFObject) refObject, false, false, monitor));
            }
        }
        // also we may need to consider additional elements here
        result.addAll(gatherAdditionalObjectsToDelete(result, monitor));
        // The returned set also holds the custom propagators' additional elements and their
        // propagations; the set drops duplicates.
        return result;
    }

    public Set<RefObject> gatherAdditionalObjectsToDelete(Collection<? extends RefObject> elements2Delete,
            IProgressMonitor monitor) {
        Set<RefObject> addtionalsElementsToDelete = new HashSet<RefObject>();
        Set<IDeletionPropagator> customDeletePropagators = getCustomDeletePropagators();
        for (IDeletionPropagator deletionPropagator : customDeletePropagators) {
            // Each custom propagator sees the whole collection, including elements found through
            // propagation.
            addtionalsElementsToDelete.addAll(deletionPropagator.getAdditionalElementsToDelete(elements2Delete));
        }

        Set<RefObject> resultElementsToDelete = new HashSet<RefObject>(addtionalsElementsToDelete);
        for (RefObject refObject : addtionalsElementsToDelete) {
            // Additional elements are expanded once; elements found by that expansion are not
            // passed back to the propagators. A failing expansion throws
            // DeletionPropagationFailedException.
            resultElementsToDelete.addAll(gatherObjectsToDelete((MDFObject) refObject, monitor));
        }
        return resultElementsToDelete;

    }

    private Set<IDeletionPropagator> getCustomDeletePropagators() {
        // Returns the field itself, not a snapshot.
        return _deletionPropagators;
    }
}
