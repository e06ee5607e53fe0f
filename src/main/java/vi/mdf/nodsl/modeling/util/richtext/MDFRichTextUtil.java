/*
 * Static helpers that read, build and edit the rich texts of model objects, whose content is a map
 * of named byte arrays with the OpenDocument body in content.xml. Strings or HTML fragments become
 * lists of paragraphs of TextContent entries through parseText and parseNodes, which share a stack
 * whose top entry receives the next text or formatting. createDocument then clones the single
 * text:p placeholder of a bundled template once per paragraph, adds automatic styles for formatted
 * entries and passes the DOM to the activator's rich text creator. The append methods, fromEntries
 * and the tree collectors parse, extend, flatten or gather existing rich texts.
 */
package vi.mdf.nodsl.modeling.util.richtext;

import aquintos.commonresources.io.SequenceReader;
import aquintos.commonresources.utils.HTMLColor;
import aquintos.log.Log;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.utilities.Pair;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import com.elredor.generalStore.utilities.mofmodel.Messages;
import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;
import vi.mdf.nodsl.modeling.util.xmi.XMLSupport;
import vi.status.nodsl.base.IResultStatus;

@Keep
@KeepPublicProtectedClassMembers
public class MDFRichTextUtil
{
   /**
    * Case-insensitive, and dot also matches line breaks. Group 1 is greedy, so it runs from the
    * end of the first opening BODY tag to the last closing one. For example "<body
    * class=x>hi</body>" yields "hi".
    */
   private static Pattern _pattern = Pattern.compile("(?s)(?i)<BODY.*?>(.*)</BODY>");
   /**
    * Matching is case-sensitive on the upper-case IMG SRC and needs a double-quoted value whose
    * name and extension are word characters only, so "a-b.png" or a path with '/' is not matched.
    * The attributes group keeps everything up to '>', including its leading space.
    */
   private static Pattern _imgPattern = Pattern.compile("<IMG SRC=\"(?<file>\\w*)\\.(?<ext>\\w*)\"(?<attributes>[^>]*)>");

   /**
    * A null rich text gives null, not an empty string, which isEqualPlainText relies on to treat
    * two missing texts as equal.
    */
   public static String getPlainTextSafely(MDFRichText mdfRichText)
   {
      if (mdfRichText != null)
      {
         return mdfRichText.getPlainText();
      }
      else
      {
         return null;
      }
   }

   /**
    * Results are keyed first by the owning object, then by attribute name. A null filter accepts
    * every rich-text attribute.
    */
   public static Map<MDFObject, Map<String, MDFRichText>> collectAllRichTextOfTreeWithOwner(MDFObject root, IRichTextFilter filter)
   {
      Map<MDFObject, Map<String, MDFRichText>> richTexts = new HashMap<>();
      recursivelyCollectRichTextsInModelWithOwner(root, richTexts, filter);
      return richTexts;
   }

   /**
    * Walks the tree depth first, parent before children, using the XMI writer of the outermost
    * package's bridge to list each object's rich-text attributes. The owner's inner map is created
    * before the filter runs, so an owner whose attributes are all rejected still appears with an
    * empty map.
    */
   private static void recursivelyCollectRichTextsInModelWithOwner(MDFObject mdfObject, Map<MDFObject, Map<String, MDFRichText>> richTextsInModel,
         IRichTextFilter filter)
   {
      IMDFModelBridge<Object, Object, Object> bridge = mdfObject.mdfGetOutermostPackage().getBridge();
      try
      {
         Map<String, MDFRichText> richTextAttributes = bridge.getXMIWriter().getMDFRichTextAttributes(mdfObject, false);
         // The null check keeps an existing inner map when the same object is reached twice, so
         // entries from an earlier visit are not dropped.
         if (!richTextAttributes.isEmpty() && richTextsInModel.get(mdfObject) == null)
         {
            Map<String, MDFRichText> map = new HashMap<>();
            richTextsInModel.put(mdfObject, map);
         }
         for (Map.Entry<String, MDFRichText> richTextEntry : richTextAttributes.entrySet())
         {
            if (filter == null || filter.addRichText(mdfObject, richTextEntry.getKey(), richTextEntry.getValue()))
            {
               // The get cannot return null here: a non-empty attribute map guarantees the inner
               // map was created just above. A repeated attribute name replaces the earlier value.
               richTextsInModel.get(mdfObject).put(richTextEntry.getKey(), richTextEntry.getValue());
            }
         }
      }
      catch (SAXException e)
      {
         // A parse failure only loses this object's attributes; the walk still continues into its
         // children below.
         Log.logException("", e);
      }
      // Recursion depth equals the depth of the containment tree.
      Set<MDFObject> contents = mdfObject.mdfGetElementContents();
      for (MDFObject child : contents)
      {
         recursivelyCollectRichTextsInModelWithOwner(child, richTextsInModel, filter);
      }
   }

   /**
    * The returned list holds only the rich texts, without owners or attribute names, in the same
    * parent-before-children order as the walk.
    */
   public static Collection<MDFRichText> collectAllRichTextOfTree(MDFObject root, IRichTextFilter filter)
   {
      Collection<MDFRichText> richTexts = new LinkedList<>();
      recursivelyCollectRichTextsInModel(root, richTexts, filter);
      return richTexts;
   }

   /**
    * Same walk as the owner-keyed variant, but every accepted rich text is simply appended, so
    * nothing is de-duplicated.
    */
   private static void recursivelyCollectRichTextsInModel(  MDFObject mdfObject,
                                                            Collection<MDFRichText> richTextsInModel,
                                                            IRichTextFilter filter)
   {
      IMDFModelBridge<Object, Object, Object> bridge = mdfObject.mdfGetOutermostPackage().getBridge();
      try
      {
         Map<String, MDFRichText> richTextAttributes = bridge.getXMIWriter().getMDFRichTextAttributes(mdfObject, false);
         for (Map.Entry<String, MDFRichText> entry : richTextAttributes.entrySet())
         {
            if (filter == null || filter.addRichText(mdfObject, entry.getKey(), entry.getValue()))
            {
               richTextsInModel.add(entry.getValue());
            }
         }
      }
      catch (SAXException e)
      {
         Log.logException("", e);
      }
      Set<MDFObject> contents = mdfObject.mdfGetElementContents();
      for (MDFObject child : contents)
      {
         recursivelyCollectRichTextsInModel(child, richTextsInModel, filter);
      }
   }

   /**
    * Ends each paragraph on its own line; embedded images are not converted.
    */
   public static String getHTMLBodySafelyWithLineBreak(MDFRichText mdfRichText)
   {
      return getHTMLBodySafely(mdfRichText, true , false );
   }

   /**
    * Returns the body as one line with no added breaks and images left as file references.
    */
   public static String getHTMLBodySafely(MDFRichText mdfRichText)
   {
      return getHTMLBodySafely(mdfRichText, false , false );
   }

