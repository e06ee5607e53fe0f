// Stand-in for the platform API type aquintos.deltamodel.IDeltaModel, written from its callers in this plug-in.
package aquintos.deltamodel;

/** The changes of a repository since it was loaded (the project's MDFDeltamodel). */
public interface IDeltaModel {
}
