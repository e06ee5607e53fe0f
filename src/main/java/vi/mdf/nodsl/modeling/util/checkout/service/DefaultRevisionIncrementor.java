/*
 * Computes the next revision from a parsed composed UUID. Absolute revisions become the number
 * plus one, and relative revisions are incremented and rebuilt in relative form.
 */
package vi.mdf.nodsl.modeling.util.checkout.service;

import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.ComposedUUIDUtil;

import org.eclipse.core.runtime.Assert;

public class DefaultRevisionIncrementor extends AbstractRevisionIncrementor
{
    private ComposedUUID _composedUUID;

    public DefaultRevisionIncrementor( String uuid )
    {
        this(ComposedUUIDParser.parseComposedUUID(uuid));
    }

    public DefaultRevisionIncrementor( ComposedUUID composedUUID )
    {
        _composedUUID = composedUUID;
    }
    
    @Override
    public String incrementRevision( String oldRevision )
    {
        // The passed old revision is ignored; the revision comes from the stored UUID. Example:
        // revision "7" returns "8", and an empty or missing revision returns null.
        String revision = _composedUUID.getRevision();        
        if (revision != null && !revision.equals(""))
        {
            Assert.isTrue(!_composedUUID.isRelativeRevision(), "Relative revisions must not occur during checkout.");
            long currentRevision = Long.parseLong(revision);
            currentRevision += 1;
            return Long.toString(currentRevision);
        }
        // don't do revision handling if no revision
        return null;
    }

    @Override
    public long getRevisionValue()
    {
        // The stored revision's numeric value plus one, used for absolute revisions in
        // getTargetRevisionValueString.
        long currentRevision = _composedUUID.getRevisionAsNumber();
        return incrementRevision(currentRevision);
    }
    
    private static long incrementRevision(long oldRevision)
    {
        long newrevision = oldRevision + 1;
        return newrevision;
    }

    @Override
    public String getTargetRevisionValueString()
    {
        if (!_composedUUID.isRelativeRevision())
        {
            return super.getTargetRevisionValueString();
        }
        
        // Relative case: the relative revision number plus one, so 2 becomes 3, formatted by
        // ComposedUUIDUtil.
        long relativeRevision = _composedUUID.getRelativeRevision();
        String newRelativeRevision = ComposedUUIDUtil.buildRelativeRevision(incrementRevision(relativeRevision));
        return newRelativeRevision;
    }
}
