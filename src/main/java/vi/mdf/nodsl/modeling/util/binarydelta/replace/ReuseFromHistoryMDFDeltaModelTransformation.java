/*
 * Maps objects newly added to the main model by a reuse transformation back to the old artifact
 * UUIDs they stand for. During the transformation, handleChangedUuid records each UUID change in
 * the inherited _new2OldUuids map, so calcNewArtifactToOldUuid is only meaningful afterwards. It
 * first matches new objects by a recorded change or by an unchanged UUID, learning old-to-new
 * context UUID pairs on the way. It then resolves the remaining non-root composed UUIDs by
 * swapping in the new context. getNewCreatedObjects supplies the new objects, keyed by UUID.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class ReuseFromHistoryMDFDeltaModelTransformation extends AbstractFromHistoryMDFDeltaModelTransformation
{
    public ReuseFromHistoryMDFDeltaModelTransformation( MDFOutermostPackage mainOutermostPackage, MDFObject parent, MDFObject historyArtifactToReuse )
    {
        super( mainOutermostPackage, parent, historyArtifactToReuse );
    }


    @Override
    protected void handleChangedUuid( String oldUuid, String newUuid )
    {
        // Keyed by the new UUID because lookups start from the new objects; a second change
        // reported for the same new UUID overwrites the first.
        _new2OldUuids.put( newUuid, oldUuid );
    }


    @Override
    protected String getNameOfTransformation() { return "Reuse"; }


    public Map<MDFObject, String> calcNewArtifactToOldUuid( MDFOutermostPackage mainOutermostPackage, Collection<String> allOldArtifactUuids )
    {
        Map<MDFObject, String> newArtifact2OldUuid = new HashMap<>();
        Map<String, MDFObject> newObjs = getNewCreatedObjects( mainOutermostPackage );
        // Copied into a set only for fast contains checks; the second loop still walks the
        // original collection, so duplicates there are simply processed again.
        Set<String> allOldArtifactUuidsSet = new HashSet<>( allOldArtifactUuids );
        Map<String, String> old2NewContextUuid = new HashMap<>();

        for( Map.Entry<String, MDFObject> newObj : newObjs.entrySet() )
        {
            String old = _new2OldUuids.get( newObj.getKey() );

            if( old != null )
            {
                newArtifact2OldUuid.put( newObj.getValue(), old );
                // The context pair lets the second loop translate old UUIDs of objects contained
                // under this one.
                old2NewContextUuid.put( ComposedUUIDParser.extractContextUUID( old ), ComposedUUIDParser.extractContextUUID( newObj.getKey() ) );
            }
            else
            {
                // The object kept its old UUID, so its context maps to itself.
                if( allOldArtifactUuidsSet.contains( newObj.getKey() ) )
                {
                    newArtifact2OldUuid.put( newObj.getValue(), newObj.getKey() );
                    old2NewContextUuid.put( ComposedUUIDParser.extractContextUUID( newObj.getKey() ), ComposedUUIDParser.extractContextUUID( newObj.getKey() ) );
                }
            }
        }

        for( String oldUuid : allOldArtifactUuids )
        {
            ComposedUUID composedUuid = ComposedUUIDParser.parseComposedUUID( oldUuid );

            // Only non-root UUIDs are translated here; root UUIDs can be matched only by the first
            // loop.
            if( !composedUuid.isRoot() )
            {
                String newContextUuid = old2NewContextUuid.get( composedUuid.getContextUUID() );

                if( newContextUuid == null )
                {
                    continue;
                }

                // If old context C1 was paired with C2, the old UUID is rebuilt with C2 and looked
                // up among the new objects. A hit replaces any earlier entry for that object with
                // this old UUID.
                composedUuid.setContextUUID( newContextUuid );

                MDFObject mdfObject = newObjs.get( composedUuid.toString() );

                if( mdfObject == null )
                {
                    continue;
                }

                newArtifact2OldUuid.put( mdfObject, oldUuid );
            }
        }

        return newArtifact2OldUuid;
    }


    @SneakyThrows
    protected Map<String, MDFObject> getNewCreatedObjects( MDFOutermostPackage mainOutermostPackage )
    {
        // Xmi ids of objects added by the transformation, taken from the base class.
        Set<String> objectXmiids = getAddedObjectXmiids();
        Map<String, MDFObject> newArtifacts = new HashMap<>();

        // Lookups run with scoping disabled; the try-with-resources restores it. @SneakyThrows
        // lets checked exceptions from close pass without being declared.
        try( MDFAutoCloseable c = mainOutermostPackage.getMdfScopeHandler().execWithDisabledScope() )
        {
            for( String newXmiid : objectXmiids )
            {
                MDFObject newObj = mainOutermostPackage.getElementByXmiId( newXmiid );

                // Added ids that no longer resolve in the model are skipped.
                if( newObj == null )
                {
                    continue;
                }

                // If two objects share a UUID, the later one wins.
                newArtifacts.put( newObj.getUUID(), newObj );
            }
        }

        return newArtifacts;
    }
}
