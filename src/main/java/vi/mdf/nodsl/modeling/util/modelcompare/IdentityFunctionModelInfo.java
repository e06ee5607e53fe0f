/*
 * Holds the model-1 object to be matched together with both models' object collections. The given
 * references are stored without copying, so later changes to those collections show through the
 * getters.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Implementation of interface IIdentityFunctionModelInfo to provide information to
 * do matching together with the IIdentityFunction and ICompareEnvironment information.
 */
public class IdentityFunctionModelInfo implements IIdentityFunctionModelInfo
{
	/**
	 * The constructor stores each argument as given, without checks, so any of these may be null.
	 */
	private MDFObject _model1MdfObject;
	private Collection<MDFObject> _model1;
	private Collection<MDFObject> _model2;

	public IdentityFunctionModelInfo(MDFObject model1MdfObject,
		Collection<MDFObject> model1,
		Collection<MDFObject> model2)
	{
		_model1MdfObject = model1MdfObject;
		_model1 = model1;
		_model2 = model2;
	}

	@Override
	public MDFObject getModel1MdfObject()
	{
		return _model1MdfObject;
	}

	@Override
	public Collection<MDFObject> getModel1()
	{
		return _model1;
	}

	@Override
	public Collection<MDFObject> getModel2()
	{
		return _model2;
	}
}
