package vi.mdf.nodsl.modeling.util.binarydelta.replace;

/**
 * Flags describing the environment in which a replacement runs.
 */
public interface IReplaceEnvironment {

    public abstract boolean isReplaceInTempOutermost();

    /**
     * @return False, if environment should save all Changes, otherwise true
     *         means, that old values should be reseted after replacement (-->
     *         compare model).
     */
    boolean isCompareEnvironment();

    boolean isLocalReplaceEnabled();

}
