/*
 * Collects the UUIDs of objects whose creation events arrive, skipping merge and dynamic-unload
 * events, and keeps each entry current when that object's UUID is later changed. The UUID is read
 * from the triggering container, which is cast to MDFObject.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.listener;

import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFCreateChange;

import java.util.ArrayList;
import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.container.ModelChangeVisitor;

public class CreatedArtifactsModelChangeVisitor extends ModelChangeVisitor<Object> {

    /**
     * An ArrayList, so one UUID can appear twice, and the rename below replaces only its first
     * copy.
     */
    private final Collection<String> _createdArtifactsUuids = new ArrayList<String>();

    @Override
    public void handleCreate(Object triggeringContainer, MDFCreateChange<Object> mdfCreateChange) {
        if (mdfCreateChange._causedByMerging || mdfCreateChange._causedByDynamicUnload) {
            return;
        }

        if( ((MDFObject)triggeringContainer).getUUID() != null )
            _createdArtifactsUuids.add(((MDFObject)triggeringContainer).getUUID());
    }

    @Override
    public void handleAttributeChange(Object triggeringContainer, MDFAttributeChange<Object> mdfAttributeChange)  {
        if( mdfAttributeChange._causedByMerging || mdfAttributeChange._causedByDynamicUnload ) {
            return;
        }

        if( ((MDFObject)triggeringContainer).getUUID() != null ) {
            if (mdfAttributeChange._attributeName.equals("UUID")) {
                String oldUuid = (String) mdfAttributeChange._oldValue;
                String newUuid = (String) mdfAttributeChange._newValue;
                // A change to a null UUID is ignored, and the old entry stays in the list.
                if (newUuid == null) {
                    return;
                }

                // keep tracking a created artifact under its new uuid
                boolean remove = _createdArtifactsUuids.remove(oldUuid);
                // Only UUIDs already in the list are renamed: with [a], a change from a to b gives
                // [b], while a change from c to d leaves [a].
                if (remove) {
                    _createdArtifactsUuids.add(newUuid);
                }

            }

        }
    }

    /**
     * Returns the live list itself, so later events keep changing what the caller holds.
     */
    public Collection<String> getCreatedArtifactsUuids() {
        return _createdArtifactsUuids;
    }
}