   /**
    * Falls back to the plain text whenever there is no preview map, no "document.html" entry, no
    * BODY match or an empty body. A null rich text yields "" here, unlike getPlainTextSafely.
    */
   public static String getHTMLBodySafely(MDFRichText mdfRichText, boolean withLineBreak, boolean withBase64Images)
   {
      if (mdfRichText != null)
      {
         Map<String, byte[]> htmlPreviewContent = mdfRichText.getHTMLPreviewContent();
         if (htmlPreviewContent == null)
         {
            return mdfRichText.getPlainText();
         }
         else
         {
            byte[] bs = htmlPreviewContent.get("document.html");
            if (bs == null)
            {
               return mdfRichText.getPlainText();
            }
            else
            {
               // The bytes are decoded with the platform default charset, since no charset is
               // passed.
               String html = new String(bs);
               Matcher matcher = _pattern.matcher(html);
               if (matcher.find())
               {
                  String substring = matcher.group(1);
                  if (substring != null && !substring.isEmpty())
                  {
                     // Existing CR LF pairs are flattened to spaces first, so only the breaks
                     // inserted next remain. Example: "<P>a</P>\r\n<P>b</P>" becomes "<P>a</P>
                     // <P>b</P>", and with line breaks "<P>a</P>\r\n<P>b</P>" only where the tags
                     // touch directly.
                     substring = substring.replaceAll("\r\n", " ");
                     if (withLineBreak)
                     {
                        substring = substring.replaceAll("</P><P", "</P>\r\n<P");
                     }
                     if (withBase64Images)
                     {
                        // Images are looked up in the same preview map that supplied
                        // document.html.
                        substring = replaceImageByBase64Binary(mdfRichText, substring, htmlPreviewContent);
                     }
                     return substring;
                  }
               }
            }
         }
         // Reached when the body pattern does not match or the captured body is null or empty.
         return mdfRichText.getPlainText();
      }
      return "";
   }

   /**
    * Rebuilds the body piece by piece: text between matches is copied unchanged, and each matched
    * IMG tag is replaced by a data URI holding its bytes. Example: <IMG SRC="p.png" WIDTH=9>
    * becomes <IMG SRC="data:image/png;base64, …"  WIDTH=9>, with the extension used as the image
    * subtype.
    */
   public static String replaceImageByBase64Binary(MDFRichText richText, String htmlBody, Map<String, byte[]> htmlPreviewContent)
   {
      Matcher matcher = _imgPattern.matcher(htmlBody);
      int beginIndex = 0;
      StringBuilder result = new StringBuilder();
      while (matcher.find())
      {
         int matchStart = matcher.start();
         int matchEnd = matcher.end();
         String fileGroup = matcher.group("file");
         String extGroup = matcher.group("ext");
         // The key is rebuilt from the two groups, so it must equal the preview map's entry name
         // exactly, e.g. "p.png".
         byte[] imageBytes = htmlPreviewContent.get(fileGroup + "." + extGroup);
         String base64Image = null;
         if (imageBytes != null && imageBytes.length > 0)
         {
            base64Image = DatatypeConverter.printBase64Binary(imageBytes);
         }
         String attributesGroup = matcher.group("attributes");

         // beginIndex marks the end of the previous match, so the untouched text between tags is
         // copied once and in order.
         result.append(htmlBody.substring(beginIndex, matchStart));
         if (base64Image != null)
         {
            result.append("<IMG SRC=\"data:image/");
            result.append(extGroup);
            result.append(";base64, ");
            result.append(base64Image);
            result.append("\" ");
            result.append(attributesGroup);
            result.append(">");
         }
         else
         {
            // When the bytes are missing or empty, nothing is appended for this match, so the tag
            // is left out of the result and only a log entry remains.
            Log.errorMessage("Missing image bytes with name{0}.{1} in MDFRichText {2}", fileGroup, extGroup, richText);
         }

         beginIndex = matchEnd;
      }
      // Copies whatever follows the last match, or the whole body when there was no match.
      result.append(htmlBody.substring(beginIndex));
      return result.toString();
   }

   /**
    * Characters not allowed in XML are removed before any parsing; HTML markup is not interpreted,
    * so tags end up as literal text.
    */
   public static MDFRichText createMDFRichTextFromString(String text)
   {
      return createMDFRichTextFromString(XMLSupport.xmlRemoveInvalidCharacters(text), false);
   }

   /**
    * Returns null on failure after logging the error status, so callers must check the result for
    * null.
    */
   public static MDFRichText createMDFRichTextFromString(String text, boolean parseHTML)
   {
      IResultStatus<MDFRichText> richTextStatus = createMDFRichTextWithStatusFormString(text, parseHTML);
      if (richTextStatus.isOK())
      {
         return richTextStatus.getResult();
      }
      else
      {
         Log.log(richTextStatus);
         return null;
      }
   }

   /**
    * As the two-argument form, but passes an id and file id on; both must be non-empty for
    * createDocument to use them.
    */
   public static MDFRichText createMDFRichTextFromString(String text, String uuid, String fileId, boolean parseHTML)
   {
      IResultStatus<MDFRichText> richTextStatus = createMDFRichTextWithStatusFormString(text, uuid, fileId, parseHTML);
      if (richTextStatus.isOK())
      {
         return richTextStatus.getResult();
      }
      else
      {
         Log.log(richTextStatus);
         return null;
      }
   }


   public static MDFRichText createMDFRichTextFromString(String text, String uuid, String fileId)
   {
      return createMDFRichTextFromString(text, uuid, fileId, false);
   }

   /**
    * Splits the input into paragraphs, either through the DOM for HTML or line by line for plain
    * text, then builds the document. A failed HTML parse returns its error status unchanged.
    */
   public static IResultStatus<MDFRichText> createMDFRichTextWithStatusFormString(String text, String uuid, String fileId, boolean parseHTML)
   {
      List<List<TextContent>> paragraphs = new ArrayList<>();
      // HTML is parsed only when the flag is set and the text holds something tag-like; otherwise
      // any markup stays literal text.
      if (parseHTML && containsHTML(text))
      {
         IResultStatus<MDFRichText> status = createParagraphsFromHtml(text, paragraphs);
         if (!status.isOK())
         {
            return status;
         }
      }
      else
      {
         Stack<TextContent> stack = new Stack<TextContent>();
         parseText(stack, paragraphs, text);
         // The top of the stack is always the fresh TextContent that parseText pushes last, and
         // this overload leaves it out of the final paragraph.
         paragraphs.add(new ArrayList<>(stack.subList(0, stack.size() - 1)));
      }

      return createDocument(paragraphs, uuid, fileId);
   }

   /**
    * Builds a rich text without an explicit id or file id.
    */
   public static IResultStatus<MDFRichText> createMDFRichTextWithStatusFormString(String text, boolean parseHTML)
   {
      List<List<TextContent>> paragraphs = new ArrayList<>();
      if (parseHTML && containsHTML(text))
      {
         IResultStatus<MDFRichText> status = createParagraphsFromHtml(text, paragraphs);
         if (!status.isOK())
         {
            return status;
         }
      }
      else
      {
         Stack<TextContent> stack = new Stack<TextContent>();
         parseText(stack, paragraphs, text);
         // Keeps every stack entry, including the empty TextContent pushed last by parseText.
         paragraphs.add(new ArrayList<>(stack.subList(0, stack.size())));
      }

      return createDocument(paragraphs);
   }

