package vi.mdf.nodsl.modeling.util.context;

import aquintos.mdf.IMDFModelAccess;

import com.elredor.generalStore.model.IModelContext;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import com.vector.annotations.publishedapi.ChangePolicy;
import com.vector.annotations.publishedapi.DomainType;
import com.vector.annotations.publishedapi.KeepSecretFromPublishedApi;
import com.vector.annotations.publishedapi.PublishedApi;
import com.vector.annotations.publishedapi.PublishedApiDomain;
import com.vector.annotations.publishedapi.PublishedMethod;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFBaseObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

/**
 * Utility operations to determine the model context of objects and outermost packages in the GS,
 * and the IDs of these contexts.
 */
@PublishedApi(ChangePolicy.ADDITIONS_ALLOWED)
@PublishedApiDomain(DomainType.AUTOMATION_IF)
public final class MDFContextUtil {

    private MDFContextUtil() {
    }

    /**
     * Return the ID of the context that the given baseObject is located in.
     * 
     * @param baseObject
     * @return the context ID or null if no context was found
     * @throws RuntimeException if there is an internal error
     */
    @PublishedMethod
    public static String getContextID(MDFBaseObject baseObject) {
        // Runtime failures are rewrapped with a message naming the object, including the
        // NullPointerException from a null baseObject. A missing context yields null, not an
        // exception.
        try {
            IModelContext context = getContextFromBaseObject(baseObject);
            if (context == null) {
                return null;
            }

            return context.getId();
        } catch (RuntimeException e) {
            throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextID", baseObject), //$NON-NLS-1$
                    e);
        }
    }

    /**
     * Return the ID of the context that the given outermost package is located in.
     * 
     * @param outermost
     * @return the context ID or null if no context was found
     * @throws RuntimeException if there is an internal error
     */
    @PublishedMethod
    public static String getContextID(MDFOutermostPackage outermost) {
        // Failures from getContextForOutermost arrive already wrapped, so the cause chain gets a
        // second layer with the same message.
        try {
            IModelContext context = getContextForOutermost(outermost);
            if (context == null) {
                return null;
            }

            return context.getId();
        } catch (RuntimeException e) {
            throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextIDForOutermost"), //$NON-NLS-1$
                    e);
        }
    }

    @KeepSecretFromPublishedApi
    public static IModelContext getContextFromBaseObject(MDFBaseObject baseObject) {
        // There is no null check here, so a null baseObject throws an unwrapped
        // NullPointerException.
        MDFOutermostPackage outermost = baseObject.mdfGetOutermostPackage();
        return getContextForOutermost(outermost);
    }

    @KeepSecretFromPublishedApi
    public static IModelContext getContextForOutermost(MDFOutermostPackage outermost) {
        try {
            // A null outermost package or database means no context and returns null. Only
            // unexpected runtime failures throw.
            if (outermost == null) {
                return null;
            }

            IMDFModelAccess<?, ?> database = outermost.getDB();
            if (database == null) {
                return null;
            }

            return database.getContext();
        } catch (RuntimeException e) {
            throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextIDForOutermost"), //$NON-NLS-1$
                    e);
        }
    }

    @KeepSecretFromPublishedApi
    public static IModelContext getContext(String contextID) {
        // Unlike the other lookups, a missing package throws instead of returning null. The
        // returned context can still be null if the package has no database.
        MDFOutermostPackage outermostPackage = MDFLegacyUtilActivator.getDefault().getOutermostPackageByService(
                contextID);

        if (outermostPackage == null) {
            throw new RuntimeException("No outermostPackage found for contextID: " + contextID); //$NON-NLS-1$
        }

        return getContextForOutermost(outermostPackage);
    }

    @KeepSecretFromPublishedApi
    public static String getMetaModelIdForContextId(String contextID) {
        IModelContext context = getContext(contextID);
        // Throws NullPointerException when the package has no database or no context.
        return context.getMetamodelIdentifier().getId();
    }

    /**
     * @param someRefObject any object related to a context
     * @return the corresponding GContext ID or null if no context was identified
     */
    @KeepSecretFromPublishedApi
    public static String getContextIdForRefObject(RefObject someRefObject) {
        // Resolves through MDFObjectUtil.getRepository rather than mdfGetOutermostPackage, so any
        // RefObject is accepted.
        IModelContext context = MDFContextUtil.getContext(someRefObject);
        if (context != null) {
            return context.getId();
        }
        return null;
    }

    /**
     * Finds the context ID for a set of {@link RefObject}.
     * 
     * @param objects collection of {@link RefObject}
     * @return context ID
     */
    @KeepSecretFromPublishedApi
    public static Optional<String> getContextIDForRefObjects(Collection<RefObject> objects) {
        if (objects.isEmpty()) {
            return Optional.empty();
        }
        // Every element must be an MDFBaseObject; otherwise a ClassCastException is thrown before
        // any lookup.
        List<MDFBaseObject> mdfBaseObjects = objects.stream().map(MDFBaseObject.class::cast).collect(Collectors.toList());
        return getContextID(mdfBaseObjects);
    }

    /**
     * Finds a common context ID for a set of {@link MDFBaseObject}.
     * 
     * @param objects collection of {@link MDFBaseObject}
     * @return context ID
     */
    @KeepSecretFromPublishedApi
    public static Optional<String> getContextID(Collection<MDFBaseObject> objects) {
        // Only the first element's context is looked up; the others are never compared with it.
        if (objects.isEmpty()) {
            return Optional.empty();
        }
        // Total assumption here, we hope that all the objects are in the same context
        return Optional.ofNullable(getContextID(objects.iterator().next()));
    }

    /**
     * Returns model context of a given RefObject.
     * 
     * @param someRefObject A ref object inside a GS model
     * @return the model context or null if none was found
     */
    @KeepSecretFromPublishedApi
    public static IModelContext getContext(RefObject someRefObject) {
        try {
            MDFOutermostPackage outermost = MDFObjectUtil.getRepository(someRefObject);
            if (outermost == null) {
                return null;
            }

            IMDFModelAccess<?, ?> database = outermost.getDB();
            if (database == null) {
                return null;
            }

            return database.getContext();
        } catch (RuntimeException e) {
            throw new RuntimeException(Messages.getString("RefObjectUtil.Exception.getContextID", someRefObject), e); //$NON-NLS-1$
        }
    }

    @KeepSecretFromPublishedApi
    public static String getOriginalContextId(RefObject someRefObject) {
        IModelContext context = getContext(someRefObject);
        if (context != null) {
            // Only legacy contexts map back to their original context; every other context,
            // out-of-scope ones included, returns its own ID.
            if (context instanceof GLegacyModelContext) {
                return ((GLegacyModelContext) context).getOriginalContext();
            } else {
                return context.getId();
            }
        }
        return null;
    }

}
