package com.elredor.generalStore.utilities.mofmodel;
import aquintos.log.Log;
import aquintos.log.progress.ProgressMonitorRegistry;
import aquintos.mdf.ICloneEnvironment;
import aquintos.mmregistry.IMetamodelIdentifier;
import aquintos.modelbridge.IBridgeFactory;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.model.MDFIncorrectSerializationException;
import com.elredor.generalStore.utilities.IAdditionalModelConstrain;
import com.vector.annotations.obfuscation.Keep;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.CloneEnvironment;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.mdf.nodsl.modeling.internal.proxies.IMDFObjectProxyBuilder;
import vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration;
import vi.mdf.nodsl.modeling.util.ModelUtil;

/**
 * Utility class for handling and processing {@link MDFObject}s
 */
@Keep
public class MDFObjectUtil {
    /**
     * @param environment
     * @param ao
     */
    @SuppressWarnings("unchecked")
    public static MDFObject clone(ICloneEnvironment environment, MDFObject ao) {
	if (environment instanceof CloneEnvironment == false) {
	    throw new IllegalArgumentException(
		Messages.getString("MDFObjectUtil.illegalArgumentExceptionCloneEnvironment", environment, CloneEnvironment.class.getSimpleName())); //$NON-NLS-1$
	}
	CloneEnvironment cloneEnvironment = (CloneEnvironment) environment;
	if (cloneEnvironment._preserveElementUUIDs) {
	    List<MDFObject> clones = cloneForReusage(cloneEnvironment._destinationOutermostPackage,
		Collections.singletonList(ao), (CloneEnvironment) environment);
	    MDFObject aoClone = clones.isEmpty() ? null : clones.get(0);
	    return aoClone;
	} else {
	    MDFObject aoClone = ((InternalMDFObject) ao).mdfClone(environment).getClone();
	    return aoClone;
	}
    }

    /**
     * @return the default {@link CloneEnvironment} for a clone process.
     *
     * @param reuse
     *            if <code>true</code> a "reuse" {@link CloneEnvironment} will be created.</br>
     *            Otherwise a regular "copy" {@link CloneEnvironment} will be created.
     * @param destinationOutermostPackage
     */
    public static ICloneEnvironment getDefaultCloneEnvironment(MDFOutermostPackage destinationOutermostPackage,
	boolean reuse) {
	if (reuse) {
	    return CloneEnvironment.reuse(destinationOutermostPackage);
	} else {
	    return CloneEnvironment.copy(destinationOutermostPackage);
	}
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @return the children (composite) of the objects. This will lead to a larger set, possibly without order, of
     *         MDFObjects that can be traversed.
     */
    public static Set<MDFObject> getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects) {
	return getChildrenRecursiveWithPathToParents(mdfObjects, null);
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @param filter
     * @return the children (composite) of the objects. This will lead to a larger set, possibly without order, of
     *         MDFObjects that can be traversed.
     */
    public static Set<MDFObject> getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects,
	IAdditionalModelConstrain filter) {
	return getChildrenRecursiveWithPathToParents(mdfObjects, filter, true);
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @param filter
     * @param addContainedChildrenIfMdfObjectWasConstrainedValid
     *            <code>true</code> if all children of an object should be included in the result if the object
     *            matched the filter.
     * @return the children (composite) of the objects. This will lead to a larger set, possibly without order, of
     *         MDFObjects that can be traversed.
     */
    public static Set<MDFObject> getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects,
	IAdditionalModelConstrain filter, boolean addContainedChildrenIfMdfObjectWasConstrainedValid) {

	for (MDFObject mdfObject : mdfObjects) {
	    mdfObject.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(mdfObject);
	}

	Set<MDFObject> parentsAndChildren = new HashSet<MDFObject>();
	getChildrenRecursiveWithPathToParents(mdfObjects, filter, parentsAndChildren,
	    addContainedChildrenIfMdfObjectWasConstrainedValid);
	return parentsAndChildren;
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @param filter
     * @param parentsAndChildren
     * @param addContainedChildrenIfMdfObjectWasConstrainedValid
     *            <code>true</code> if all children of an object should be included in the result if the object
     *            matched the filter.
     */
    private static void getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects,
	IAdditionalModelConstrain filter, Set<MDFObject> parentsAndChildren,
	boolean addContainedChildrenIfMdfObjectWasConstrainedValid) {
	for (MDFObject mdfObject : mdfObjects) {
	    if (filter == null || filter.isConstrainActive(mdfObject)) {
		parentsAndChildren.add(mdfObject);
		MDFObject parent = mdfObject.refImmediateComposite();
		while (parent != null) {
		    parentsAndChildren.add(parent);
		    parent = parent.refImmediateComposite();
		}
		if (addContainedChildrenIfMdfObjectWasConstrainedValid) {
		    getAllChildrenRecursive(mdfObject, parentsAndChildren);
		    continue;
		}
	    }
	    getChildrenRecursiveWithPathToParents(mdfObject.mdfGetElementContents(), filter, parentsAndChildren,
		addContainedChildrenIfMdfObjectWasConstrainedValid);
	}
    }

