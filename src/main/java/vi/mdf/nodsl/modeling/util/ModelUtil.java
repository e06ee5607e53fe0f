/*
 * Verifies that the loaded model is internally consistent and throws ModelInconsistentException on
 * the first violation it finds. checkModelIntegrityIfEnabled is the guarded entry point and logs
 * the failure instead of throwing it. checkModelIntegrity walks every loaded object with partition
 * scope and authority management switched off, and passes each object and each of its referenced
 * targets to three private checks. Those checks test that an object's container has a root and a
 * type, and that no proxy remains for an XMIID the package can already resolve. They also test
 * that each reference has a matching opposite end and, for composite relations, a matching
 * parent-child container link.
 */
package vi.mdf.nodsl.modeling.util;

import aquintos.core.mm.container.MContainerInstance;
import aquintos.log.Log;
import aquintos.mdf.MDFObjectProxy;
import aquintos.utilities.ObjectUtils;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * Util class for model.
 */
public class ModelUtil {

    /**
     * Checks the model integrity and logs if failed and the system property 'checkModelIntegrity=true'.
     * 
     * @param outerMostPackage
     */
    public static void checkModelIntegrityIfEnabled(MDFOutermostPackage outerMostPackage) {
        // Boolean.getBoolean reads a JVM system property, so the check runs only when the JVM was
        // started with -DcheckModelIntegrity=true and the database has dynamic loading switched
        // on; otherwise nothing happens.
        if (Boolean.getBoolean("checkModelIntegrity")
                && outerMostPackage.getDB().getDatabaseSupportKnowledge().isDynamicLoadActivated()) {
            try {
                checkModelIntegrity(outerMostPackage);
            } catch (ModelInconsistentException e) {
                // Only ModelInconsistentException is caught, and it is logged rather than
                // rethrown, so the caller carries on.
                Log.logException("checkModelIntegrity failed", e);
            }
        }
    }

