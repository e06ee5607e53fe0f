// Stand-in for the platform API type aquintos.mdf.filesupport.richtext.IRichTextResource, written from its callers in this plug-in.
package aquintos.mdf.filesupport.richtext;

import aquintos.mdf.filesupport.IMDFResource;

import ru.novosoft.mdf.impl.MDFRichText;

public interface IRichTextResource extends IMDFResource {

	MDFRichText getRichText();
}
