package vi.mdf.nodsl.modeling.util.binarydelta.listener;

import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFBranchChange;
import aquintos.core.mm.container.MDFContextMappingChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFObjectFlagChange;
import aquintos.core.mm.container.MDFRelationChange;
import aquintos.deltamodel.IDeltaModel;
import aquintos.deltamodel.ObjectData;
import aquintos.log.Log;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Map;
import java.util.Set;

import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.event.MDFContextMappingEvent;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;

/**
 * Listener that gets notified on MDF events. The created and changed artifacts will be marked as changed.
 */
public class MDFDeltamodelListener extends AbstractDeltaModelListener {

  /**
   * Records creations, changes, deletions, UUID renames, branch changes and context mappings in
   * this delta model.
   */
  private MDFDeltamodel _deltaModel;

  private static boolean DEBUG = false;

  /**
   * Constructor
   *
   * @param deltamodel the deltamodel
   */
  public MDFDeltamodelListener(MDFDeltamodel deltamodel) {
    // With this strategy the base handlers set the changed flag on GMDObject sources before the
    // delta bookkeeping below runs.
    super(new MarkObjectChangedStrategy());
    _deltaModel = deltamodel;
  }

  @Override
  public void handleDelete(Object triggeringContainer, MDFDeleteChange<Object> change) {
    // Dynamic unload is dropped before the base call, because the base class filters only merging,
    // undo and redo.
    if (change._causedByDynamicUnload) return;
    super.handleDelete(triggeringContainer, change);

    // check if redo/undo event or enabled or not
    if ((!isEnabled()) || (change._causedByRedo || change._causedByUndo)) {
      return;
    }

    // A deletion missing either its UUID or its XMIID is not recorded.
    if ((change._uuid != null) && (change._xmiid != null)) {
      _deltaModel.addToDeletedObjects(new ObjectData(change._uuid, change._xmiid, change._disabledCheckAccess));
    }
  }

  @Override
  public void handleAttributeChange(Object triggeringContainer, MDFAttributeChange<Object> change) {
    if (change._causedByDynamicUnload) return;
    super.handleAttributeChange(triggeringContainer, change);

    // check if redo/undo event or enabled or not
    if ((!isEnabled()) || (change._causedByRedo || change._causedByUndo)) {
      return;
    }
    handleChange(change._source, change._attributeKind, change._oldValue, change._newValue, change._disabledCheckAccess);
  }

  @Override
  public void handleRelationChange(Object triggeringContainer, MDFRelationChange<Object> change) {
    if (change._causedByDynamicUnload) return;
    super.handleRelationChange(triggeringContainer, change);

    // check if redo/undo event or enabled or not
    if ((!isEnabled()) || (change._causedByRedo || change._causedByUndo)) {
      return;
    }
    // Relation changes pass a null attribute kind, so they reach the last branch of handleChange
    // and mark the source as changed.
    handleChange(change._source, null, change._oldOpposite, change._newOpposite, change._disabledCheckAccess);
  }

  /**
   * @param source              the source object
   * @param attributeKind       the changed attribute, <code>null</code> for relation changes
   * @param oldValue            the old value
   * @param newValue            the new value
   * @param disabledCheckAccess whether access checks were disabled for the change
   */
  private void handleChange(MDFObject source, AttributeKind attributeKind, Object oldValue, Object newValue, boolean disabledCheckAccess) {

    // The source must be a GMDObject or the cast throws.
    GMDObject mdObject = (GMDObject) source;


    if (disabledCheckAccess) {
      mdObject.setDisabledCheckAccessStatus(true);
    }

    // if the uuid has been changed:
    if (attributeKind == AttributeKindEnum.UUID_ATTRIBUTE) {
      String oldUUID = (String) oldValue;
      String newUUID = (String) newValue;
      // the object has been created
      if ((oldUUID == null) && (newUUID != null)) {
        _deltaModel.addToCreatedObjectsCollection(newUUID);
      }
      // the object has been changed.
      else if ((oldUUID != null) && (newUUID != null)) {
        // check branch
        String branchId = ComposedUUIDParser.extractBranchUUID(newUUID);
        String oldBranchId = ComposedUUIDParser.extractBranchUUID(oldUUID);

        // A variant is recorded only when the new branch id exists, differs from the old one and
        // has a name in the outermost package.
        if ((branchId != null) && (!branchId.equals(oldBranchId))) {
          // a branch change has taken place
          String branchName = source.mdfGetOutermostPackage().getBranchName(branchId);
          if (branchName != null) {
            _deltaModel.addToChangedVariants(branchId, branchName);
          }
        }

        // if uuid == oldUUID then don't inform
        if (!oldUUID.equals(newUUID)) {
          // uuid has changed  --> add to changed mapping!
          _deltaModel.addChangedUUIDMap(oldUUID, newUUID);
          // The rename mapping is added before existing changed, created and implicitly checked-in
          // entries are moved to the new UUID.
          _deltaModel.replaceUUIDOfChangedAndAddedObjectIfExist(oldUUID, newUUID);
          _deltaModel.replaceUUIDOfImplicitCheckedInObjectIfExist(oldUUID, newUUID);
        }
        // This sets the flag directly, bypassing setToChanged: it applies even inside a trusted
        // model change and adds nothing to the changed collection.
        mdObject.setChanged(true);
      }
    }

    // if the xmiid has been changed:
    else if (attributeKind == AttributeKindEnum.XMIID_ATTRIBUTE) {
      if (newValue != null) {
        // Setting an XMIID records the object as created unless it is already listed as created;
        // then it is marked changed. Clearing the XMIID records nothing.
        if (!_deltaModel.uuidsOfCreatedObjectsContainsKey(source.getUUID())) {
          _deltaModel.addToCreatedObjectsCollection(source.getUUID());
        } else {
          setToChanged(mdObject, true);
        }
      }
    } else {
      if (DEBUG && (source.getUUID() != null)) {
        Log.trace("Object with uuid: " + source.getUUID() + " changed");
      }
      setToChanged(mdObject, true);
    }
  }