    /**
     * Checks if the outerMostPackage is consitsten with relationships from/to containers and modelpartitions.
     * 
     * @param outerMostPackage
     */
    public static void checkModelIntegrity(MDFOutermostPackage outerMostPackage) {
        // Try-with-resources closes the two scopes in reverse order even when a check throws, so
        // authority management is restored first and the read partition checks second.
        try (MDFAutoCloseable scope = outerMostPackage.getMdfScopeHandler().execWithDisabledScope()) { // disable read
                                                                                                      // partition
                                                                                                      // checks
            try (MDFAutoCloseable a2 = ((IInternalMDFOutermostPackage) outerMostPackage)
                    .execWithAuthorityManagementDisabled()) {

                Collection<MDFObject> allArtifacts = outerMostPackage.getLoadedUUID2MDFObject().values();
                // Reused containers are checked before any object; a missing container type here
                // throws MDFRuntimeException, a different type from the per-object checks.
                for (MContainerInstance<?> mc : outerMostPackage.getReusedContainers()) {
                    if (mc.mdfGetContainerType() == null) {
                        throw new MDFRuntimeException(String.format("Container without container type %s", mc.toString()));
                    }
                }

                for (MDFObject artifact : allArtifacts) {
                    checkContainerRoot(artifact);
                    // mdfGetReferencesInternal fills this map with the relation name as key and
                    // either a single target or a collection of targets as value.
                    Map<String, Object> references = new HashMap<>();
                    ((InternalMDFObject) artifact).mdfGetReferencesInternal(references);
                    for (Map.Entry<String, Object> entry : references.entrySet()) {
                        Object value = entry.getValue();
                        if (value instanceof Collection<?>) {
                            Collection<?> collection = (Collection<?>) value;
                            for (Object object : collection) {
                                if (object instanceof MDFObject) {
                                    checkBackRelation(entry.getKey(), artifact, (MDFObject) object);
                                }

                                // The MDFObject and MDFObjectProxy tests are separate ifs, not
                                // else-if, so a value of both types gets both checks; values of
                                // any other type, including null, are skipped.
                                if (object instanceof MDFObjectProxy) {
                                    checkNotExists(outerMostPackage, (MDFObjectProxy) object, artifact.getXMIID(), entry.getKey());
                                }
                            }

                        } else {
                            if (value instanceof MDFObject) {
                                checkBackRelation(entry.getKey(), artifact, (MDFObject) value);
                            }

                            if (value instanceof MDFObjectProxy) {
                                checkNotExists(outerMostPackage, (MDFObjectProxy) value, artifact.getXMIID(), entry.getKey());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fails when the artifact's container has no root or no container type; the container itself
     * is dereferenced without a null check.
     */
    private static void checkContainerRoot(MDFObject artifact) {
        if (artifact.mdfGetMDFContainer().mdfGetRoot() == null) {
            throw new ModelInconsistentException("Container root " + artifact.getXMIID() + "not set");
        }
        if (artifact.mdfGetMDFContainer().mdfGetContainerType() == null) {
            throw new ModelInconsistentException("Container type " + artifact.mdfGetMDFContainer() + "not set");
        }
    }

    /**
     * A proxy is accepted only while the package cannot resolve its XMIID; if getElementByXmiId
     * finds an object, the error names the relation and the referring artifact's XMIID.
     */
    private static void checkNotExists(MDFOutermostPackage outerMostPackage, MDFObjectProxy object, String xmiid,
            String relationName) {
        MDFObject value = outerMostPackage.getElementByXmiId(object.getXmiid());
        if (value != null) {
            throw new ModelInconsistentException("MDFObjectProxy existing for MDFObject " + "XMIID: " + object.getXmiid()
                    + " in relation " + relationName + " from " + xmiid);
        }

    }

    /**
     * Checks one reference from artifact to object: the opposite role on object must point back to
     * artifact, by containing it or by equalling it, and for composite relations the two
     * containers must be linked as parent and child.
     */
    private static void checkBackRelation(String relationName, MDFObject artifact, MDFObject object) {

        // check has back relation
        MDFRelationInfo mdfRelationInfo = MDFObjectUtil.getMDFRelationInfo(artifact, relationName);
        Object backRelation = object.mdfGetValue(mdfRelationInfo.getOppositeRoleName());
        if (backRelation instanceof Collection<?>) {
            Collection<?> list = (Collection<?>) backRelation;
            boolean contains = list.contains(artifact);
            if (!contains) {
                throw new ModelInconsistentException(
                        "Relation " + relationName + " is missing between " + object.getXMIID() + " and " + artifact.getXMIID());
            }
        } else if (!ObjectUtils.equalsSafely(backRelation, artifact)) {
            throw new ModelInconsistentException(
                    "Relation " + relationName + " is missing between " + object.getXMIID() + " and " + artifact.getXMIID());
        }

        // check container and modelpartittion
        if (mdfRelationInfo.isToSourceIsComposite()) {
            // Pairs in the same container need no hierarchy link. Example: if artifact sits in
            // container C1 and owns object in C2, the check passes only if C1's child containers
            // include C2 and C2's parent container is C1.
            if (!artifact.mdfGetMDFContainer().equals(object.mdfGetMDFContainer())) {
                // not there direct relation check relation from container to container
                if (!artifact.mdfGetMDFContainer().mdfGetChildContainer().contains(object.mdfGetMDFContainer())) {
                    throw new ModelInconsistentException(
                            "Container hierarchy for " + artifact.getXMIID() + " and " + object.getXMIID() + " is not correct");
                }

                // check other way round
                if (!object.mdfGetMDFContainer().mdfGetParentContainer().equals(artifact.mdfGetMDFContainer())) {
                    throw new ModelInconsistentException(
                            "Container hierarchy for " + artifact.getXMIID() + " and " + object.getXMIID() + " is not correct");
                }
            }
        } else if (mdfRelationInfo.isToTargetIsComposite()) {
            // Same test with the roles swapped: here object is the owner, so object's container
            // must list artifact's container as a child and be its parent.
            if (!artifact.mdfGetMDFContainer().equals(object.mdfGetMDFContainer())) {
                // not there direct relation check relation from container to container
                if (!object.mdfGetMDFContainer().mdfGetChildContainer().contains(artifact.mdfGetMDFContainer())) {
                    throw new ModelInconsistentException(
                            "Container hierarchy for " + object.getXMIID() + " and " + artifact.getXMIID() + " is not correct");
                }

                // check other way round
                if (!artifact.mdfGetMDFContainer().mdfGetParentContainer().equals(object.mdfGetMDFContainer())) {
                    throw new ModelInconsistentException(
                            "Container hierarchy for " + artifact.getXMIID() + " and " + object.getXMIID() + " is not correct");
                }
            }

        }
    }
}
