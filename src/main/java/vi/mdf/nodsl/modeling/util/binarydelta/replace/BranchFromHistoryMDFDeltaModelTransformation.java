/*
 * Branch variant of reuse from history: it keeps the parent and history artifact of its superclass
 * and differs only in asking for new contexts for types and in its name.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class BranchFromHistoryMDFDeltaModelTransformation extends
        ReuseFromHistoryMDFDeltaModelTransformation {

    public BranchFromHistoryMDFDeltaModelTransformation(
            MDFOutermostPackage mainOutermostPackage,
            MDFObject parent,
            MDFObject historyArtifactToReuse ) {
        super( mainOutermostPackage, parent, historyArtifactToReuse );
    }

    /**
     * Always true, so this variant requests new contexts for types.
     */
    @Override
    protected boolean isCreateNewContextForTypes() {
        return true;
    }

    @Override
    protected String getNameOfTransformation() {
        return "Branch"; //$NON-NLS-1$
    }
}
