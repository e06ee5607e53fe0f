// Stand-in for the platform API type aquintos.deltamodel.AbstractDeltaModel, written from its callers in this plug-in.
package aquintos.deltamodel;

/** Base class of delta models. */
public abstract class AbstractDeltaModel {
}