    public static MDFRelationInfo getMdfRelationInfoSafe(MDFObject mdfObject, String relationID) {
	try {
	    return mdfObject.mdfGetClass().mdfGetRelationInfo(relationID);
	} catch (IllegalArgumentException e) {
	    return null;
	}
    }
    
    /**
     * @param mdfObject
     * @param relationID
     * @return <code>true</code> if <code>mdfObject</code> contains <code>relationID</code>, <code>false</code>
     *         otherwise.
     */
    public static boolean isRelationExisting(MDFObject mdfObject, String relationID) {
	try {
	    MDFRelationInfo relationInfo = mdfObject.mdfGetClass().mdfGetRelationInfo(relationID);
	    return relationInfo != null;
	} catch (IllegalArgumentException e) {
	    return false;
	}
    }

    /**
     * Removes all entries in <code>toDelete</code> from its composite parent. The entries in <code>toDelete</code> need
     * to have the same parent.
     */
    public static void deleteCompositeChildren(Collection<? extends MDFObject> toDelete, String relationID) {
	if (toDelete == null || toDelete.isEmpty()) {
	    return;
	}

	MDFObject next = toDelete.iterator().next();
	MDFObject parent = next.refImmediateComposite();

	deleteCompositeChildren(parent, toDelete, relationID);
    }

    /**
     * @param parent
     * @param toDelete
     * @param relationID
     */
    @SuppressWarnings("unchecked")
    public static void deleteCompositeChildren(MDFObject parent, Collection<? extends MDFObject> toDelete,
	String relationID) {
	if (toDelete == null || toDelete.isEmpty()) {
	    return;
	}

	if (parent != null) {
	    HashSet<? extends MDFObject> toDeleteSet = new HashSet<MDFObject>(toDelete);
	    Collection<MDFObject> children = (Collection<MDFObject>) parent.mdfGetValue(relationID);
	    Iterator<? extends MDFObject> iterator = children.iterator();
	    while (iterator.hasNext()) {
		MDFObject deltaElement = iterator.next();
		if (toDeleteSet.contains(deltaElement)) {
		    iterator.remove();
		}
	    }
	}

	for (MDFObject deltaElement : toDelete) {
	    deltaElement.mdfDeleteInContext();
	}
    }

    /**
     * @param mdfObject
     * @param attributeID
     * @return <code>true</code> if the given attribute is distributed-volatile, <code>false</code> otherwise.
     */
    public static boolean isDistributedVolatile(MDFObject mdfObject, String attributeID) {
	MDFClass mdfClass = mdfObject.mdfGetClass();
	return isDistributedVolatile(mdfClass, attributeID);
    }

    /**
     * @param mdfObjectClass
     * @param attributeID
     * @return <code>true</code> if the given attribute is distributed-volatile, <code>false</code> otherwise.
     */
    public static boolean isDistributedVolatile(MDFClass mdfObjectClass, String attributeID) {
	try {
	    MDFAttributeInfo mdfAttributeInfo = mdfObjectClass.mdfGetAttributeInfo(attributeID);
	    return mdfAttributeInfo.isDistributedVolatile();
	} catch (IllegalArgumentException e) {
	    return false;
	}
    }

