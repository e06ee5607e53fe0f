// Stand-in for the platform API type com.elredor.generalStore.model.GIllegalModelAccessException, written from its callers in this plug-in.
package com.elredor.generalStore.model;

import javax.jmi.reflect.RefObject;

public class GIllegalModelAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** Which object was protected: its UUID and metaclass name. */
	public static final class ProtectedObjectInfo {
		private final String _uuid;
		private final String _mofClassName;

		public ProtectedObjectInfo(String uuid, String mofClassName) {
			_uuid = uuid;
			_mofClassName = mofClassName;
		}

		public String getUUID() {
			return _uuid;
		}

		public String getMofClassName() {
			return _mofClassName;
		}

		@Override
		public String toString() {
			return _mofClassName + " " + _uuid;
		}
	}

	private final ProtectedObjectInfo _protectedObjectInfo;

	public GIllegalModelAccessException() { _protectedObjectInfo = null; }
	public GIllegalModelAccessException(String message) { super(message); _protectedObjectInfo = null; }
	public GIllegalModelAccessException(String message, Throwable cause) { super(message, cause); _protectedObjectInfo = null; }
	public GIllegalModelAccessException(Throwable cause) { super(cause); _protectedObjectInfo = null; }

	public GIllegalModelAccessException(String message, RefObject protectedObject) {
		super(message);
		_protectedObjectInfo = protectedObject == null ? null
				: new ProtectedObjectInfo(protectedObject.getUUID(), protectedObject.refGetType());
	}

	/** The protected object, or null if unknown. */
	public ProtectedObjectInfo getProtectedObjectInfo() {
		return _protectedObjectInfo;
	}
}
