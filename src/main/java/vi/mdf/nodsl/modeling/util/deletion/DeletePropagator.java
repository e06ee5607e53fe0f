package vi.mdf.nodsl.modeling.util.deletion;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MultiplicityType;
import javax.jmi.reflect.RefObject;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.NullProgressMonitor;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/**
 * <p>
 * This class is used for determination the set of elements to delete. For each element a propagation of the deletion to
 * the elements linked to it is evaluated and the linked elements are added to the return set if the filters are passed.
 * <p>
 * Default filters are:
 * <ul>
 * <li>{@link RefObject#refIsRemoved()}: elements that are invisible!</li>
 * <li>{@link AssociationEnd#getAggregation()}: {@link AggregationKindEnum#COMPOSITE}.</li>
 * <li>{@link MultiplicityType#getLower()}</li>
 * </ul>
 */
public final class DeletePropagator {
	/**
	 * Cached association ends by fully qualified role name. None of these fields is ever cleared,
	 * so a second call on the same instance adds to the earlier result and skips objects already
	 * visited.
	 */
	private Map<String, AssociationEnd> _fullRoleName2AssociationEnd = new HashMap<>();
	private Set<MDFObject> _objectsToDelete = new LinkedHashSet<>();
	private Set<RefObject> _visitedObject = new HashSet<>();
	private Stack<RefObject> _stack = new Stack<>();
	private Set<IDeletionPropagator> _deletionPropagators;

	public DeletePropagator(Set<IDeletionPropagator> deletionPropagators) {
		_deletionPropagators = deletionPropagators;
	}

	/**
	 * Stack-based mechanism to process the object to delete. Each collaboration (link) is evaluated with respect to the
	 * checks.
	 * 
	 * @return The evaluated elements-to-delete
	 */
	public Set<MDFObject> getPropagatedObjectsToDelete(MDFObject objectToDelete) {
		// A null or already removed object returns the result set unchanged, without any access
		// check.
		if (objectToDelete != null && !objectToDelete.refIsRemoved()) {
			// The requested object itself must be writable. Unlike linked elements, it gets no
			// exemption through its parents.
			if (!objectToDelete.hasWriteAccess()) {
				throw new DeletionPropagationFailedException(objectToDelete);
			} else {
				// The requested object enters the result first, so it leads the insertion-ordered
				// set.
				pushToStack(objectToDelete);

				while (!_stack.isEmpty()) {
					// fetch _stack holds all artifacts to process, initially the object to delete,
					// then the propagated elements by checked links
					MDFObject current = evaluatePropagation(objectToDelete);
					executeCustomPropagators(current, objectToDelete);
				}
			}
		}

		return _objectsToDelete;
	}

	private MDFObject evaluatePropagation(MDFObject objectToDelete) {
		MDFObject current = (MDFObject) _stack.pop();
		// Marked visited only when popped, so an object pushed twice before then is evaluated
		// twice.
		_visitedObject.add(current);

		IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) current
				.mdfGetOutermostPackage();
		Set<MDFReference> objectReferences = processInvisibleObjects(objectToDelete, current, outermostPackage);

		// go along the relations in the model.
		for (MDFReference reference : objectReferences) {
			String fullRolename = reference.getRoleNameFullyQualified();
			AssociationEnd ae = getAssociationEnd(fullRolename, current);
			AssociationEnd otherSide = MDFObjectUtil.getOppositeAssociationEnd(ae);

			Object kind = null;
			if (otherSide != null) {
				kind = otherSide.getAggregation();
			}

			// composite? Then owned element, will be deleted by itself...
			if (!AggregationKindEnum.COMPOSITE.equals(kind) && otherSide != null) {
				MultiplicityType multiplicity = otherSide.getMultiplicity();

				int lower = multiplicity.getLower();
				if (lower > 0) {
					evaluateReference(reference, multiplicity, objectToDelete, lower);
				}
			}
		}

