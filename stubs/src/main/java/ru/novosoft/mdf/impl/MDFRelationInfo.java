// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFRelationInfo, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

/** Metamodel information about one relation end, seen from the source (to target) and back (to source). */
public interface MDFRelationInfo extends MDFFeatureInfo {

	String getOppositeRoleName();

	String getQualifiedName();

	boolean isIgnoreOnClientCommit();

	boolean isRelationOrderedAndIsOrderRelevant();

	boolean isToTargetMultiple();

	boolean isToTargetIsOrdered();

	boolean isToTargetOrderRelevant();

	boolean isToTargetHasUpperBound();

	boolean isToTargetIsComposite();

	boolean isToTargetIsTypeOf();

	boolean isToTargetComplexType();

	boolean isToTargetRequiresSharedLock();

	boolean isToTargetIgnoreLockForRemove();

	boolean isToSourceMultiple();

	boolean isToSourceIsOrdered();

	boolean isToSourceOrderRelevant();

	boolean isToSourceHasUpperBound();

	boolean isToSourceIsComposite();

	boolean isToSourceIsTypeOf();

	boolean isToSourceComplexType();

	boolean isToSourceRequiresSharedLock();

	boolean isToSourceIgnoreLockForRemove();
}
