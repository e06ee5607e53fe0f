/*
 * Builds IdentityMatchProvider instances around a chain of identity functions made from a compare
 * environment. The overloads differ in how the environment is set up. Roots of different meta
 * classes switch on ignore-meta-class. A chain provider held by the environment takes over chain
 * building. Otherwise the chain is a version function followed by a name function. If the
 * environment's attribute-info provider returns info for the given object, a parametrized function
 * takes the name function's place. ChainHelper links the members, and the head of the chain is
 * what the provider runs.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ChainHelper;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.CompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IMetaClassAttributeInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;

public class IdentityMatchProviderFactory {
	
	
	
	public static IdentityMatchProvider buildIdentityMatchProvider(MDFObject obj1,MDFObject obj2) {
		ICompareEnvironment compareEnvironment = new CompareEnvironment();
		// If the roots' meta classes differ, the name function drops its composite-role,
		// cardinality and meta-class blocks.
		if(!ModelCompareUtil.isEqualMetaClass(obj1,obj2)){
			compareEnvironment.setIgnoreMetaClass(true);
		}
		
		return buildIdentityMatchProvider(compareEnvironment);
	}
	
	
	public static IdentityMatchProvider buildIdentityMatchProvider(
			ICompareEnvironment compareEnvironment) {
		return buildIdentityMatchProvider(compareEnvironment, null);
	}

	public static IdentityMatchProvider buildIdentityMatchProvider(
			ICompareEnvironment compareEnvironment, MDFObject mdfObject) {
		IIdentityFunction chain = null;
		IIdentityChainProvider chainProvider = compareEnvironment
				.getChainProvider();
		// A chain provider set on the environment replaces the built-in chain entirely, and
		// mdfObject is then not used.
		if (null != chainProvider) {
			chain = chainProvider.createChain(compareEnvironment);
		} else {
			chain = createFullChain(compareEnvironment, mdfObject);
		}
		IdentityMatchProvider provider = new IdentityMatchProvider(chain);
		return provider;
	}

	
	public static IdentityMatchProvider buildDefaultIdentityMatchProvider(){
		// Defaults: the roots are assumed to share a meta class, and there is no attribute
		// provider, no object and no invalid-match map.
		return buildDefaultIdentityMatchProvider(true, null, null, null);
	}
	
	public static IdentityMatchProvider buildDefaultIdentityMatchProvider(boolean isRootsHaveSameMetaClass,IMetaClassAttributeInfoProvider nameAttributeCheckProvider,MDFObject mdfObject, Map<String, String> _invalidMatches) {
		ICompareEnvironment compareEnvironment = new CompareEnvironment(nameAttributeCheckProvider, _invalidMatches );
		if(!isRootsHaveSameMetaClass){
			compareEnvironment.setIgnoreMetaClass(true);
		}
		IIdentityFunction chain = createFullChain(compareEnvironment,mdfObject);
		IdentityMatchProvider provider = new IdentityMatchProvider(chain);
		return provider;
	}

	public static IdentityMatchProvider getIdentityMatchProvider(
			ICompareEnvironment compareEnvironment) {
		IIdentityFunction chain = createFullChain(compareEnvironment);
		IdentityMatchProvider provider = new IdentityMatchProvider(chain);
		return provider;
	}

	public static IdentityMatchProvider getIdentityMatchProviderJustVersion() {
		ICompareEnvironment compareEnvironment = new CompareEnvironment();
		// The version function alone, with no name function after it.
		IIdentityFunction chain = createChain(compareEnvironment, true, false);
		IdentityMatchProvider provider = new IdentityMatchProvider(chain);
		return provider;
	}

	public static IdentityMatchProvider getIdentityMatchProviderJustName() {
		ICompareEnvironment compareEnvironment = new CompareEnvironment();
		IIdentityFunction chain = createChain(compareEnvironment, false, true);
		IdentityMatchProvider provider = new IdentityMatchProvider(chain);
		return provider;
	}

	public static IIdentityFunction createFullChain(
			ICompareEnvironment compareEnvironment) {
		return createChain(compareEnvironment, true, true);
	}

	public static IIdentityFunction createFullChain(
			ICompareEnvironment compareEnvironment, MDFObject mdfObject) {
		return createChain(compareEnvironment, mdfObject, true, true);
	}

	/**
	 * No object is passed here, so an attribute provider is asked for info about null.
	 */
	private static IIdentityFunction createChain(
			ICompareEnvironment compareEnvironment, boolean version,
			boolean name) {
		return createChain(compareEnvironment, null, version, name);
	}

	private static IIdentityFunction createChain(
			ICompareEnvironment compareEnvironment, MDFObject mdfObject,
			boolean version, boolean name) {
		IIdentityFunction retVal = null;

		IMetaClassAttributeInfoProvider metaClassAttributeProvider = compareEnvironment
				.getMetaClassAttributeProvider();

		List<IIdentityFunction> members = new ArrayList<IIdentityFunction>();
		IIdentityFunction versionIdentityFunction = new VersionIdentityFunction(
				compareEnvironment);
		IIdentityFunction nameIdentityFunction = new NameIdentityFunction(
				compareEnvironment);

		if (metaClassAttributeProvider != null) {
			IMetaClassAttributeInfo info = metaClassAttributeProvider
					.getMetaClassAttributeInfo(mdfObject);
			if (info != null) {
				IIdentityFunction identityFunction = new ParametrizedIdentityFunction(
						compareEnvironment, info, metaClassAttributeProvider);
				// The parametrized function takes the name function's slot. When version is
				// requested, the version function still comes first.
				nameIdentityFunction = identityFunction;
			}
		}

		if (version) {
			members.add(versionIdentityFunction);
		}

		if (name) {
			members.add(nameIdentityFunction);
		}

		ChainHelper.connectChainIF(members);
		// The first member is the chain head. At least one of version or name must be true,
		// otherwise the list is empty and get(0) throws IndexOutOfBoundsException.
		retVal = members.get(0);

		return retVal;
	}
}
