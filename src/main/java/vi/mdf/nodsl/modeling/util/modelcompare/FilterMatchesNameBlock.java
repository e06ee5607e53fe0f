/*
 * Narrows the model-2 candidates of a match request to those whose meta-class attribute info,
 * taken from the provider, equals the info fixed at construction, then wraps them with
 * ModelCompareUtil.build. isIdentical accepts every candidate and isJustFiltering reports true, so
 * this block selects by meta-class without judging identity further.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IMetaClassAttributeInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.AbstractNameIdentityFunctionBlock;

public class FilterMatchesNameBlock extends AbstractNameIdentityFunctionBlock
{
	private IMetaClassAttributeInfo _info;
	private IMetaClassAttributeInfoProvider _metaClassAttributeProvider;
	
	public FilterMatchesNameBlock(ICompareEnvironment compareEnvironment, IMetaClassAttributeInfo info, IMetaClassAttributeInfoProvider metaClassAttributeProvider)
	{
		super(compareEnvironment);
		_info = info;
		_metaClassAttributeProvider = metaClassAttributeProvider;
	}

	@Override
	protected Collection<IIdentityFunctionMatch> calculateIdentityMatches(IIdentityFunctionModelInfo modelInfo)
	{
		Collection<MDFObject> matches = new ArrayList<MDFObject>();
		// Copied so the given model-2 collection is left untouched; an empty model 2 yields an
		// empty candidate list.
		matches.addAll(modelInfo.getModel2());
		// Keyed by candidate, so candidates equal as map keys collapse into one, and the result
		// follows hash map order rather than model-2 order.
		Map<MDFObject, IMetaClassAttributeInfo> map = new HashMap<MDFObject, IMetaClassAttributeInfo>();
		for (MDFObject possibleMatch : matches)
		{
			IMetaClassAttributeInfo matchInfo = _metaClassAttributeProvider.getMetaClassAttributeInfo(possibleMatch);
			map.put(possibleMatch, matchInfo);
		}
		Collection<MDFObject> validMatches = new ArrayList<>();
		for (Map.Entry<MDFObject, IMetaClassAttributeInfo> entry : map.entrySet())
		{
			// Compared as _info.equals(candidateInfo), so a candidate for which the provider
			// returns null never matches.
			if (_info.equals(entry.getValue()))
				validMatches.add(entry.getKey());
		}
		
		return ModelCompareUtil.build(validMatches);
	}

	@Override
	protected boolean isIdentical(MDFObject artifactModel1, MDFObject artifactInModel2)
	{
		// Every candidate that survived the filter counts as identical.
		return true;
	}

	@Override
	protected boolean isJustFiltering()
	{
		return true;
	}
}
