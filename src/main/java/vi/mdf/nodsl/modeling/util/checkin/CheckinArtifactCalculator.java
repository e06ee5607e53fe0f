/*
 * Computes the set of model objects that must be checked in together with a selection.
 * calculateObjectsToBeCheckedIn repeats a pass until the set stops growing. Each pass walks
 * breadth-first from the current set and accepts an object only if it is checked out, unless
 * evaluateAll is set. It queues the composite children of each accepted object and the container
 * roots it references through tagged association ends. It then adds the contents of sibling
 * container instances of every accepted container root. Subclasses can override
 * collectTypeOfAndRequiredCheckin to narrow the walk.
 */
package vi.mdf.nodsl.modeling.util.checkin;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Tag;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

public class CheckinArtifactCalculator
{
    public CheckinArtifactCalculator()
    {
    }


    /**
     * The result is a new HashSet; the caller's collection is not modified.
     */
    public Collection<MDFObject> calculateObjectsToBeCheckedIn( Collection<? extends MDFObject> selectedArtifacts, boolean evaluateAll,
            boolean ignoreRequiresCheckin )
    {
        Collection<MDFObject> toCheckin = new HashSet<>();

        toCheckin.addAll( selectedArtifacts );

        int sizeBefore = 0;

        // Each pass restarts from the previous result, so objects added by collectReuses are
        // expanded in the next pass. For example, a pass from {A} gives {A, B}, and a second pass
        // that also gives {A, B} ends the loop.
        do
        {
            sizeBefore = toCheckin.size();

            toCheckin = internalCalculateObjectsToBeCheckedIn( toCheckin, evaluateAll, ignoreRequiresCheckin );
        }
        while( toCheckin.size() > sizeBefore );

        return toCheckin;
    }


    private Collection<MDFObject> internalCalculateObjectsToBeCheckedIn( Collection<? extends MDFObject> selectedArtifacts, boolean evaluateAll,
            boolean ignoreRequiresCheckin )
    {
        Set<MDFObject> artifactsToCheckin = new HashSet<>();
        ArrayDeque<MDFObject> unprocessed = new ArrayDeque<>( selectedArtifacts );

        while( !unprocessed.isEmpty() )
        {
            MDFObject currentArtifact = unprocessed.poll();

            // add returns false for objects already accepted, so each object is expanded once per
            // pass and reference cycles end. An object that is rejected is not expanded, so its
            // children are reached only through other paths.
            if( ( evaluateAll || currentArtifact.isCheckedout() ) && artifactsToCheckin.add( currentArtifact ) )
            {
                collectDirectChildren( unprocessed, currentArtifact );
                collectTypeOfAndRequiredCheckin( unprocessed, currentArtifact, ignoreRequiresCheckin );
            }
        }

        // Reuses are added after the walk and are therefore not expanded in this pass.
        collectReuses( artifactsToCheckin );

        return artifactsToCheckin;
    }


    private void collectReuses( Set<MDFObject> artifactsToCheckin )
    {
        Set<MDFObject> reusesToAdd = new HashSet<>();

        for( MDFObject artifact : artifactsToCheckin )
        {
            // Only container roots pull in other instances; the contains check skips roots that
            // were already gathered as another root's reuse.
            if( artifact.mdfIsMDFContainerRoot() && !reusesToAdd.contains( artifact ) )
            {
                MContainer<?> container = artifact.mdfGetMDFContainer();
                MContainerType<?> containerType = container.mdfGetContainerType();

                for( MContainerInstance<?> instance : containerType.mdfGetInstances() )
                {
                    // Identity comparison leaves out the artifact's own container.
                    if( instance != container )
                    {
                        reusesToAdd.addAll( instance.mdfGetContained() );
                    }
                }
            }
        }

        artifactsToCheckin.addAll( reusesToAdd );
    }


    private void collectDirectChildren( Collection<MDFObject> unprocessed, MDFObject currentArtifact )
    {
        Iterator<MDFReference> referenceIterator = currentArtifact.mdfCreateReferenceIterator( MDFReferenceIteratorKind.COMPOSITE_CHILDREN, false );

        while( referenceIterator.hasNext() )
        {
            MDFReference reference = referenceIterator.next();
            Iterator<MDFObject> iterator = reference.iterator();

            while( iterator.hasNext() )
            {
                MDFObject child = iterator.next();

                unprocessed.add( child );
            }
        }
    }


    protected void collectTypeOfAndRequiredCheckin( Collection<MDFObject> unprocessed, MDFObject mdfObject, boolean ignoreRequiresCheckin )
    {
        Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = MDFObjectUtil.getAssociationEnds( mdfObject );

        for( Pair<AssociationEnd, AssociationEnd> ends : associationEnds )
        {
            // Tags are read from the second end of each pair, and the value is fetched by that
            // end's name.
            AssociationEnd associationEnd = ends.getValue2();
            List<?> tags = associationEnd.getTag();

            for( Object tag : tags )
            {
                String tagId = ( (Tag)tag ).getTagId();

                // Type-of ends are always followed; requires-checkin ends are followed only when
                // ignoreRequiresCheckin is false.
                if( MDFTag.TYPE_OF.getTagName().equals( tagId )
                        || ( !ignoreRequiresCheckin && MDFTag.REQUIRES_CHECKIN.getTagName().equals( tagId ) ) )
                {
                    Object referencedElement = mdfObject.mdfGetValue( associationEnd.getName() );

                    if( referencedElement instanceof MDFObject )
                    {
                        // The root of the referenced element's container is queued instead of the
                        // element, so the walk then takes in that container's hierarchy.
                        unprocessed.add( ( (MDFObject)referencedElement ).mdfGetMDFContainer().mdfGetRoot() );
                        break;
                    }
                    else if( referencedElement instanceof Collection )
                    {
                        Collection<?> referencedElements = (Collection<?>)referencedElement;

                        for( Object object : referencedElements )
                        {
                            if( object instanceof MDFObject )
                            {
                                unprocessed.add( ( (MDFObject)object ).mdfGetMDFContainer().mdfGetRoot() );
                            }
                        }

                    }

                    // Only the first matching tag on an end counts, so its value is read and
                    // queued once.
                    break;
                }
            }
        }
    }
}
