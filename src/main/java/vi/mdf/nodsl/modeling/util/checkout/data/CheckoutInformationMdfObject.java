/*
 * Holds one object's place in a checkout: its hierarchy level within its composite tree and the
 * execution parameter calculated for it. The target branch and revision accessors,
 * isCreateBranchNecessary, executeCheckout and getCheckoutStatus all read that parameter, so
 * setParameter must have been called first or they fail with a NullPointerException.
 * executeCheckout chooses between a revision checkout and a new branch and then performs the
 * morph.
 */
package vi.mdf.nodsl.modeling.util.checkout.data;

import aquintos.utilities.ObjectUtils;
import aquintos.utilities.status.MultiResultStatus;

import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.checkout.CheckoutBranchUtil;
import vi.mdf.nodsl.modeling.util.checkout.service.CheckoutRevisionInfo;
import vi.mdf.nodsl.modeling.util.checkout.service.INewRevisionProvidingRevisionIncrementor;
import vi.mdf.nodsl.modeling.util.uuid.ComposedUUIDParserMDF;
import vi.status.nodsl.base.IResultStatus;

/**
 * Behaelt man Informationen über einen auszuführende Checkout.
 *
 */
public class CheckoutInformationMdfObject
    implements ICheckoutInformationMdfObject, Comparable<CheckoutInformationMdfObject>
{
    private final MDFObject _mdfObject;
    /**
     * Cached by getOldObjectUUID on first use.
     */
    private String _oldObjectUUID;
    /**
     * Depth below the tree root: 0 for the root and positive for objects added below it.
     */
    private int _hierarchyLevel = 0;

    /**
     * Null until setParameter is called.
     */
    private ICheckoutExecutionParameter _parameter;


    /**
     * Konstruiert.
     *
     * @param mdfObject mdf-Objekt, für welches der Checkout auzführen ist.
     * Erwartung <i>mdfObject != null</i>.
     * @param hierarchyLevel im Verhältnis zu anderen Objekten einer Contaiment-Hierarchie.
     */
    public CheckoutInformationMdfObject(MDFObject mdfObject, int hierarchyLevel)
    {
        _mdfObject = mdfObject;
        _hierarchyLevel = hierarchyLevel;
    }


    /**
     * Java Doc überschrieben. See {@link Comparable#compareTo(Object)}.
     */
    @Override
    public int compareTo(CheckoutInformationMdfObject o)
    {
        // Ascending by level, so levels 2, 0, 1 sort as 0, 1, 2 and the root comes first. Equal
        // levels compare as 0 and keep their order under the stable Collections.sort.
        return _hierarchyLevel - o._hierarchyLevel;
    }


    @Override
    public MDFObject getMdfObject()
    {
        return _mdfObject;
    }


    @Override
    public MDFOutermostPackage getOutermostPackage()
    {
        return getMdfObject().mdfGetOutermostPackage();
    }


    @Override
    public String getTargetBranchDisplayName()
    {
        return _parameter.getBranchDisplayName();
    }


    @Override
    public String getTargetRevision()
    {
        // RevisionIncrementor
        INewRevisionProvidingRevisionIncrementor incrementor = _parameter.getCheckoutRevisionInfo().getIncrementor();
        String targetRev = incrementor.getTargetRevisionValueString();

        return targetRev;
    }


    /**
     * @return true, wenn ein Branch erzeugt werden muss
     *               (der Branch-Name des Objekts stimmt nicht mit dem Ziel-Branch-Namen
     *               &uuml;berein und es liegt kein Suffix-Branch vor)
     */
    @Override
    public boolean isCreateBranchNecessary()
    {
        // wir brauchen einen branch nur in folgenden Situationen :
        // 1) Ueberpruefen, ob beide Branches der gleiche sind
        String branchName = _mdfObject.mdfGetBranchDisplayName();
        // Matching names mean the object is already on the target branch, so no branch is created.
        if (ObjectUtils.equalsSafely(branchName, getTargetBranchDisplayName()))
        {
            return false;
        }

        // 2) Wenn die Suffix-Berechnung einen Suffix-Branch ergibt
        if (getParameter().evaluateSuffixBranch(_mdfObject))
        {
            return false;
        }

        // 3) Alle uebrigen Faelle
        return true;
    }


    @Override
    public String getCurrentUUID()
    {
        return _mdfObject.getUUID();
    }


    @Override
    public String getTargetBranchUUID()
    {
        return _parameter.getTargetBranchUUID();
    }


    @Override
    public String getOldObjectUUID()
    {
        // Parsed once from the composed UUID and then reused, whereas the version id is parsed on
        // every call.
        if (_oldObjectUUID == null)
        {
            _oldObjectUUID = ComposedUUIDParserMDF.extractObjectUUID(getMdfObject());
        }
        return _oldObjectUUID;
    }


    @Override
    public String getOldVersionId()
    {
        return ComposedUUIDParserMDF.extractVersionID(getMdfObject());
    }


    public void executeCheckout()
    {
        String targetBranchDisplayName = getTargetBranchDisplayName();

        MDFObject.IRevisionIncrementor incrementor = _parameter.getCheckoutRevisionInfo().getIncrementor();

        MDFMorphPurposeEnum morphPurpose = MDFMorphPurposeEnum.CHECKOUT_WITH_REVISION;
        // Defaults to a revision checkout and switches to branch creation only when
        // isCreateBranchNecessary holds.
        if (isCreateBranchNecessary())
        {
            morphPurpose = MDFMorphPurposeEnum.CHECKOUT_AS_BRANCH;
        }
        else
        {
            // kein neuer Branch, daher kein Branch-Name
            targetBranchDisplayName = null;
        }

        // The incrementor fills both incrementor arguments, and the target branch UUID is passed
        // whether or not a branch is created.
        CheckoutBranchUtil.createBranchRaw(
                getTargetBranchUUID(),
                targetBranchDisplayName,
                morphPurpose,
                incrementor,
                incrementor,
                this.getMdfObject());
    }


    @Override
    public IStatus getCheckoutStatus()
    {
        // Collects the failure messages. With both statuses failing, the text is the branch
        // message, a space, then the revision message; with only the revision failing, it starts
        // with a space.
        StringBuilder message = new StringBuilder();

        IResultStatus<String> statusBranchUUID = this.getParameter().getStatusBranchUUID();
        if (statusBranchUUID != null && !statusBranchUUID.isOK())
        {
            message.append(statusBranchUUID.getMessage());
        }

        IResultStatus<CheckoutRevisionInfo> statusRevision = this.getParameter().getStatusRevisionInfo();
        if (statusRevision != null && !statusRevision.isOK())
        {
            message
                .append(" ")
                .append(statusRevision.getMessage());
        }

        // The combined status carries that text and each non-null status as a child, OK ones
        // included.
        MultiResultStatus<Object> retVal = MultiResultStatus.create(message.toString(), null);

        if (statusBranchUUID != null)
        {
            retVal.add(statusBranchUUID);
        }
        if (statusRevision != null)
        {
            retVal.add(statusRevision);
        }

        return retVal;
    }


    /**
     * Java Doc überschrieben. See {@link ICheckoutInformationMdfObject#setParameter(ICheckoutExecutionParameter)}.
     */
    @Override
    public void setParameter(ICheckoutExecutionParameter parameter)
    {
        _parameter = parameter;
    }


    /**
     * Java Doc überschrieben. See {@link ICheckoutInformationMdfObject#getParameter()}.
     */
    @Override
    public ICheckoutExecutionParameter getParameter()
    {
        return _parameter;
    }
}
