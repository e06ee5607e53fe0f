/*
 * Carries one matched model object; getMatch returns exactly what the constructor received,
 * including null.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;

public class IdentityFunctionMatch implements IIdentityFunctionMatch {
    private MDFObject _match;

    public IdentityFunctionMatch(MDFObject match) {
        _match = match;
    }

    @Override
    public MDFObject getMatch() {
        return _match;
    }
}