   /**
    * Fills paragraphs from the DOM of the wrapped fragment. Markup that is not well-formed XML
    * falls back to line-based plain-text parsing, so tags such as an unclosed <br> become literal
    * text. Only I/O or parser setup failures produce an error status.
    */
   private static IResultStatus<MDFRichText> createParagraphsFromHtml(String text, List<List<TextContent>> paragraphs)
   {
      try
      {
         // wrap the fragment in a root element so it can be parsed as XML
         InputSource is = new InputSource(new SequenceReader(new Reader[] {
               new StringReader("<html>"),
               new StringReader(text),
               new StringReader("</html>")}));
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         Document document = builder.parse(is);
         Stack<TextContent> parsedTextContents = new Stack<TextContent>();
         // Traversal starts at the Document node, so the wrapping html element is walked like any
         // other unknown element.
         parseNodes(document, parsedTextContents, paragraphs);

         if (!parsedTextContents.isEmpty())
         {
            // The final top entry is the fresh one pushed after the last text and is left out.
            // Nothing is added if a trailing line break already cleared the stack.
            paragraphs.add(new ArrayList<>(parsedTextContents.subList(0, parsedTextContents.size() - 1)));
         }
      }
      catch (SAXException e)
      {
         // not well-formed markup: treat it as plain text
         Stack<TextContent> stack = new Stack<TextContent>();
         parseText(stack, paragraphs, text);
         // Same handling as the non-HTML path, dropping the final empty entry.
         paragraphs.add(new ArrayList<>(stack.subList(0, stack.size() - 1)));
      }
      catch (IOException e)
      {
         return ResultStatus.createError("could not create rich text", e);
      }
      catch (ParserConfigurationException e)
      {
         return ResultStatus.createError("could not create rich text", e);
      }

      return ResultStatus.createOK();
   }

   /**
    * Walks the DOM depth first. A formatting element sets a flag on the stack top before its text
    * is visited, and each text run then fills that top and pushes a fresh entry. Example:
    * <b>x</b>y sets bold on entry 0, "x" fills it and pushes entry 1, and "y" lands in entry 1
    * without bold.
    */
   private static void parseNodes(Node startNode, Stack<TextContent> parsedTextContents, List<List<TextContent>> paragraphs)
   {
      NodeList childNodes = startNode.getChildNodes();

      int length = childNodes.getLength();
      for (int i = 0; i < length; i++)
      {
         Node node = childNodes.item(i);
         switch (node.getNodeType())
         {
         case Node.ELEMENT_NODE:
            String nodeName = node.getNodeName();

            if (nodeName.equalsIgnoreCase("font"))
            {
               // Attribute names are looked up exactly as written, so only lower-case color, face
               // and size are seen.
               Node colorAttribute = node.getAttributes().getNamedItem("color");
               Node fontAttribute = node.getAttributes().getNamedItem("face");
               Node sizeAttribute = node.getAttributes().getNamedItem("size");
               if (colorAttribute != null)
               {
                  String colorString = colorAttribute.getNodeValue();
                  // Colors are normalised to "#" plus at least six hex digits. "#ff0000" keeps its
                  // digits, while a name known to HTMLColor is turned into its RGB hex. An RGB
                  // value of 255 gives "ff", which the loop pads to "0000ff".
                  if (colorString.startsWith("#"))
                  {
                     colorString = colorString.substring(1);
                  }
                  else
                  {
                     HTMLColor htmlColor = HTMLColor.getByName(colorString);
                     if (htmlColor != null)
                     {
                        int rgb = htmlColor.getRgb();
                        colorString = Integer.toHexString(rgb);
                     }
                  }
                  while (colorString.length() < 6)
                  {
                     colorString = "0" + colorString;
                  }
                  colorString = "#" + colorString;
                  peekStackSafely(parsedTextContents).setColor(colorString);
               }
               if (fontAttribute != null)
               {
                  peekStackSafely(parsedTextContents).setFontName(fontAttribute.getNodeValue());
               }
               if (sizeAttribute != null)
               {
                  // The size must be a plain integer; a value such as "+1" or "12pt" throws
                  // NumberFormatException, which is not caught on this path.
                  peekStackSafely(parsedTextContents).setFontSize(Integer.parseInt(sizeAttribute.getNodeValue()));
               }
            }
            else if (nodeName.equalsIgnoreCase("b"))
            {
               // Sets the flag on the entry that the next text will fill; peekStackSafely creates
               // one if the stack is empty.
               peekStackSafely(parsedTextContents).setBold(true);
            }
            else if (nodeName.equalsIgnoreCase("u"))
            {
               peekStackSafely(parsedTextContents).setUnderlined(true);
            }
            else if (nodeName.equalsIgnoreCase("del"))
            {
               peekStackSafely(parsedTextContents).setStrikedOut(true);
            }
            else if (nodeName.equalsIgnoreCase("i"))
            {
               peekStackSafely(parsedTextContents).setItalic(true);
            }
            break;

         case Node.TEXT_NODE:
            String text = node.getTextContent();
            // Compiled again for every text node.
            String pattern = "(?s)(?<![^\n\r]+)([\n\r]{1})";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(text);
            // Applies only when the whole node is non-word characters, such as whitespace between
            // tags, and contains a line break the pattern accepts. Any other text, including line
            // breaks inside words, goes to parseText.
            if (text.matches("\\W+") && (m.find()) )
            {
               // The current stack, including its unfilled top, becomes a paragraph, and the stack
               // starts over for the next one.
               paragraphs.add(new ArrayList<>(parsedTextContents.subList(0, parsedTextContents.size())));
               parsedTextContents.clear();
               // The first find was used by the condition, so each further match adds one
               // paragraph holding a single empty TextContent, i.e. an empty line.
               while(m.find())
                  paragraphs.add(Collections.singletonList(new TextContent()));
            }
            else
            {
               parseText(parsedTextContents, paragraphs, text);
            }
            break;

         default:
            break;
         }

         // Children are visited after the node itself, so formatting from an element is already on
         // the stack top when its inner text arrives.
         parseNodes(node, parsedTextContents, paragraphs);
      }
   }

   // Splits the text at line breaks; each line break closes the current paragraph.
   private static void parseText(Stack<TextContent> parsedTextContents, List<List<TextContent>> paragraphs, String textToParse)
   {
      // Removing every CR makes "\r\n" and "\n" both count as one break, and a lone "\r" simply
      // vanishes.
      String text = textToParse.replace("\r", "");

      if (text.indexOf("\n") != -1)
      {
         // Line breaks are returned as tokens. Example: "ab\ncd" on an empty stack fills entry 0
         // with "ab" and pushes a format copy (entry 1). The break closes paragraph [0, 1] and
         // pushes entry 2. "cd" fills entry 2, and a fresh entry 3 is pushed last.
         StringTokenizer tokenizer = new StringTokenizer(text, "\n", true);
         while (tokenizer.hasMoreTokens())
         {
            String token = tokenizer.nextToken();
            if (!token.equals("\n"))
            {
               peekStackSafely(parsedTextContents).setText(token);
            }

            TextContent newTextContent = null;
            // While tokens remain, the next entry copies the current top's format through
            // cloneFormat, so formatting carries across lines; after the last token a fresh
            // TextContent is pushed instead.
            if (tokenizer.hasMoreTokens())
            {
               newTextContent = peekStackSafely(parsedTextContents).cloneFormat();
            }
            else
            {
               newTextContent = new TextContent();
            }

            if (token.equals("\n"))
            {
               // The paragraph is copied before clear, so later stack changes do not affect it.
               // Two breaks in a row give a paragraph whose only entry has no text, i.e. an empty
               // line.
               paragraphs.add(new ArrayList<>(parsedTextContents.subList(0, parsedTextContents.size())));
               parsedTextContents.clear();
            }

            parsedTextContents.push(newTextContent);
         }
      }
      else
      {
         // Without line breaks the whole text fills the top entry, and a fresh entry is pushed for
         // whatever comes next.
         peekStackSafely(parsedTextContents).setText(text);
         parsedTextContents.push(new TextContent());
      }
   }