		return current;
	}

	private AssociationEnd getAssociationEnd(String fullRoleName, MDFObject mdf) {
		AssociationEnd ae = _fullRoleName2AssociationEnd.get(fullRoleName);
		if (ae == null) {
			// Without a dot, lastIndexOf gives -1 and the whole name is used.
			int index = fullRoleName.lastIndexOf('.');
			String rolename = fullRoleName.substring(index + 1);
			ae = MDFObjectUtil.getAssociationEnd(mdf, rolename);
			// A null lookup is stored too, but get returns null, so it is looked up again next
			// time.
			_fullRoleName2AssociationEnd.put(fullRoleName, ae);
		}
		return ae;
	}

	private void evaluateReference(MDFReference relationElements, MultiplicityType multiplicity,
			MDFObject objectToDelete, int lower) {
		String oppositeRoleName = relationElements.getRelationInfo().getOppositeRoleName();
		for (MDFObject element : relationElements) {
			if (!_visitedObject.contains(element)) {
				// Upper -1 is unbounded. With upper 0 or 1, losing this link always leaves the
				// element below its lower bound, so it is pushed unconditionally.
				if (multiplicity.getUpper() == -1 || multiplicity.getUpper() > 1) {
					// we have an unlimited or more than 1 number of
					// objects
					// so we can remove any single object from that list,
					// and still have enough objects to satisfy the lower
					// bound.
					// But we have to make sure the object we want to
					// remove is not
					// also inside the object set we want to remove.
					if (isElementToDelete(element, oppositeRoleName, lower, _objectsToDelete)) {
						checkAccess(objectToDelete, element);
						pushToStack(element);
					}

				} else {
					checkAccess(objectToDelete, element);
					pushToStack(element);
				}
			}
		}
	}

	private void checkAccess(MDFObject objectToDelete, MDFObject element) {
		Set<MDFObject> allParents = MDFObjectUtil.getAllParents(element);
		// A read-only element is still accepted when the requested object is among its parents.
		if (!element.hasWriteAccess() && !allParents.contains(objectToDelete)) {
			throw new DeletionPropagationFailedException(element);
		}
	}

	/**
	 * All registered {@link IDeletionPropagator} are executed.
	 */
	private void executeCustomPropagators(MDFObject current, MDFObject objectToDelete) {
		for (IDeletionPropagator deletionPropagator : _deletionPropagators) {
			// The returned set must be non-null. Here any read-only object fails, with no parent
			// exemption.
			Set<MDFObject> propagateDeletion = deletionPropagator.propagateDeletion(current, objectToDelete,
					new NullProgressMonitor());
			for (MDFObject mdfObject : propagateDeletion) {
				if (!_visitedObject.contains(mdfObject)) {
					if (!mdfObject.hasWriteAccess()) {
						throw new DeletionPropagationFailedException(mdfObject);
					} else {
						pushToStack(mdfObject);
					}
				}
			}
		}
	}

	private Set<MDFReference> processInvisibleObjects(MDFObject objectToDelete, MDFObject current,
			IInternalMDFOutermostPackage outermostPackage) {
		Set<MDFReference> referencesResult = new LinkedHashSet<>();
		// Authority checks are off so that links to objects hidden from the user are also found.
		// The resource restores the previous state on exit.
		try (MDFAutoCloseable authDisabled = outermostPackage.execWithAuthorityManagementDisabled()) {
			Iterator<MDFReference> referenceIterator = current.mdfCreateReferenceIterator(MDFReferenceIteratorKind.ALL);

			while (referenceIterator.hasNext()) {
				MDFReference reference = referenceIterator.next();
				MDFRelationInfo relationInfo = reference.getRelationInfo();

				for (MDFObject object : reference) {
					// Objects linked over a composite end are pushed directly, without the
					// multiplicity check.
					if (relationInfo.isToSourceIsComposite()) {
						pushToStack(object);
					} else {
						referencesResult.add(reference);
					}
				}
			}
		} catch (GIllegalModelAccessException e) {
			throw new DeletionPropagationFailedException(e, objectToDelete);
		} catch (Exception e) {
			throw new RuntimeException("Exception caught where no exception should occur", e); //$NON-NLS-1$
		}
		return referencesResult;
	}

	private void pushToStack(Object object) {
		// Added to the result on push, so the current object is already excluded when
		// isElementToDelete counts remaining links.
		_objectsToDelete.add((MDFObject) object);
		_stack.push((RefObject) object);
	}

	/*
	 * We get the opposite role name as parameter since we want to look at the MultiplicityType of the opposite side.
	 * The normal association end is used to determine the required multiplicity.
	 */
	@SneakyThrows
	private boolean isElementToDelete(MDFObject refObj, String rolename, int lowerMultiplicty,
			Set<MDFObject> objectsToDelete) {
		boolean retVal = true;

		if (!refObj.refIsRemoved()) {

			IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) refObj
					.mdfGetOutermostPackage();
			try (MDFAutoCloseable authDisabled = outermostPackage.execWithAuthorityManagementDisabled()) {
				int totalOfElement = 0;
				Object objects = refObj.mdfGetValue(rolename);

				if (objects instanceof Collection<?>) {
					Collection<?> listOfObjects = (Collection<?>) objects;
					for (Object object : listOfObjects) {
						MDFObject element = (MDFObject) object;
						if (!objectsToDelete.contains(element)) {
							totalOfElement++;
						}
					}
				} else if (objects instanceof MDFObject) {
					if (!objectsToDelete.contains(objects)) {
						totalOfElement++;
					}
				}

				if (totalOfElement >= lowerMultiplicty) {
					retVal = false;
				}
			}
		} else {
			retVal = false;
		}
		return retVal;

	}
}
