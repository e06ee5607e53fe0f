/*
 * Records the changes of a modeling session as UUID collections: created, changed and implicitly
 * checked-in objects, deleted objects with their ObjectData, an old-to-new UUID mapping mirrored
 * by a new-to-old map, changed variants by branch UUID, and replacements of context UUIDs. Most
 * accessors synchronize on _lockSync and first pass handleLock, so while runWithLockedDeltaModel
 * holds the exclusive lock, other threads wait and only the locking thread proceeds. Mutators mark
 * the model as needing an autosave. verifyWithCacheModel prunes the collections against the
 * objects cached in an outermost package. consolidateRelativeRevisions renumbers relative
 * revisions and renames cached objects to match. Custom serialization stores the collections and
 * rebuilds the reverse map.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import aquintos.deltamodel.AbstractDeltaModel;
import aquintos.deltamodel.IDeltaModel;
import aquintos.deltamodel.ObjectData;
import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.log.Log;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.utilities.Pair;
import aquintos.utilities.collections.AbstractMultiValueMap;
import aquintos.utilities.collections.MultiValueSetMap;
import aquintos.utilities.concurrent.ICallable;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.ComposedUUIDUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.status.nodsl.base.IResultStatus;

public class MDFDeltamodel extends AbstractDeltaModel implements IDeltaModel, Cloneable, Serializable,
    IDeltaModelVerifier {
    private static final long serialVersionUID = -4783760979264053476L;

    /**
     * Set while one thread runs a callable through runWithLockedDeltaModel. It is read and written
     * only while holding _lockSync, and waiters on that monitor are woken when it clears.
     */
    private boolean _locked = false;

    /**
     * Monitor guarding the UUID collections and the lock flag. handleLock waits on it, which
     * releases it so the locking thread can get in. readObject creates it anew, because the stream
     * does not carry it.
     */
    protected Object _lockSync = new Object();

    /**
     * Owner of the exclusive lock, or null. handleLock lets this thread through, so it can call
     * this model's own methods from inside its callable.
     */
    private Thread _lockingThread = null;

    /**
     * Maps the UUIDs of deleted objects to their object data.
     */
    private Map<String, ObjectData> _uuidToDeletedObjectData = new HashMap<>();

    /**
     * Holds the UUIDs of all objects which are not new but changed.
     */
    private Set<String> _uuidOfChangedObjects = new HashSet<>();

    /**
     * Holds the UUIDs of all newly created objects, without deleted ones.
     */
    private Set<String> _uuidOfCreatedObjects = new LinkedHashSet<>();

    /**
     * Collects UUIDs of all objects which are implicitly checked in due to checkins of other objects.
     */
    private Set<String> _uuidOfImplicitCheckedInObjects = new HashSet<>();

    /**
     * Maps the old UUIDs of objects whose UUID changed to their new UUIDs.
     */
    private Map<String, String> _mapOfOldUUIDToNewUUID = new HashMap<>();

    /**
     * Reverse of _mapOfOldUUIDToNewUUID: maps the new UUIDs to the old ones.
     */
    private Map<String, String> _mapOfNewUUIDToOldUUID = new HashMap<>();

    /**
     * Maps the UUIDs of changed variants (branches) to their names.
     */
    private Map<String, String> _mapOfChangedVariantsUuid2Name = new HashMap<>();

    /**
     * Maps original context UUIDs to their replacement context UUIDs.
     */
    private AbstractMultiValueMap<String, String, Set<String>> _mapOfContextUUIDToReplacement = new MultiValueSetMap<>();

    private boolean _cleared;

    private MDFDeltamodel _successor = null;

    /**
     * Dirty flag that starts true and is set again by every mutator through activateAutosave,
     * including clear and verifyWithCacheModel. Only setAutosaveNeeded clears it.
     */
    private boolean _autosaveNeeded = true;

    /**
     * Waits on _lockSync while any thread holds the exclusive lock, the current one included, then
     * records the current thread as owner. Because the owner is not exempt here,
     * runWithLockedDeltaModel must not be nested on one thread. An interrupt while waiting
     * propagates as InterruptedException, unlike in handleLock.
     */
    private void lockDeltaModel() throws InterruptedException {
        synchronized (_lockSync) {
            while (_locked) {
                Log.warning("blocking Thread " + Thread.currentThread() + " due to locking of delta-model by Thread "
                    + _lockingThread, new Object[] {});
                _lockSync.wait();
            }

            _locked = true;
            _lockingThread = Thread.currentThread();
        }
    }

    /**
     * Clears the owner and wakes every waiter on _lockSync. Threads blocked in lockDeltaModel,
     * handleLock or addToChangedObjectsCollection then recheck _locked.
     */
    private void unlockDeltaModel() {
        synchronized (_lockSync) {
            _locked = false;
            _lockingThread = null;
            _lockSync.notifyAll();
        }
    }

    /**
     * Other threads' calls into this model block in handleLock until the callable returns, while
     * the callable itself may still call them. The finally block releases the lock even when the
     * callable throws, and that exception reaches the caller unchanged.
     */
    public <T_Result> T_Result runWithLockedDeltaModel(Callable<T_Result> callable) throws Exception {
        lockDeltaModel();
        try {
            return callable.call();
        } finally {
            unlockDeltaModel();
        }
    }

    /**
     * Precondition: the caller already holds _lockSync, since wait requires the monitor. Returns
     * at once when unlocked or when the current thread owns the lock. An interrupt is logged and
     * the loop keeps waiting, and catching InterruptedException clears the thread's interrupt
     * status.
     */
    protected void handleLock() {
        while (_locked && _lockingThread != Thread.currentThread()) {
            Log.warning("blocking Thread " + Thread.currentThread() + " due to locking of delta-model by Thread "
                + _lockingThread, new Object[] {});
            try {
                _lockSync.wait();
            } catch (InterruptedException e) {
                Log.logException("unexpected interruption while waiting to unlock DeltaModel", e, new Object[] {});
            }
        }
    }

    /**
     * Keyed by the object's UUID, so a second deletion of the same UUID replaces the earlier
     * object data. Null input is ignored, and the autosave flag is left alone in that case.
     */
    public void addToDeletedObjects(ObjectData objectData) {
        if (null != objectData) {

            synchronized (_lockSync) {
                handleLock();

                activateAutosave();
                _uuidToDeletedObjectData.put(objectData.getUuid(), objectData);
            }
        }
    }

    /**
     * Returns an unmodifiable view, not a copy. Later changes to the model show through it, and
     * reads through it happen outside _lockSync.
     */
    public Map<String, ObjectData> getUUIDToRemovedObjectData() {
        synchronized (_lockSync) {
            handleLock();

            return Collections.unmodifiableMap(_uuidToDeletedObjectData);
        }
    }

    public boolean uuidToRemovedObjectDataContainsKey(Object key) {
        synchronized (_lockSync) {
            handleLock();

            return _uuidToDeletedObjectData.containsKey(key);
        }
    }

    /**
     * Returns null when no deletion is recorded for the UUID.
     */
    public ObjectData getObjectDataForRemovedObject(String key) {
        synchronized (_lockSync) {
            handleLock();

            return _uuidToDeletedObjectData.get(key);
        }
    }

    public Map<String, String> getChangedVariantsUuid2Name() {
        synchronized (_lockSync) {
            handleLock();

            return Collections.unmodifiableMap(_mapOfChangedVariantsUuid2Name);
        }
    }

    /**
     * A second call with the same variant UUID overwrites the stored name.
     */
    public void addToChangedVariants(String uuid, String name) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _mapOfChangedVariantsUuid2Name.put(uuid, name);
        }
    }

    public void addToChangedVariants(Map<String, String> changedVariants) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _mapOfChangedVariantsUuid2Name.putAll(changedVariants);
        }
    }

    public AbstractMultiValueMap<String, String, Set<String>> getContextUUIDToReplacements() {
        synchronized (_lockSync) {
            handleLock();

            return _mapOfContextUUIDToReplacement.toUnmodifiable();
        }
    }

    /**
     * One original context UUID can collect several replacement UUIDs, since the values are sets.
     */
    public void addToContextUUIDToReplacements(String originalContextUUID, String replacementContextUUID) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _mapOfContextUUIDToReplacement.put(originalContextUUID, replacementContextUUID);
        }
    }

    /**
     * Merges each original/replacement pair one value at a time, keeping the replacements already
     * recorded here for the same original.
     */
    public void addToContextUUIDToReplacement(AbstractMultiValueMap<String, String, Set<String>> contextMappings) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            for (Entry<String, Set<String>> entry : contextMappings.entrySet()) {
                String originalUUID = entry.getKey();
                for (String mappedUUID : entry.getValue()) {
                    _mapOfContextUUIDToReplacement.put(originalUUID, mappedUUID);
                }
            }
        }
    }

    /**
     * Removes only the given pair; other replacements of the same original stay.
     */
    public void removeFromContextUUIDToReplacements(String originalContextUUID, String replacementContextUUID) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _mapOfContextUUIDToReplacement.remove(originalContextUUID, replacementContextUUID);
        }
    }

    /**
     * Waits for any lock, also one held by the current thread, before recording the change.
     */
    public void addToChangedObjectsCollection(String uuid) {
        // A pending deletion of the UUID is cancelled first, since a change shows the object still
        // exists. An object created in this delta stays only in the created set, so a create
        // followed by edits is reported as created. Otherwise the UUID joins the changed set. Null
        // is ignored.
        if (null != uuid) {
            synchronized (_lockSync) {
                // This must not be called from a callable passed to runWithLockedDeltaModel,
                // because the lock it waits for is released only after that callable returns.
                while (_locked) {
                    Log.warning("blocking Thread " + Thread.currentThread()
                        + " due to locking of delta-model by Thread " + _lockingThread, new Object[] {});
                    try {
                        _lockSync.wait();
                    } catch (InterruptedException e) {
                        Log.logException("unexpected interruption while waiting to unlock DeltaModel", e,
                            new Object[] {});
                    }
                }
                activateAutosave();
                if (_uuidToDeletedObjectData.containsKey(uuid)) {
                    _uuidToDeletedObjectData.remove(uuid);
                }
                if (_uuidOfCreatedObjects.contains(uuid)) {
                    // Returning here leaves the autosave flag set and any deletion entry already
                    // removed.
                    return;
                }
                if (!_uuidOfChangedObjects.contains(uuid)) {
                    _uuidOfChangedObjects.add(uuid);
                }
            }
        }
    }

    /**
     * @return a unmodifiable set of the UUIDs of changed objects
     */
    public Set<String> getUUIDsOfChangedObjects() {
        synchronized (_lockSync) {
            handleLock();

            return Collections.unmodifiableSet(_uuidOfChangedObjects);
        }
    }

    public Set<String> getUUIDsOfImlicitCheckedInObjects() {
        synchronized (_lockSync) {
            handleLock();

            return Collections.unmodifiableSet(_uuidOfImplicitCheckedInObjects);
        }
    }

    public boolean uuidsOfChangedObjectsContainsKey(String uuid) {
        synchronized (_lockSync) {
            handleLock();

            return _uuidOfChangedObjects.contains(uuid);
        }
    }

    /**
     * Only intended for MDF internal use!
     */
    public void addToCreatedObjectsCollection(String uuid) {
        // Null is ignored; otherwise the UUID is moved into the created set by
        // internalAddToCreatedObjectsCollection.
        if (null != uuid) {
            synchronized (_lockSync) {
                handleLock();

                activateAutosave();
                internalAddToCreatedObjectsCollection(uuid);
            }
        }
    }

    public void addToImplicitCheckedInObjects(String uuid) {
        if (null != uuid) {
            synchronized (_lockSync) {
                handleLock();

                activateAutosave();
                _uuidOfImplicitCheckedInObjects.add(uuid);
            }
        }
    }

    /**
     * Bulk variant used by copyContentTo; a null set is ignored.
     */
    private void addToImplicitCheckedInObjects(Set<String> uuidOfImplicitCheckedInObjects) {

        if (uuidOfImplicitCheckedInObjects != null) {
            synchronized (_lockSync) {
                handleLock();

                activateAutosave();
                _uuidOfImplicitCheckedInObjects.addAll(uuidOfImplicitCheckedInObjects);
            }
        }
    }

    /**
     * Keeps the state sets disjoint for one UUID: creation cancels a recorded deletion and a
     * changed mark. For example, a UUID U that sits in the changed set is afterwards only in the
     * created set. The caller must hold _lockSync.
     */
    private void internalAddToCreatedObjectsCollection(String uuid) {
        if (_uuidToDeletedObjectData.containsKey(uuid)) {
            _uuidToDeletedObjectData.remove(uuid);
        }

        if (_uuidOfChangedObjects.contains(uuid)) {
            _uuidOfChangedObjects.remove(uuid);
        }
        _uuidOfCreatedObjects.add(uuid);
        activateAutosave();
    }

    /**
     * The object is dereferenced, so it must not be null. Its current UUID is what gets recorded.
     */
    public void addToCreatedObjectsCollection(MDFObject createdObject) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            // objects already removed again are not recorded as created
            if (!createdObject.refIsRemoved()) {
                String uuid = createdObject.getUUID();
                internalAddToCreatedObjectsCollection(uuid);
            }
        }
    }

    public Set<String> getUUIDsOfCreatedObjects() {
        synchronized (_lockSync) {
            handleLock();

            return Collections.unmodifiableSet(_uuidOfCreatedObjects);
        }
    }

    public boolean uuidsOfCreatedObjectsContainsKey(String uuid) {
        synchronized (_lockSync) {
            handleLock();

            return _uuidOfCreatedObjects.contains(uuid);
        }
    }

    /**
     * True when the UUID was created here or is the new side of a UUID remapping. Each of the two
     * checks takes the lock on its own.
     */
    public boolean containsCreated(String uuid) {
        if (uuidsOfCreatedObjectsContainsKey(uuid)) {
            return true;
        }
        if (getChangedUUIDMapNewToOld().containsKey(uuid)) {
            return true;
        }

        return false;
    }

    /**
     * Returns a fresh mutable HashSet, unlike the view-returning getters, so callers may modify it
     * and it does not follow later changes. A UUID present in both sets appears once.
     */
    public Set<String> collectUUIDsOfAddedAndChangedObject() {
        synchronized (_lockSync) {
            handleLock();

            Set<String> c = new HashSet<>();
            c.addAll(_uuidOfCreatedObjects);
            c.addAll(_uuidOfChangedObjects);
            return c;
        }
    }

    /**
     * Empties all eight collections and marks autosave. The lock fields are not touched.
     */
    public void clear() {
        synchronized (_lockSync) {
            handleLock();
            activateAutosave();
            this._uuidOfCreatedObjects.clear();
            this._uuidToDeletedObjectData.clear();
            this._uuidOfChangedObjects.clear();
            this._uuidOfImplicitCheckedInObjects.clear();
            this._mapOfOldUUIDToNewUUID.clear();
            this._mapOfNewUUIDToOldUUID.clear();
            this._mapOfChangedVariantsUuid2Name.clear();
            this._mapOfContextUUIDToReplacement.clear();
        }
    }

    /**
     * The package must be an IInternalMDFOutermostPackage, or the cast throws ClassCastException
     * before verification starts.
     */
    public void verifyWithCacheModelWithAuthorityManagementDisabled(final MDFOutermostPackage outermost) {
        ((IInternalMDFOutermostPackage) outermost).runAuthorityManagementDisabled(new Runnable() {
            @Override
            public void run() {
                verifyWithCacheModel(outermost);
            }
        });
    }

    public void verifyWithCacheModelWithAuthorityManagementDisabled(final MDFOutermostPackage outermost,
        final boolean checkChangedObjectWithChangedUUIDs) {
        ((IInternalMDFOutermostPackage) outermost).runAuthorityManagementDisabled(new Runnable() {
            @Override
            public void run() {
                verifyWithCacheModel(outermost, checkChangedObjectWithChangedUUIDs);
            }
        });
    }

    /**
     * For each xmiid, the object must exist, and its deletion entry is dropped. Then the old UUID
     * recorded for its current UUID is used to drop the forward mapping, the created mark of the
     * old UUID, and each reverse entry pointing to that old UUID together with the changed mark of
     * its key. Example: with A→B mapped and B current, A→B, created A, B→A and changed B all go.
     * With no recorded old UUID, oldUuid is null and no reverse value equals it, so only the
     * deletion entry goes.
     */
    public void verifyForTypeChanges(MDFOutermostPackage pkg, Set<String> xmiidsOfTypeChangedArtifacts) {

        for (String xmiid : xmiidsOfTypeChangedArtifacts) {
            MDFObject mdfObject = pkg.getElementByXmiId(xmiid);
            // remove possible already found entries from deletion list if type of object was changed
            _uuidToDeletedObjectData.remove(mdfObject.getUUID());

            String currentUuid = mdfObject.getUUID();
            String oldUuid = _mapOfNewUUIDToOldUUID.get(currentUuid);

            _mapOfOldUUIDToNewUUID.remove(oldUuid);
            _uuidOfCreatedObjects.remove(oldUuid);

            Set<String> keys2remove = new HashSet<>();
            // Keys are collected first and removed afterwards, because removing from a HashMap
            // while iterating its entry set throws ConcurrentModificationException.
            for (Entry<String, String> entry : _mapOfNewUUIDToOldUUID.entrySet()) {
                if (entry.getValue().equals(oldUuid)) {
                    keys2remove.add(entry.getKey());
                }
            }
            for (String k : keys2remove) {
                _mapOfNewUUIDToOldUUID.remove(k);
                _uuidOfChangedObjects.remove(k);
            }
        }
    }

    @Override
    public void verifyWithCacheModel(final MDFOutermostPackage outermost) {
        verifyWithCacheModel(outermost, false);
    }

    /**
     * Reconciles every collection with the objects currently cached, in a fixed order: deletions,
     * UUID remappings, created objects, changed objects, implicit check-ins, variants, context
     * replacements, and finally remappings that gained a context. Later steps read what earlier
     * ones left; for instance, the branch and context collection uses the already pruned created
     * set. Dynamic load and scope are disabled, so getElementByUUID sees only cached objects.
     */
    public void verifyWithCacheModel(final MDFOutermostPackage outermost,
        final boolean checkChangedObjectWithChangedUUIDs) {

        // Disable dynamic load so that only objects in the cache are considered
        try (MDFAutoCloseable dynamicLoadDisabled =
            ((IInternalMDFOutermostPackage) outermost).execWithDynamicLoadDisabled()) {
            // The monitor is taken inside the try-with-resources, so dynamic load is disabled
            // before the lock is held and restored only after the lock is released.
            synchronized (_lockSync) {
                outermost.getMdfScopeHandler().runScopeDisabled(new ICallable<Void, Exception>() {

                    @Override
                    public Void call() throws Exception {
                        handleLock();
                        activateAutosave();

                        // One scratch set is reused by every phase and cleared between them. It
                        // holds deleted UUIDs, then old UUIDs of mappings, then created UUIDs,
                        // then changed UUIDs, then context keys.
                        Set<String> uncorrect = new HashSet<>();

                        // verify deleted
                        for (ObjectData objectData : _uuidToDeletedObjectData.values()) {
                            // still found by UUID and xmi id => not deleted
                            if (outermost.getElementByUUID(objectData.getUuid()) != null
                                && outermost.getElementByXmiId(objectData.getXmiid()) != null) {
                                uncorrect.add(objectData.getUuid());
                            } else {
                                boolean isNewObject = outermost.getDB().isNewObject(objectData.getXmiid());
                                // created within this delta and not yet in the database => nothing to delete
                                if (_uuidOfCreatedObjects.contains(objectData.getUuid()) && isNewObject) {
                                    uncorrect.add(objectData.getUuid());
                                }

                                // same for objects whose old UUID was created within this delta
                                String uuidOfDeletedArtifact = objectData.getUuid();
                                String oldUUIDofDeletedArtifact = _mapOfNewUUIDToOldUUID.get(uuidOfDeletedArtifact);

                                if (isNewObject && oldUUIDofDeletedArtifact != null
                                    && _uuidOfCreatedObjects.contains(oldUUIDofDeletedArtifact)) {
                                    uncorrect.add(uuidOfDeletedArtifact);
                                }

                            }
                        }
                        // Removal waits until after the loop over values(), which would otherwise
                        // throw ConcurrentModificationException.
                        for (String uuidOfUncorrectDeletedObject : uncorrect) {
                            _uuidToDeletedObjectData.remove(uuidOfUncorrectDeletedObject);
                        }

                        // verify replaced uuids
                        uncorrect.clear();

                        // For each remapping whose original UUID was created in this delta,
                        // compares the intermediate UUID (the reverse key) with the forward target
                        // of that original. When they differ only per isJustLRSDiffers or
                        // isRootChanged, and the target is cached and not new, a forward entry
                        // from the intermediate UUID to the target is added. Example: created A
                        // with A→C and B→A; if B and C differ only in root, B→C is added. Only the
                        // forward map is written, so iterating the reverse map stays valid.
                        for (Entry<String, String> entry : _mapOfNewUUIDToOldUUID.entrySet()) {
                            String oldId = entry.getValue();
                            if (_uuidOfCreatedObjects.contains(oldId)) {
                                String uuidFromOld2newValue = _mapOfOldUUIDToNewUUID.get(oldId);

                                if (uuidFromOld2newValue != null) {
                                    if (ComposedUUIDUtil.isJustLRSDiffers(
                                        ComposedUUIDParser.parseComposedUUID(entry.getKey()),
                                        ComposedUUIDParser.parseComposedUUID(uuidFromOld2newValue))) {
                                        MDFObject obj = outermost.getElementByUUID(uuidFromOld2newValue);
                                        if (obj != null && !obj.refIsNewObject()) {
                                            _mapOfOldUUIDToNewUUID.put(entry.getKey(), uuidFromOld2newValue);
                                        }
                                    }
                                    boolean rootChanged = ComposedUUIDUtil.isRootChanged(entry.getKey(),
                                        uuidFromOld2newValue);
                                    if (rootChanged) {
                                        MDFObject obj = outermost.getElementByUUID(uuidFromOld2newValue);
                                        if (obj != null && !obj.refIsNewObject()) {
                                            _mapOfOldUUIDToNewUUID.put(entry.getKey(), uuidFromOld2newValue);
                                        }
                                    }
                                }
                            }
                        }

                        // A mapping is collected as invalid when the old UUID still resolves, the
                        // new one does not, either has no object UUID, or the old one is a
                        // relative revision while the new one is not. Several reasons for one old
                        // UUID collapse into one set entry.
                        for (Entry<String, String> entry : _mapOfOldUUIDToNewUUID.entrySet()) {
                            String oldUUID = entry.getKey();
                            String newUUID = entry.getValue();

                            if (outermost.getElementByUUID(oldUUID) != null) {
                                uncorrect.add(oldUUID);
                            }

                            if (outermost.getElementByUUID(newUUID) == null) {
                                uncorrect.add(oldUUID);
                            }

                            ComposedUUID oldCuid = ComposedUUIDParser.parseComposedUUID(oldUUID);
                            ComposedUUID newCuid = ComposedUUIDParser.parseComposedUUID(newUUID);

                            if (oldCuid != null && (oldCuid.getObjectUUID() == null || oldCuid.getObjectUUID().length() == 0)) {
                                Log.warning(Messages.getString("MDFDeltamodel.warning.noObjectIdSet"), //$NON-NLS-1$
                                    new Object[] { oldUUID, newUUID });
                                uncorrect.add(oldUUID);
                            }

                            if (newCuid != null && (newCuid.getObjectUUID() == null || newCuid.getObjectUUID().length() == 0)) {
                                Log.warning(Messages.getString("MDFDeltamodel.warning.noObjectIdSet"), //$NON-NLS-1$
                                    new Object[] { oldUUID, newUUID });
                                uncorrect.add(oldUUID);
                            }

                            if (ComposedUUIDParser.parseComposedUUID(oldUUID).isRelativeRevision()
                                && !ComposedUUIDParser.parseComposedUUID(newUUID).isRelativeRevision()) {
                                uncorrect.add(oldUUID);
                            }
                        }

                        // Each invalid mapping is removed in both directions so the two maps stay
                        // mirrors of each other.
                        for (String oldUUID : uncorrect) {
                            String newUUID = _mapOfOldUUIDToNewUUID.get(oldUUID);
                            _mapOfOldUUIDToNewUUID.remove(oldUUID);
                            _mapOfNewUUIDToOldUUID.remove(newUUID);
                        }

                        // verify new objects
                        uncorrect.clear();
                        Set<String> newCreatedObjects = new HashSet<>();
                        // A created object whose UUID was remapped is moved to its new UUID: the
                        // old one is scheduled for removal, the new one collected, and both
                        // dropped from the changed set. This step is skipped when the new UUID is
                        // already marked created.
                        for (String oldUUID : _uuidOfCreatedObjects) {
                            if (_mapOfOldUUIDToNewUUID.containsKey(oldUUID)) {
                                String newUUID = _mapOfOldUUIDToNewUUID.get(oldUUID);

                                if (_mapOfOldUUIDToNewUUID.containsKey(oldUUID) && !_uuidOfCreatedObjects.contains(newUUID)) {

                                    /*
                                     * a created object whose UUID changed is kept as created under its new UUID
                                     * and not considered changed
                                     */

                                    uncorrect.add(oldUUID);
                                    newCreatedObjects.add(newUUID);

                                    _uuidOfChangedObjects.remove(oldUUID);
                                    _uuidOfChangedObjects.remove(newUUID);
                                    /*
                                     * if the old UUID has no revision and the database supports revisions,
                                     * the mapping is dropped and the object is identified by its new UUID
                                     */
                                    if (ComposedUUIDParser.parseComposedUUID(oldUUID).getRevision() == null
                                        && outermost.getDB().getDatabaseSupportKnowledge().hasRevisionSupport()) {
                                        _mapOfOldUUIDToNewUUID.remove(oldUUID);
                                        _mapOfNewUUIDToOldUUID.remove(newUUID);
                                    }
                                }
                            }
                        }
                        // New UUIDs are added only after the loop over the created set ends, since
                        // adding during that iteration would throw
                        // ConcurrentModificationException.
                        _uuidOfCreatedObjects.addAll(newCreatedObjects);

                        // This runs after the additions, so a carried-over UUID that is not cached
                        // is dropped too. The removeAll also takes out the old UUIDs collected
                        // above.
                        for (String uuid : _uuidOfCreatedObjects) {
                            if (outermost.getElementByUUID(uuid) == null) {
                                uncorrect.add(uuid);
                            }
                        }
                        _uuidOfCreatedObjects.removeAll(uncorrect);

                        // verify changed objects
                        uncorrect.clear();
                        Set<String> changedWithNewUuid = new HashSet<>();
                        // A changed UUID that no longer resolves is always dropped. With
                        // checkChangedObjectWithChangedUUIDs, its forward target is kept as
                        // changed instead when that object is cached. Additions are held until
                        // after the loop for the same iteration reason.
                        for (String uuid : _uuidOfChangedObjects) {
                            MDFObject mdfObject = outermost.getElementByUUID(uuid);
                            if (mdfObject == null) {
                                if (checkChangedObjectWithChangedUUIDs) {
                                    String newUuid = _mapOfOldUUIDToNewUUID.get(uuid);

                                    if (newUuid != null) {
                                        MDFObject object = outermost.getElementByUUID(newUuid);
                                        if (object != null) {
                                            changedWithNewUuid.add(newUuid);
                                        }
                                    }
                                }

                                uncorrect.add(uuid);
                            }
                        }
                        _uuidOfChangedObjects.removeAll(uncorrect);
                        _uuidOfChangedObjects.addAll(changedWithNewUuid);

                        // verify implicit check in objects
                        uncorrect.clear();
                        // An implicit check-in is kept only while its object is cached and not
                        // checked out.
                        for (String uuid : _uuidOfImplicitCheckedInObjects) {
                            MDFObject mdfObject = outermost.getElementByUUID(uuid);
                            if (mdfObject == null || mdfObject.mdfIsCheckedOut()) {
                                uncorrect.add(uuid);
                            }

                        }
                        _uuidOfImplicitCheckedInObjects.removeAll(uncorrect);

                        // collect the branches still referenced by the delta model
                        Set<String> branchUUIDs = new aquintos.utilities.collections.HashSet<>();

                        // A variant survives only if its branch UUID is the branch of some
                        // remaining changed, created or remapped UUID. Example: if the last
                        // created object on branch X was dropped above and nothing else references
                        // X, X's variant entry is removed.
                        for (String uuid : _uuidOfChangedObjects) {
                            branchUUIDs.add(ComposedUUIDParser.extractBranchUUID(uuid));
                        }
                        for (String uuid : _uuidOfCreatedObjects) {
                            branchUUIDs.add(ComposedUUIDParser.extractBranchUUID(uuid));
                        }
                        for (String uuid : _mapOfNewUUIDToOldUUID.keySet()) {
                            branchUUIDs.add(ComposedUUIDParser.extractBranchUUID(uuid));
                        }
                        for (String uuid : _mapOfOldUUIDToNewUUID.values()) {
                            branchUUIDs.add(ComposedUUIDParser.extractBranchUUID(uuid));
                        }
                        uncorrect.clear();
                        // verify changed variant information
                        for (Iterator<Entry<String, String>> iterator = _mapOfChangedVariantsUuid2Name.entrySet().iterator(); iterator
                            .hasNext();) {
                            Entry<String, String> entry = iterator.next();
                            String branchUUID = entry.getKey();
                            if (!branchUUIDs.contains(branchUUID)) {
                                iterator.remove();
                            }
                        }

                        uncorrect.clear();

                        // verify context replacements
                        Collection<String> existingContexts = new HashSet<>();
                        // Only created objects define existing contexts. An entry survives when
                        // its original context, or at least one of its replacements, is the
                        // context of a created UUID; otherwise the original key is collected.
                        // Example: original K with replacements R1 and R2 is kept if any created
                        // UUID has context K, R1 or R2.
                        for (String uuid : _uuidOfCreatedObjects) {
                            existingContexts.add(ComposedUUIDParser.extractContextUUID(uuid));
                        }

                        for (Entry<String, Set<String>> contextUUIDEntry : _mapOfContextUUIDToReplacement.entrySet()) {
                            // does the original context still exist?
                            if (!existingContexts.contains(contextUUIDEntry.getKey())) {
                                // no, then one of its replacements has to exist

                                boolean found = false;
                                for (Iterator<String> mappedIterator = contextUUIDEntry.getValue().iterator(); mappedIterator.hasNext();) {
                                    String mappedUUID = mappedIterator.next();
                                    if (existingContexts.contains(mappedUUID)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    uncorrect.add(contextUUIDEntry.getKey());
                                }
                            }
                        }

                        // Removal is done after the loop over the entry set, as in the other
                        // phases.
                        for (String uuid : uncorrect) {
                            _mapOfContextUUIDToReplacement.remove(uuid);
                        }

                        uncorrect.clear();
                        for (Entry<String, String> entry : _mapOfOldUUIDToNewUUID.entrySet()) {
                            String oldUUID = entry.getKey();
                            String newUUID = entry.getValue();
                            // drop mappings of created objects whose new UUID gained a context the old one lacked
                            if (_uuidOfCreatedObjects.contains(newUUID)
                                && ComposedUUIDParser.extractContextUUID(oldUUID) == null
                                && ComposedUUIDParser.extractContextUUID(newUUID) != null) {
                                uncorrect.add(oldUUID);
                            }
                        }

                        // As before, each collected mapping is removed in both directions.
                        for (String oldUUID : uncorrect) {
                            String newUUID = _mapOfOldUUIDToNewUUID.get(oldUUID);
                            _mapOfOldUUIDToNewUUID.remove(oldUUID);
                            _mapOfNewUUIDToOldUUID.remove(newUUID);
                        }

                        return null;
                    }

                });
            }
        } catch (Exception e) {
            // An exception from disabling dynamic load, from the scope run or from any
            // verification step is logged and not rethrown. Phases completed before it keep their
            // effect.
            Log.logException("Failed to run disabled dynamic load", e, new Object[] {});
        }
    }

    /**
     * @return whether the delta model holds created, changed, deleted, remapped or implicitly checked-in objects
     */
    public boolean existContent() {
        // Changed variants and context replacements alone do not count as content, and the reverse
        // map is not consulted.
        synchronized (_lockSync) {
            handleLock();

            return !_uuidOfChangedObjects.isEmpty() || !_uuidOfCreatedObjects.isEmpty()
                || !_uuidToDeletedObjectData.isEmpty() || !_mapOfOldUUIDToNewUUID.isEmpty()
                || !_uuidOfImplicitCheckedInObjects.isEmpty();
        }
    }

    /**
     * @param loadedRemovedObjects
     *            the removed objects to add
     */
    public void addUUIDsOfRemovedObjects(final Map<String, ObjectData> loadedRemovedObjects) {
        // putAll replaces object data for UUIDs already recorded. The bulk adders do not reconcile
        // with the other sets; cleanupChangedUUIDs restores that for the changed set.
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _uuidToDeletedObjectData.putAll(loadedRemovedObjects);
        }
    }

    /**
     * @param loadedChangedObjects
     *            the UUIDs of changed objects to add
     */
    public void addUUIDsOfChangedObjects(final Set<String> loadedChangedObjects) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _uuidOfChangedObjects.addAll(loadedChangedObjects);
        }
    }

    /**
     * @param oldUUID
     *            the previous UUID of the object
     * @param newUUID
     *            the new UUID of the object
     */
    public void addChangedUUIDMap(final String oldUUID, final String newUUID) {
        // Collapses chains. If oldUUID is itself the new side of an earlier mapping, the mapping
        // is rewritten from the original UUID: after A→B, a call with (B, C) looks up B, gets A,
        // and records A→C and C→A. A call with (B, A) makes the UUID equal the target, so the
        // mapping is dropped by removing A forward and B backward. It is also dropped when the
        // original was created and the target is already marked changed.
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            String uuid = _mapOfNewUUIDToOldUUID.get(oldUUID);
            if (uuid == null) {
                uuid = oldUUID;
            }
            if (uuid.equals(newUUID)
                || _uuidOfChangedObjects.contains(newUUID) && _uuidOfCreatedObjects.contains(uuid)) {
                _mapOfOldUUIDToNewUUID.remove(uuid);
                _mapOfNewUUIDToOldUUID.remove(oldUUID);
            } else {
                _mapOfOldUUIDToNewUUID.put(uuid, newUUID);
                _mapOfNewUUIDToOldUUID.put(newUUID, uuid);
            }
        }
    }

    /**
     * @param changedUUIDs
     *            the mappings [oldUUID, newUUID] to add
     */
    public void addChangedUUIDMap(final Map<String, String> changedUUIDs) {
        // Copies pairs as given, without chain collapsing; a key already present is overwritten in
        // both maps. copyContentTo relies on this.
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            for (Entry<String, String> entry : changedUUIDs.entrySet()) {
                _mapOfOldUUIDToNewUUID.put(entry.getKey(), entry.getValue());
                _mapOfNewUUIDToOldUUID.put(entry.getValue(), entry.getKey());
            }
        }
    }

    /**
     * @param loadedAddedObjects
     *            the UUIDs of created objects to add
     */
    public void addUUIDsOfCreatedObjects(final Collection<String> loadedAddedObjects) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            this._uuidOfCreatedObjects.addAll(loadedAddedObjects);
        }
    }

    /**
     * Makes a UUID counted as deleted or created no longer count as changed; the deleted and
     * created sets themselves are left as they are.
     */
    public void cleanupChangedUUIDs() {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            // Remove created and deleted elements from the changed ones (self consistency)
            _uuidOfChangedObjects.removeAll(_uuidToDeletedObjectData.keySet());
            _uuidOfChangedObjects.removeAll(_uuidOfCreatedObjects);
        }
    }

    /**
     * Each listed UUID loses its deletion entry; UUIDs without one are skipped silently.
     */
    public void removeUUIDsOfRemovedObjects(final Set<String> uncorrectUUIDs) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();

            for (String uncorrectUUID : uncorrectUUIDs) {
                _uuidToDeletedObjectData.remove(uncorrectUUID);
            }
        }
    }

    public void removeUUIDsOfCreatedObjects(final Set<String> uncorrectUUIDs) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _uuidOfCreatedObjects.removeAll(uncorrectUUIDs);
        }
    }

    public void removeUUIDsOfChangedObjects(final Set<String> uncorrectUUIDs) {
        synchronized (_lockSync) {
            handleLock();

            activateAutosave();
            _uuidOfChangedObjects.removeAll(uncorrectUUIDs);
        }
    }

    /**
     * Null is ignored; a UUID not in the set leaves the set unchanged but still marks autosave.
     */
    public void removeUUIDOfChangedObjects(final String uuid) {
        if (null != uuid) {
            synchronized (_lockSync) {
                handleLock();

                activateAutosave();
                _uuidOfChangedObjects.remove(uuid);
            }
        }
    }

    /**
     * Null is ignored; the UUID is removed from the created set only, with no effect on the UUID
     * maps.
     */
    public void removeUUIDOfCreatedObjects(final String uuid) {
        if (null != uuid) {
            synchronized (_lockSync) {
                handleLock();

                activateAutosave();
                _uuidOfCreatedObjects.remove(uuid);
            }
        }
    }

    /**
     * @return a unmodifiable map of changed uuids [oldUUID, newUUID]
     */
    public Map<String, String> getChangedUUIDMap() {
        // Unmodifiable view of the forward map; it reflects later changes.
        synchronized (_lockSync) {
            handleLock();

            return Collections.unmodifiableMap(_mapOfOldUUIDToNewUUID);
        }
    }

    /**
     * @return a unmodifiable map of changed uuids [newUUID, oldUUID]
     */
    public Map<String, String> getChangedUUIDMapNewToOld() {
        synchronized (_lockSync) {
            handleLock();

            return Collections.unmodifiableMap(_mapOfNewUUIDToOldUUID);
        }
    }

    /**
     * Makes a copy of this delta model
     * 
     * @return a copy
     */
    @Override
    public MDFDeltamodel clone() {
        // A fresh instance is filled through the public adders, so the copy has its own
        // collections, its own lock and its autosave flag set. The ObjectData values are shared
        // references, not duplicated.
        MDFDeltamodel clone = new MDFDeltamodel();
        return copyContentTo(clone);
    }

    /**
     * Adds the content of this delta model to the given one
     * 
     * @return the destination
     */
    public MDFDeltamodel copyContentTo(MDFDeltamodel destination) {
        // Holds this model's monitor while each destination adder takes the destination's monitor.
        // Every adder merges rather than replaces, so content already in the destination remains.
        // The destination's reverse map is rebuilt by addChangedUUIDMap.
        synchronized (_lockSync) {
            handleLock();

            destination.addUUIDsOfCreatedObjects(_uuidOfCreatedObjects);
            destination.addUUIDsOfChangedObjects(_uuidOfChangedObjects);
            destination.addUUIDsOfRemovedObjects(_uuidToDeletedObjectData);
            destination.addChangedUUIDMap(_mapOfOldUUIDToNewUUID);
            destination.addToContextUUIDToReplacement(_mapOfContextUUIDToReplacement);
            destination.addToChangedVariants(_mapOfChangedVariantsUuid2Name);
            destination.addToContextUUIDToReplacement(_mapOfContextUUIDToReplacement);
            destination.addToImplicitCheckedInObjects(_uuidOfImplicitCheckedInObjects);
        }

        return destination;
    }

    /**
     * Consolidates the relative revisions used in this delta model, i.e. renumbers the relative revisions of
     * each object so that they form the gapless sequence 1, 2, 3, ...
     * 
     * @param outermost
     *            the package whose cached objects get the corrected UUIDs
     */
    public void consolidateRelativeRevisions(MDFOutermostPackage outermost) {
        // Gathers relative-revision UUIDs from the created and changed sets and from both map key
        // sets, and returns early if there are none. Replacements are computed once and then
        // applied to forward keys, reverse keys, the changed set and the created set, in that
        // order. The created-set pass checks the reverse map, which has already been rekeyed by
        // then.
        synchronized (_lockSync) {
            handleLock();

            Set<ComposedUUID> relativeUuids = new HashSet<>();
            relativeUuids.addAll(getRelativeUuids(_uuidOfCreatedObjects));
            relativeUuids.addAll(getRelativeUuids(_uuidOfChangedObjects));
            relativeUuids.addAll(getRelativeUuids(_mapOfNewUUIDToOldUUID.keySet()));
            relativeUuids.addAll(getRelativeUuids(_mapOfOldUUIDToNewUUID.keySet()));

            if (relativeUuids.size() == 0) {
                return;
            }
            List<Pair<ComposedUUID, ComposedUUID>> replacements = findNecessaryReplacements(relativeUuids);
            consolidateUUIDMapping(replacements, _mapOfOldUUIDToNewUUID, _mapOfNewUUIDToOldUUID, outermost);
            consolidateUUIDMapping(replacements, _mapOfNewUUIDToOldUUID, _mapOfOldUUIDToNewUUID, outermost);
            consolidateCreatedOrChangedObjects(replacements, _uuidOfChangedObjects, outermost);
            consolidateCreatedOrChangedObjects(replacements, _uuidOfCreatedObjects, outermost);
        }
    }

    /**
     * For each replacement whose old UUID is in the set, swaps it for the corrected UUID. If the
     * old UUID is not a new-side key of the reverse map and the object is cached, the object is
     * renamed and moved in the created set as well. When called on the created set itself, that
     * second move repeats the first.
     */
    private void consolidateCreatedOrChangedObjects(List<Pair<ComposedUUID, ComposedUUID>> replacements,
        Set<String> uuidsToCheck, MDFOutermostPackage outermost) {

        // correct consolidated uuids if also within the list of created uuids
        for (Pair<ComposedUUID, ComposedUUID> replacement : replacements) {
            String oldUuid = replacement.getValue1().toString();
            if (uuidsToCheck.contains(oldUuid)) {
                String newUuid = replacement.getValue2().toString();
                uuidsToCheck.remove(oldUuid);
                uuidsToCheck.add(newUuid);
                if (!_mapOfNewUUIDToOldUUID.containsKey(oldUuid)) {
                    // object also created in the session
                    MDFObject obj = outermost.getElementByUUID(oldUuid);
                    if (obj != null) {

                        ((InternalMDFObject) obj).mdfInternalSetUUID(newUuid);
                        _uuidOfCreatedObjects.remove(oldUuid);
                        _uuidOfCreatedObjects.add(newUuid);
                    }
                }
            }
        }
    }

    /**
     * Rekeys the first map: entry K→V with replacement K→K' becomes K'→V, and the second map's
     * entry for V is set to K'. It is called once with the forward map first and once with the
     * reverse map first, so both sides of a pair are corrected. A cached object under K is renamed
     * to K' and moved in the created set.
     */
    private void consolidateUUIDMapping(List<Pair<ComposedUUID, ComposedUUID>> replacements,
        Map<String, String> newToOld, Map<String, String> oldToNew, MDFOutermostPackage outermost) {

        for (Pair<ComposedUUID, ComposedUUID> replacement : replacements) {
            String oldUuid = replacement.getValue1().toString();
            if (newToOld.containsKey(oldUuid)) {
                String newUuid = replacement.getValue2().toString();
                String backwardKey = newToOld.get(oldUuid);
                newToOld.remove(oldUuid);
                newToOld.put(newUuid, backwardKey);
                oldToNew.put(backwardKey, newUuid);

                MDFObject obj = outermost.getElementByUUID(oldUuid);

                // object also created in the session
                if (obj != null) {

                    ((InternalMDFObject) obj).mdfInternalSetUUID(newUuid);
                    _uuidOfCreatedObjects.remove(oldUuid);
                    _uuidOfCreatedObjects.add(newUuid);
                }
            }
        }
    }

    /**
     * Parses each UUID and keeps those that are relative revisions in a new set returned to the
     * caller.
     */
    private Set<ComposedUUID> getRelativeUuids(Collection<String> uuidList) {
        Set<ComposedUUID> relativeUUIDs = new aquintos.utilities.collections.HashSet<>();

        for (String uuid : uuidList) {
            ComposedUUID uuidObject = ComposedUUIDParser.parseComposedUUID(uuid);
            if (uuidObject.isRelativeRevision()) {
                relativeUUIDs.add(uuidObject);
            }
        }
        return relativeUUIDs;
    }

    /**
     * Calculates which ComposedUUIDs have to be replaced.
     * 
     * @param composedUUIDs
     *            Contains the Relative Revisions, for which a replacement is needed
     * @return Pairs of ComposedUUIDs, where the first contains the old
     *         ComposedUUID and the second one the new, corrected one.
     */
    private List<Pair<ComposedUUID, ComposedUUID>> findNecessaryReplacements(Set<ComposedUUID> composedUUIDs) {

        // Groups the UUIDs by object UUID, then by relative revision in a TreeMap, so revisions
        // are visited in ascending order. A counter starting at 1 walks each object's revisions,
        // and every revision that differs from the counter gets a replacement pair; UUIDs sharing
        // a revision get the same new value. Example: revisions 2 and 5 give 2→1 and 5→2;
        // revisions 1 and 3 give only 3→2; revisions 1 and 2 give nothing.
        List<Pair<ComposedUUID, ComposedUUID>> result = new ArrayList<>();

        Map<String, TreeMap<Long, Set<ComposedUUID>>> objectsToUuidMap = new HashMap<>();

        for (ComposedUUID uuid : composedUUIDs) {
            TreeMap<Long, Set<ComposedUUID>> mapOfRevision = objectsToUuidMap.get(uuid.getObjectUUID());
            if (mapOfRevision == null) {
                mapOfRevision = new TreeMap<>();
                objectsToUuidMap.put(uuid.getObjectUUID(), mapOfRevision);
            }
            Long revision = uuid.getRelativeRevision();

            Set<ComposedUUID> uuidSet = mapOfRevision.get(revision);
            if (uuidSet == null) {
                uuidSet = new HashSet<>();
                mapOfRevision.put(revision, uuidSet);
            }
            uuidSet.add(uuid);
        }

        for (Entry<String, TreeMap<Long, Set<ComposedUUID>>> entry : objectsToUuidMap.entrySet()) {
            long nextRelativeRevision = 1;

            for (Entry<Long, Set<ComposedUUID>> revisionEntry : entry.getValue().entrySet()) {
                if (nextRelativeRevision != revisionEntry.getKey()) {
                    for (ComposedUUID toModify : revisionEntry.getValue()) {
                        // Cloning leaves the original intact as the pair's first value, whose
                        // string form is used to find the old entries.
                        ComposedUUID correctedUuid = (ComposedUUID) toModify.clone();
                        correctedUuid.setRelativeRevision(nextRelativeRevision);
                        result.add(new Pair<>(toModify, correctedUuid));
                    }
                }
                nextRelativeRevision++;
            }
        }
        return result;
    }

    /**
     * Only sets the flag; callers that change state call it inside their synchronized block.
     */
    protected void activateAutosave() {
        _autosaveNeeded = true;
    }

    public boolean isAutosaveNeeded() {
        return _autosaveNeeded;
    }

    public void setAutosaveNeeded(boolean autosaveNeeded) {
        _autosaveNeeded = autosaveNeeded;
    }

    /**
     * Removes oldUUID from the changed set and adds newUUID even if oldUUID was absent; the
     * created set is not touched.
     */
    public void replaceUUIDOfChangedAndAddedObjectIfExist(String oldUUID, String newUUID) {
        _uuidOfChangedObjects.remove(oldUUID);
        _uuidOfChangedObjects.add(newUUID);
    }

    /**
     * Adds newUUID only when oldUUID was present, using the result of remove.
     */
    public void replaceUUIDOfImplicitCheckedInObjectIfExist(String oldUUID, String newUUID) {
        boolean wasRemoved = _uuidOfImplicitCheckedInObjects.remove(oldUUID);
        if (wasRemoved) {
            _uuidOfImplicitCheckedInObjects.add(newUUID);
        }
    }

    /**
     * Writes six collections in a fixed order that readObject must mirror. The reverse map and the
     * context replacements are not written.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {

        out.writeObject(_uuidOfCreatedObjects);
        out.writeObject(_uuidOfChangedObjects);
        out.writeObject(_uuidOfImplicitCheckedInObjects);
        out.writeObject(_uuidToDeletedObjectData);
        out.writeObject(_mapOfOldUUIDToNewUUID);
        out.writeObject(_mapOfChangedVariantsUuid2Name);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        _uuidOfCreatedObjects = (Set<String>) in.readObject();
        _uuidOfChangedObjects = (Set<String>) in.readObject();
        _uuidOfImplicitCheckedInObjects = (Set<String>) in.readObject();
        _uuidToDeletedObjectData = (HashMap<String, ObjectData>) in.readObject();
        _mapOfOldUUIDToNewUUID = (HashMap<String, String>) in.readObject();

        // the reverse map is not serialized but rebuilt
        Set<Entry<String, String>> entrySet = _mapOfOldUUIDToNewUUID.entrySet();
        _mapOfNewUUIDToOldUUID = new HashMap<>();
        for (Entry<String, String> entry : entrySet) {
            _mapOfNewUUIDToOldUUID.put(entry.getValue(), entry.getKey());
        }

        _mapOfChangedVariantsUuid2Name = (HashMap<String, String>) in.readObject();

        // Field initializers do not run when this class is deserialized, so without this _lockSync
        // would be null and every synchronized block would throw NullPointerException. The context
        // replacement map starts empty, and fields not set here keep their Java defaults.
        _lockSync = new Object();
        _mapOfContextUUIDToReplacement = new MultiValueSetMap<>();
    }

    public void addUndoSavePoint(String operation, String operationLabel) {
    }

    public void undoTillSavePoint(String operation, boolean revert) {
    }

    public IResultStatus<Collection<IBinaryModelWrapper>> convertToBinaryModelWrapper(
        IOutermostPackage<?> outermostPackage) {
        // The whole delta becomes one BinaryModelWrapper filled by
        // MDFDeltaModelBinaryTransformation. The conversion status and the singleton list are
        // handed together to ResultStatus.createResultStatus.
        MDFDeltaModelBinaryTransformation transformer = new MDFDeltaModelBinaryTransformation();
        BinaryModelWrapper approximateDelta = new BinaryModelWrapper();
        IStatus status = transformer.convert(this, outermostPackage, approximateDelta);

        Collection<IBinaryModelWrapper> collection = Collections.singletonList((IBinaryModelWrapper) approximateDelta);
        return ResultStatus.createResultStatus(status, collection);
    }

    public void checkForIllegalModelChanges(int operationHashCode) {
    }

    public void clearUndoSavePoints() {
    }

    public String getDeltaId() {
        return "";
    }

    public void redoSavePoint(String operationUuid) {
    }

    public void undoTillSavePointForRunUnlogged(String operationUuid) {
    }

    public void finishSavePoint(String operationUuid) {
    }

    public void finishSavePointForRunUnlogged(String operationUuid) {
    }

    public void addUndoSavePointForRunUnlogged(String operationUuid, String operationLabel) {
    }
}