   /**
    * Guarantees a top entry for callers that set text or format, pushing an empty TextContent when
    * the stack is empty, so it can change the stack size.
    */
   private static TextContent peekStackSafely(Stack<TextContent> stack)
   {
      if (stack.isEmpty())
      {
         stack.push(new TextContent());
      }

      return stack.peek();
   }


   /**
    * Loads the bundled template, clones its single text:p once per paragraph and fills each clone
    * with plain text, styled spans or a paragraph style. hasDirectFormats records whether any
    * entry needed a style. Parse or I/O failures become error statuses instead of exceptions.
    */
   private static IResultStatus<MDFRichText> createDocument(List<List<TextContent>> paragraphs, String uuid, String fileId)
   {
      try
      {
         URL emptyDocument = getEmptyContentXML();

         DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
         // The template is read without namespace awareness, so tags are matched below by their
         // prefixed names such as "text:p".
         f.setNamespaceAware(false);
         f.setValidating(false);
         DocumentBuilder builder = f.newDocumentBuilder();
         Document document = builder.parse(emptyDocument.openStream());

         NodeList placeHolderTexts = document.getElementsByTagName("text:p");
         // Exactly one placeholder paragraph is required; zero or several stop here with an error
         // status.
         if (placeHolderTexts.getLength() != 1)
         {
            return ResultStatus.createError("Could not find Node to insert text");
         }
         Node textNode = placeHolderTexts.item(0);
         boolean hasDirectFormats = false;
         for (List<TextContent> textContents : paragraphs)
         {
            // A deep clone keeps the placeholder's own attributes and children in each new
            // paragraph.
            Node clonedTextPNode = textNode.cloneNode(true);

            for (TextContent textContent : textContents)
            {
               if (textContent.isSimpleText() == false)
               {
                  if (!hasDirectFormats)
                  {
                     hasDirectFormats = true;
                  }

                  // Several entries in a paragraph each get a text-family style on their own
                  // text:span, while a lone formatted entry puts a paragraph-family style on the
                  // text:p itself.
                  if (textContents.size() > 1)
                  {
                     String styleName = createStyle(document, textContent, false);
                     Node textSpan = document.createElement("text:span");
                     addAttribute(textSpan, "text:style-name", styleName);
                     clonedTextPNode.appendChild(textSpan);
                     textNode.getParentNode().appendChild(clonedTextPNode);
                     if (textContent.getText() != null)
                     {
                        createText(textSpan, textContent.getText());
                     }
                  }
                  else
                  {
                     String styleName = createStyle(document, textContent, true);
                     addAttribute(clonedTextPNode, "text:style-name", styleName);

                     if (textContent.getText() != null)
                     {
                        createText(clonedTextPNode, textContent.getText());
                     }
                  }
               }
               else if (textContent.getText() != null)
               {
                  createText(clonedTextPNode, textContent.getText());
               }

               // Appending a node already in the tree moves it to the end, so repeating this per
               // entry keeps one copy per paragraph. A paragraph with no entries never reaches
               // this line and produces no text:p.
               textNode.getParentNode().appendChild(clonedTextPNode);
            }
         }

         // The template placeholder is removed only after all clones are placed, because each
         // clone is appended next to it through its parent.
         textNode.getParentNode().removeChild(textNode);

         // Only when both the id and file id are non-empty is the overload that takes them used;
         // otherwise the creator receives just the document.
         if (uuid == null || uuid.isEmpty() || fileId == null || fileId.isEmpty())
         {
            return ResultStatus.createOK(
                  MDFLegacyUtilActivator.getDefault().getRichTextCreator().createMDFRichText(document, hasDirectFormats));
         }
         else
         {
            return ResultStatus.createOK(
                  MDFLegacyUtilActivator.getDefault().getRichTextCreator().createMDFRichText(document, uuid, fileId, hasDirectFormats));
         }
      }
      catch (ParserConfigurationException e)
      {
         return ResultStatus.createError("could not create rich text", e);
      }
      catch (SAXException e)
      {
         return ResultStatus.createError("could not create rich text", e);
      }
      catch (IOException e)
      {
         return ResultStatus.createError("could not create rich text", e);
      }
   }
   /**
    * Resolves the template inside the activator's bundle and converts the bundle URL to a file URL
    * through FileLocator, so openStream reads a local file.
    */
   public static URL getEmptyContentXML() throws IOException
   {
      URL emptyDocument = MDFLegacyUtilActivator.getDefault().getBundle().getEntry("/res/content.xml");
      emptyDocument = FileLocator.toFileURL(emptyDocument);
      return emptyDocument;
   }


   // Runs of spaces are written as text:s elements carrying the space count in text:c.
   private static void createText(Node parentNode, String text)
   {
      // Example: "a  b" becomes the text node "a", a text:s element with text:c "2", and the text
      // node "b". A single space also becomes text:s with count 1, and trailing spaces get their
      // count after the loop.
      StringTokenizer tokenizer = new StringTokenizer(text, " ", true);
      int currentWhiteSpacecount = 0;

      Element texts = null;

      while (tokenizer.hasMoreTokens())
      {
         String token = tokenizer.nextToken();

         if (token.equals(" "))
         {
            if (currentWhiteSpacecount == 0)
            {
               texts = parentNode.getOwnerDocument().createElement("text:s");
               parentNode.appendChild(texts);
            }
            currentWhiteSpacecount++;
         }
         else
         {
            if(texts != null)
            {
               texts.setAttribute("text:c", Integer.toString(currentWhiteSpacecount));
               currentWhiteSpacecount = 0;
               texts = null;
            }

            Text textNode = parentNode.getOwnerDocument().createTextNode(token);
            parentNode.appendChild(textNode);
         }
      }

      if(texts != null)
         texts.setAttribute("text:c", Integer.toString(currentWhiteSpacecount));
   }


   /**
    * Used when no id or file id is given; createDocument then takes the creator path without them.
    */
   private static IResultStatus<MDFRichText> createDocument(List<List<TextContent>> paragraphs)
   {
     return createDocument(paragraphs, null, null);
   }

   /**
    * Reuses an attribute that already exists on the node and only replaces its value, so calling
    * it twice leaves one attribute holding the last value.
    */
   public static void addAttribute(Node node, String attributeName, String attributeValue)
   {
      Document document = node.getOwnerDocument();

      Node attribute = node.getAttributes().getNamedItem(attributeName);

      if (attribute == null)
      {
         attribute = document.createAttribute(attributeName);
         node.getAttributes().setNamedItem(attribute);
      }

      attribute.setNodeValue(attributeValue);
   }