    /**
     * @param outermostPackage
     * @return <code>model</code> with a complete deep clone including all components
     * @throws Exception
     */
    public static MDFOutermostPackage cloneModel(final MDFOutermostPackage outermostPackage) throws Exception {
	final MDFOutermostPackage targetOutermostPackage = createEmptyOutermostPackage(
	    outermostPackage.getBridge().getMetamodelIdentifier());

	final PipedOutputStream pipedOutputStream = new PipedOutputStream();
	// In die Outputstream wird von einem anderem Thread geschrieben -> THREAD!!!
	PipedInputStream pipedInputStream = new PipedInputStream(pipedOutputStream);
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try (final ObjectOutputStream oos = new ObjectOutputStream(pipedOutputStream)) {
		    ((IInternalMDFOutermostPackage) outermostPackage).writeModel(oos,
			new SerializationConfiguration());
		} catch (IOException e) {
		    Log.logException("Error writing model to output stream", e); //$NON-NLS-1$
		}
	    }
	}).start();

	((IInternalMDFOutermostPackage) targetOutermostPackage).readModel(new ObjectInputStream(pipedInputStream), null);

	return targetOutermostPackage;
    }

    /**
     * @param artifactsToClone
     * @param targetPackage
     * @param proxyBuilder
     * @return the cloned outermost package (either newly created or the given outermost package as target).
     * @throws Exception
     */
    public static MDFOutermostPackage clonePartialModel(Collection<? extends MDFObject> artifactsToClone,
	MDFOutermostPackage targetPackage, IMDFObjectProxyBuilder proxyBuilder) throws Exception {
	MDFOutermostPackage outermostPackage = artifactsToClone.iterator().next().mdfGetOutermostPackage();
	MDFOutermostPackage targetOutermostPackage = targetPackage;
	if (targetOutermostPackage == null) {
	    targetOutermostPackage = createEmptyOutermostPackage(
		outermostPackage.getBridge().getMetamodelIdentifier());
	}

	final Set<MDFObject> allChildren = getArtifactsForCloning(artifactsToClone);

	// the model is written completely to ByteArrayOutputStream byteArrayOutputStream first,
	// and then read back from a ByteArrayInputStream created from its contents
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

	try (MDFAutoCloseable ac = ((IInternalMDFOutermostPackage) targetOutermostPackage).execWithIsMerging()) {
	    try (MDFAutoCloseable ac1 = ((IInternalMDFOutermostPackage) targetOutermostPackage)
		.execWithDisabledFlushingRichTexts()) {
		writeCloneModel(outermostPackage, byteArrayOutputStream, allChildren);
		// ByteArrayOutputStream is passed into ByteArrayInputStream
		// from now on modifying byteArrayOutputStream has no effect,
		// because ByteArrayOutputStream.toByteArray creates a copy of its internal buffer
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		readCloneModel(proxyBuilder, targetOutermostPackage, bais);
	    }
	}
	return targetOutermostPackage;
    }

    /**
     * @param artifactsToClone
     * @param targetOutermostPackage
     * @param proxyBuilder
     * @return the cloned outermost package (either newly created or the given outermost package as target).
     * @throws Exception
     */
    public static MDFOutermostPackage clonePartialModelAsync(final Collection<? extends MDFObject> artifactsToClone,
	MDFOutermostPackage targetOutermostPackage, final IMDFObjectProxyBuilder proxyBuilder) throws Exception {
	final MDFOutermostPackage outermostPackage = artifactsToClone.iterator().next().mdfGetOutermostPackage();

	MDFOutermostPackage targetOutermostPackageIntern = targetOutermostPackage;
	if (targetOutermostPackageIntern == null) {
	    targetOutermostPackageIntern = createEmptyOutermostPackage(
		outermostPackage.getBridge().getMetamodelIdentifier());
	}
	final PipedOutputStream pipedOutputStream = new PipedOutputStream();
	final PipedInputStream pipedInputStream = new PipedInputStream(pipedOutputStream);

	final Set<MDFObject> allChildren = getArtifactsForCloning(artifactsToClone);
	try (MDFAutoCloseable ac = ((IInternalMDFOutermostPackage) targetOutermostPackageIntern).execWithIsMerging()) {
	    new Thread(new Runnable() {
		@Override
		public void run() {
		    try {
			writeCloneModel(outermostPackage, pipedOutputStream, allChildren);
		    } catch (IOException e) {
			Log.logException("", e); //$NON-NLS-1$
		    }
		}
	    }).start();
	    readCloneModel(proxyBuilder, targetOutermostPackageIntern, pipedInputStream);
	}

	return targetOutermostPackageIntern;
    }

    /**
     * @param artifactsToClone
     * @return the given artifacts together with all their children
     */
    private static Set<MDFObject> getArtifactsForCloning(Collection<? extends MDFObject> artifactsToClone) {
	final Set<MDFObject> allChildren = new HashSet<MDFObject>();
	for (MDFObject artifact : artifactsToClone) {
	    allChildren.addAll(getAllChildrenRecursive(artifact));
	    allChildren.add(artifact);
	}
	return allChildren;
    }

    /**
     * @param outermostPackage
     * @param os
     * @param allChildren
     * @throws IOException
     */
    private static void writeCloneModel(final MDFOutermostPackage outermostPackage, OutputStream os,
	final Set<MDFObject> allChildren) throws IOException {
	try (ObjectOutputStream oos = new ObjectOutputStream(os)) {
	    final SerializationConfiguration serializationEnvironment = new SerializationConfiguration();
	    serializationEnvironment.setSerializeProxies(false); // proxies are not serialized
	    serializationEnvironment.setArtifactsToSave(allChildren);
	    serializationEnvironment.setReducedMode(true);
	    serializationEnvironment.setProxyTypeProvider(artifact -> 4);

	    ((IInternalMDFOutermostPackage) outermostPackage).writeModel(oos, serializationEnvironment);
	}
    }

    /**
     * @param proxyBuilder
     * @param targetOutermostPackage
     * @param is
     */
    private static void readCloneModel(IMDFObjectProxyBuilder proxyBuilder,
	MDFOutermostPackage targetOutermostPackage, InputStream is) {
	SerializationConfiguration serializationEnvironment = new SerializationConfiguration();
	serializationEnvironment.setProxyCreator(proxyBuilder);
	serializationEnvironment.setGenerateProxiesForMissingArtifacts(true);
	IInternalMDFOutermostPackage targetOutermostPackageInternal = (IInternalMDFOutermostPackage) targetOutermostPackage;

	try (ObjectInputStream objectInputStream = new ObjectInputStream(is);) {
	    targetOutermostPackageInternal.operationStarted();
	    targetOutermostPackageInternal.readModel(objectInputStream, null, serializationEnvironment,
		ProgressMonitorRegistry.NULL_PROGRESS_MONITOR);
	} catch (IOException | ClassNotFoundException | MDFIncorrectSerializationException | RuntimeException e) {
	    Log.logException("", e);
	} finally {
	    targetOutermostPackageInternal.operationFinished();
	}
    }
    
    /**
     * @param metamodelIdentifier
     * @return a new outermost package of the given metamodel without contents
     */
    public static MDFOutermostPackage createEmptyOutermostPackage(IMetamodelIdentifier metamodelIdentifier) {
	try (IShortTermedServiceUse<IBridgeFactory> bridgeFactoryUse = new MandatoryOSGiServiceUse<>(
		MDFObjectUtil.class,
		IBridgeFactory.class)) {
	    IModelBridge<?, ?, ?, ?> bridge = bridgeFactoryUse.getService().createWithNoContents(metamodelIdentifier);
	    MDFOutermostPackage newOutermostPackage = (IInternalMDFOutermostPackage) bridge.getGenericExtend();
	    return newOutermostPackage;
	}
    }

    /**
     * @param outermostPackage
     * @param xmiids
     * @return the found MDFObjects; XMI-IDs without an element are skipped
     */
    public static Collection<MDFObject> getMDFObjectsForXMIIDs(MDFOutermostPackage outermostPackage, Set<String> xmiids) {
	Collection<MDFObject> result = new HashSet<MDFObject>(xmiids.size());

	for (String xmiid : xmiids) {
	    MDFObject mdfObject = outermostPackage.getElementByXmiId(xmiid);
	    if (mdfObject == null) {
		continue;
	    }
	    result.add(mdfObject);
	}

	return result;
    }

    /**
     * @param object
     * @param attributeID
     * @return <code>true</code> if <code>object</code> has the attribute <code>attributeID</code> and its value can
     *         be not set, otherwise <code>false</code>.
     */
    public static boolean attributeOfObjectSupportsNonSetState(MDFObject object, String attributeID) {
	MDFObject representedObject = object;
	if (representedObject != null) {
	    MDFAttributeInfo mdfAttributeInfo = null;
	    try {
		mdfAttributeInfo = representedObject.mdfGetClass().mdfGetAttributeInfo(attributeID);
	    } catch (IllegalArgumentException ex) {
	    }

	    if (mdfAttributeInfo != null) {
		return representedObject.mdfCanValueBeNotSet(attributeID);
	    }
	}

	return false;
    }

    /**
     * @param mdfObject
     * @param attributeName
     * @param newValue
     * @return <code>true</code> if <code>newValue</code> does not differ from the initial value of attribute
     *         <code>attributeName</code> of <code>mdfObject</code>
     */
    public static boolean isInitialAttributeValue(MDFObject mdfObject, String attributeName, Object newValue) {
	boolean isIntializationValue = false;
	Object initialValue = mdfObject.mdfGetInitialValue(attributeName);
	if (initialValue == null && "".equals(newValue)) { //$NON-NLS-1$
	    // Special Case: an empty string counts as initialization value if the initial value is null.
	    isIntializationValue = true;
	} else
	    if (Objects.equals(newValue, initialValue)) {
		isIntializationValue = true;
	    }
	return isIntializationValue;
    }
    
    /**
     * @param candidates
     * @return the {@link MDFOutermostPackage} of the first of the given <code>candidates</code> or <code>null</code>
     * if <code>candidates</code> is empty.
     */
    public static MDFOutermostPackage getOutermostPackage(Collection<MDFObject> candidates) {
	if (candidates.isEmpty()) {
	    return null;
	}
	MDFOutermostPackage ops = candidates.iterator().next().mdfGetOutermostPackage();
	return ops;
    }
    
    /**
     * @param object
     * @return <code>true</code> if <code>object</code> is not <code>null</code> and not marked as removed.
     */
    public static boolean isPresent(MDFObject object) {
	if (object != null && !object.mdfIsRemoved()) {
	    return true;
	}

	return false;
    }
    
    /**
     * Logs an error message if a certain object is not at its place to be.
     *
     * @param index
     *            the index of the object or a negative value if it is not present
     * @param relationSourceObject
     * @param objectToReplace
     * @param relationID
     */
    private static void logMissingArtifactInListIfNecessary(int index, MDFObject relationSourceObject,
	MDFObject objectToReplace, String relationID) {
	if (index >= 0) {
	    return;
	}

	String deletedObject = Messages.getString("MDFObjectUtil.deletedArtifact"); //$NON-NLS-1$
	String relationSourceUUID = !isPresent(relationSourceObject) ? deletedObject
	    : relationSourceObject.getUUID();
	String relationSourceXMIID = !isPresent(relationSourceObject) ? deletedObject
	    : relationSourceObject.getXMIID();
	String objectToReplaceUUID = !isPresent(objectToReplace) ? deletedObject : objectToReplace.getUUID();
	String objectToReplaceXMIID = !isPresent(objectToReplace) ? deletedObject : objectToReplace.getXMIID();

	String msg = Messages.getString("MDFObjectUtil.missingArtifactInRelation", relationSourceUUID, //$NON-NLS-1$
	    relationSourceXMIID, objectToReplaceUUID, objectToReplaceXMIID, relationID);
	Log.errorMessage(msg);
	ModelUtil.checkModelIntegrity(relationSourceObject.mdfGetOutermostPackage());
    }
    
    public static void traceMdfObjects(String headInfo, Collection<?> costlyChildren) {
	System.out.println("Trace-MDF-Objects - " + headInfo + costlyChildren.size()); //$NON-NLS-1$
	List<String> elements = new ArrayList<>();
	for (Object o : costlyChildren) {
	    if (o instanceof MDFObject) {
		MDFObject child = (MDFObject) o;
		String name = child.refGetType() + " " + child.toString(); //$NON-NLS-1$
		elements.add(name);
	    }
	}
	Collections.sort(elements);
	for (String string : elements) {
	    System.out.println("- " + string);
	}
    }
}
