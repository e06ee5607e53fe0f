// Stand-in for the platform API type aquintos.mdf.IArtifactCloneCallback, written from its callers in this plug-in.
package aquintos.mdf;

public interface IArtifactCloneCallback {
}