   /**
    * Adds a new named style under the single office:automatic-styles element and returns its
    * generated name. Every call creates a separate style, even for identical formatting. Only the
    * flags and values that are set are written as properties.
    */
   private static String createStyle(Document document, TextContent textContent, boolean isParagraphStyle)
   {
      NodeList elementsByTagName = document.getElementsByTagName("office:automatic-styles");

      // Throws Eclipse's assertion failure when the template has no automatic-styles section or
      // more than one.
      Assert.isTrue(elementsByTagName.getLength() == 1);

      String styleName = UUIDFactory.createUUID();
      Node automaticStyleNode = elementsByTagName.item(0);
      Node styleNode = document.createElement("style:style");
      addAttribute(styleNode, "style:name", styleName);
      // A text-family style goes on text:span elements, a paragraph-family style on a whole
      // text:p, matching the two cases in createDocument.
      addAttribute(styleNode, "style:family", isParagraphStyle ? "paragraph" : "text");
      automaticStyleNode.appendChild(styleNode);

      Node styleProperties = document.createElement("style:text-properties");
      styleNode.appendChild(styleProperties);

      if (textContent.isBold())
      {
         addAttribute(styleProperties, "fo:font-weight", "bold");
         addAttribute(styleProperties, "style:font-weight-asian", "bold");
         addAttribute(styleProperties, "style:font-weight-complex", "bold");
      }

      if (textContent.isItalic())
      {
         addAttribute(styleProperties, "fo:font-style", "italic");
         addAttribute(styleProperties, "style:font-style-asian", "italic");
         addAttribute(styleProperties, "style:font-style-complex", "italic");
      }

      if (textContent.isUnderlined())
      {
         addAttribute(styleProperties, "style:text-underline-style", "solid");
         addAttribute(styleProperties, "style:text-underline-width", "auto");
         addAttribute(styleProperties, "style:text-underline-color", "font-color");
      }

      if (textContent.isStrikedOut())
      {
         addAttribute(styleProperties, "style:text-line-through-style", "solid");
      }

      if (textContent.getFontName() != null)
      {
         addAttribute(styleProperties, "style:font-name", textContent.getFontName());
      }

      if (textContent.getColor() != null)
      {
         addAttribute(styleProperties, "fo:color", textContent.getColor());
      }

      if (textContent.getFontSize() > 0)
      {
         // The size is written as the bare number with no unit, e.g. 12 becomes "12". Zero or
         // negative sizes write nothing.
         addAttribute(styleProperties, "fo:font-size", Integer.toString(textContent.getFontSize()));
         addAttribute(styleProperties, "style:font-size-asian", Integer.toString(textContent.getFontSize()));
         addAttribute(styleProperties, "style:font-size-complex", Integer.toString(textContent.getFontSize()));
      }

      return styleName;
   }

   /**
    * Looks for '<' not followed by '#', then at least one non-'>' character, then '>'. For example
    * "<b>x</b>" and even "a < b > c" match, while "<#ref>" and "<>" do not.
    */
   private static boolean containsHTML(String text)
   {
      Pattern pattern = Pattern.compile("<(?!#)[^>]+>");
      Matcher matcher = pattern.matcher(text);
      return matcher.find();
   }

   /**
    * Parses the rich text's content.xml and adds the string as one new paragraph at the end of the
    * first office:text under office:body. A null rich text starts from generateEmptyRichText. The
    * result is a new rich text built from the edited DOM.
    */
   public static MDFRichText appendStringToRichText(MDFRichText rt, String text)
   {
      MDFRichText richText = rt;

      if (richText == null)
         richText = generateEmptyRichText();

      Document doc = openDocument(richText);
      Node contentNode = findContentBodyNode(doc);

      // The string goes into a single text node, so line breaks and runs of spaces are not split
      // into paragraphs or text:s elements, unlike the carriage-return variant.
      Node textP = contentNode.getOwnerDocument().createElement("text:p");
      Text textNode = contentNode.getOwnerDocument().createTextNode(text);

      textP.appendChild(textNode);

      NodeList childNodes = contentNode.getChildNodes();
      int length = childNodes.getLength();

      for (int i = 0; i < length; i++)
      {
         Node childNode = childNodes.item(i);

         // Only the first office:text child of the body receives the paragraph; if there is none,
         // the new paragraph is silently not added.
         if (childNode.getNodeName().equals("office:text"))
         {
            childNode.appendChild(textP);
            break;
         }
      }

      // The direct-formats flag is taken over from the source rich text, since the plain paragraph
      // adds no styles.
      return MDFLegacyUtilActivator.getDefault().getRichTextCreator().createMDFRichText(doc, richText.hasDirectFormats());
   }

   /**
    * Splits the string at line breaks with parseText and writes one text:p per resulting
    * paragraph, turning spaces into text:s elements. Only the text of each entry is used;
    * formatting is ignored.
    */
   public static MDFRichText appendStringWithCarriageReturnToRichText(MDFRichText rt, String text)
   {
      MDFRichText richText = rt;
      List<List<TextContent>> paragraphs = new ArrayList<>();
      Stack<TextContent> stack = new Stack<TextContent>();
      parseText(stack, paragraphs, text);
      // The trailing empty entry is kept; it adds no text because its text is null.
      paragraphs.add(new ArrayList<>(stack.subList(0, stack.size())));
      if (richText == null)
         richText = generateEmptyRichText();

      Document doc = openDocument(richText);
      Node contentNode = findContentBodyNode(doc);

      for (List<TextContent> textContents : paragraphs)
      {
         Node textP = contentNode.getOwnerDocument().createElement("text:p");
         for (TextContent textContent : textContents)
         {
            if (textContent.getText() != null)
            {
               createText(textP, textContent.getText());
            }

            // Appending the same text:p again for each entry only moves it to the end of
            // office:text, so every paragraph appears once; a paragraph with no entries is never
            // appended.
            NodeList childNodes = contentNode.getChildNodes();
            int length = childNodes.getLength();

            for (int i = 0; i < length; i++)
            {
               Node childNode = childNodes.item(i);

               if (childNode.getNodeName().equals("office:text"))
               {
                  childNode.appendChild(textP);
                  break;
               }
            }
         }

      }
      return MDFLegacyUtilActivator.getDefault().getRichTextCreator().createMDFRichText(doc, richText.hasDirectFormats());
   }

   /**
    * Uses the link itself as the visible text.
    */
   public static MDFRichText appendLinkToRichText(MDFRichText richText, String link)
   {
      return appendCustomLinkToRichText(richText, link, link);
   }

