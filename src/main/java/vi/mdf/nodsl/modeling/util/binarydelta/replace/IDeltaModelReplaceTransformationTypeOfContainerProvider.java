package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.utilities.Pair;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Implementations of transformation can implement this interface.
 */
public interface IDeltaModelReplaceTransformationTypeOfContainerProvider {

    /**
     * This method generate the container for all replacements with attribute dependency relation to eObject and the
     * given typeOfRelation.
     * 
     * @param eObject
     *            The parent of the container.
     * @param typeOfRelation
     *            the type of the container.
     */
    Pair<MDFObject, String> createContainerForAdditionalArtifacts(
        MDFObject eObject,
        String typeOfRelation );
}
