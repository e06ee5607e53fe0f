/*
 * Implements IRevertInfo by carrying the binary model wrapper for a revert, a flag for overwriting
 * context attributes, and collections of ObjectInfo and xmiids. The static build methods wrap the
 * two constructors. The one-argument forms leave the flag false and all four collections null, and
 * buildEmpty also leaves the wrapper null. Only the flag has a setter.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.data.IRevertInfo;

import java.util.Collection;

public class RevertInfo implements IRevertInfo {
	
	private IBinaryModelWrapper _binaryModelWrapper;
	private boolean _overwriteContextAttributes;
	/**
	 * Each of these collections may be null, and all four are null after the one-argument
	 * constructor, so readers must check before iterating.
	 */
	private Collection<ObjectInfo> _reusesInHead;
	private Collection<ObjectInfo> _childOrTypeReusesInHead;
	private Collection<ObjectInfo> _childOrTypeNotNewestAndCheckedOut;
	private Collection<String> _typedRelationEndXmiids;
	
	public RevertInfo(IBinaryModelWrapper binaryModelWrapper) {
		this(binaryModelWrapper, false, null, null, null, null);
	}
	
	public RevertInfo(IBinaryModelWrapper binaryModelWrapper, boolean overwriteContextAttributes, Collection<ObjectInfo> reusesInHead,   Collection<ObjectInfo> childOrTypeReusesInHead,  Collection<ObjectInfo> childOrTypeNotNewestAndCheckedOut, Collection<String> typedRelationEndXmiids) {
		_binaryModelWrapper = binaryModelWrapper;
		_overwriteContextAttributes = overwriteContextAttributes;
		_reusesInHead = reusesInHead;
		_childOrTypeReusesInHead = childOrTypeReusesInHead;
		_childOrTypeNotNewestAndCheckedOut = childOrTypeNotNewestAndCheckedOut;
		// Collections are stored as passed, so later changes by the caller show through the
		// getters.
		_typedRelationEndXmiids = typedRelationEndXmiids;
	}
	
	@Override
	public IBinaryModelWrapper getBinaryModelWrapper() {
		return _binaryModelWrapper;
	}
	
	@Override
	public boolean isOverwriteContextAttributes() {
		return _overwriteContextAttributes;
	}
	
	/**
	 * Same result as the one-argument constructor, typed as the interface.
	 */
	public static IRevertInfo build(IBinaryModelWrapper binaryModelWrapper) {
		RevertInfo retVal = new RevertInfo(binaryModelWrapper);
		return retVal;
	}
	
	public static IRevertInfo build(IBinaryModelWrapper binaryModelWrapper, boolean overwriteContextAttributes, Collection<ObjectInfo> reusesInHead, Collection<ObjectInfo> childOrTypeReusesInHead, Collection<ObjectInfo> childOrTypeNotNewestAndCheckedOut, Collection<String> typedRelationEndXmiids) {
		RevertInfo retVal = new RevertInfo(binaryModelWrapper, overwriteContextAttributes, reusesInHead, childOrTypeReusesInHead, childOrTypeNotNewestAndCheckedOut, typedRelationEndXmiids);
		return retVal;
	}
	
	/**
	 * Yields a RevertInfo with no wrapper, a false flag and no collections.
	 */
	public static IRevertInfo buildEmpty() {
		return build(null);
	}
	
	/**
	 * Lets the flag be changed after construction.
	 */
	public void setOverwriteContextAttributes(boolean overwriteContextAttributes) {
		this._overwriteContextAttributes = overwriteContextAttributes;
	}

	
	public Collection<ObjectInfo> getReusesInHead() {
		return _reusesInHead;
	}
	
	public Collection<ObjectInfo> getChildOrTypeReusesInHead() {
		return _childOrTypeReusesInHead;
	}
	
	public Collection<ObjectInfo> getChildOrTypeNotNewestAndCheckedOut() {
		return _childOrTypeNotNewestAndCheckedOut;
	}
	
	public Collection<String> getTypedRelationEndXmiids() {
		return _typedRelationEndXmiids;
	}
	
}
