package com.elredor.generalStore.utilities.mofmodel;
import aquintos.log.Log;
import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.MDFNoReadAccessProxy;
import aquintos.mdf.consistencychecks.IConsistencyCheckService;
import aquintos.utilities.collections.IMultiValueMap;
import aquintos.utilities.collections.Triple;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import aquintos.utilities.service.OSGiServiceUse;
import aquintos.utilities.status.ResultStatus;
import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.MDFIncorrectSerializationException;
import com.vector.annotations.obfuscation.Keep;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.jmi.model.Classifier;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Namespace;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRelationInfo;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.serialization.DefaultSerializedModelInfoChecker;
import vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration;

/**
 * Provides Auxillary Methods for working with MDF Model Elements (such as MDFObject).
 */
@Keep
public class MDFObjectUtil {


    /**
     * returns the implicit namespace URI for the MOF class by following the container-relation.
     * This namespace-URI is used as part of the qualified name of the class.
     */
    public static String getNsURI(Classifier mofClass) {
        Namespace container = mofClass.getContainer();
        if (container instanceof MofPackage) {
            return ((MofPackage) container).getNsURI();
        }
        return null;
    }

    /**
     *
     * @param mofClass the (Mof) class in question
     * @param outermostPackage the package whose XMI reader builds the qualified name
     * @return the qualified name of the class within its namespace.
     */
    public static String getQualifiedName(Classifier mofClass, MDFOutermostPackage outermostPackage) {
        return outermostPackage.getXMIReader()
                .getQualifiedName(getNsURI(mofClass), mofClass.getName());
    }

    /**
     * Derives the class type name to use for the given namespace URI. Without namespace support only the simple
     * name is returned; otherwise the meta model Java package prefix and the one-character prefix of the simple
     * name of generated classes are removed.
     *
     * @return the class type name without the MOF prefixes
     */
    public static String getCorrectClassTypeName(MDFOutermostPackage outermostPackage, String currentClassTypeName, String nsURI) {
        if (outermostPackage.hasNamespaceSupport()) {
            if (nsURI != null && !"omg.org/UML/1.4".equals(nsURI)) {
                String className = currentClassTypeName.substring(currentClassTypeName.lastIndexOf('.') + 1);
                return outermostPackage.getXMIReader().getQualifiedName(nsURI, className);
            } else if (!currentClassTypeName.contains(".")) {
                return currentClassTypeName.substring(currentClassTypeName.lastIndexOf('.') + 1);
            }
            String result = currentClassTypeName;
            if (Character.isUpperCase(result.charAt(0))) {
                // capitalised package path: lower-case the path, keep the simple name
                String className = result.substring(result.lastIndexOf('.') + 1);
                String path = result.substring(0, result.lastIndexOf('.') + 1);
                path = path.toLowerCase();
                result = path + className;
            }
            if (result.startsWith(outermostPackage.mdfGetMetaModelJavaPkgPrefix())) {
                result = result.replaceFirst(outermostPackage.mdfGetMetaModelJavaPkgPrefix() + ".", "");
                int lastIndexOf = result.lastIndexOf('.');
                String path = result.substring(0, lastIndexOf + 1);
                result = path + result.substring(lastIndexOf + 2);
            }
            return result;
        } else {
            return currentClassTypeName.substring(currentClassTypeName.lastIndexOf('.') + 1);
        }
    }

    public static MDFRelationInfo getMDFRelationInfo(MDFObject mdfObject, String oppositeRoleName) {
        return getMDFRelationInfo(mdfObject.mdfGetClass(), oppositeRoleName);
    }

