/*
 * Receives a merged rich text result as a string through one callback.
 */
package vi.mdf.nodsl.modeling.util.filesupport.richtext;

public interface IRichTextMergeCallback
{
    public void handle(String mergeResult);
}
