package vi.mdf.nodsl.modeling.util.filter;

import aquintos.utilities.ObjectUtils;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Basic filter implementation which compares specified attribute values with the value
 * of the respective field of the object to filter. If the attribute values are different,
 * the objects will not return through the filter.<br>
 * <b>Important:</b> the objects to filter must be {@link MDFObject}s.
 */
@Keep
@KeepPublicProtectedClassMembers
public class AttributeFilterExtension extends AbstractRefObjectFilterExtension
{
    protected String _attributeName;
    protected Object _valueToCheck;
    
    /**
     * Constructor
     * 
     * @param attributeName the name of the attribute to check (attribute of the objects to filter)
     * @param valueToCheck the values assign to the attribute used for filtering
     */
    public AttributeFilterExtension(String attributeName, Object valueToCheck)
    {
        // Fields are protected so subclasses that override isValid can read them.
        this._attributeName = attributeName;
        this._valueToCheck = valueToCheck;
    }
    
    @Override
    protected RefObject filter(final RefObject object)
    {
        // The cast requires an MDFObject; any other RefObject throws ClassCastException before
        // isValid is reached.
        Object attributeValueFromMDFObject = MDFObjectUtil.getAttributeValueFromMDFObject((MDFObject) object,this._attributeName);
        
        return this.isValid(attributeValueFromMDFObject) ? object : null;
    }
    
    /**
     * Return whether the modelElement is valid or not
     * 
     * @param attributeValueFromMDFObject  the attributeValue of the modelElement
     * 
     * @return <CODE>true</CODE>, if the attributeValue of the modelElement is valid, otherwise <CODE>false</CODE>
     */
    protected boolean isValid(Object attributeValueFromMDFObject)
    {
        // Comparison goes through ObjectUtils.equalsSafely with the configured value first.
        if (ObjectUtils.equalsSafely(this._valueToCheck, attributeValueFromMDFObject))
        {
            return true;
        }
        return false;
    }
}
