/*
 * Record for one object read from a binary delta. Its xmiid, UUID, name, class name and
 * changed-or-new kind are fixed at creation. MDFDeltaMergeAnalyser later marks whether the object
 * links to the main model and whether it must be added rather than changed, and it sets the delta
 * object that contains it.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

public final class DeltaObjectInfo {

	private final String _xmiid;
	private final String _uuid;
	private final String _name;
	private final String _className;
	private final boolean _changedObject;
	
	private boolean _hasReferenceToModel;
	private boolean _addInsteadOfChanged;
	/**
	 * Set from a composite-opposite relation; it stays null when the container is not itself a
	 * delta object, and a null parent ends the analyser's walk up the parents.
	 */
	private DeltaObjectInfo _parent;
	
	public String getXmiid() {
		return _xmiid;
	}

	public String getUuid() {
		return _uuid;
	}

	public String getName() {
		return _name;
	}

	public String getClassName() {
		return _className;
	}

	public boolean hasRefenceToModel() {
		return _hasReferenceToModel;
	}
	
	public void hasRefenceToModel(boolean value) {
		this._hasReferenceToModel = value;
	}
	
	public boolean getAddInsteadOfChange() {
		return _addInsteadOfChanged;
	}

	public void setAddInsteadOfChanged(boolean addInsteadOfChanged) {
		this._addInsteadOfChanged = addInsteadOfChanged;
	}
	
	public boolean isChangedObject() {
		return _changedObject;
	}
	
	/**
	 * Private, so instances are made through createInstance; both mutable flags start false.
	 */
	private DeltaObjectInfo(String xmiid, String uuid, String name, String className, boolean changedObject) {
		this._xmiid = xmiid;
		this._uuid = uuid;
		this._name = name;
		this._className = className;
		this._hasReferenceToModel = false;
		this._addInsteadOfChanged = false;
		this._changedObject = changedObject;
	}
	
	public static DeltaObjectInfo createInstance(String xmiid, String uuid, String name, String className, boolean changedObject) {
		return new DeltaObjectInfo(xmiid, uuid, name, className, changedObject);
	}

	public DeltaObjectInfo getParent() {
		return _parent;
	}

	public void setParent(DeltaObjectInfo parent) {
		this._parent = parent;
	}
}
