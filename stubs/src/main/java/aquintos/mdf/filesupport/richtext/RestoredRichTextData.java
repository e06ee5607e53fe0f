// Stand-in for the platform API type aquintos.mdf.filesupport.richtext.RestoredRichTextData, written from its callers in this plug-in.
package aquintos.mdf.filesupport.richtext;

public class RestoredRichTextData {
}