    public static MDFRelationInfo getMDFRelationInfoForRelation(MDFObject source, MDFObject target) {
        Iterator<MDFReference> referenceIterator = source.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.ALL));
        while (referenceIterator.hasNext()) {
            MDFReference next = referenceIterator.next();
            for (MDFObject child : next) {
                if (child == target) {
                    return next.getRelationInfo();
                }
            }
        }
        return null;
    }

    public static MDFRelationInfo getMDFRelationInfo(MDFClass<?> mdfClass, String oppositeRoleName) {
        int lastIndexOf = oppositeRoleName.lastIndexOf('.');
        if (lastIndexOf > 0) {
            oppositeRoleName = oppositeRoleName.substring(lastIndexOf + 1);
        }
        return mdfClass.mdfGetRelationInfo(oppositeRoleName);
    }

    public static MDFRelationInfo getMDFRelationInfo(Classifier mofClass, String oppositeRoleName, MDFOutermostPackage repository) {
        return getMDFRelationInfo(getMDFClass(repository, mofClass), oppositeRoleName);
    }

    public static MDFRelationInfo getMDFRelationInfo(Class<? extends MDFObject> mdfInterface, String oppositeRoleName,
            MDFOutermostPackage repository) {
        return getMDFRelationInfo(getMDFClass(repository, mdfInterface), oppositeRoleName);
    }

    /**
     * Public API to replace an Artifact with a Proxy.
     * If the End of a bidirectional relation is replaced, the reverse relation is also replaced by this Method.
     * For a no-read-access proxy, the reuses of the artifact are marked as invisible.
     */
    public static void replaceArtifactWithProxy(MDFObject artifactToReplace, AbstractMDFObjectProxy replacingProxy) {
        if ((Object) replacingProxy instanceof MDFNoReadAccessProxy) {
            Set<MDFObject> reusesOfObject = getReUsesOfObject(artifactToReplace, false, false);
            for (MDFObject next: reusesOfObject) {
                ((GMDObject) next).setInvisibleReuse(true);
            }
        }
        Map<?, ?> references = new HashMap<Object, Object>();
        artifactToReplace.mdfGetReferences(references);
        for (Map.Entry<?, ?> next : references.entrySet()) {
            Object targets = next.getValue();
            String roleName = (String) next.getKey();
            roleName = shortenName(roleName);
            if (targets == null) {
                continue;
            }
            MDFRelationInfo roleProxy = getMDFRelationInfo(artifactToReplace, roleName);
            if (targets instanceof MDFObject) {
                replaceMDFObjectByProxy((MDFObject) targets, roleProxy.getOppositeRoleName(), artifactToReplace, replacingProxy);
            } else if (targets instanceof Collection && !((Collection<?>) targets).isEmpty()) {
                Collection<Object> targetsCto = new ArrayList<Object>((Collection<?>) targets);
                for (Object target : targetsCto) {
                    if (target instanceof MDFObject) {
                        replaceMDFObjectByProxy((MDFObject) target, roleProxy.getOppositeRoleName(), artifactToReplace, replacingProxy);
                    }
                }
            }
        }
    }

    public static void replaceMDFObjectByProxy(MDFObject target, String oppositeRoleName, MDFObject artifactToReplace,
            AbstractMDFObjectProxy replacingProxy) {
        Object oppositeValue = target.mdfGetValue(oppositeRoleName);
        if (oppositeValue instanceof MDFObject) {
            target.mdfSetValue(oppositeRoleName, replacingProxy);
        } else if (oppositeValue instanceof List) {
            int indexOfArtifact = ((List<?>) oppositeValue).indexOf(artifactToReplace);
            logMissingArtifactInListIfNecessary(indexOfArtifact, target, artifactToReplace, oppositeRoleName);
            ((List) oppositeValue).remove(indexOfArtifact);
            ((List) oppositeValue).add(indexOfArtifact, replacingProxy);
        }
    }

    public static String getStringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return convertToString((Date) value);
        }
        return value.toString();
    }

    public static boolean isRelationOrdered(MDFObject executingArtifact, String role) {
        MDFClass mdfClass = executingArtifact.mdfGetClass();
        return isRelationOrdered(mdfClass, role);
    }

    public static boolean isRelationOrdered(MDFClass mdfClass, String role) {
        MDFRelationInfo reverseRelationInfo = mdfClass.mdfGetRelationInfo(role);
        boolean toSourceIsComposite = reverseRelationInfo.isToSourceIsComposite();
        if (toSourceIsComposite && reverseRelationInfo.isRelationOrderedAndIsOrderRelevant()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the nearest common parent of thisReuseUnit and otherReuseUnit.
     * If there is no common parent, null is returned.
     */
    public static MDFReuseUnit getNearestCommonReuseUnitParent(MDFReuseUnit thisReuseUnit, MDFReuseUnit otherReuseUnit) {
        MDFReuseUnit result = null;
        Set<MDFObject> thisReuseUnitComposites = new HashSet<MDFObject>();
        MDFObject next = thisReuseUnit;
        while (next instanceof MDFReuseUnit) {
            thisReuseUnitComposites.add(next);
            next = next.refImmediateComposite();
        }

        next = otherReuseUnit;
        while (next instanceof MDFReuseUnit) {
            if (thisReuseUnitComposites.contains(next)) {
                result = (MDFReuseUnit) next;
                break;
            }
            next = next.refImmediateComposite();
        }
        return result;
    }

    public static boolean hasChangedHiddenChildren(MDFObject mdfObject, String marker) {
        Iterator<MDFReference> referenceIter = mdfObject.mdfCreateReferenceIterator(MDFReferenceIteratorKind.COMPOSITE_CHILDREN);
        while (referenceIter.hasNext()) {
            MDFReference mdfReference = referenceIter.next();
            for (MDFObject child : mdfReference) {
                if (child.mdfGetClass().isPropagateChangeToParent()) {
                    GMDObject gmdChild = (GMDObject) child;
                    if (gmdChild.hasHiddenChildrenChanged() || child.mdfIsMarkedAsChanged(marker)) {
                        return true;
                    }
                    continue;
                }
                break;  // These are the same for all children...
            }
        }
        return false;
    }

    public static void getChangedHiddenChildren(MDFObject mdfObject, String marker, Map<MDFObject, Set<Triple<String, String, MDFObject>>> hiddenChildren) {
        Iterator<MDFReference> referenceIter = mdfObject.mdfCreateReferenceIterator(MDFReferenceIteratorKind.COMPOSITE_CHILDREN);
        while (referenceIter.hasNext()) {
            MDFReference mdfReference = referenceIter.next();
            for (MDFObject child : mdfReference) {
                if (child.mdfGetClass().isPropagateChangeToParent()) {
                    if (child.mdfIsMarkedAsChanged(marker)) {
                        hiddenChildren.putIfAbsent(mdfObject, new HashSet<>());
                        hiddenChildren.get(mdfObject).add(new Triple<>(mdfReference.getRoleName(), mdfReference.getOppositeRoleName(), child));
                    }
                    else {
                        GMDObject gmdChild = (GMDObject) child;
                        if (gmdChild.hasHiddenChildrenChanged()) {
                            getChangedHiddenChildren(child, marker, hiddenChildren);
                        }
                    }
                    continue;
                }
                break;  // These are the same for all children...
            }
        }
    }

    public static MDFAttributeInfo getAttributeInfoSafely(MDFObject mdfObjectHavingProperty, String propertyName) {
        return getAttributeInfoSafely(mdfObjectHavingProperty.mdfGetClass(), propertyName, false);
    }

    public static MDFAttributeInfo getAttributeInfoSafely(MDFClass mdfClass, String propertyName, boolean silent) {
        MDFAttributeInfo propertyInfo;
        try {
            propertyInfo = mdfClass.mdfGetAttributeInfo(propertyName);
        } catch (IllegalArgumentException e) {
            if (!silent) {
                Log.warning("No attribute info for attribute {0} on class {1}", propertyName, mdfClass.mdfGetMofName());
            }
            return null;
        }
        return propertyInfo;
    }

    /**
     * Public API method to get a map from attribute name to the Rich Text Attribute of all rich text attributes
     * of an artifact.
     *
     * @param artifact
     * @param includeEmpty if true, empty rich text are included
     */
    public static Map<String, MDFRichText> getMDFRichTextsFromArtifact(MDFObject artifact, boolean includeEmpty) {
        try {
            return artifact.mdfGetOutermostPackage().getBridge().getXMIWriter()
                    .getMDFRichTextAttributes(artifact, includeEmpty);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the external relations of the given object, determined against a temporary outermost package.
     *
     * @see ExternalRelationsUtil
     *
     * @param source the object, about whose external relations we inquire
     */
    public static IMultiValueMap<MDFObject, String> getExternalRelations(MDFObject source) {
        MDFOutermostPackage outermostPackage = source.mdfGetOutermostPackage();
        MDFOutermostPackage temporaryOutermostPackage = getTemporaryOutermostPackage(outermostPackage);
        return ExternalRelationsUtil.findOpenAssociationEndsAndExternalRelationsAsSet(
                outermostPackage,
                Collections.singletonList(source),
                temporaryOutermostPackage,
                null
        );
    }

    public static boolean isAttributeChangeableWithoutLock(MDFObject mdfObject, String attributeName) {
        return isAttributeChangeableWithoutLock(mdfObject.mdfGetClass(), attributeName);
    }

    public static boolean isAttributeChangeableWithoutLock(MDFClass mdfClass, String attributeName) {
        MDFAttributeInfo markerAttributeInfo = MDFObjectUtil.getAttributeInfoSafely(mdfClass, attributeName, true);
        if (markerAttributeInfo != null && markerAttributeInfo.isMarkerAttribute()) {
            return true;
        }
        return false;
    }

    public static String shrinkToShortQualifiedRelationName(String qualifiedRelationName) {
        int indexLastDot = qualifiedRelationName.lastIndexOf('.');
        if (indexLastDot > -1 && Character.isLowerCase(qualifiedRelationName.charAt(indexLastDot + 1))) {
            int fromIndex = 0;
            int indexSecontLast = qualifiedRelationName.lastIndexOf('.', indexLastDot - 1);
            if (indexSecontLast > -1) {
                fromIndex = indexSecontLast + 1;
            }
            String returnName = qualifiedRelationName.substring(fromIndex);
            if (Character.isUpperCase(returnName.charAt(0))) {
                return returnName;
            }
        }
        return null;
    }

    /**
     * Writes out the contents of an entire model of a given outermost package.
     *
     * @param mdfOutermostPackage the package to be written out
     * @param out the stream where the package will be serialized to
     * @param enabledAuthorityInMofDelta whether to export the rights management into the given stream (see {@link IInternalMDFOutermostPackage#setRightsManagementInitiallyEnabled(boolean)})
     */
    public static void writeModelToStream(MDFOutermostPackage mdfOutermostPackage,
                                          OutputStream out, boolean enabledAuthorityInMofDelta) throws IOException {
        writeModelToStream(Collections.singletonList(mdfOutermostPackage), out, enabledAuthorityInMofDelta, true);
    }

    /**
     * Writes out the contents of the given outermost packages.
     *
     * @param mdfOutermostPackage the packages to be written out
     * @param out the stream where the package will be serialized to
     * @param enabledAuthorityInMofDelta whether to export the rights management into the given stream (see {@link IInternalMDFOutermostPackage#setRightsManagementInitiallyEnabled(boolean)})
     * @param writeSingle if false, the number of packages is written before the packages
     */
    public static void writeModelToStream(List<MDFOutermostPackage> mdfOutermostPackage, OutputStream out,
                                          boolean enabledAuthorityInMofDelta, boolean writeSingle) throws IOException {
        try {
            try (ZipOutputStream zipOutputArchive = new ZipOutputStream(new BufferedOutputStream(out))) {
                ZipEntry zipModelCache = new ZipEntry("model.cache");
                zipOutputArchive.putNextEntry(zipModelCache);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(zipOutputArchive));
                if (!writeSingle) {
                    objectOutputStream.writeInt(mdfOutermostPackage.size());
                }
                for (MDFOutermostPackage outermostPackage : mdfOutermostPackage) {
                    IInternalMDFOutermostPackage outermostPackageImpl = (IInternalMDFOutermostPackage) outermostPackage;
                    boolean rightsManagementInitiallyEnabled = outermostPackageImpl.isRightsManagementInitiallyEnabled();
                    outermostPackageImpl.setRightsManagementInitiallyEnabled(enabledAuthorityInMofDelta);

                    try (MDFAutoCloseable resetManagementInit = outermostPackageImpl.execWithAuthorityManagementEnabled();
                            MDFAutoCloseable enableFilter = outermostPackageImpl.execWithVisibleObjectsFilter()) {
                        outermostPackageImpl.writeModel(objectOutputStream, new SerializationConfiguration(null, false));
                    } finally {
                        outermostPackageImpl.setRightsManagementInitiallyEnabled(rightsManagementInitiallyEnabled);
                    }
                }
                objectOutputStream.flush();
                zipOutputArchive.closeEntry();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Reads in the contents of an entire model of a given outermost package
     *
     * @param mdfOutermostPackage the package to be filled with the stream
     * @param in the stream from which the model package will be taken
     */
    public static IStatus readModelFromStream(MDFOutermostPackage mdfOutermostPackage, InputStream in)
                                              throws MDFIncorrectSerializationException {
        try {
            try (ZipInputStream zipInputStream = new ZipInputStream(in)) {
                zipInputStream.getNextEntry();
                ObjectInputStream objectInputStream = new ObjectInputStream(zipInputStream);
                ((IInternalMDFOutermostPackage) mdfOutermostPackage).readModel(objectInputStream,
                        new DefaultSerializedModelInfoChecker(), new SerializationConfiguration(), null);
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                while (nextEntry != null) {
                    File richTextWorkspaceDirectory = mdfOutermostPackage.getRichTextWorkspaceDirectory();
                    if (!richTextWorkspaceDirectory.exists()) {
                        Files.createDirectories(richTextWorkspaceDirectory.toPath());
                    }
                    File rtFile = new File(mdfOutermostPackage.getRichTextWorkspaceDirectory(), nextEntry.getName());
                    // skip entries that would be written outside the rich text directory
                    if (!rtFile.getCanonicalFile().toPath().startsWith(richTextWorkspaceDirectory.getCanonicalFile().toPath())) {
                        nextEntry = zipInputStream.getNextEntry();
                        continue;
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(rtFile);
                            BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream)) {
                        int len = 0;
                        byte[] buffer = new byte[2048];
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                        outputStream.flush();
                    }
                    nextEntry = zipInputStream.getNextEntry();
                }
            } catch (IOException | ClassNotFoundException e) {
                Log.logException("Error restoring DeltaMof ModelCache", e);
                return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", e.getMessage(), e);
            }
            return Status.OK_STATUS;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static IStatus checkModelConsistency(MDFOutermostPackage rep) {
        try {
            try (OSGiServiceUse<IConsistencyCheckService> consistencyCheckService =
                    new MandatoryOSGiServiceUse<>(MDFObjectUtil.class, IConsistencyCheckService.class, null)) {
                return consistencyCheckService.getService().checkConsistency(rep);
            }
            catch (Exception e) {
                return ResultStatus.createError(e);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