   /**
    * Adds a paragraph holding a simple XLink anchor whose href is the link and whose visible text
    * is linkName. Parse failures are logged and give null.
    */
   public static MDFRichText appendCustomLinkToRichText(MDFRichText richText, String link, String linkName)
   {
      try
      {
         byte[] contentXML = richText.getRichTextContent().get("content.xml");
         DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
         // External general and parameter entities are switched off before content.xml is parsed.
         documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   
         DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
         InputStream inputStream = new ByteArrayInputStream(contentXML);
         Document doc = documentBuilder.parse(inputStream);
         
         Node contentNode = findContentBodyNode(doc);
   
         Node textP = contentNode.getOwnerDocument().createElement("text:p");
         Node linkNode = contentNode.getOwnerDocument().createElement("text:a");
         Attr type = linkNode.getOwnerDocument().createAttribute("xlink:type");
         type.setValue("simple");
         
         Attr href = linkNode.getOwnerDocument().createAttribute("xlink:href");
         href.setValue(link);
         
         linkNode.getAttributes().setNamedItem(type);
         linkNode.getAttributes().setNamedItem(href);
         
         linkNode.setNodeValue(link);
         
         // setTextContent replaces all children of the anchor with a single text node holding the
         // visible name.
         linkNode.setTextContent(linkName);
         textP.appendChild(linkNode);
   
         NodeList childNodes = contentNode.getChildNodes();
         int length = childNodes.getLength();
   
         for (int i = 0; i < length; i++)
         {
            Node childNode = childNodes.item(i);
   
            if (childNode.getNodeName().equals("office:text"))
            {
               childNode.appendChild(textP);
               break;
            }
         }
   
         return MDFLegacyUtilActivator.getDefault().getRichTextCreator().createMDFRichText(doc, richText.hasDirectFormats());
      }
      catch (ParserConfigurationException | SAXException | IOException e)
      {
         Log.logException("Error while adding String to rich text ", e);
         return null;
      }
   }

   /**
    * Parses both content.xml documents, merges the automatic styles of the second into the first,
    * then deep-copies every child of the second's office:text to the end of the first's. The
    * result is a new rich text; failures are logged and give null.
    */
   public static MDFRichText appendRichTextToRichText(MDFRichText richText, MDFRichText richTextToAppend)
   {
      try
      {
         byte[] contentXML = richText.getRichTextContent().get("content.xml");
         byte[] appendContentXML = richTextToAppend.getRichTextContent().get("content.xml");
         DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
         documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();

         InputStream inputStream = new ByteArrayInputStream(contentXML);
         Document doc = documentBuilder.parse(inputStream);
         InputStream appendInputStream = new ByteArrayInputStream(appendContentXML);
         Document appendDoc = documentBuilder.parse(appendInputStream);

         NodeList elementsByTagName = doc.getElementsByTagName("office:automatic-styles");
         Node styleNode = elementsByTagName.item(0);

         NodeList appendElementsByTagName = appendDoc.getElementsByTagName("office:automatic-styles");
         Node appendStyleNode = appendElementsByTagName.item(0);

         // Styles are merged before content is copied, so copied spans can refer to style names
         // taken over from the appended document.
         mergeStyleNodes(styleNode, appendStyleNode);

         // Only the first office:text of each document is used.
         Node contentNode = doc.getElementsByTagName("office:text").item(0);
         Node appendContentNode = appendDoc.getElementsByTagName("office:text").item(0);

         NodeList appendChildNodes = appendContentNode.getChildNodes();

         for (int i = 0; i < appendChildNodes.getLength(); i++)
         {
            Node item = appendChildNodes.item(i);
            if (!item.getNodeName().isEmpty())
            {
               // A node from another document must be cloned and adopted before it can be appended
               // to this one; the clone leaves the source document unchanged.
               Node cloneNode = item.cloneNode(true);
               contentNode.appendChild(doc.adoptNode(cloneNode));
            }
         }

         // The result carries direct formats if either input did.
         return MDFLegacyUtilActivator.getDefault().getRichTextCreator()
               .createMDFRichText(doc, richText.hasDirectFormats() || richTextToAppend.hasDirectFormats());
      }
      catch (ParserConfigurationException e)
      {
         Log.logException("Error while adding String to rich text ", e);
      }
      catch (FileNotFoundException e)
      {
         Log.logException("Error while adding String to rich text ", e);
      }
      catch (SAXException e)
      {
         Log.logException("Error while adding String to rich text ", e);
      }
      catch (IOException e)
      {
         Log.logException("Error while adding String to rich text ", e);
      }
      return null;
   }


   /**
    * Children are compared by node name, i.e. the tag such as style:style, or #text for text
    * nodes, not by style name. A child of the appended section is copied only when no child of the
    * target has the same node name. Matches are collected first and then cloned, adopted and
    * appended.
    */
   private static void mergeStyleNodes(Node styleNode, Node appendStyleNode)
   {
      NodeList childNodes = styleNode.getChildNodes();
      Document doc = styleNode.getOwnerDocument();
      Set<String> currentStyles = new HashSet<>();
      List<Node> stylesToAdd = new ArrayList<>();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
         Node item = childNodes.item(i);
         currentStyles.add(item.getNodeName());
      }

      NodeList childNodesToMerge = appendStyleNode.getChildNodes();
      for (int i = 0; i < childNodesToMerge.getLength(); i++)
      {
         Node item = childNodesToMerge.item(i);
         if (!currentStyles.contains(item.getNodeName()))
         {
            stylesToAdd.add(item);
         }
      }

