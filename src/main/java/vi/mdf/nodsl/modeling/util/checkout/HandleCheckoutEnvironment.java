/*
 * Holds the shared state for one branch and revision calculation: the checkout service, the
 * keep-reuses flag, and a cache of revision info keyed by an object's old UUID together with its
 * target branch display name. Calculators store results with addRevisionInfo and read them with
 * getRevisionInfo, so the same object going to the same branch resolves to a single
 * CheckoutRevisionInfo. CheckoutExecutor creates a new instance on each
 * calculateRevisionBranchInformation call, so the cache lasts for one recalculation only.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import java.util.HashMap;
import java.util.Map;

import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;
import vi.mdf.nodsl.modeling.util.checkout.service.CheckoutRevisionInfo;

/** Контекст окружения для вычисления веток и ревизий при чекауте
 */
public class HandleCheckoutEnvironment {

    /**
     * Соответствие пары (UUID объекта, имя целевой ветки) и информации о ревизии.
     */
    private Map <ObjectIdBranchKey, CheckoutRevisionInfo> _objectUUIDWithBranchName2Revision = new HashMap <ObjectIdBranchKey, CheckoutRevisionInfo> ();

    private ICheckoutService _checkoutService;

    /**
     * The initial true is always overwritten, because the only constructor assigns this field.
     */
    private boolean _keepReuses = true;

    public HandleCheckoutEnvironment (ICheckoutService checkoutService, boolean keepReuses) {
        _checkoutService = checkoutService;
        _keepReuses = keepReuses;
    }

    /**
     * Returns null when nothing has been stored for this pair. Two information objects with the
     * same old UUID and target branch name share one entry.
     */
    public CheckoutRevisionInfo getRevisionInfo (ICheckoutInformationMdfObject checkoutInformation) {
        ObjectIdBranchKey key = buildKey(checkoutInformation);
        return _objectUUIDWithBranchName2Revision.get (key);
    }

    /**
     * put replaces any earlier entry for the same pair.
     */
    public void addRevisionInfo (ICheckoutInformationMdfObject checkoutInformation, CheckoutRevisionInfo revisionInfo) {
        _objectUUIDWithBranchName2Revision.put (buildKey(checkoutInformation), revisionInfo);
    }

    public ICheckoutService getCheckoutService() {
        return _checkoutService;
    }

    public boolean isKeepReuses () {
        return _keepReuses;
    }

    /**
     * The second part of the key is the target branch display name, kept in the field
     * _targetBranchUUID. Either part may be null, and the key handles null.
     */
    private ObjectIdBranchKey buildKey (ICheckoutInformationMdfObject checkoutInformation) {
        String objectUUID = checkoutInformation.getOldObjectUUID();
        String targetBranchDisplayName = checkoutInformation.getTargetBranchDisplayName();
        return new ObjectIdBranchKey(objectUUID, targetBranchDisplayName);
    }

    /**
     * Value key whose equals and hashCode compare both fields; two null fields count as equal.
     */
    static class ObjectIdBranchKey {

        private String _objectID;
        private String _targetBranchUUID;

        public ObjectIdBranchKey (String objectID, String targetBranchUUID) {
            _objectID = objectID;
            _targetBranchUUID = targetBranchUUID;
        }

        @Override
        public int hashCode () {
            // A null field adds 0, so a key with both fields null hashes to 31 * (31 * 1 + 0) + 0
            // = 961.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((_objectID == null) ? 0 : _objectID.hashCode ());
            result = prime * result + ((_targetBranchUUID == null) ? 0 : _targetBranchUUID.hashCode ());
            return result;
        }

        @Override
        public boolean equals (Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The exact class check means an instance of a subclass is never equal to a plain key.
            if (getClass () != obj.getClass ())
                return false;
            ObjectIdBranchKey other = (ObjectIdBranchKey) obj;
            if (_objectID == null) {
                if (other._objectID != null)
                    return false;
            } else if (!_objectID.equals (other._objectID))
                return false;
            if (_targetBranchUUID == null) {
                if (other._targetBranchUUID != null)
                    return false;
            } else if (!_targetBranchUUID.equals (other._targetBranchUUID))
                return false;
            return true;
        }
    }
}
