/*
 * Moves a selection of MDF objects under a new parent (cut and paste). The constructor stores the
 * selection and the containment role of its first element. canBePasted checks each element against
 * the optional constraints config, self-containment, role fit, GModelMoveAction.isMoveable and
 * reuse rules, and updates the remembered role as it goes. paste detaches each element from its
 * old parent, attaches it under the target, runs the post actions with the collected old parents,
 * and then empties the selection, so later pastes find nothing to move.
 */
package vi.mdf.nodsl.modeling.util.transfer;

import aquintos.mdf.exception.InvisibleContextReuseException;
import aquintos.utilities.caching.TempCacheRegistry;

import com.elredor.generalStore.model.GIllegalReuseException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.jmi.model.MofClass;
import javax.jmi.reflect.CompositionCycleException;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * Transfer (cut & paste) functionality for moving objects.
 */
public class GMoveTransfer implements GModelTransfer
{
	/**
	 * Selection in its original order, cast to MDFObject; paste empties it, after which
	 * canBePasted returns false and the getters report an empty selection.
	 */
	private List<MDFObject> _selectedObjectsToMove;
	/**
	 * Role tried first for each element. It starts as the first element's current containment role
	 * and is replaced by each role that canBePasted finds, so paste uses the role found for the
	 * last checked element.
	 */
	private String _containedRolename;

	private IGModelTransferConstrains _moveConfig = null;
	private IGCopyMovePostActions[] _postActions = null;
	/**
	 * Maps elements to the object that propagated them. These elements skip the canBePasted checks
	 * and are placed by handlePropagation instead of moveElement.
	 */
	private Map<MDFObject, MDFObject> _propagationDependencies = new HashMap<MDFObject, MDFObject>();
	private boolean _isImport = false;

	public GMoveTransfer(List<? extends RefObject> objectToMove)
	{
		// Every element must be an MDFObject, or the cast throws ClassCastException.
		_selectedObjectsToMove = collectSelectedElements(objectToMove);
		// An empty list leaves the role null; canBePasted then returns false because the selection
		// is empty.
		if (!objectToMove.isEmpty())
		{
			RefObject firstObject = objectToMove.get(0);
			_containedRolename = ((MDFObject) firstObject).mdfGetImmediateCompositeAttribute();
		}
	}

	private List<MDFObject> collectSelectedElements(List<? extends RefObject> objectToMove)
	{
		return objectToMove.stream().map(obj -> (MDFObject) obj).collect(Collectors.toList());
	}

	/**
	 * Checks whether the selected MDF objects can be pasted into the target
	 * parameter.
	 *
	 * @param possibleTarget
	 *            the future parent
	 *
	 * @return {@code true} if the objects can be pasted into the target.
	 */
	@Override
	public boolean canBePasted(MDFObject possibleTarget)
	{
		if (_selectedObjectsToMove == null || possibleTarget == null)
		{
			return false;
		}
		if (_selectedObjectsToMove.isEmpty())
		{
			return false;
		}
		for (MDFObject element : _selectedObjectsToMove)
		{
			// Propagated elements are not validated here; handlePropagation decides where they go.
			if (_propagationDependencies.containsKey(element))
			{
				continue;
			}
			if (_moveConfig != null && !_moveConfig.isAllowedToMove(element, possibleTarget))
			{
				return false;
			}

			// Rejects a target that lies inside the moved element or is the element itself, since
			// the element would then contain itself.
			if (MDFObjectUtil.isDescendant(possibleTarget, element) || element == possibleTarget)
			{
				return false;
			}
			// Writing the found role back makes the next element try it first; a null role ends
			// the check with false.
			final String rolename = canBeAdded(element, _containedRolename, possibleTarget);
			_containedRolename = rolename;
			if (rolename == null)
			{
				return false;
			}

			if (!GModelMoveAction.isMoveable(element))
			{
				return false;
			}

			if (isInvalidMoveRegardingReuses(element, possibleTarget))
			{
				return false;

			}
		}
		return true;
	}

