package vi.mdf.nodsl.modeling.util.container;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.log.Log;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

public class MContainerUtil
{
	/**
	 * Returns the lowest container that is left, right, or an ancestor of both. Returns null if
	 * either argument is null or the two have no shared ancestor. Each loop step lifts both chains
	 * one level and tests each lifted container against the other original. Both chains meet the
	 * nearest shared ancestor before any higher one, so the first hit is the nearest.
	 */
	public static MContainer<?> findNearestCommonParentContainer(MContainer<?> left, MContainer<?> right)
	{
		// if one parameter is null,
		// we cannot find a common parent
		if (left == null || right == null)
		{
			return null;
		}

		// either parameter is equal to the other, so just return it
		if (left == right)
		{
			return left;
		}

		// test if left is a parent of right and return if true
		if (isParentOf(left, right))
		{
			return left;
		}

		// test if right is a parent of left and return if true
		if (isParentOf(right, left))
		{
			return right;
		}

		// find the first parent container of left
		MContainer<?> leftContainer = left.mdfGetParentContainer();
		// find the first parent container of right
		MContainer<?> rightContainer = right.mdfGetParentContainer();

		// iterate as long as parent containers exist
		while (leftContainer != null && rightContainer != null)
		{
			// test if leftContainer is a parent of right and return if true
			if (isParentOf(leftContainer, right))
			{
				return leftContainer;
			}

			// test if rightContainer is a parent of left and return if true
			if (isParentOf(rightContainer, left))
			{
				return rightContainer;
			}

			// otherwise find the next parent containers
			leftContainer = leftContainer.mdfGetParentContainer();
			rightContainer = rightContainer.mdfGetParentContainer();
		}

		// if no common parent is found, return null
		return null;
	}

