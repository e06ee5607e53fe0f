package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

/** 
 * Interface defining necessary information to calculate matches for modelObjects.
 */
public interface IIdentityFunctionModelInfo
{
	/** 
	 * @return collection of modelObjects from the other model (model 2).
	 */
	Collection<MDFObject> getModel2();
	/** 
	 * @return collection of modelObjects from the current model (model 1).
	 */
	Collection<MDFObject> getModel1();
	/** 
	 * @return the modelObject from model 1 for which a match is tried.
	 */
	MDFObject getModel1MdfObject();
}
