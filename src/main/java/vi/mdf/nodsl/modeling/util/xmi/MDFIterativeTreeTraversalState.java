/*
 * Holds the state for one MDF object while its composite children are walked without recursion.
 * The state steps through the object's composite-child references, asks the visitor which ones to
 * follow, and hands out their target objects one at a time from getNextChild. Each followed
 * reference fires compositeRelationStarted before its targets and compositeRelationFinished after
 * them. The opened flag is only stored here; callers mark and query it.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import java.util.Collection;
import java.util.Iterator;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

class MDFIterativeTreeTraversalState
{
    private final MDFObject _mdfObject;

    private boolean _openend = false;

    private final Iterator<MDFReference> _childReferences;

    private Iterator<MDFObject> _currentReferenceIter;

    private final IMDFObjectModelTraverseVisitor _modelTraverseVisitor;

    private MDFReference _currentReference;

    public MDFIterativeTreeTraversalState(MDFObject mdfObject, IMDFObjectModelTraverseVisitor modelTraverseVisitor)
    {
        _mdfObject = mdfObject;
        _modelTraverseVisitor = modelTraverseVisitor;
        // The reference iterator is created once, at construction, and is consumed as getNextChild
        // is called.
        _childReferences = mdfObject.mdfCreateReferenceIterator(MDFReferenceIteratorKind.COMPOSITE_CHILDREN, false);
    }

    public MDFObject getMDFObject()
    {
        return _mdfObject;
    }

    public void markOpenend()
    {
        _openend = true;
    }

    public boolean isOpenend()
    {
        return _openend;
    }

    /**
     * Returns the next target of the current followed reference and moves on to later references
     * as each one runs dry. Returns null once no followed reference has targets left.
     */
    public MDFObject getNextChild()
    {
        if (_currentReferenceIter == null)
        {
            moveToNextReference();
        }

        while (_currentReferenceIter != null)
        {
            if (_currentReferenceIter.hasNext())
            {
                MDFObject result = _currentReferenceIter.next();

                return result;
            }
            else
            {
                moveToNextReference();
            }
        }

        return null;
    }

    private void moveToNextReference()
    {
        // The previous reference is closed before the next one is looked up, so start and finish
        // calls for references never overlap.
        if (_currentReference != null)
        {
            _modelTraverseVisitor.compositeRelationFinished(_currentReference);
        }

        // skip references that are not visited or have an empty target collection
        while (_childReferences.hasNext())
        {
            MDFReference nextReference = _childReferences.next();

            if (_modelTraverseVisitor.visitRelation(nextReference))
            {
                // Single-valued targets are always taken. Empty collections are skipped, so no
                // start or finish event fires for them.
                if (!(nextReference.getTarget() instanceof Collection)
                        || !((Collection<?>) nextReference.getTarget()).isEmpty())
                {
                    _currentReference = nextReference;
                    _modelTraverseVisitor.compositeRelationStarted(_currentReference);
                    _currentReferenceIter = _currentReference.iterator();

                    return;
                }
            }
        }

        // The iterator becomes null when the references are used up, which ends the loop in
        // getNextChild.
        _currentReferenceIter = null;
    }
}
