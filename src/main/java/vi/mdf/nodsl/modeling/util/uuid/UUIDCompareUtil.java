/*
 * Compares two composed UUIDs part by part: object UUID, branch UUID, revision, context UUID,
 * local reuse sequence and version ID. Each String overload first parses both inputs with
 * ComposedUUIDParser, then delegates to the ComposedUUID overload or applies the same checks
 * inline. The branch and revision checks report a change only when the object UUID stays the same.
 * The context check has no such condition. Every method is static and keeps no state between
 * calls.
 */
package vi.mdf.nodsl.modeling.util.uuid;

import aquintos.utilities.ObjectUtils;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

public class UUIDCompareUtil
{
    public static boolean isBranchChanged(String oldUUID, String newUUID)
    {
        final ComposedUUID parsedOldUUID = ComposedUUIDParser.parseComposedUUID(oldUUID);
        final ComposedUUID parsedNewUUID = ComposedUUIDParser.parseComposedUUID(newUUID);

        return isBranchChanged(parsedOldUUID, parsedNewUUID);
    }

    public static boolean isBranchChanged(ComposedUUID parsedOldUUID, ComposedUUID parsedNewUUID)
    {
        // Calls equals on the old object UUID, so a null object UUID on the old side ends in a
        // NullPointerException.
        final boolean isSameTypeUUID = parsedOldUUID.getObjectUUID().equals(parsedNewUUID.getObjectUUID());
        final boolean isSameBranch = isAttributeStringSame(parsedOldUUID.getBranchUUID(), parsedNewUUID.getBranchUUID());

        // A branch change counts only within one object. With the same object and branch "b1"
        // going to "b2" the result is true. With a different object it is false, whatever the
        // branches are.
        if(isSameTypeUUID && !isSameBranch)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private static boolean isAttributeStringSame(String string1, String string2)
    {
        // Null-tolerant string equality. Two nulls give true, exactly one null gives false, and
        // otherwise String.equals decides.
        return string1 == null ? string2 == null : string2 == null ? false : string1.equals(string2);
    }

    public static boolean isRevisionChanged(String oldUUID, String newUUID)
    {
        final ComposedUUID parsedOldUUID = ComposedUUIDParser.parseComposedUUID(oldUUID);
        final ComposedUUID parsedNewUUID = ComposedUUIDParser.parseComposedUUID(newUUID);

        return isRevisionChanged(parsedOldUUID, parsedNewUUID);
    }

    public static boolean isRevisionChanged(ComposedUUID parsedOldUUID, ComposedUUID parsedNewUUID)
    {
        final boolean isSameTypeUUID = parsedOldUUID.getObjectUUID().equals(parsedNewUUID.getObjectUUID());
        final boolean isSameRevision = isAttributeStringSame(parsedOldUUID.getRevision(), parsedNewUUID.getRevision());

        // This uses the same rule as isBranchChanged. A revision difference counts only while the
        // object UUID is unchanged.
        if(isSameTypeUUID && !isSameRevision)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only the object UUID is compared. Branch, revision and context may all differ and the result
     * is still true.
     */
    public static boolean isOfSameTypeUUID(String oldUUID, String newUUID)
    {
        final ComposedUUID parsedOldUUID = ComposedUUIDParser.parseComposedUUID(oldUUID);
        final ComposedUUID parsedNewUUID = ComposedUUIDParser.parseComposedUUID(newUUID);

        return parsedOldUUID.getObjectUUID().equals(parsedNewUUID.getObjectUUID());
    }

    /**
     * This check does not require the same object. Any difference in the context UUID gives true,
     * including null on one side only.
     */
    public static boolean isReusageContainerChanged(String oldUUID, String newUUID)
    {
        final ComposedUUID parsedOldUUID = ComposedUUIDParser.parseComposedUUID(oldUUID);
        final ComposedUUID parsedNewUUID = ComposedUUIDParser.parseComposedUUID(newUUID);

        final boolean isSameReusageContainer = isAttributeStringSame(parsedOldUUID.getContextUUID(), parsedNewUUID.getContextUUID());

        return !isSameReusageContainer;
    }

    /**
     * Checks apply in order, and context or object mismatches return false first. After that, any
     * one of three cases makes it a checkout: a relative revision in the new UUID, a revision
     * exactly one higher (old 3, new 4 gives true; old 3, new 5 on the same branch gives false),
     * or a new branch starting at revision 0.
     */
    public static boolean isCheckout(String oldUUID, String newUUID)
    {
        final ComposedUUID parsedOldUUID = ComposedUUIDParser.parseComposedUUID(oldUUID);
        final ComposedUUID parsedNewUUID = ComposedUUIDParser.parseComposedUUID(newUUID);

        if (!ObjectUtils.equalsSafely(parsedOldUUID.getContextUUID(), parsedNewUUID.getContextUUID()))
        {
            return false;
        }

        if (!ObjectUtils.equalsSafely(parsedOldUUID.getObjectUUID(), parsedNewUUID.getObjectUUID()))
        {
            return false;
        }

        if (parsedNewUUID.isRelativeRevision())
        {
            return true;
        }

        if (parsedOldUUID.getRevisionAsNumber() == parsedNewUUID.getRevisionAsNumber() - 1)
        {
            return true;
        }

        // A new branch that starts at revision 0 also counts as a checkout, whatever the old
        // revision was.
        if (!parsedOldUUID.getBranchUUID().equals(parsedNewUUID.getBranchUUID()) && parsedNewUUID.getRevisionAsNumber() == 0)
        {
            return true;
        }

        return false;
    }

    public static boolean isDifferentObject(ComposedUUID oldComposedUuid, ComposedUUID newComposedUuid)
    {
        return !oldComposedUuid.getObjectUUID().equals(newComposedUuid.getObjectUUID());
    }
    public static boolean isDifferentRevisionOrBranch(ComposedUUID oldComposedUuid, ComposedUUID newComposedUuid)
    {
        // Both delegates require the same object UUID, so UUIDs of different objects always give
        // false here.
        if (isBranchChanged(oldComposedUuid, newComposedUuid) || isRevisionChanged(oldComposedUuid, newComposedUuid))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isDifferentContext(ComposedUUID oldComposedUuid, ComposedUUID newComposedUuid)
    {
        return !ObjectUtils.equalsSafely(oldComposedUuid.getContextUUID(), newComposedUuid.getContextUUID());
    }

    public static boolean isDifferentLrs(ComposedUUID oldComposed, ComposedUUID newComposed)
    {
        // True only when the local reuse sequence differs while the version ID and the context
        // UUID both match. If the version or context also differs, the result is false.
        if ((oldComposed.getLocalReuseSequence() != newComposed.getLocalReuseSequence())
            && oldComposed.getVersionID().equals(newComposed.getVersionID())
            && oldComposed.getContextUUID().equals(newComposed.getContextUUID()))
        {
            return true;
        }

        return false;
    }

    public static boolean isDifferentContextObjectBranch(String uuid1, String uuid2)
    {
        ComposedUUID parsedUuid1 = ComposedUUIDParser.parseComposedUUID(uuid1);
        ComposedUUID parsedUuid2 = ComposedUUIDParser.parseComposedUUID(uuid2);

        // All three parts must differ at once: context, object and branch. If any one of them
        // matches, the result is false.
        if (isDifferentContext(parsedUuid1, parsedUuid2) && isDifferentObject(parsedUuid1, parsedUuid2) && !ObjectUtils
            .equalsSafely(parsedUuid1.getBranchUUID(), parsedUuid2.getBranchUUID()))
        {
            return true;
        }

        return false;
    }
}
