// Stand-in for the platform API type vi.mdf.nodsl.modeling.filesupport.IFileEditorDelegate, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.filesupport;

public interface IFileEditorDelegate {
}
