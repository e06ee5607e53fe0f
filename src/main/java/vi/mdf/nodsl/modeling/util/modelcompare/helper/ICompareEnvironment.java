package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import java.util.Map;

import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityChainProvider;
import vi.mdf.nodsl.modeling.util.modelcompare.IMetaClassAttributeInfoProvider;

/**
 * Gives access to the comparison settings: ignore-meta-class, root-only and right-to-left flags,
 * the attribute-info provider, the chain provider and the invalid-match map. clone is redeclared
 * so callers can copy an environment and change its flags.
 */
public interface ICompareEnvironment extends Cloneable {

	public boolean isIgnoreMetaClass();

	public void setIgnoreMetaClass(boolean ignoreMetaClass);

	public void setJustRootCompare(boolean justRootCompare);

	public boolean isJustRootCompare();

	ICompareEnvironment clone();

	public boolean isRightToLeftCheck();

	public void setRightToLeftCheck(boolean rightToLeftCheck);

	public IMetaClassAttributeInfoProvider getMetaClassAttributeProvider();

	Map<String, String> getInvalidmatches();

	IIdentityChainProvider getChainProvider();
}
