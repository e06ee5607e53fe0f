package vi.mdf.nodsl.modeling.util.modification;

import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.context.MDFContextUtil;

public class ModifiableStateUtil {

	/**
	 * Adds the given {@link ModifiableState}s to the given RefObject.
	 * If necessary, this map is created.
	 * 
	 * @param requiresModifiableState the map which contains all required {@link ModifiableState}s
	 * @param refObject the object for which the {@link ModifiableState}s should be added
	 */
	public static void addRequiredModifiableState(
			Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiresModifiableState,
			RefObject refObject, Collection<ModifiableState> statesToAdd) {
		// A null object is ignored. Its context is derived from the object itself.
		if (refObject == null) return;
		addRequiredModifiableStateForWrapper(requiresModifiableState,
				new ModifiableObjectWrapper((MDFObject) refObject), statesToAdd);
	}
	
	/**
	 * Adds the given {@link ModifiableState}s to the given {@link ModifiableObjectWrapper}.
	 * If necessary, this map is created.
	 * 
	 * @param requiresModifiableState the map which contains all required {@link ModifiableState}s
	 * @param wrapper the object for which the {@link ModifiableState}s should be added
	 */
	public static void addRequiredModifiableStateForWrapper(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiresModifiableState,
			ModifiableObjectWrapper wrapper, Collection<ModifiableState> statesToAdd) {
		Collection<ModifiableObjectWrapper> artifactsToMerge = Collections.singletonList(wrapper); 
		// The context id is used as returned. Unlike mergeRequiredStates(Map, Map), a null id is
		// not filtered out here.
		String contextID = MDFContextUtil.getContextID(wrapper.getMdfFeatured());
		mergeRequiredStatesForWrapper(requiresModifiableState, artifactsToMerge, statesToAdd, contextID);
	}

	/**
	 * Merges the given {@link ModifiableState}s in the given HashMap for the given RefObject
	 * 
	 * @param currentRequiredModifiableStates HashMap which posses all required {@link ModifiableState}s
	 * @param artifactsToMerge RefObjects for which the {@link ModifiableState}s should be added
	 * @param statesToMerge the {@link ModifiableState}s which should be added or updated
	 */
	public static void mergeRequiredStates(Map<ModifiableObjectWrapper, Set<ModifiableState>> currentRequiredModifiableStates,
			Collection<? extends RefObject> artifactsToMerge, Collection<ModifiableState> statesToMerge) {
		// A null collection is ignored, but null elements are still wrapped and cast.
		if (artifactsToMerge != null) {
			List<ModifiableObjectWrapper> wrappers = new ArrayList<ModifiableObjectWrapper>();
			for (RefObject refObject : artifactsToMerge) wrappers.add(new ModifiableObjectWrapper((MDFObject)refObject));
			mergeRequiredStatesForWrapper(currentRequiredModifiableStates, wrappers, statesToMerge);
		}
	}

	/**
	 * Merges the given {@link ModifiableState}s in the given HashMap for the given {@link ModifiableObjectWrapper}
	 * 
	 * @param currentRequiredModifiableStates HashMap which posses all required {@link ModifiableState}s
	 * @param artifactsToMerge {@link ModifiableObjectWrapper}s for which the {@link ModifiableState}s should be added
	 * @param statesToMerge the {@link ModifiableState}s which should be added or updated
	 */
	public static void mergeRequiredStatesForWrapper(Map<ModifiableObjectWrapper, Set<ModifiableState>> currentRequiredModifiableStates,
			Collection<ModifiableObjectWrapper> artifactsToMerge, Collection<ModifiableState> statesToMerge) {
		// artifactsToMerge must not be null. Its null elements are skipped per wrapper.
		for (ModifiableObjectWrapper wrapper : artifactsToMerge) {
			mergeRequiredStatesForWrapper(currentRequiredModifiableStates, wrapper, statesToMerge);
		}
	}
	
