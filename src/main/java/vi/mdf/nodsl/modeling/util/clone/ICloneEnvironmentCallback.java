package vi.mdf.nodsl.modeling.util.clone;

import ru.novosoft.mdf.impl.CloneEnvironment;

/**
 * Passed to the clone functions of {@link MDFCloneUtil};
 * this callback can customize the {@link CloneEnvironment} before cloning<br>
 * e.g. set an artifact clone callback with {@link CloneEnvironment#setArtifactCloneCallback}<br>
 * 
 */
public interface ICloneEnvironmentCallback
{
    /**
     * Runs last in createCloneEnvironment, so its changes override every default set there.
     */
    void callback(CloneEnvironment cloneEnvironment);
}
