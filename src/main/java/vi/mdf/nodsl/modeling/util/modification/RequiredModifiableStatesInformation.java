/*
 * Names the nested map shape that ModifiableStateUtil fills (context ID, then wrapper, then
 * required state set) as one type implementing IRequiredModifiableStatesInformation, adding no
 * behaviour of its own.
 */
package vi.mdf.nodsl.modeling.util.modification;

import aquintos.mdf.modification.IRequiredModifiableStatesInformation;
import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequiredModifiableStatesInformation extends HashMap<String,Map<ModifiableObjectWrapper,Set<ModifiableState>>> implements IRequiredModifiableStatesInformation {

	/**
	 * HashMap is Serializable, so a fixed serialVersionUID keeps serialized instances readable as
	 * long as this class stays compatible.
	 */
	private static final long serialVersionUID = -8087264817104110845L;

}
