package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.ActiveScopeRoots;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.mdf.scope.state.IScopeStateProvider;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.SneakyThrows;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

import vi.mdf.nodsl.modeling.util.scope.state.CalculatingScopeStateProvider;

/**
 * Decides which artifacts lie on the scope boundary. Instance methods ask an IScopeStateProvider
 * and cache type-tree results; the static methods test against explicit ActiveScopeRoots.
 */
public class ScopeBoundaryCalculator
{
	private IScopeStateProvider _scopeStateProvider;

	private ScopeBoundaryCalculator(IScopeStateProvider scopeHandler)
	{
		_scopeStateProvider = scopeHandler;
	}

	/**
	 * Returns XMI IDs as a set, so duplicates collapse; an empty input gives an empty result.
	 */
	public Collection<String> calculateBoundaries(Collection<MDFObject> mdfObjects)
	{
		Set<String> foundBoundaries = new HashSet<String>();
		for (MDFObject mdfObject : mdfObjects)
		{
			if (isBoundaryRelevantArtifact(mdfObject))
			{
				foundBoundaries.add(mdfObject.getXMIID());
			}
		}
		return foundBoundaries;
	}

	public boolean isBoundaryRelevantArtifact(MDFObject mdfObject)
	{
		// An artifact is boundary relevant if it itself is in scope boundary
		// or if it has an association to a scope artifact.

		if (_scopeStateProvider.isInScopeBoundary(mdfObject))
		{
			return true;
		}

		if (hasAssociationToScope(mdfObject))
		{
			return true;
		}

		return false;
	}

	/**
	 * Never cleared, so an answer computed once is reused for the whole lifetime of this
	 * calculator, even if the scope changes.
	 */
	private HashMap<MDFObject, Boolean> _boundaryBecauseOfTypeTree = new HashMap<>();

	public boolean hasAssociationToScope(MDFObject mdfObject)
	{
		Iterator<MDFReference> references = mdfObject.mdfCreateReferenceIterator(MDFReferenceIteratorKind.SCOPE_REFERENCES_ENUM_SET, false);
		while (references.hasNext())
		{
			MDFReference reference = references.next();
			for (MDFObject object : reference)
			{
				if (_scopeStateProvider.isInScope(object))
				{
					return true;
				}

				// Only composite and type-of references defer to the type tree; other references
				// to boundary objects do not make this artifact relevant.
				if (reference.getRelationInfo().isToTargetIsComposite() || reference.getRelationInfo().isToTargetIsTypeOf())
				{
					// If we are COMPOSITE or TYPE OF to an object in scope boundary, its type tree decides.
					if (_scopeStateProvider.isInScopeBoundary(object))
					{
						// The cached answer is returned even when false, which ends the search
						// over the remaining references.
						return _boundaryBecauseOfTypeTree.computeIfAbsent(object, obj -> isArtifactInBoundaryBecauseOfTypeTree(object));
					}
				}
			}
		}

		return false;
	}
	
	public boolean isArtifactInBoundaryBecauseOfTypeTree(MDFObject artifact)
	{
		// A fresh visited set per top-level call makes cycles in type and composite relations
		// terminate.
		Set<MDFObject> alreadyVisited = new HashSet<>();
		return isArtifactInBoundaryBecauseOfTypeTree(artifact, alreadyVisited);
	}

