package vi.mdf.nodsl.modeling.util;

import aquintos.log.Log;
import aquintos.mdf.AbstractMDFObjectProxy;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.OutOfBoundsException;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRelationInfo;

/**
 * Helpers that add and remove targets of named relations through MDFObject reflection.
 */
public class MDFRelationUtil {
    /**
     * Creates a relation between a source artifact and target artifact.
     *
     * @param sourceArtifact ... the source of the relation
     * @param targetArtifact ... the target of the relation
     * @param relationName   ... name of the relation
     * @param position       ... position, where the relation should be inserted
     */
    public static void createRelation(final MDFObject sourceArtifact, final Object targetArtifact, final String relationName, final int position) {
        // The relation name must be known to the source's class, otherwise the relation info is
        // missing.
        final MDFRelationInfo relationInfo = sourceArtifact.mdfGetClass().mdfGetRelationInfo(relationName);
        if (relationInfo.isToTargetMultiple()) {
            final Object relationToTarget = sourceArtifact.mdfGetValue(relationName);
            // A negative position, or a to-many value that is not a List, appends to the
            // collection.
            if ((position >= 0) && (relationToTarget instanceof List<?>)) {
                try {
                    final List<Object> relationTargetList = (List<Object>) relationToTarget;
                    relationTargetList.add(position, targetArtifact);
                } catch (final OutOfBoundsException e) {
                    // the position is out of bounds, so the target is just appended
                    final List<Object> relationTargetList = (List<Object>) relationToTarget;
                    relationTargetList.add(targetArtifact);
                }
            } else { // no position for the relationship, insert just into a list
                final Collection<Object> relationTargetList = (Collection<Object>) relationToTarget;
                relationTargetList.add(targetArtifact);
            }
        } else {
            // Only re-setting the same instance fails; an existing different target is overwritten
            // without a check.
            if (isRelationExisting(sourceArtifact, targetArtifact, relationName)) {
                throw new MDFRuntimeException("Trying to create a relation which does already exist.");
            } else {
                sourceArtifact.mdfSetValue(relationName, targetArtifact);
            }
        }
    }

    protected static boolean isRelationExisting(final MDFObject sourceArtifact, final Object targetArtifact, final String refTargetName) {
        // Identity comparison, not equals, so an equal but distinct object counts as not existing.
        if (sourceArtifact.mdfGetValue(refTargetName) == targetArtifact) {
            return true;
        }

        return false;
    }

    /**
     * This method removes the specified targetArtifact form the relation. It simply takes
     * the first equal artifact, from which no artifacts can
     * occur twice in a to-many relation.
     *
     * @param sourceArtifact ... the source of the relation
     * @param targetArtifact ... the target of the relation
     * @param relationName   ... name of the relation
     */
    public static void deleteRelation(final MDFObject sourceArtifact, final String relationName, final Object targetArtifact) {
        final MDFRelationInfo relationInfo = sourceArtifact.mdfGetClass().mdfGetRelationInfo(relationName);
        if (relationInfo.isToTargetMultiple()) {
            final List<?> relationToTargets = (List<?>) sourceArtifact.mdfGetValue(relationName);
            // List.remove removes only the first element that is equal by equals.
            final boolean removed = relationToTargets.remove(targetArtifact);
            if (!removed) {
                // a proxy that is not in the list is not reported as an inconsistent model
                if (targetArtifact instanceof MDFObject) {
                    Log.warning("The relation {2}: {0} -> {1} should be deleted, but is not existing in the target outermost.",
                            new Object[]{sourceArtifact.getXMIID(), ((MDFObject) targetArtifact).getXMIID(), relationName});
                }
            }
        } else {
            final Object relValue = sourceArtifact.mdfGetValue(relationName);
            // target artifact can be a proxy
            if ((relValue == null) ||
                    (relValue == targetArtifact) || isSameArtifact((MDFObject) relValue, targetArtifact)) {
                sourceArtifact.mdfSetValue(relationName, null);
                return;
            }
        }
    }

    /**
     * An MDFObject matches only by identity, a proxy by XMI ID, and any other type never matches.
     */
    private static boolean isSameArtifact(final MDFObject currentArtifact, final Object artifactToRemove) {
        if (artifactToRemove instanceof MDFObject) {
            if (artifactToRemove == currentArtifact) {
                return true;
            }
            return false;
        } else if (artifactToRemove instanceof AbstractMDFObjectProxy) {
            return (((AbstractMDFObjectProxy) artifactToRemove).getXmiid().equals(currentArtifact.getXMIID()));
        }
        return false;
    }
}