	/**
	 * Merges the given {@link ModifiableState}s in the given HashMap for the given RefObject
	 * 
	 * @param currentRequiredModifiableStates HashMap which posses all required {@link ModifiableState}s
	 * @param artifactToMerge RefObject for which the {@link ModifiableState}s should be merged
	 * @param statesToMerge the {@link ModifiableState}s which should be added or updated
	 */
	public static void mergeRequiredStates(Map<ModifiableObjectWrapper, Set<ModifiableState>> currentRequiredModifiableStates,
			RefObject artifactToMerge, Collection<ModifiableState> statesToMerge) {
		if (artifactToMerge == null) return;		
		mergeRequiredStatesForWrapper(currentRequiredModifiableStates,
				new ModifiableObjectWrapper((MDFObject)artifactToMerge), statesToMerge);
	}

	/**
	 * Merges a context-free map entry by entry, applying the same dominance rules per object.
	 */
	public static void mergeRequiredStatesForWrapper(Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredModifiableStates,
			Map<ModifiableObjectWrapper,Set<ModifiableState>> mapToMerge) {
		Set<Map.Entry<ModifiableObjectWrapper, Set<ModifiableState>>> entrySet = mapToMerge.entrySet();
		for (Map.Entry<ModifiableObjectWrapper, Set<ModifiableState>> entry : entrySet) {
			mergeRequiredStatesForWrapper(requiredModifiableStates, entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Merges the given {@link ModifiableState}s in the given HashMap for the given {@link ModifiableObjectWrapper}
	 * 
	 * @param currentRequiredModifiableStates HashMap which posses all required {@link ModifiableState}s
	 * @param artifactToMerge {@link ModifiableObjectWrapper} for which the {@link ModifiableState}s should be merged
	 * @param statesToMerge the {@link ModifiableState}s which should be added or updated
	 */
	public static void mergeRequiredStatesForWrapper(Map<ModifiableObjectWrapper, Set<ModifiableState>> currentRequiredModifiableStates,
			ModifiableObjectWrapper artifactToMerge, Collection<ModifiableState> statesToMerge) {
		// Null wrappers are skipped, which lets callers pass singleton(null).
		if (artifactToMerge == null) return;
		Set<ModifiableState> currentStates = currentRequiredModifiableStates.get(artifactToMerge);
		// The states are always copied into a new set that replaces the stored one, so the set
		// passed in by a caller, or taken from another map, is never mutated here.
		Set<ModifiableState> states = new HashSet<ModifiableState>();
		if (currentStates != null) states.addAll(currentStates);
		currentRequiredModifiableStates.put(artifactToMerge, states);
		// statesToMerge must not be null. It is added after the put, so a failure here leaves the
		// entry already replaced by the copy. An empty statesToMerge still creates an entry with
		// an empty set.
		states.addAll(statesToMerge);
		// Dominance rules: TREE_LOCKED drops LOCKED, SHARED_LOCKED and SHARED_TREE_LOCKED, and
		// LOCKED drops SHARED_LOCKED. For example, {SHARED_LOCKED} merged with {LOCKED,
		// TREE_LOCKED} ends as {TREE_LOCKED}. LOCKED with SHARED_TREE_LOCKED, and SHARED_LOCKED
		// with SHARED_TREE_LOCKED, are both kept.
		if (states.contains(ModifiableState.LOCKED) && states.contains(ModifiableState.SHARED_LOCKED)) {
			states.remove(ModifiableState.SHARED_LOCKED);
		}
		if (states.contains(ModifiableState.TREE_LOCKED) && states.contains(ModifiableState.SHARED_LOCKED)) {
			states.remove(ModifiableState.SHARED_LOCKED);
		}
		if (states.contains(ModifiableState.TREE_LOCKED) && states.contains(ModifiableState.LOCKED)) {
			states.remove(ModifiableState.LOCKED);
		}
		if (states.contains(ModifiableState.TREE_LOCKED) && states.contains(ModifiableState.SHARED_TREE_LOCKED)) {
			states.remove(ModifiableState.SHARED_TREE_LOCKED);
		}
	}
	
	public static void mergeRequiredStates(
			Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> contextToRequiredModifiableStates,
			RefObject artifactToMerge, Collection<ModifiableState> statesToMerge, String contextId) {
		if (artifactToMerge == null) return;
		mergeRequiredStatesForWrapper(contextToRequiredModifiableStates,
				new ModifiableObjectWrapper((MDFObject)artifactToMerge), statesToMerge, contextId);
	}
	
	public static void mergeRequiredStatesForWrapper(
			Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> contextToRequiredModifiableStates,
			ModifiableObjectWrapper artifactToMerge, Collection<ModifiableState> statesToMerge, String contextId) {
		// A null wrapper still creates the context entry, because only the per-wrapper merge skips
		// it.
		Collection<ModifiableObjectWrapper> artifactsToMerge = Collections.singletonList(artifactToMerge);
		mergeRequiredStatesForWrapper(contextToRequiredModifiableStates, artifactsToMerge, statesToMerge, contextId);
	}
	
	public static void mergeRequiredStates(
			Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> contextToRequiredModifiableStates,
			RefObject artifactToMerge, ModifiableState stateToMerge, String contextId) {
		if (artifactToMerge == null) return;
		mergeRequiredStatesForWrapper(contextToRequiredModifiableStates,
				new ModifiableObjectWrapper((MDFObject)artifactToMerge), stateToMerge, contextId);
	}
	
	public static void mergeRequiredStatesForWrapper(
			Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> contextToRequiredModifiableStates,
			ModifiableObjectWrapper artifactToMerge, ModifiableState stateToMerge, String contextId) {
		Collection<ModifiableObjectWrapper> artifactsToMerge = Collections.singletonList(artifactToMerge);
		mergeRequiredStatesForWrapper(contextToRequiredModifiableStates, artifactsToMerge, stateToMerge, contextId);
	}
	
	/**
	 * Merges the given {@link ModifiableState}s in the given HashMap for the given {@link RefObject}s
	 * and the specified context
	 * 
	 * @param contextToRequiredModifiableStates HashMap which posses all required {@link ModifiableState}s
	 * @param artifactsToMerge RefObjects for which the {@link ModifiableState}s should be added
	 * @param statesToMerge the {@link ModifiableState}s which should be added or updated
	 * @param contextId the context id for which the {@link ModifiableState}s should be merged
	 */
	public static void mergeRequiredStates(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> contextToRequiredModifiableStates,
			Collection<? extends RefObject> artifactsToMerge, Collection<ModifiableState> statesToMerge, String contextId) {
		// A null collection becomes an empty list, so the context entry is still created below.
		List<ModifiableObjectWrapper> wrappers = new ArrayList<ModifiableObjectWrapper>();
		if (artifactsToMerge != null) {
			// Each element is cast to MDFObject, so a RefObject of any other type fails with
			// ClassCastException.
			for (RefObject refObject : artifactsToMerge) wrappers.add(new ModifiableObjectWrapper((MDFObject)refObject));
		}
		mergeRequiredStatesForWrapper(contextToRequiredModifiableStates, wrappers, statesToMerge, contextId);
	}

	/**
	 * Merges the given {@link ModifiableState}s in the given HashMap for the given {@link ModifiableObjectWrapper}s
	 * and the specified context
	 * 
	 * @param contextToRequiredModifiableStates HashMap which posses all required {@link ModifiableState}s
	 * @param artifactsToMerge {@link ModifiableObjectWrapper}s for which the {@link ModifiableState}s should be added
	 * @param statesToMerge the {@link ModifiableState}s which should be added or updated
	 * @param contextId the context id for which the {@link ModifiableState}s should be merged
	 */
	public static void mergeRequiredStatesForWrapper(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> contextToRequiredModifiableStates,
			Collection<ModifiableObjectWrapper> artifactsToMerge, Collection<ModifiableState> statesToMerge, String contextId) {
		// The inner map for contextId is created even when nothing is merged, so an empty artifact
		// collection still leaves an empty entry under contextId.
		Map<ModifiableObjectWrapper, Set<ModifiableState>> artifactToRequiredStates = contextToRequiredModifiableStates.get(contextId);
		if (artifactToRequiredStates == null) {
			artifactToRequiredStates = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
			contextToRequiredModifiableStates.put(contextId, artifactToRequiredStates);
		}
		for (ModifiableObjectWrapper refObject : artifactsToMerge) {
			mergeRequiredStatesForWrapper(artifactToRequiredStates, refObject, statesToMerge);
		}
	}
	
	/**
	 * Merges the given {@link ModifiableState} in the given HashMap for the given {@link RefObject}s
	 * and the specified context
	 * 
	 * @param contextToRequiredModifiableStates HashMap which posses all required {@link ModifiableState}s
	 * @param artifactsToMerge RefObjects for which the {@link ModifiableState} should be added
	 * @param stateToMerge the {@link ModifiableState} which should be added or updated
	 * @param contextId the context id for which the {@link ModifiableState} should be merged
	 */
	public static void mergeRequiredStates(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> contextToRequiredModifiableStates,
			Collection<? extends RefObject> artifactsToMerge, ModifiableState stateToMerge, String contextId) {
		List<ModifiableObjectWrapper> wrappers = new ArrayList<ModifiableObjectWrapper>();
		if (artifactsToMerge != null) {
			for (RefObject refObject : artifactsToMerge) wrappers.add(new ModifiableObjectWrapper((MDFObject) refObject));
		}
		mergeRequiredStatesForWrapper(contextToRequiredModifiableStates, wrappers, stateToMerge, contextId);
	}
	
	public static void mergeRequiredStatesForWrapper(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> contextToRequiredModifiableStates,
			Collection<ModifiableObjectWrapper> artifactsToMerge, ModifiableState stateToMerge, String contextId) {
		// The single state is wrapped in an immutable singleton, which is only read during the
		// merge.
		mergeRequiredStatesForWrapper(contextToRequiredModifiableStates, artifactsToMerge,
				Collections.singleton(stateToMerge), contextId);
	}

	/**
	 * Removes the given {@link ModifiableState} from every state set of the given map of artifacts to states.
	 * 
	 * @param currentRequiredModifiableStates {@link Map} of artifacts to states
	 * @param stateToRemoveFromMap {@link ModifiableState} which will be removed from each state set in the given map
	 */
	public static void removeModifiableState(Map<ModifiableObjectWrapper,Set<ModifiableState>> currentRequiredModifiableStates,
			ModifiableState stateToRemoveFromMap) {
		// States are removed in place. Entries whose set becomes empty stay in the map, and
		// dominated states removed earlier are not restored.
		Set<Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>>> entrySet = currentRequiredModifiableStates.entrySet();
		for (Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>> entry : entrySet) {
			Set<ModifiableState> set = entry.getValue();
			if (set != null) set.remove(stateToRemoveFromMap);
		}
	}

	public static void removeUnnecessaryState(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates,
			Collection<RefObject> referenceArtifacts, Set<ModifiableState> unnecessaryStates, String contextId) {
		List<ModifiableObjectWrapper> wrappers = new ArrayList<ModifiableObjectWrapper>();
		if (referenceArtifacts != null) {
			for (RefObject refObject : referenceArtifacts) {
				wrappers.add(new ModifiableObjectWrapper((MDFObject) refObject));
			}
		}
		removeUnnecessaryStateForWrapper(requiredModifiableStates, wrappers, unnecessaryStates, contextId);
	}

	public static void removeUnnecessaryStateForWrapper(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates,
			Collection<ModifiableObjectWrapper> referenceArtifacts, Set<ModifiableState> unnecessaryStates,
			String contextId) {
		// An unknown context is a no-op, and objects without an entry are skipped. Emptied sets
		// stay in the map.
		Map<ModifiableObjectWrapper, Set<ModifiableState>> modifiableStates = requiredModifiableStates.get(contextId);
		if (modifiableStates == null) return;
		for (ModifiableObjectWrapper refObject : referenceArtifacts) {
			if (modifiableStates.containsKey(refObject)) {
				Set<ModifiableState> set = modifiableStates.get(refObject);
				if (set != null) set.removeAll(unnecessaryStates);
			}
		}
	}
	
	public static void mergeLockEnumSet(Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates,
			EnumSet<MDFAccessUtility.Lock> necessaryLocks, RefObject source) {
		// Only a source is given, so no target state is merged.
		mergeLockEnumSetForWrapper(requiredModifiableStates, necessaryLocks, source);
	}
	
	public static void mergeLockEnumSetForWrapper(Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates,
			EnumSet<MDFAccessUtility.Lock> necessaryLocks, RefObject source) {
		mergeLockEnumSetForWrapper(requiredModifiableStates, necessaryLocks,
				new ModifiableObjectWrapper((MDFObject)source), null);
	}
	
	/**
	 * Adapts the given map in order to pay attention to the given {@link EnumSet} of locks for possible sources and targets.
	 */
	public static void mergeLockEnumSet(Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates,
			EnumSet<MDFAccessUtility.Lock> necessaryLocks, RefObject source, RefObject target) {
		mergeLockEnumSetForWrapper(requiredModifiableStates, necessaryLocks,
				new ModifiableObjectWrapper((MDFObject)source), new ModifiableObjectWrapper((MDFObject)target));
	}
	
	/**
	 * Adapts the given map in order to pay attention to the given {@link EnumSet} of locks for possible sources and targets.
	 */
	public static void mergeLockEnumSetForWrapper(Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates,
			EnumSet<MDFAccessUtility.Lock> necessaryLocks, ModifiableObjectWrapper source, ModifiableObjectWrapper target) {
		// The context is always taken from the source, and target states are filed under that same
		// context.
		String contextID = MDFContextUtil.getContextID(source.getMdfFeatured());
		// SOURCE wins over SOURCE_SHARED: if both are set, only LOCKED is added for the source.
		if (necessaryLocks.contains(MDFAccessUtility.Lock.SOURCE)) {
			mergeRequiredStatesForWrapper(requiredModifiableStates, Collections.singleton(source), ModifiableState.LOCKED, contextID);					
		} else if (necessaryLocks.contains(MDFAccessUtility.Lock.SOURCE_SHARED)) {
			mergeRequiredStatesForWrapper(requiredModifiableStates, Collections.singleton(source), ModifiableState.SHARED_LOCKED, contextID);
		}
		// If TARGET is set but target is null, the TARGET_SHARED branch is still tested. A null
		// target there is skipped per wrapper, but the context entry is still created.
		if (necessaryLocks.contains(MDFAccessUtility.Lock.TARGET) && target != null) {
			mergeRequiredStatesForWrapper(requiredModifiableStates, Collections.singleton(target), ModifiableState.LOCKED, contextID);					
		} else if (necessaryLocks.contains(MDFAccessUtility.Lock.TARGET_SHARED)) {
			mergeRequiredStatesForWrapper(requiredModifiableStates, Collections.singleton(target), ModifiableState.SHARED_LOCKED, contextID);
		}
	}
	
	public static void mergeLockEnumSet(String contextID, Map<ModifiableObjectWrapper,Set<ModifiableState>> requiredModifiableStates,
			EnumSet<MDFAccessUtility.Lock> necessaryLocks, RefObject source, RefObject target) {
		mergeLockEnumSetForWrapper(contextID, requiredModifiableStates, necessaryLocks,
				new ModifiableObjectWrapper((MDFObject)source), new ModifiableObjectWrapper((MDFObject)target));
	}
	
	public static void mergeLockEnumSetForWrapper(String contextID, Map<ModifiableObjectWrapper,Set<ModifiableState>> requiredModifiableStates,
			EnumSet<MDFAccessUtility.Lock> necessaryLocks, ModifiableObjectWrapper source, ModifiableObjectWrapper target) {
		// The caller's inner map is wrapped under contextID, but the merge below looks up the
		// context of source itself. States reach requiredModifiableStates only when contextID
		// equals the source's own context id.
		HashMap<String,Map<ModifiableObjectWrapper,Set<ModifiableState>>> constextIDToRequiredModifiableStates =
			new HashMap<String,Map<ModifiableObjectWrapper,Set<ModifiableState>>>();
		constextIDToRequiredModifiableStates.put(contextID, requiredModifiableStates);
		mergeLockEnumSetForWrapper(constextIDToRequiredModifiableStates, necessaryLocks, source, target);
	}
	
	/**
	 * Merges the giving states into the given map
	 * 
	 * @param requiredModifiableStates the map in which the states have to be merged
	 * @param statesToMerge the states which have to be merged
	 */
	public static void mergeRequiredStates(Map<String,Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates,
			Map<ModifiableObjectWrapper,Set<ModifiableState>> statesToMerge) {
		Set<Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>>> entrySet = statesToMerge.entrySet();
		for (Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>> entry : entrySet) {
			// The context is recomputed for each object and does not come from the caller.
			String contextID = MDFContextUtil.getContextID(entry.getKey().getMdfFeatured());
			// objects without a context are skipped
			if (contextID != null)
				mergeRequiredStatesForWrapper(requiredModifiableStates, entry.getKey(), entry.getValue(), contextID);
		}
	}
	
	public static void mergeRequiredStatesIntoFirstMap(Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates2MergeTo, 
			Map<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates) {
		
		// A null source map is ignored, and the target map must not be null. Context ids are kept
		// exactly as the outer keys give them.
		if (requiredModifiableStates == null) return;
		Set<Map.Entry<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>>> entrySet = requiredModifiableStates.entrySet();
		for (Map.Entry<String, Map<ModifiableObjectWrapper,Set<ModifiableState>>> entry : entrySet) {
			String contextId = entry.getKey();
			Map<ModifiableObjectWrapper, Set<ModifiableState>> value = entry.getValue();
			Set<Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>>> innerEntrySet = value.entrySet();
			for (Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>> innerSet : innerEntrySet) {
				mergeRequiredStatesForWrapper(requiredModifiableStates2MergeTo, innerSet.getKey(), innerSet.getValue(), contextId);
			}
		}
	}
	
	public static void mergeAllRequiredStates(Map<String,Map<ModifiableObjectWrapper,Set<ModifiableState>>> requiredModifiableStates,
			Map<String,Map<ModifiableObjectWrapper,Set<ModifiableState>>> statesToMerge) {
		// The outer context keys of statesToMerge are ignored. Each object is refiled under its
		// own context, and objects without one are dropped.
		for (Map<ModifiableObjectWrapper,Set<ModifiableState>> toMerge : statesToMerge.values()) {
			mergeRequiredStates(requiredModifiableStates, toMerge);	
		}
	}
	
	/**
	 * Merges the states for the same context.
	 * 
	 * @param requiredModifiableStates the map in which the states have to be merged
	 * @param statesToMerge the states which have to be merged
	 */
	public static void mergeRequiredStatesForSameContext(
			Map<ModifiableObjectWrapper,Set<ModifiableState>> requiredModifiableStates,
			Map<ModifiableObjectWrapper,Set<ModifiableState>> statesToMerge) {
		// Both maps are treated as belonging to one context, so no context id is looked up.
		Set<Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>>> entrySet = statesToMerge.entrySet();
		for (Map.Entry<ModifiableObjectWrapper,Set<ModifiableState>> entry : entrySet) {
			ModifiableObjectWrapper refObject = entry.getKey();
			Set<ModifiableState> statesForObjectToMerge = entry.getValue();
			mergeRequiredStatesForWrapper(requiredModifiableStates, refObject, statesForObjectToMerge);
		}
	}

}
