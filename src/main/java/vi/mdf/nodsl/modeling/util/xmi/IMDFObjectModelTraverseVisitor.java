package vi.mdf.nodsl.modeling.util.xmi;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFReference;

/**
 * Visitor interface for traversing the model tree of an MDF object. Note that
 * only outgoing cross reference links of the involved MDF objects are traversed,
 * as incoming references might not belong to the model tree and might be out of
 * the read range.
 */
public interface IMDFObjectModelTraverseVisitor
{
    /**
     * Determines whether the given MDF object should be visited.
     * @param mdfObject
     * @return <code>true</code> when the given object should be visited
     *         <code>false</code> otherwise
     */
    public boolean visitArtifact(MDFObject mdfObject);

    /**
     * Invoked before descending into the sub-tree of the given MDF object which
     * will cause {@link #visitRelation(MDFReference)} being invoked for all
     * interesting outgoing references
     * @param mdfObject
     */
    public void artifactStarted(MDFObject mdfObject);

    /**
     * Invoked after the sub-tree of the given MDF object was processed.
     * @param mdfObject
     */
    public void artifactFinished(MDFObject mdfObject);

    /**
     * Determines whether the given MDF reference should be visited.
     * @param mdfReference
     * @return <code>true</code> when the given reference should be visited
     *         <code>false</code> otherwise
     */
    public boolean visitRelation(MDFReference mdfReference);

    /**
     * Invoked before traversing the target of the given MDF reference
     * @param mdfReference
     */
    public void compositeRelationStarted(MDFReference mdfReference);

    /**
     * Invoked after traversing the target of the given MDF reference
     * @param mdfReference
     */
    public void compositeRelationFinished(MDFReference mdfReference);
}
