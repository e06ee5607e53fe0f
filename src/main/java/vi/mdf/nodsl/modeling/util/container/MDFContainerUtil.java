package vi.mdf.nodsl.modeling.util.container;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;

import java.util.HashSet;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFContainerUtil
{
	/**
	 * True if the reuse's root is checked out, or if a parent on the same reuse path is checked
	 * out. The root is cast to MDFObject.
	 */
	public static boolean isCheckOutOrSameReusedParentIsCheckedOut(MContainer<?> source, MContainerInstance<?> reuse)
	{
		if (((MDFObject) reuse.mdfGetRoot()).mdfIsCheckedOut())
		{
			return true;
		}
		else
		{
			// otherwise check whether a parent on the same reuse path is checked out
			return isSameReusedParentIsCheckedOut(source, reuse);
		}
	}

	/**
	 * Lifts both sides one level at a time while their parents differ, share a container type, and
	 * the current levels have equal local reuse sequences. After each lift, only the root of the
	 * source-side parent is tested. The starting level itself is not tested here.
	 */
	public static boolean isSameReusedParentIsCheckedOut(MContainer<?> source, MContainerInstance<?> reuse)
	{
		MContainer<?> source1 = source;
		MContainer<?> reuse1 = reuse;

		// for each reused parent check if any object is in checked out state
		// if the parent of source is null or the parent of reuse is null,
		// stop iteration
		// if both parents are the same or they are different ContainerTypes, 
		// stop iteration
		// or also if local reuse sequence is different, stop iteration
		while (source1.mdfGetParentContainer() != null
				&& reuse1.mdfGetParentContainer() != null
				&& (source1.mdfGetParentContainer() != reuse1.mdfGetParentContainer())
				&& source1.mdfGetParentContainer().mdfGetContainerType() == reuse1.mdfGetParentContainer()
						.mdfGetContainerType()
				&& source1.mdfGetLocalReuseSequence() == reuse1.mdfGetLocalReuseSequence())
		{
			source1 = source1.mdfGetParentContainer();
			reuse1 = reuse1.mdfGetParentContainer();

			if (((MDFObject) source1.mdfGetRoot()).mdfIsCheckedOut())
			{
				// a reused parent is checked out
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns newVersion plus the roots of every instance of its container type that pass the
	 * checked-out test. newVersion's container must be an MContainerInstance, or the cast fails.
	 * The set absorbs duplicates.
	 */
	public static final Set<MDFObject> collectReusesToSync(MDFObject newVersion)
	{
		Set<MDFObject> toUpdate = new HashSet<MDFObject>();
		toUpdate.add(newVersion);

		@SuppressWarnings("unchecked")
		MContainerInstance<MDFObject> mdfContainer = (MContainerInstance<MDFObject>) newVersion.mdfGetMDFContainer();

		for (MContainerInstance<MDFObject> reuse : mdfContainer.mdfGetContainerType().mdfGetInstances())
		{
			// check if objects are checked out or have any reused parent, which is checked out.
			if (isCheckOutOrSameReusedParentIsCheckedOut(mdfContainer, reuse))
			{
				toUpdate.add(reuse.mdfGetRoot());
			}
		}

		return toUpdate;
	}

}
