/*
 * Static entry points that build a fresh calculator for each call and return the checkin closure
 * of the selection. evaluateAll and ignoreRequiresCheckin default to false where they are not
 * passed.
 */
package vi.mdf.nodsl.modeling.util.checkin;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

public class CheckinUtil
{
    /**
     * Only checked-out objects are taken, and requires-checkin references are followed.
     */
    public static <T extends MDFObject> Collection<MDFObject> collectNeededObjectsForCheckin( Collection<T> selectedObjects )
    {
        CheckinArtifactCalculator checkinHelper = new CheckinArtifactCalculator();

        return checkinHelper.calculateObjectsToBeCheckedIn( selectedObjects, false, false );
    }


    /**
     * Same as above, but the caller chooses whether requires-checkin references are followed.
     */
    public static <T extends MDFObject> Collection<MDFObject> collectNeededObjectsForCheckin( Collection<T> selectedObjects,
            boolean ignoreRequiresCheckin )
    {
        CheckinArtifactCalculator checkinHelper = new CheckinArtifactCalculator();

        return checkinHelper.calculateObjectsToBeCheckedIn( selectedObjects, false, ignoreRequiresCheckin );
    }


    public static <T extends MDFObject> Collection<MDFObject> collectNeededObjectsForCheckin( Collection<T> selectedObjects, boolean evaluateAll,
            boolean ignoreRequiresCheckin )
    {
        CheckinArtifactCalculator checkinHelper = new CheckinArtifactCalculator();

        return checkinHelper.calculateObjectsToBeCheckedIn( selectedObjects, evaluateAll, ignoreRequiresCheckin );
    }


    /**
     * Follows only composite children and reuses; no tagged references are followed.
     */
    public static <T extends MDFObject> Collection<MDFObject> collectNeedObjectsForCheckinJustHierarchy( Collection<T> selectedObjects )
    {
        CheckinArtifactCalculator checkinHelper = new JustHierarchyCheckinArtifactCalculator();

        return checkinHelper.calculateObjectsToBeCheckedIn( selectedObjects, false, false );
    }
}
