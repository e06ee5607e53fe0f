/*
 * Identifies an MDF meta class by its classifier name and namespace URI, and resolves it through
 * the XMI reader of an MDFOutermostPackage. The qualified name, MDFClass meta object or MDF object
 * class can be resolved this way. The namespace URI is used for the lookup only when the package
 * supports namespaces and a URI is set; otherwise the lookup goes by local name. Both fields take
 * part in equals and hashCode, and setters can change them.
 */
package vi.mdf.nodsl.modeling.util.wrapper;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.Serializable;

import javax.jmi.model.Classifier;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * A wrapper class for MDF meta classes. MDF meta classes are referenced
 * via the name of their classifier and the namespace uri that holds for the
 * classifier.
 */
public class MDFClassifierWrapper implements Serializable
{
    private static final long serialVersionUID = -2390884616613622808L;
    private String _classifier;
    private String _nsURI;

    public MDFClassifierWrapper(String classifier, String nsURI)
    {
        _classifier = classifier;
        _nsURI = nsURI;
    }

    /**
     * Both name and namespace URI are taken from the JMI Classifier, the URI via MDFObjectUtil.
     */
    public MDFClassifierWrapper(Classifier classifier)
    {
        _classifier = classifier.getName();
        _nsURI = MDFObjectUtil.getNsURI(classifier);
    }

    public String getClassifier()
    {
        return _classifier;
    }

    public void setClassifier(String classifier)
    {
        _classifier = classifier;
    }

    public String getNsURI()
    {
        return _nsURI;
    }

    public void setNsURI(String nsURI)
    {
        _nsURI = nsURI;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A wrapper whose classifier is null never equals any object, not even itself. A null
        // namespace URI matches only another null URI.
        boolean result = false;
        if (obj instanceof MDFClassifierWrapper)
        {
            MDFClassifierWrapper wrapper = (MDFClassifierWrapper) obj;
            if (_classifier != null && _classifier.equals(wrapper.getClassifier()))
            {
                if (_nsURI != null)
                {
                    result = _nsURI.equals(wrapper.getNsURI());
                }
                else
                {
                    result = wrapper.getNsURI() == null;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // The result XORs the classifier and URI hashes. Setters change it, so a wrapper must not
        // be changed while it sits in a hashed collection.
        int result;
        if (_classifier != null)
        {
            result = _classifier.hashCode();
            if (_nsURI != null)
            {
                result = result ^ _nsURI.hashCode();
            }
        }
        else
        {
            // The identity hash is used when the classifier is null, which fits equals: such a
            // wrapper equals nothing.
            result = super.hashCode();
        }
        return result;
    }

    public String getQualifiedName(MDFOutermostPackage outermostPackage)
    {
        String result = null;
        if (_classifier != null && outermostPackage != null)
        {
            if (outermostPackage.hasNamespaceSupport() && _nsURI != null)
            {
                // Only the part after the last '.' is passed on. "a.b.Foo" becomes "Foo"; with no
                // dot, lastIndexOf gives -1 and substring(0) keeps the whole name.
                result =
                    outermostPackage.getXMIReader().getQualifiedName(_nsURI,
                            _classifier.substring(_classifier.lastIndexOf('.') + 1));
            }
            else
            {
                result = _classifier;
            }
        }
        return result;
    }

    public MDFClass getMDFClass(MDFOutermostPackage outermostPackage)
    {
        MDFClass result = null;
        if (_classifier != null && outermostPackage != null)
        {
            Class<? extends MDFClass> mdfClassClass = null;
            if (outermostPackage.hasNamespaceSupport() && _nsURI != null)
            {
                // Unlike getQualifiedName, this passes the full classifier name, dots included.
                mdfClassClass = outermostPackage.getXMIReader().getClassClass(_nsURI, _classifier);
            }
            else
            {
                mdfClassClass = outermostPackage.getXMIReader().getClassClass4LocalName(_classifier);
            }
            // The result stays null when the reader knows no class for the name.
            if (mdfClassClass != null)
            {
                result = (MDFClass) outermostPackage.getMetaObject(mdfClassClass);
            }
        }
        return result;
    }

    /**
     * Returns the MDF object class of the wrapped classifier, looked up via
     * the namespace uri if the given package supports namespaces.
     * @param outermostPackage
     * @return the {@link Class} or <code>null</code> if no classifier or
     *         package is given
     */
    public Class<? extends MDFObject> getMDFObjectClass(MDFOutermostPackage outermostPackage)
    {
        Class<? extends MDFObject> result = null;
        if (_classifier != null && outermostPackage != null)
        {
            // Same branching as getMDFClass, but it returns the object class itself and does not
            // look up a meta object.
            if (outermostPackage.hasNamespaceSupport() && _nsURI != null)
            {
                result = outermostPackage.getXMIReader().getClass(_nsURI, _classifier);
            }
            else
            {
                result = outermostPackage.getXMIReader().getClass4LocalName(_classifier);
            }
        }
        return result;
    }
}
