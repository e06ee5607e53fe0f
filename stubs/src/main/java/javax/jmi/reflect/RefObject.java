// Stand-in for the platform API type javax.jmi.reflect.RefObject, written from its callers in this plug-in.
package javax.jmi.reflect;

public interface RefObject {

	RefObject refMetaObject();

	RefObject refImmediateComposite();

	Object refGetValue(String featureName);

	void refDelete();

	/** The name of the object's metaclass (MofClass.getName()). */
	String refGetType();

	String refGetElementName();

	String refGetContainingRolenameFromParent();

	boolean refHasRole(String roleName);

	String getUUID();

	String getXMIID();

	boolean hasReadAccess();

	boolean refIsRemoved();

	boolean refIsNewObject();

	boolean refIsLockedByAnyUser();

	boolean refIsLockedByCurrentUser();

	boolean refIsSharedLockedByCurrentUser();

	boolean refIsSharedLockedByOtherUser();
}