      for (Node node : stylesToAdd)
      {
         Node cloneNode = node.cloneNode(true);
         styleNode.appendChild(doc.adoptNode(cloneNode));
      }
   }

   /**
    * Depth-first, pre-order search for the first node named office:body. Example: Document, then
    * office:document-content, then office:body is found on the second level. Returns null when no
    * such node exists anywhere below doc.
    */
   private static Node findContentBodyNode(Node doc)
   {
      NodeList childNodes = doc.getChildNodes();
      int childNodeCount = childNodes.getLength();

      Node node = null;
      for (int i = 0; i < childNodeCount; i++)
      {
         Node child = childNodes.item(i);

         String nodeName = child.getNodeName();

         if ("office:body".equals(nodeName))
         {
            node = child;
            return node;
         }

         node = findContentBodyNode(child);

         if (node != null)
         {
            return node;
         }
      }
      return node;
   }


   /**
    * Dumps every content entry of the rich text into a new temporary directory named after its id,
    * mainly for inspection, and traces the path. I/O failures are only logged.
    */
   public static void writeRichTextContentToTempDirectory(MDFRichText richText)
   {
      try
      {
         // createTempFile reserves a unique name; the file is deleted and a directory is made
         // under the same name.
         File tempDir = File.createTempFile(richText.getUUID(), "");
         tempDir.delete();
         tempDir.mkdir();

         Map<String, byte[]> allRichTextContent = richText.getRichTextContent();

         for (Map.Entry<String, byte[]> entry : allRichTextContent.entrySet())
         {
            File file = new File(tempDir, entry.getKey());
            // Entry names may contain '/' subpaths, e.g. "Pictures/a.png", so parent directories
            // are created first. A failure on one entry jumps to the outer catch and skips the
            // rest.
            file.getParentFile().mkdirs();
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
            {
               out.write(entry.getValue());
               out.flush();
            }
         }

         Log.trace("Write richtext {0} to {1}", richText.getUUID(), tempDir.getAbsolutePath());
      }
      catch (IOException e)
      {
         Log.logException("", e);
      }
   }
   
   /**
    * Adds up the byte lengths of the local content entries; entries with null bytes count as zero,
    * and a null rich text gives 0. Example: entries of 100 bytes, null and 20 bytes give 120.
    */
   public static long getSizeOfLocalContent(MDFRichText richText)
   {
      long size = 0;
      if(richText == null)
         return size;
      
      Map<String, Pair<byte[],Boolean>> allRichTextFiles = richText.getAllRichTextContent(false);
      
      if(!allRichTextFiles.isEmpty())
      {
         for(Pair<byte[],Boolean> pair : allRichTextFiles.values())
         {
            byte[] buffer = pair.getValue1();
            if(buffer != null)
               size += buffer.length;
         }
         return size;
      }
      
      return size;
   }
   
   
   /**
    * Same size sum as getSizeOfLocalContent, returned together with the map it was computed from,
    * so the content is fetched only once. For a null rich text the map in the pair is null.
    */
   public static Pair<Long,Map<String, Pair<byte[],Boolean>>> getLocalContentAndSize(MDFRichText richText)
   {
      long size = 0;
      if(richText == null)
         return new Pair<Long,Map<String, Pair<byte[],Boolean>>>(size,null);
      
      Map<String, Pair<byte[],Boolean>> allRichTextFiles = richText.getAllRichTextContent(false);
      
      if(!allRichTextFiles.isEmpty())
      {
         for(Pair<byte[],Boolean> pair : allRichTextFiles.values())
         {
            byte[] buffer = pair.getValue1();
            if(buffer != null)
               size += buffer.length;
         }
      }
      return new Pair<Long, Map<String,Pair<byte[],Boolean>>>(size, allRichTextFiles);
   }
   

   /**
    * The file id must equal one of the two markers exactly; a file id that merely begins with one
    * of them does not count.
    */
   public static boolean isNonCommitedRichtext(MDFRichText richText) 
   {
      if(IMDFFileManager.NON_COMMITED_FILEID_PREFIX.equals(richText.getFileId()) ||
         IMDFFileManager.OLD_NON_COMMITED_FILEID_PREFIX.equals(richText.getFileId()))
      {
         return true;
      }
      return false;
   }
   
   /**
    * Rejects null arguments with IllegalArgumentException, then checks against the owner's
    * outermost package.
    */
   public static boolean isRichTextAvailableForOfflineMode(MDFRichText richText, MDFObject owner)
   {
      if (richText == null)
         throw new IllegalArgumentException(Messages.getString("MDFObjectUtil.illegalArgumentException", "richText"));
      if (owner == null)
         throw new IllegalArgumentException(Messages.getString("MDFObjectUtil.illegalArgumentException", "owner"));

      return isRichTextAvailableForOfflineMode(richText, owner.mdfGetOutermostPackage());
   }

   public static boolean isRichTextAvailableForOfflineMode(MDFRichText richText, MDFOutermostPackage outermost)
   {
      if (richText == null)
         throw new IllegalArgumentException(Messages.getString("MDFObjectUtil.illegalArgumentException", "richText"));
      if (outermost == null)
         throw new IllegalArgumentException(Messages.getString("MDFObjectUtil.illegalArgumentException", "outermost"));

      // Outside offline mode every rich text counts as available; offline it needs content.xml in
      // its local content.
      if (!outermost.getDB().isInOfflineMode())
         return true;

      Map<String, byte[]> content = getRichTextContent(richText);
      return content.containsKey("content.xml");
   }

   /**
    * Maps a null rich text to an immutable empty map.
    */
   private static Map<String, byte[]> getRichTextContent(MDFRichText richText)
   {
      if (richText == null)
      {
         return Collections.emptyMap();
      }

      return richText.getRichTextContent();
   }
   /**
    * Two missing texts are equal, where a null rich text counts the same as a null plain text; if
    * exactly one is missing, the result is false.
    */
   public static boolean isEqualPlainText(MDFRichText richText1, MDFRichText richText2)
   {
      String plainText1 = getPlainTextSafely(richText1);
      String plainText2 = getPlainTextSafely(richText2);

      if (plainText1 == null && plainText2 == null)
      {
         return true;
      }
      
      if (plainText1 != null)
      {
         return plainText1.equals(plainText2);
      }

      return false;
   }
   
   /**
    * Uses the owner-keyed walk with a filter that accepts only rich texts loaded from the database
    * whose content lacks content.xml. Owners with rich-text attributes that all pass the check
    * still appear with empty inner maps.
    */
   public static Map<MDFObject, Map<String, MDFRichText>> findArtifactsWithMissingRichTexts(MDFObject root)
   {
      Map<MDFObject, Map<String, MDFRichText>> missingContent = new HashMap<>();
      recursivelyCollectRichTextsInModelWithOwner(root, missingContent, new IRichTextFilter() {
         @Override
         public boolean addRichText(MDFObject owner, String attributeName, MDFRichText richText)
         {
            boolean hasAllContent = false;
            // Rich texts not loaded from the database are never reported as missing.
            if(richText.isLoadedFromDatabase())
               return !richText.getRichTextContent().containsKey("content.xml");
            return hasAllContent;
         }
      });
      
      return missingContent;
   }
   

   /**
    * Flattens the rich text's content.xml to plain text; see fromEntries.
    */
   public static String getContentAsString(MDFRichText rtf)
         throws ParserConfigurationException, SAXException, IOException
   {
      return fromEntries(rtf.getRichTextContent());
   }

   /**
    * Turns the content.xml entry into plain text: paragraphs and headings on separate lines, table
    * cells separated by tabs. Missing content.xml logs a warning and gives "", and so does a body
    * without an office:text child. Parse errors are thrown to the caller.
    */
   public static String fromEntries(Map<String, byte[]> entries) 
         throws ParserConfigurationException, SAXException, IOException
   {
      byte[] contentXML = entries.get("content.xml");

      if (contentXML == null)
      {
         Log.warning(Messages.getString("MDFRichTextUtil.NoContentXML"));
         return "";
      }

      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(false);
      f.setValidating(false);
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   
      DocumentBuilder builder = f.newDocumentBuilder();
      InputStream inputStream = new ByteArrayInputStream(contentXML);
      Document document = builder.parse(inputStream);
   
      // The first office:body found anywhere in the document is used.
      NodeList officeBodies = document.getElementsByTagName("office:body");
      Node officeBody = officeBodies.item(0);
      Node officeText = null;
      officeBodies = officeBody.getChildNodes();
      
      for(int i = 0; i < officeBodies.getLength(); i++)
      {
         if(officeBodies.item(i).getNodeName().equals("office:text"))
         {
            officeText = officeBodies.item(i);
            break;
         }
      }
      
      if(officeText == null)
         return "";
      
      // Collects text:p and text:h elements in document order, including those inside tables.
      LinkedList<Node> textNodes = getAllTextNodes(officeText);
      
      return textNodesToString(textNodes);
   }
   
   private static LinkedList<Node> getAllTextNodes(Node officeText)
   {
      LinkedList<Node> ret = new LinkedList<>();
      
      getTextNodesRecursive(officeText, ret);
      
      return ret;
   }
   
   /**
    * Pre-order walk; it keeps descending into a matched paragraph, so paragraphs nested inside
    * another paragraph are listed after it.
    */
   private static void getTextNodesRecursive(Node startNode, LinkedList<Node> ret)
   {
      if(startNode.getNodeName().equals("text:p") || startNode.getNodeName().equals("text:h"))
         ret.addLast(startNode);
      
      NodeList childNodes = startNode.getChildNodes();
      
      for(int i = 0; i < childNodes.getLength(); i++)
      {
         getTextNodesRecursive(childNodes.item(i), ret);
      }
   }
   
   // Table cells are separated by tabs, table rows and paragraphs by line breaks.
   private static String textNodesToString(LinkedList<Node> textNodes)
   {
      // Example: three paragraphs a, b and c under office:text give "a", then "\nb" and "\nc\n"
      // (prefixes from handleTextNode), and trimming the final character leaves "a\nb\nc".
      if(textNodes.size() == 0)
         return "";
      
      StringBuilder builder = new StringBuilder();
      
      for(Node node : textNodes)
      {
         if(node.getParentNode().getNodeName().equals("table:table-cell"))
         {
            builder.append(handleTextNode(node));
            // A cell's last paragraph decides the separator through the cell: "\n" after the last
            // cell of a row, "\t" otherwise, so cells x and y give "x\ty\n".
            if(node.getParentNode().getNextSibling() == null)
               builder.append("\n");
            else 
               builder.append("\t");
         }
         else 
         {
            builder.append(handleTextNode(node));
            if(node.getNextSibling() == null || node.getNextSibling().getNodeName().equals("table:table"))
               builder.append("\n");
         }
      }
      
      // Drops the last character, which for the last paragraph of office:text is its trailing line
      // break.
      builder.deleteCharAt(builder.length()-1);
      
      return builder.toString();
   }
   
   /**
    * Returns the text of a paragraph, heading or span. A paragraph or heading directly after
    * another one is prefixed with "\n".
    */
   private static String handleTextNode(Node node)
   {
      StringBuilder builder = new StringBuilder();
      NodeList childNodes = node.getChildNodes();
      
      if(node.getNodeName().equals("text:p") || node.getNodeName().equals("text:h"))
      {
         if(node.getPreviousSibling() != null && (node.getPreviousSibling().getNodeName().equals("text:p") ||
               node.getPreviousSibling().getNodeName().equals("text:h")))
            builder.append("\n");
      }
      // With two or more children only text:s, text:span and text nodes contribute, so other child
      // elements are skipped. With fewer, the whole text content is taken, so a lone link still
      // yields its text while a lone text:s yields nothing.
      if(childNodes.getLength() >= 2)
      {
         for(int j = 0; j < childNodes.getLength(); j++)
         {
            Node childNode = childNodes.item(j);
            if(childNode.getNodeName().equals("text:s"))
            {
               String count = ((Element) childNode).getAttribute("text:c");
               // A text:s without a count stands for one space; "a", text:s c=2 and "b" rebuild "a
               // b", the inverse of createText.
               builder.append(" ".repeat(count.isEmpty() ? 1 : Integer.parseInt(count)));
            }
            else if(childNode.getNodeName().equals("text:span"))
            {
               builder.append(handleTextNode(childNode));
            }
            else if(childNode.getNodeName().equals("#text"))
            {
               builder.append(childNode.getTextContent());
            }
         }
      }
      else 
      {
         builder.append(node.getTextContent());
      }
      return builder.toString();
   }
   
   // Creates a rich text from a placeholder paragraph and removes that paragraph again.
   private static MDFRichText generateEmptyRichText()
   {
      // A placeholder word is needed because createDocument requires at least one text to build a
      // document from the template.
      MDFRichText richText = createMDFRichTextFromString("REMOVE_PLACEHOLDER");
      Document emptyDoc = openDocument(richText);
      
      Node contentNode = findContentBodyNode(emptyDoc);
      NodeList childNodes = contentNode.getChildNodes();

      for(int i = 0; i < childNodes.getLength(); i++)
      {
         Node childNode = childNodes.item(i);
         if(childNode.getNodeName().equals("office:text"))
         {
            NodeList babyNodes = childNode.getChildNodes();
            for(int j = 0; j < babyNodes.getLength(); j++)
            {
               Node babyNode = babyNodes.item(j);
               // Each child of office:text whose whole text equals the placeholder is removed,
               // leaving a document with no paragraphs, and the result is rebuilt without direct
               // formats.
               if(babyNode.getTextContent().equals("REMOVE_PLACEHOLDER"))
               {
                  Node parentNode = babyNode.getParentNode();
                  parentNode.removeChild(babyNode);
               }
            }
         }
      }
      
      return MDFLegacyUtilActivator.getDefault().getRichTextCreator().createMDFRichText(emptyDoc, false);
   }
   
   /**
    * Parses content.xml with external entities disabled. Any failure is logged and gives null,
    * which callers here pass straight on to findContentBodyNode.
    */
   private static Document openDocument(MDFRichText richText)
   {
      try
      {
         byte[] contentXML = richText.getRichTextContent().get("content.xml");
         
         DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
         documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
         InputStream inputStream = new ByteArrayInputStream(contentXML);
         Document document = documentBuilder.parse(inputStream);
         
         return document;
      }
      catch (IOException e)
      {
         Log.logException("Error while opening richt text", e);
      }
      catch (ParserConfigurationException e)
      {
         Log.logException("Error while opening richt text", e);
      }
      catch (SAXException e)
      {
         Log.logException("Error while opening richt text", e);
      }
      return null;
   }
   
   /**
    * Only the part before the first '/' is checked, so "Pictures/x.png" is looked up as "Pictures"
    * and a name without '/' is checked whole.
    */
   public static boolean ignoreEntry(String entryName)
   {
      String nameToCheck = entryName;
      int index = nameToCheck.indexOf("/");
      if(index != -1)
         nameToCheck = nameToCheck.substring(0, index);
         
      return MDFRichText.IGNORED_ODT_CONTENTS.contains(nameToCheck);
   }
   
   /**
    * Logs a warning when the attribute does not exist on the object's class.
    */
   public static boolean isRichText(MDFObject mdfObject, String attributeName)
   {
      return isRichText(mdfObject, attributeName, true);
   }
   /**
    * True only when the class has the feature and its type is MDFRichText or a subtype. The name
    * is first passed through shortenName, and a missing feature gives false, with an optional
    * warning.
    */
   public static boolean isRichText(final MDFObject mdfObject, final String attributeName,
         boolean logMissing)
   {
      MDFFeatureInfo featureInfo = mdfObject.mdfGetClass().mdfGetFeatureInfoIfFeatureExists(MDFObjectUtil.shortenName(attributeName));
      if (featureInfo != null)
      {
         return MDFRichText.class.isAssignableFrom(featureInfo.getFeatureType());
      }
      
      if (logMissing)
         Log.warning("trying to set attribute \"{0}\", which does not exist for artifacts of class \"{1}\"",
               attributeName, mdfObject.refGetType());
      
      return false;
   }
   
   /**
    * A null rich text counts as having no direct formats.
    */
   public static boolean hasDirectFormats(MDFRichText richText)
   {
      if(richText != null)
         return richText.hasDirectFormats();
      
      return false;
   }
   
}
