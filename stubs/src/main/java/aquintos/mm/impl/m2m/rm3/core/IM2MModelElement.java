// Stand-in for the platform API type aquintos.mm.impl.m2m.rm3.core.IM2MModelElement, written from its callers in this plug-in.
package aquintos.mm.impl.m2m.rm3.core;

/** A model element as seen by the model-to-model transformation core. */
public interface IM2MModelElement {
}
