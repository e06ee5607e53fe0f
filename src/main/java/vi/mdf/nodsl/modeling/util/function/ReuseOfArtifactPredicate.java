package vi.mdf.nodsl.modeling.util.function;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerType;
import aquintos.utilities.Pair;
import aquintos.utilities.streams.Streams;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * This class serves as Predicate which evaluates to true if it is beyond any doubt that a MDFObject is a reuse of a
 * specific other artifact. Technically this is achieved by checking whether
 * <ul>
 * <li> the artifact to be evaluated is of the same meta model type like the artifact to be the original</li>
 * <li> if the artifact to be evaluated is a Version Object (VO) the original is expected to be a VO and if
 * <ul>
 * <li> the artifact to be evaluated is not a VO the original is not expected to be a VO</li>
 * <li> the first Newer Version Object (NVO) is expected to be the original artifact for both artifacts. Newer Version
 * Object defines that the type uuid of both artifacts is the same (equal)</li>
 * </ul>
 * </li>
 * </ul>
 */
public class ReuseOfArtifactPredicate implements Predicate<MDFObject> {

    /**
     * The original, the reference/rootalt object
     */
    private final MDFObject _original;
    /**
     * The reference/rootalt object's container type
     */
    private final MContainerType<?> _containerType;
    /**
     * true, if the reference/rootalt object is a version object
     */
    private final boolean _isVersionObject;
    /**
     * True, if the traversionPath (local reuse sequence) the reference/rootalt object is the same to the the traversionPath
     * (local reuse sequence) relative to the provided {@link MContainer}
     */
    private final boolean _matchLRS;
    /**
     * Container type and local reuse sequence, one pair per container from the original's own
     * container upward. Only built when _matchLRS is true and null otherwise.
     */
    private List<Pair<MContainerType<? extends MDFObject>, Integer>> _originalLRSPath;
    /** Type UUID for NVO check */
    private String _versionID;

    /**
     * Both functions are only assigned when _matchLRS is true, and test() uses them only in that
     * case.
     */
    private Function<? super MContainer<? extends MDFObject>, ? extends Pair<MContainerType<? extends MDFObject>, Integer>> _containerType2LRSMapper;
    private UnaryOperator<MContainer<? extends MDFObject>> _parentContainerOperator;

    /**
     * The original must have an MDF container, because its container type is read here. relativeTo
     * may be null only when matchLRS is false.
     */
    private ReuseOfArtifactPredicate(final MDFObject original, boolean matchLRS, MContainer<?> relativeTo) {
        _original = original;
        _matchLRS = matchLRS;
        _containerType = _original.mdfGetMDFContainer().mdfGetContainerType();
        _isVersionObject = _original.mdfIsMDFContainerRoot();
        // The type UUID is only needed for the newer-version check of objects that are not version
        // objects.
        if (!_isVersionObject) {
            _versionID = _original.mdfGetTypeUUID();
        }

        if (_matchLRS) {
            // Yields the parent container, or null once the grandparent's container type is the
            // container type of relativeTo. This cuts off the upward path at the same level for
            // the original and for each candidate.
            _parentContainerOperator = container -> {

                if (container.mdfGetParentContainer() != null && container.mdfGetParentContainer().mdfGetParentContainer() != null
                    && container.mdfGetParentContainer().mdfGetParentContainer().mdfGetContainerType() == relativeTo.mdfGetContainerType()) {
                    // rootalttree must be in the same tree as the reuse
                    return null;
                } else {
                    return container.mdfGetParentContainer();
                }
            };
            // Reduces a container to (container type, local reuse sequence). Paths are compared on
            // these pairs, not on container identity.
            _containerType2LRSMapper = container -> new Pair<MContainerType<? extends MDFObject>, Integer>(
                container.mdfGetContainerType(), container.mdfGetLocalReuseSequence());
            // Computed once here so test() only has to build the candidate's path.
            _originalLRSPath = (List<Pair<MContainerType<? extends MDFObject>, Integer>>)
                Streams.pathStream(original.mdfGetMDFContainer(),
                    _parentContainerOperator)
                    .map(_containerType2LRSMapper)
                    .collect(Collectors.toList());
        }
    }

    @Override
    public boolean test(MDFObject mdfObject) {

        // 1. Don't match the provided RootAltRoot
        if (_original == mdfObject) {
            return false;
        }
        // 2. Check meta model types first
        boolean isReuse =
            mdfObject.mdfGetMDFContainer().mdfGetContainerType() == _containerType;

        // Container types are compared by identity, so a candidate only qualifies when it has
        // exactly the original's container type instance.
        if (isReuse) {

            if (!_matchLRS) {
                return checkIfNVO(mdfObject);
            }

            // Built with the same operator and mapper as _originalLRSPath, so both lists are cut
            // at the same level.
            List<Pair<MContainerType<? extends MDFObject>, Integer>> actualLRSPath = (List<Pair<MContainerType<? extends MDFObject>, Integer>>) Streams
                .pathStream(mdfObject.mdfGetMDFContainer(),
                    _parentContainerOperator)
                .map(_containerType2LRSMapper)
                .collect(Collectors.toList());

            // List equality checks the pairs in order, so the length and the order of the
            // container chain must both match.
            if (_originalLRSPath.equals(actualLRSPath)) {
                return checkIfNVO(mdfObject);
            }
        }
        return false;
    }

    /**
     * Final step of test(), reached only after the container-type check and the optional LRS check
     * have passed.
     */
    private boolean checkIfNVO(MDFObject mdfObject) {
        /*
         * if the rootAlt root is not a version object, we have to assume that the user expects the artifact which is reused up to the rootAlt root.
         * E.g. a state which is a rootAlt root (e.g. in a state chart tree or an action in an action tree). In that case we assume that the user wants to match only newer
         * version object candidates for the rootatlt root.
         */
        if (_isVersionObject) {
            return true;
        } else {
            // not a version object: only a newer version object with the same type UUID matches
            return mdfObject.mdfGetTypeUUID().equals(_versionID);
        }
    }

    /**
     * Matches on container type and the newer-version rule only; no LRS path is computed.
     */
    public static ReuseOfArtifactPredicate reuse(final MDFObject original) {
        return new ReuseOfArtifactPredicate(original, false, null);
    }

    /**
     * Also requires that the candidate's LRS path, up to the level given by relativeTo, equals the
     * original's path.
     */
    public static ReuseOfArtifactPredicate reuseWithEqualLRS(final MDFObject original, final MContainer<?> relativeTo) {
        return new ReuseOfArtifactPredicate(original, true, relativeTo);
    }
}
