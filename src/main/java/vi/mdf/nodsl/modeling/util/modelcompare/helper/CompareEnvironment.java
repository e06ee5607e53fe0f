/*
 * Holds the settings that steer one model comparison: three flags, a meta-class attribute
 * provider, an identity chain provider and a map of UUID pairs ruled out as matches. Each
 * constructor fills a different subset of these and leaves the rest null or at their defaults.
 * clone makes a shallow copy, so its flags can change without touching the original, while the
 * providers and the map stay shared.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import aquintos.log.Log;

import java.util.HashMap;
import java.util.Map;

import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityChainProvider;
import vi.mdf.nodsl.modeling.util.modelcompare.IMetaClassAttributeInfoProvider;

public class CompareEnvironment implements ICompareEnvironment {

	private boolean _ignoreMetaClass = false;
	private boolean _justRootCompare = false;
	private boolean _rightToLeftCheck = false;
	private IMetaClassAttributeInfoProvider _metaClassAttributeProvider = null;
	private IIdentityChainProvider _chainProvider = null;

	/**
	 * Starts as an empty map. The two-argument constructor replaces it with the caller's map,
	 * which is stored rather than copied and may be null.
	 */
	private Map<String, String> _inValidMatches = new HashMap<>();

	public CompareEnvironment() {
	}

	public CompareEnvironment(IIdentityChainProvider chainProvider) {
		_chainProvider = chainProvider;
	}

	public CompareEnvironment(IMetaClassAttributeInfoProvider metaClassAttributeProvider,
			Map<String, String> inValidMatches) {
		_metaClassAttributeProvider = metaClassAttributeProvider;
		_inValidMatches = inValidMatches;
	}

	@Override
	public boolean isIgnoreMetaClass() {
		return _ignoreMetaClass;
	}

	@Override
	public void setIgnoreMetaClass(boolean ignoreMetaClass) {
		_ignoreMetaClass = ignoreMetaClass;
	}

	@Override
	public ICompareEnvironment clone() {
		ICompareEnvironment retVal = null;
		try {
			// The cast succeeds because the interface extends Cloneable, so Object.clone copies
			// all fields.
			retVal = (ICompareEnvironment) super.clone();
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the exception is only logged and null is returned.
			Log.logException("", e);
		}
		return retVal;
	}

	@Override
	public boolean isJustRootCompare() {
		return _justRootCompare;
	}

	@Override
	public void setJustRootCompare(boolean justRootCompare) {
		_justRootCompare = justRootCompare;
	}

	@Override
	public boolean isRightToLeftCheck() {
		return _rightToLeftCheck;
	}

	@Override
	public void setRightToLeftCheck(boolean rightToLeftCheck) {
		_rightToLeftCheck = rightToLeftCheck;
	}

	@Override
	public IMetaClassAttributeInfoProvider getMetaClassAttributeProvider() {
		return _metaClassAttributeProvider;
	}

	@Override
	public Map<String, String> getInvalidmatches() {
		return _inValidMatches;
	}

	@Override
	public IIdentityChainProvider getChainProvider() {
		return _chainProvider;
	}
}
