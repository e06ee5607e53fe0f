// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFObject, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.jmi.model.AttributeKind;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;

import aquintos.core.mm.container.MContainer;
import aquintos.mdf.ICloneEnvironment;
import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;

import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;

import ru.novosoft.mdf.ext.event.MDFFeatureListener;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRelationInfo;

public interface MDFObject extends RefObject, IM2MModelElement, ICheckoutable, MDFFeatured, MDFBaseObject {

	/** Computes the revision that follows a given one (used when morphing to a new revision or branch). */
	interface IRevisionIncrementor {
		String incrementRevision(String oldRevision);
	}

	/** The result of {@link MDFObject#mdfClone(ICloneEnvironment)}. */
	interface ICloneResult {
		MDFObject getClone();
	}

	@Override
	MDFObject refImmediateComposite();

	// identity

	void setUUID(String uuid);

	String mdfGetUUID();

	void mdfSetUUID(String uuid);

	String mdfGenXmiId();

	void mdfSetXmiId(String xmiId);

	void setXMIID(String xmiId);

	String mdfGetTypeUUID();

	String mdfGetVersionID();

	String mdfGetRevision();

	String mdfGetBranch();

	String mdfGetBranchDisplayName();

	/** Morphs this version object (and its container) to a new revision and/or branch. */
	void mdfMorphToRevisionBranch(IRevisionIncrementor revisionIncrementor, String branchId, boolean initial, boolean flag);

	void mdfMorphToRevisionBranch(IRevisionIncrementor revisionIncrementor, String branchId, boolean initial, boolean flag,
			MDFMorphPurposeEnum purpose);

	// meta information

	MDFClass<?> mdfGetClass();

	RefClass refGetClass();

	Class<? extends MDFObject> mdfGetInterfaceClass();

	String mdfGetQualifiedType();

	String mdfGetName();

	String mdfGetFeatureOfNameAttribute();

	String mdfGetContextName();

	String mdfGetFeatureOfContextNameAttribute();

	String mdfGetNameUniquenessSuffix();

	void setNameUniquenessSuffix(String suffix);

	Class<?> mdfGetFeatureElementType(String featureName);

	AttributeKind mdfGetAttributeKind(String attributeName);

	Object mdfGetInitialValue(String attributeName);

	boolean mdfCanValueBeNotSet(String attributeName);

	Set<String> mdfGetTypeOfRelationNames();

	Set<String> mdfGetOppositeTypeOfRelationNames();

	// values and structure

	Object refGetAttributeValue(String attributeName);

	void refSetValue(String featureName, Object value);

	void refAddToReference(String referenceName, Object value);

	void mdfGetAttributes(Map<String, String> attributes);

	void mdfGetReferences(Map<?, ?> references);

	Iterator<MDFReference> mdfCreateReferenceIterator(MDFReferenceIteratorKind kind);

	Iterator<MDFReference> mdfCreateReferenceIterator(MDFReferenceIteratorKind kind, boolean flag);

	Iterator<MDFReference> mdfCreateReferenceIterator(EnumSet<MDFReferenceIteratorKind> kinds);

	Iterator<MDFReference> mdfCreateReferenceIterator(EnumSet<MDFReferenceIteratorKind> kinds, boolean flag);

	Set<MDFObject> mdfGetElementContents();

	boolean mdfHasChildren(String roleName);

	boolean mdfContainsInvisbleElementContents();

	Stream<MDFObject> subtree();

	String mdfGetImmediateCompositeAttribute();

	MDFRelationInfo mdfGetImmediateCompositeRelationInfo();

	boolean mdfIsModelRoot();

	// container and reuse

	MContainer<? extends MDFObject> mdfGetMDFContainer();

	boolean mdfIsMDFContainerRoot();

	boolean mdfIsPossibleMDFContainerRoot();

	MDFObject getVersionedArtifact();

	boolean isReuseOf(MDFObject other);

	void checkForReuseInHierarchy(MDFObject child);

	Collection<MDFReuseUnit> mdfGetCoreOfReuseUnits();

	Collection<MDFReuseUnit> mdfGetBoundaryOfReuseUnits();

	boolean mdfIsContextFreezingPoint();

	void mdfSetContextFreezingPoint(boolean contextFreezingPoint);

	boolean mdfIsContextFreezingPointAttribute(String attributeName);

	MDFObjectWrapper wrap();

	ICloneResult mdfClone(ICloneEnvironment cloneEnvironment);

	// states

	boolean mdfIsRemoved();

	void setCheckoutStatus(boolean checkedOut);

	boolean mdfIsCheckedOut();

	boolean mdfIsCheckedOutInDB();

	boolean mdfIsMarkedAsChanged(String marker);

	boolean refIsAllowedToChange();

	boolean mdfIsReadOnlyArtifact();

	boolean hasWriteAccess();

	boolean hasWriteAccess(String attributeName);

	boolean mdfIsInScope();

	boolean mdfIsOutOfScopeNavigable();

	boolean mdfIsInScopeBoundary();

	boolean mdfIsNewestRevision();

	void mdfDeleteInContext();

	// listeners

	void addMDFFeatureListener(MDFFeatureListener listener);

	void removeMDFFeatureListener(MDFFeatureListener listener);
}