  @Override
  public void handleCreate(Object triggeringContainer, MDFCreateChange<Object> change) {
    if (change._causedByDynamicUnload) return;
    super.handleCreate(triggeringContainer, change);

    // check if redo/undo event or enabled or not
    if ((!isEnabled()) || (change._causedByRedo || change._causedByUndo)) {
      return;
    }
    GMDObject mdObject = (GMDObject) change._source;
    MDFObject mdfObject = (MDFObject) mdObject;
    
    if (change._disabledCheckAccess) {
      mdObject.setDisabledCheckAccessStatus(true);
    }

    String uuid = mdfObject.getUUID();
    
    if (DEBUG) {
      Log.trace("Object with uuid: " + uuid + " created");
    }

    // any objects which had been removed and are created again, are perceived as changed objects
    if (_deltaModel.uuidToRemovedObjectDataContainsKey(uuid)) {
      setToChanged(mdObject, true);
    } else {
      setToChanged(mdObject, false);
    }

    //now we create change mappings for re-use with 1:1 mapping.
    if (uuid != null) {
      Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(mdfObject);
      for (MDFObject object : reUsesOfObject) {
        String uuid2 = object.getUUID();
        Map<String, String> changedUUIDMapNewToOld = _deltaModel.getChangedUUIDMapNewToOld();
        String oldUUID = changedUUIDMapNewToOld.get(uuid2);
        
        if (oldUUID == null) {
          continue;
        }
  
        // only the first reuse with a changed uuid that was not created is mapped
        if (!_deltaModel.getUUIDsOfCreatedObjects().contains(oldUUID)) {
          // replace context reuse LRS as object is still context reuse
          String contextUUIDofReuse = ComposedUUIDParser.extractContextUUID(uuid);
          int LRSofReUse = ComposedUUIDParser.extractLocalReuseSequence(uuid);
  
          ComposedUUID parsedOldUUID = ComposedUUIDParser.parseComposedUUID(oldUUID);
  
          parsedOldUUID.setContextUUID(contextUUIDofReuse);
          parsedOldUUID.setLocalReuseSequence(LRSofReUse);
  
          ComposedUUID parsednewUUID = ComposedUUIDParser.parseComposedUUID(uuid2);
  
          parsednewUUID.setContextUUID(contextUUIDofReuse);
          parsednewUUID.setLocalReuseSequence(LRSofReUse);
  
          _deltaModel.addChangedUUIDMap(parsedOldUUID.toString(), parsednewUUID.toString());
          break;
        }
      }
    }
  }

  /**
   * @param mdObject  the reference to the object
   * @param isChanged if true, mark the object as changed, otherwise as created
   */
  protected void setToChanged(GMDObject mdObject, boolean isChanged) {

    // Nothing happens for non-MDF objects or during a trusted model change, not even the changed
    // flag.
    if (mdObject instanceof MDFObject) {
      MDFObject mdfObject = (MDFObject) mdObject;
      IInternalMDFOutermostPackage op = (IInternalMDFOutermostPackage)mdfObject.mdfGetOutermostPackage();

      if (!(op.isInTrustedModelChange())) {
        internalSetToChanged(mdObject, isChanged);
      }
    }
  }

  /**
   * @param mdObject  the object
   * @param isChanged if true, record the object as changed, otherwise as created
   */
  protected void internalSetToChanged(GMDObject mdObject, boolean isChanged) {
    // The flag is set before the UUID check, so objects without a UUID are flagged but not
    // recorded.
    mdObject.setChanged(true);
    MDFObject mdfObject = (MDFObject) mdObject;
    // only objects with a uuid are recorded in the delta model

    if (mdfObject.getUUID() == null) {
      return;
    }

    if (isChanged) {
      _deltaModel.addToChangedObjectsCollection(mdfObject.getUUID());
    } else {
      _deltaModel.addToCreatedObjectsCollection(mdfObject.getUUID());
    }
  }

  public IDeltaModel getDeltaModel() {
    return _deltaModel;
  }


  @Override
  public void registered(MDFOutermostPackage outermostPackage) {
    // nothing
  }

  @Override
  public void deregistered(MDFOutermostPackage outermostPackage) {
    // nothing
  }

  @Override
  public boolean notifyForIntermediateEvents() {
    return true;
  }

  @Override
  public void handleBranch(Object triggeringContainer, MDFBranchChange<Object> mdfBranchChange) {
    // Branch and context-mapping events bypass the enabled flag and the undo and redo filters.
    _deltaModel.addToChangedVariants(mdfBranchChange._branchUUID, mdfBranchChange._branchName);
  }

  @Override
  public void handeContextMapping(Object triggeringContainer, MDFContextMappingChange<Object> mdfContextMappingChange) {
    _deltaModel.addToContextUUIDToReplacements(mdfContextMappingChange._originalContextUuid, mdfContextMappingChange._mappedContextUuid);
  }

  @Override
  public void contextMappingChanged(MDFContextMappingEvent e) {
    if (e.hasBeenAdded()) {
      _deltaModel.addToContextUUIDToReplacements(e.getOriginalContextUUID(), e.getReplacementContextUUID());
    } else {
      // Removal needs the same original and replacement pair that was added.
      _deltaModel.removeFromContextUUIDToReplacements(e.getOriginalContextUUID(), e.getReplacementContextUUID());
    }
  }

  @Override
  public void handleObjectFlagChange(Object triggeringContainer, MDFObjectFlagChange<Object> mdfObjectFlagChange) {

  }

}
