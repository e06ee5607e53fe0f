package vi.mdf.nodsl.modeling.util.filter;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

public class ParentRelationFilter extends AbstractJustCheckingFilterExtension
{
    private String _containingRoleName;

    /**
     * Constructor
     * 
     * @param containingRoleName the name of the containing Role-name; the name of one of the container roles, which contain this object
     *        <b>Example:</b> Parameter name and Parameter type are importable TypeElements They are contained in Class or UseCase; therefore the
     *        containingRoleNamewould be "class" if the filter should check whether the parent of the TypeElement is class
     */
    public ParentRelationFilter(final String containingRoleName)
    {
        // Example: with "class", only elements whose containing role from their parent is "class"
        // pass.
        this._containingRoleName = containingRoleName;
    }
    
    @Override
    protected boolean isValid(final RefObject child)
    {
        final MDFObject parent = ((MDFObject) child).refImmediateComposite();
        
        // Top-level objects without a composite parent are always rejected.
        if (parent == null)
        {
            return false;
        }
        final String parentRoleName = child.refGetContainingRolenameFromParent();

        // The match is exact and case-sensitive; a null role name from the child rejects it.
        if (this._containingRoleName.equals(parentRoleName))
        {
            return true;
        }
        return false;
    }
}