	/**
	 * Returns true only if containerA is a strict ancestor of containerB, so a container is not
	 * its own parent. containerB must not be null. A null containerA gives false.
	 */
	public static boolean isParentOf(MContainer<?> containerA, MContainer<?> containerB)
	{
		// copy containerB for next
		MContainer<?> container = containerB;

		// climb up the parents of container until containerA or the top is reached
		while ((container = container.mdfGetParentContainer()) != null && container != containerA)
		{

		}
		// containerA is a parent of containerB if container found is not null
		if (container != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Depth-first walk over this container and all its descendants. The element found for uuid at
	 * each level is added to collectedDocs, and the set absorbs duplicates. Recursion depth equals
	 * the depth of the container tree.
	 */
	public static void collectElementByTypeUUID(MContainer<?> commonRootContainer, String uuid,
			Set<MDFObject> collectedDocs)
	{
		// try to find an MDFObject
		// within commonRootContainer by the current calls
		// uuid
		MDFObject foundDoc = commonRootContainer.mdfGetElementByTypeUUID(uuid);

		// if an MDFObject has been found, add it to the
		// collectedDocs set, otherwise continue
		if (foundDoc != null)
		{
			collectedDocs.add(foundDoc);
		}

		// Recursion: get child containers and call collectElementByTypeUUID
		// supply a child container, the uuid which is being searched
		// for and the collectedDocs set
		for (MContainer<?> childCommonRootContainer : commonRootContainer.mdfGetChildContainer())
		{
			MContainerUtil.collectElementByTypeUUID(childCommonRootContainer, uuid, collectedDocs);
		}
	}

	/**
	 * Creates the LRS path from below the common parent container down to the target container.
	 * 
	 * @param targetContainer The {@link MContainer} of the object for which the LRS must be created.
	 * @return The LRS path of the specified MContainer. The following rules apply:
	 * <ul>
	 * <li>For a container with no parent container a list holding only its own LRS number is returned.</li>
	 * <li>If the container has a parent container the path is as follows: the parent containers are 
	 * looked up starting from the target container and all their LRS numbers are added into a list,
	 * which is reversed afterwards.</li> 
	 * <li>If the common parent container is not reached, a list holding only the LRS number of the
	 * target container is returned.</li>
	 * </ul>
	 * Examples:<br/>
	 * 1\2\3\4 => [1,2,3,4]<br/>
	 * 1 (root) => [1]
	 */
	public static List<Integer> createLRSPath(MContainer<?> targetContainer, MContainer<?> commonParentContainer)
	{
		// A parentless target yields only its own sequence, whatever commonParentContainer is.
		if (targetContainer.mdfGetParentContainer() == null)
		{
			return Collections.singletonList(Integer.valueOf(targetContainer.mdfGetLocalReuseSequence()));
		}

		List<Integer> result = new ArrayList<Integer>();

		MContainer<?> currentParent = targetContainer;
		// commonParentContainer itself is never added. If target equals it, the result is empty.
		// Example: root(1) > A(2) > B(3) > target(4) with A as common parent collects [4,3], which
		// is reversed to [3,4].
		while (currentParent != commonParentContainer)
		{
			if (currentParent == null)
			{
				// if we climbed up to the root and the common parent container wasn't
				// reached it is possible that the common parent container is the root container
				// itself. In this case no LRS path to root must be created but a LRS path that
				// started with the common parent.
				// Note that the path LRS of containers above of the common parent must be ignored
				// for the algorithm that compares LRS paths.

				// TODO this means if any object in the path to root is removed it is no valid check.
				// this should be okay as only the existence of a reuse is checked and if one object
				// of the path isn't available it cannot be a reuse.
				return Collections.singletonList(Integer.valueOf(targetContainer.mdfGetLocalReuseSequence()));
			}

			result.add(Integer.valueOf(currentParent.mdfGetLocalReuseSequence()));
			currentParent = currentParent.mdfGetParentContainer();
		}

		// reverse result list
		Collections.reverse(result);

		return result;
	}

	/**
	 * Checks if both objects with specified reuse-objects have the same reuse paths.
	 */
	public static boolean hasSameReusePath(MDFObject targetObject, MDFObject reuseOfTargetObject,
			MDFObject anotherTargetObject, MDFObject reuseOfAnotherTargetObject,
			MContainerType<?> nearestcommenParentContainerType)
	{
		// get container of both initial objects
		MContainer<?> targetContainer = targetObject.mdfGetMDFContainer();
		// Both pairs are checked against the same container type. The result is true only when
		// both pairs match.
		MContainer<?> reuseTargetContainer = reuseOfTargetObject.mdfGetMDFContainer();
		MContainer<?> anotherTargetContainer = anotherTargetObject.mdfGetMDFContainer();
		MContainer<?> reuseAnotherTargetContainer = reuseOfAnotherTargetObject.mdfGetMDFContainer();

		// check whether both objects have same reuse paths
		if (hasSameReusePath(targetContainer, reuseTargetContainer, nearestcommenParentContainerType)
				&& hasSameReusePath(anotherTargetContainer, reuseAnotherTargetContainer,
						nearestcommenParentContainerType))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Recursively checks if both containers and their parents have the same reuse path up to the common parent.
	 */
	private static boolean hasSameReusePath(MContainer<?> firstContainer, MContainer<?> reuse,
			MContainerType<?> nearestcommenParentContainerType)
	{
		// Climbs both chains in lockstep. At each level the container types must be identical and
		// the local reuse sequences equal. Returns true only when both sides reach
		// nearestcommenParentContainerType at the same level. One side reaching it alone, a type
		// or sequence mismatch, or a missing parent gives false.
		MContainerType<?> containerTypeOfFirstContainer = firstContainer.mdfGetContainerType();
		MContainerType<?> containerTypeOfReuse = reuse.mdfGetContainerType();

		// If the containers map to the same ContainerType like the nearest common
		// parent container. Both containers are same structures
		if (containerTypeOfFirstContainer == nearestcommenParentContainerType
				&& containerTypeOfReuse == nearestcommenParentContainerType)
		{
			return true;
		}

		// If neither container maps to the ContainerType of the nearest common
		// parent container, continue comparing their structures.
		if (containerTypeOfFirstContainer != nearestcommenParentContainerType
				&& containerTypeOfReuse != nearestcommenParentContainerType)
		{
			// both containers are the same ContainerType,
			// so they may be reused
			if (containerTypeOfFirstContainer == containerTypeOfReuse)
			{
				// both containers have same local reuse sequence,
				// so the objects may be reuses
				if (firstContainer.mdfGetLocalReuseSequence() == reuse.mdfGetLocalReuseSequence())
				{
					MContainer<?> firstParentContainer = firstContainer.mdfGetParentContainer();
					MContainer<?> reuseParentContainer = reuse.mdfGetParentContainer();

					// both parent containers are null.
					if (firstParentContainer == null && reuseParentContainer == null)
					{
						// The climb ran out of parents before reaching the common parent type.
						// This is logged rather than thrown and is reported as no match.
						if (firstContainer.mdfGetRoot() == null)
						{
							Log
									.errorMessage(
											"Container {0} has no root and no parent container - can not evaluate if reuses are correct",
											firstContainer.getUUID());
						}
						else
						{
							Log
									.errorMessage(
											"Container {0} with root {1} has no parent container - can not evaluate if reuses are correct",
											firstContainer.getUUID(), ((MDFObject) firstContainer.mdfGetRoot())
													.getUUID());
						}
						return false;
					}
					// only one parent is null
					// they could not be reused
					else if (firstParentContainer == null || reuseParentContainer == null)
					{
						if (firstParentContainer == null)
						{
							if (firstContainer.mdfGetRoot() == null)
							{
								Log
										.errorMessage(
												"Container {0} has no root and no parent container - can not evaluate if reuses are correct",
												firstContainer.getUUID());
							}
							else
							{
								Log
										.errorMessage(
												"Container {0} with root {1} has no parent container - can not evaluate if reuses are correct",
												firstContainer.getUUID(), ((MDFObject) firstContainer.mdfGetRoot())
														.getUUID());
							}
						}
						else
						{
							if (reuse.mdfGetRoot() == null)
							{
								Log
										.errorMessage(
												"Container {0} has no root and no parent container - can not evaluate if reuses are correct",
												reuse.getUUID());
							}
							else
							{
								Log
										.errorMessage(
												"Container {0} with root {1} has no parent container - can not evaluate if reuses are correct",
												reuse.getUUID(), ((MDFObject) reuse.mdfGetRoot()).getUUID());
							}
						}
						return false;
					}
					else
					{
						// Recursion depth equals the number of levels up to the common parent
						// type.
						return hasSameReusePath(firstParentContainer, reuseParentContainer,
								nearestcommenParentContainerType);
					}
				}
				// the objects could not be reuses
				else
				{
					return false;
				}
			}
			// the objects could not be reuses
			else
			{
				return false;
			}
		}
		// the objects could not be reuses
		else
		{
			return false;
		}
	}

	public static void checkConsistencyOfReuses(MDFObject vo)
	{
		Set<MDFObject> reuses = MDFObjectUtil.getReUsesOfObject(vo, false);

		checkConsistencyOfReuses(vo, reuses);
	}

	/**
	 * Container types are compared by identity. The first reuse whose type differs from vo's
	 * throws MDFRuntimeException. An empty collection passes.
	 */
	public static void checkConsistencyOfReuses(MDFObject vo, Collection<? extends MDFObject> reuses)
	{
		MContainer<?> containerMaster = vo.mdfGetMDFContainer();

		for (MDFObject reuse : reuses)
		{
			MContainer<?> containerReuse = reuse.mdfGetMDFContainer();

			// every reuse must be in a container of the same ContainerType as the master
			// TODO: check for ContainerExpansion
			if (containerMaster.mdfGetContainerType() == containerReuse.mdfGetContainerType())
			{
				continue;
			}
			else
			{
				throw new MDFRuntimeException("ContainerStructure of reuses is not correct.");
			}

		}

	}

	/**
	 * Returns the maximum local reuse sequence id of the child container instances of
	 * <code>parentContainer</code> mapping to a container type == <code>containerType</code>.
	 * <br>
	 * If an id is less than the <code>currentLocalReuseSequence</code>, 
	 * the method does not increase the <code>currentLocalReuseSequence</code>.
	 * 
	 * @param containerType the container type to return the maximum local reuse sequence id of.
	 * @param parentContainer the container whose child containers are inspected.
	 * @param currentLocalReuseSequence the minimum value to return.
	 * @return the maximum local reuse sequence id of container instances
	 * mapping to a container type == <code>containerType</code>.
	 */
	public static <T_RootType extends MDFObject> int calculateLocalReuseSequence(
			MContainerType<T_RootType> containerType, MContainer<?> parentContainer, int currentLocalReuseSequence)
	{
		// currentLocalReuseSequence is the floor. With a null containerType or no matching child,
		// it is returned unchanged. Example: matching children with sequences 2 and 5 and a floor
		// of 3 give 5. parentContainer must be non-null whenever containerType is non-null.
		int localReuseSequence = currentLocalReuseSequence;

		if (containerType != null)
		{
			Collection<MContainerInstance<T_RootType>> instances = containerType.mdfGetInstances();
			Collection<MContainer<?>> children = parentContainer.mdfGetChildContainer();

			// iterate over the smaller collection
			if (instances.size() < children.size())
			{
				// Both branches look for children of containerType. This one is taken when the
				// type has fewer instances than the parent has children.
				for (MContainerInstance<T_RootType> containerInstance : instances)
				{
					boolean containsInstance = children.contains(containerInstance);

					if (containsInstance)
					{
						localReuseSequence = Math.max(containerInstance.mdfGetLocalReuseSequence(),
								localReuseSequence);
					}
				}
				return localReuseSequence;
			}

			for (MContainer<?> container : children)
			{
				MContainerType<?> instanceOf = container.mdfGetContainerType();

				if (containerType == instanceOf)
				{
					localReuseSequence = Math.max(container.mdfGetLocalReuseSequence(), localReuseSequence);
				}
			}
		}

		return localReuseSequence;
	}
}
