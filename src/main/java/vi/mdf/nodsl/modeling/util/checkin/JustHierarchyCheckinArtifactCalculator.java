/*
 * A calculator whose override does nothing, so tagged references are never followed and only
 * composite children and reuses are collected.
 */
package vi.mdf.nodsl.modeling.util.checkin;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

public class JustHierarchyCheckinArtifactCalculator extends CheckinArtifactCalculator
{
    @Override
    protected void collectTypeOfAndRequiredCheckin( Collection<MDFObject> unprocessed, MDFObject mdfObject, boolean ignoreRequiresCheckin )
    {
    }
}