	public static boolean isInvalidMoveRegardingReuses(MDFObject element, MDFObject possibleTarget)
	{
		// Without reusable-container support, no reuse rule applies.
		if (!element.mdfGetOutermostPackage().hasReusableContainerSupport())
		{
			return false;
		}
		// Compares the container root above the element's current parent with the container root
		// of the target.
		MDFObject selectedMdfRoot = element.refImmediateComposite().mdfGetMDFContainer().mdfGetRoot();
		MDFObject newParentRoot = possibleTarget.mdfGetMDFContainer().mdfGetRoot();

		// Different roots whose container types share a UUID make the move invalid. For example,
		// roots A and B are both of type T: moving from A into B returns true.
		if (!newParentRoot.equals(selectedMdfRoot) && selectedMdfRoot
			.mdfGetMDFContainer()
			.mdfGetContainerType()
			.mdfGetObjectUUID()
			.equals(newParentRoot.mdfGetMDFContainer().mdfGetContainerType().mdfGetObjectUUID()))
		{
			return true;
		}

		// Only a container root is checked for reuse in the target hierarchy; either exception
		// from that check marks the move invalid.
		if (element.mdfIsMDFContainerRoot())
		{
			try
			{
				possibleTarget.checkForReuseInHierarchy(element);
			}
			catch (GIllegalReuseException | CompositionCycleException e)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a rolename is possible to add the object to the possibleTarget
	 * or not.
	 *
	 */
	private String canBeAdded(final MDFObject currentObj, String rolename, MDFObject possibleTarget)
	{
		String returnRoleName = null;

		MofClass possibleTargetMofClass = (MofClass) possibleTarget.refMetaObject();
		// Role names per target meta class are stored in a shared temporary cache when one is
		// registered; without a cache they are computed on every call.
		HashMap<MofClass, List<String>> cache = (HashMap<MofClass, List<String>>) TempCacheRegistry.getInstance()
			.getCache("AVAILABLE_CHILDREN_ROLE_NAMES");
		List<String> availableRolenames;
		if (cache != null)
		{
			availableRolenames = cache.get(possibleTargetMofClass);
			if (availableRolenames == null)
			{
				availableRolenames = MDFObjectUtil.getAvailableChildrenRoleNames(possibleTargetMofClass);
				cache.put(possibleTargetMofClass, availableRolenames);
			}
		}
		else
		{
			availableRolenames = MDFObjectUtil.getAvailableChildrenRoleNames(possibleTargetMofClass);
		}

		if (_moveConfig != null)
		{
			// work on a copy so the cached list stays complete
			availableRolenames = new ArrayList<>(availableRolenames);
			availableRolenames.removeAll(_moveConfig.getRolenamesToExclude(currentObj, possibleTarget));
		}

		final Map<String, Object> references = getReferences(possibleTarget);

		// The preferred role is tried first; all roles are scanned only if it is not available or
		// does not fit.
		if (availableRolenames.contains(rolename))
		{
			returnRoleName = checkRoleName(currentObj, rolename, possibleTarget, returnRoleName, references);
		}
		if (returnRoleName == null)
		{
			// Each fitting role overwrites the previous result, so the last fitting role in list
			// order wins. With roles a, b, c and an element that fits a and c, the result is c.
			for (String possibleRolename : availableRolenames)
			{
				returnRoleName = checkRoleName(currentObj, possibleRolename, possibleTarget, returnRoleName, references);
			}
			return returnRoleName;
		}

		return returnRoleName;

	}

	/**
	 * Returns all references of this element with shortened role names.
	 */
	private Map<String, Object> getReferences(MDFObject possibleTarget)
	{
		Map<String, Object> theElements = new HashMap<String, Object>();
		((InternalMDFObject) possibleTarget).mdfGetReferencesInternal(theElements);

		// Keys pass through MDFObjectUtil.shortenName so they can be looked up by the plain role
		// names that checkRoleName receives.
		Map<String, Object> withShortenedRoleNames = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : theElements.entrySet())
		{
			withShortenedRoleNames.put(MDFObjectUtil.shortenName(entry.getKey()), entry.getValue());
		}
		return withShortenedRoleNames;
	}

	/**
	 * Returns the rolename if the object fits into it, otherwise the given
	 * returnRoleName.
	 */
	private String checkRoleName(final MDFObject currentObj, String rolename, MDFObject possibleTarget,
		String returnRoleName, final Map<String, Object> references)
	{
		String newRoleName = returnRoleName;
		Class<?> typeClass = possibleTarget.mdfGetFeatureType(rolename);
		// A collection-valued role accepts the element whenever it matches the element type. A
		// single-valued role accepts it only if the target's slot is currently null and the type
		// matches.
		if (Collection.class.isAssignableFrom(typeClass))
		{
			Class<?> elementClass = possibleTarget.mdfGetFeatureElementType(rolename);
			if (elementClass.isInstance(currentObj))
			{
				newRoleName = rolename;
			}
		}
		else
		{
			if (references.get(rolename) == null && typeClass.isInstance(currentObj))
			{
				newRoleName = rolename;
			}
		}
		return newRoleName;
	}

	@Override
	public boolean paste(MDFObject target, IProgressMonitor monitor)
	{
		return paste(target, new ArrayList<MDFObject>(), SubMonitor.convert(monitor));
	}

	@Override
	public boolean paste(MDFObject target)
	{
		return paste(target, new ArrayList<MDFObject>());
	}

	@Override
	public boolean paste(MDFObject target, Collection<MDFObject> result)
	{
		return paste(target, result, new NullProgressMonitor());
	}

	/**
	 * Performs the actual move of the object.
	 *
	 * @param target
	 *            the new parent of the objects
	 * @param monitor
	 *            progress monitor
	 */
	@Override
	public boolean paste(MDFObject target, Collection<MDFObject> result, IProgressMonitor monitor)
	{
		if (_selectedObjectsToMove == null || target == null)
		{
			return false;
		}
		// Distinct former parents in first-seen order, handed to the post actions.
		List<RefObject> oldParents = new ArrayList<>();
		for (MDFObject element : _selectedObjectsToMove)
		{
			// The exception aborts the paste partway: elements earlier in the selection are
			// already moved, and no post actions run.
			if (MDFObjectUtil.hasInvisibleContextReuse(element))
			{
				throw new InvisibleContextReuseException(element);
			}
			if (!_propagationDependencies.containsKey(element))
			{
				moveElement(target, element, oldParents);
			}
			else
			{
				handlePropagation(element, target);
			}
		}
		// The non-short-circuit &= runs every non-null post action, and a single false makes the
		// whole paste report false.
		boolean status = true;
		if (_postActions != null)
		{
			for (IGCopyMovePostActions _postAction : _postActions)
			{
				if (_postAction != null)
				{
					status &= _postAction.postMoveAction(_selectedObjectsToMove, oldParents, _isImport);
				}
			}
		}
		// Clearing the selection means a repeated paste moves nothing.
		_selectedObjectsToMove.clear();
		return status;
	}

	/**
	 * Checks if a change of the parent can be done.
	 */
	@Override
	public MDFObject checkForChangingParent(MDFObject pasteTarget)
	{
		// A move never redirects the paste; the given target is returned unchanged as the parent.
		return pasteTarget;
	}

	/**
	 * Moves an element to a certain parent.
	 */
	private void moveElement(MDFObject target, MDFObject element, List<RefObject> oldParents)
	{
		if (element.mdfIsRemoved())
		{
			return;
		}

		// The old parent is recorded even when it is the target, so the post actions still see it.
		RefObject parent = element.refImmediateComposite();
		if (!oldParents.contains(parent))
		{
			oldParents.add(parent);
		}
		// When the element already sits under the target (identity check), it stays where it is.
		if (parent != target)
		{
			String currentContainedRolename = element.mdfGetImmediateCompositeAttribute();
			removeObjectFromRelation(element, currentContainedRolename, parent);

			// If the element's current role equals the remembered role, that role is used
			// directly; otherwise canBeAdded looks for a role that fits under the target.
			if (_containedRolename.equals(currentContainedRolename))
			{
				target.refAddToReference(_containedRolename, element);
			}
			else
			{
				final String containedRolename = canBeAdded(element, _containedRolename, target);
				if (containedRolename != null)
				{
					target.refAddToReference(containedRolename, element);
				}
			}
		}
	}

	/**
	 * Moves a propagated element to the parent given by the move config.
	 */
	private void handlePropagation(MDFObject element, MDFObject target)
	{
		final MDFObject propagatedByNewObject = _propagationDependencies.get(element);
		final String oldContainedRoleName = element.mdfGetImmediateCompositeAttribute();
		final MDFObject oldParent = element.refImmediateComposite();
		MDFObject newParent = null;
		if (_moveConfig != null)
		{
			// Without a config, newParent stays null and the propagated element stays where it is.
			newParent = (MDFObject) _moveConfig.getParentForPropagatedElement(element, propagatedByNewObject, target);
		}
		if (newParent != null && oldParent != newParent)
		{
			// The element is removed from its old parent only after a fitting role is found, so an
			// element with no fitting role keeps its old place.
			final String containedRoleName = canBeAdded(element, oldContainedRoleName, newParent);
			if (containedRoleName != null)
			{
				removeObjectFromRelation(element, oldContainedRoleName, oldParent);
				newParent.refAddToReference(containedRoleName, element);
			}
		}
	}

	private void removeObjectFromRelation(RefObject element, String roleName, RefObject parent)
	{
		// A collection-valued role drops the element from its collection; a single-valued role is
		// cleared by setting the reference to null.
		Object value = ((MDFObject) parent).mdfGetValue(roleName);
		if (value instanceof Collection)
		{
			((Collection) value).remove(element);
		}
		else
		{
			((MDFObject) parent).refAddToReference(roleName, null);
		}
	}

	@Override
	public List<MDFObject> getCreatedElements()
	{
		// A move creates no elements, so no list is returned.
		return null;
	}

	@Override
	public void setConfig(IGModelTransferConstrains moveConfig)
	{
		_moveConfig = moveConfig;
	}

	@Override
	public void setPostActions(IGCopyMovePostActions[] postActions)
	{
		_postActions = postActions;
	}

	@Override
	public void setIsImport(boolean isImport)
	{
		this._isImport = isImport;
	}

	/**
	 * Ignored by moves, like the file-mode and new-UUID settings below.
	 */
	@Override
	public void setImportPartly(boolean isImportPartly)
	{
	}

	@Override
	public List<String> getUUIDsOfElementsInTransfer()
	{
		// UUIDs in selection order, as a read-only list; empty after paste.
		List<String> result = new ArrayList<String>();
		for (MDFObject mdf : _selectedObjectsToMove)
		{
			result.add(mdf.getUUID());
		}
		return Collections.unmodifiableList(result);
	}

	public List<MDFObject> getSelectedObjectsToMove()
	{
		// Read-only view of the live list, so it reflects the clearing done by paste.
		return Collections.unmodifiableList(_selectedObjectsToMove);
	}

	@Override
	public void setIsFileMode(boolean isFileConnection)
	{
	}

	@Override
	public void setIsCreateNewUUID(boolean createNewUUID)
	{
	}

	@Override
	public MDFOutermostPackage getOrigOutermostPackage()
	{
		// The first selected element's outermost package stands for the whole selection; the
		// result is null when nothing is selected, including after paste.
		if (_selectedObjectsToMove == null || _selectedObjectsToMove.size() == 0)
		{
			return null;
		}
		else
		{
			return _selectedObjectsToMove.iterator().next().mdfGetOutermostPackage();
		}
	}
}