	private boolean isArtifactInBoundaryBecauseOfTypeTree(MDFObject artifact, Set<MDFObject> alreadyVisited)
	{
		// A revisited artifact yields false, so each artifact is explored at most once per call.
		if (alreadyVisited.contains(artifact))
		{
			return false;
		}

		alreadyVisited.add(artifact);

		// Follow the type of relations; continue the recursive search through artifacts in scope boundary.

		Iterator<MDFReference> references = artifact.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.INSTANCE_OF));
		while (references.hasNext())
		{
			MDFReference next = references.next();
			for (MDFObject relatedArtifact : next)
			{
				if (next.getRelationInfo().isToSourceIsTypeOf())
				{
					if (_scopeStateProvider.isInScope(relatedArtifact))
					{
						return true;
					}

					// Recursion continues only through artifacts that are themselves in the scope
					// boundary.
					if (_scopeStateProvider.isInScopeBoundary(relatedArtifact) && isArtifactInBoundaryBecauseOfTypeTree(relatedArtifact, alreadyVisited))
					{
						// We search further if we are in boundary because of type tree.
						return true;
					}
				}
			}
		}

		// If the composite parent is in scope boundary, its type tree is regarded as well.
		MDFObject parent = artifact.refImmediateComposite();
		// Walks up the composite chain, again only through boundary artifacts.
		if (parent != null && _scopeStateProvider.isInScopeBoundary(parent) && isArtifactInBoundaryBecauseOfTypeTree(parent, alreadyVisited))
		{
			return true;
		}

		return false;
	}

	public static ScopeBoundaryCalculator build(MDFObject mdfObject)
	{
		IScopeStateProvider mdfScopeHandler = mdfObject.mdfGetOutermostPackage().getMdfScopeHandler().getScopeStateProvider();
		return build(mdfScopeHandler);
	}

	public static ScopeBoundaryCalculator build(IScopeStateProvider scopeStateProvider)
	{
		return new ScopeBoundaryCalculator(scopeStateProvider);
	}

	/**
	 * Builds a scope boundary calculator which internally works with an activated scope cache.
	 */
	public static ScopeBoundaryCalculator buildShortLivingCalculatingScopeBoundaryCalculator(MDFOutermostPackage op)
	{
		IMDFScopeHandler scopeHandler = op.getMdfScopeHandler();
		DefaultScopeRootProvider rootProvider = DefaultScopeRootProvider.build(scopeHandler);
		CalculatingScopeStateProvider scopeStateProvider = CalculatingScopeStateProvider.buildWithActivatedScopeCache(rootProvider);
		return build(scopeStateProvider);
	}

	/**
	 * This method calculates whether an MDFObject is an direct boundary of an scope.
	 *
	 * A MDF object is scope boundary if it is not in scope and an association leads into the scope.
	 *
	 *
	 * @param selectedArtifact - an MDFObject
	 * @param uuids - the active scope roots of which an element could be in boundary
	 * @return true if the MDFObject is direct boundary to scope else false
	 */
	@SneakyThrows
	public static boolean isInScopeBoundary(MDFObject selectedArtifact, ActiveScopeRoots uuids)
	{
		IMDFScopeHandler scopeHandler = selectedArtifact.mdfGetOutermostPackage().getMdfScopeHandler();
		// Only an out-of-scope artifact under an active scope can be a boundary; in every other
		// case the result is false.
		if (scopeHandler.isScopeActive() && !MDFScopeUtil.isInScope(selectedArtifact, uuids))
		{
			// Evaluated with the scope disabled so the reference iterators also reach objects
			// outside the scope; leaving the try block ends that.
			try (MDFAutoCloseable autoCloseable = scopeHandler.execWithDisabledScope())
			{
				return evaluateIfArtifactIsInScopeBoundary(selectedArtifact, uuids);
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Unlike isInScopeBoundary, this does not check whether a scope is active or whether the
	 * artifact itself is in scope.
	 */
	public static boolean evaluateIfArtifactIsInScopeBoundary(MDFObject selectedArtifact, ActiveScopeRoots uuids)
	{
		Set<MDFObject> alreadyVisited = new HashSet<>();
		Iterator<MDFReference> references = selectedArtifact.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.ALL_ASSOCIATIONS));
		while (references.hasNext())
		{
			MDFReference next = references.next();
			for (MDFObject relatedArtifact : next)
			{
				if (MDFScopeUtil.isInScope(relatedArtifact, uuids))
				{
					return true;
				}

				// Unlike the instance version, this type walk is not limited to artifacts in the
				// scope boundary.
				if (next.getRelationInfo().isToSourceIsTypeOf() && evaluateIfArtifactIsInScopeBoundaryType(relatedArtifact, uuids, alreadyVisited))
				{
					return true;
				}
			}
		}

		MDFObject parent = selectedArtifact.refImmediateComposite();
		if (parent != null && evaluateIfArtifactIsInScopeBoundaryType(parent, uuids, alreadyVisited))
		{
			return true;
		}

		return false;
	}

	private static boolean evaluateIfArtifactIsInScopeBoundaryType(MDFObject selectedArtifact, ActiveScopeRoots uuids, Set<MDFObject> alreadyVisited)
	{
		if (alreadyVisited.contains(selectedArtifact))
		{
			return false;
		}

		alreadyVisited.add(selectedArtifact);

		Iterator<MDFReference> references = selectedArtifact.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.INSTANCE_OF));
		while (references.hasNext())
		{
			MDFReference next = references.next();
			for (MDFObject relatedArtifact : next)
			{
				if (MDFScopeUtil.isInScope(relatedArtifact, uuids))
				{
					return true;
				}

				// Recurses into every instance-of target, without the type-of direction check made
				// in the caller.
				if (evaluateIfArtifactIsInScopeBoundaryType(relatedArtifact, uuids, alreadyVisited))
				{
					return true;
				}
			}
		}

		MDFObject parent = selectedArtifact.refImmediateComposite();
		if (parent != null && evaluateIfArtifactIsInScopeBoundaryType(parent, uuids, alreadyVisited))
		{
			return true;
		}

		return false;
	}
}
