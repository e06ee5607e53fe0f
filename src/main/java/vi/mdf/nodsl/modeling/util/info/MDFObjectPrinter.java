/*
 * Renders a diagnostic dump of one model object in three sections. First come its class name with
 * UUID, XMI id and branch display name, then its attributes as name -> value lines, then each
 * reference role with one line per referenced object. The sections append to _output and share
 * _indent, each setting it and resetting it to empty when done, so they must run one after
 * another, as createInfo does. toString builds a new printer for each call.
 */
package vi.mdf.nodsl.modeling.util.info;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

public class MDFObjectPrinter {

    private String _marker = "---";
    private static final String _defaultIndent = "";
    private String _indent = _defaultIndent;
    /**
     * Accumulates across calls, so a second createInfo on the same printer returns the first dump
     * followed by another copy.
     */
    private StringBuffer _output = new StringBuffer();
    private MDFObject _mdfObject;

    private MDFObjectPrinter(MDFObject mdfObject) {
        _mdfObject = mdfObject;
    }

    /**
     * Creates the info.
     */
    public String createInfo() {
        _output.append(createObjectInfo());
        _output.append(createAttributeInfo());
        _output.append(createRelationsInfo());
        return _output.toString();
    }

    private Object createAttributeInfo() {

        StringBuffer sbuf = new StringBuffer();

        // The header has no indent because the previous section reset _indent to the empty
        // default.
        append(sbuf, new StringBuilder(String.valueOf(_marker)).append("attributes").append(_marker).toString());
        sbuf.append(System.lineSeparator());

        _indent = "  ";

        // HashMap order is unspecified, so attribute lines can come out in any order from run to
        // run.
        Map<String, String> attributes = new HashMap<>();
        _mdfObject.mdfGetAttributes(attributes);

        for (Map.Entry<String, String> attributeEntry : attributes.entrySet()) {
            String attributeName = attributeEntry.getKey();
            String attributeValue = attributeEntry.getValue();
            append(sbuf, new StringBuilder(String.valueOf(attributeName)).append(" -> ").append(attributeValue).toString());
            sbuf.append(System.lineSeparator());
        }

        resetIndent();
        return sbuf.toString();
    }

    private String createObjectInfo() {

        StringBuffer sbuf = new StringBuffer();

        // The class name line has no indent; the lines after it get two spaces.
        sbuf.append(_mdfObject.getClass().getName());
        sbuf.append(System.lineSeparator());

        _indent = "  ";

        append(sbuf, new StringBuilder("UUID: ").append(_mdfObject.getUUID()).toString());
        sbuf.append(System.lineSeparator());
        append(sbuf, new StringBuilder("XMIID: ").append(_mdfObject.getXMIID()).toString());

        sbuf.append(System.lineSeparator());
        append(sbuf, new StringBuilder("branch display name: ").append(_mdfObject.mdfGetBranchDisplayName()).toString());

        resetIndent();

        sbuf.append(System.lineSeparator());

        return sbuf.toString();
    }

    private Object createRelationsInfo() {
        StringBuffer sbuf = new StringBuffer();

        append(sbuf, new StringBuilder(String.valueOf(_marker)).append("relations").append(_marker).toString());
        sbuf.append(System.lineSeparator());

        // indent the relation entries
        _indent = "  ";

        Iterator<MDFReference> referenceIterator =
            _mdfObject.mdfCreateReferenceIterator(MDFReferenceIteratorKind.ALL, false);
        while (referenceIterator.hasNext()) {
            MDFReference reference = referenceIterator.next();

            String relationName = reference.getRoleName();

            append(sbuf, new StringBuilder("relation name: ").append(relationName).toString());
            sbuf.append(System.lineSeparator());

            // Saving and restoring the indent places referenced objects two spaces deeper than
            // their relation line: "relation name: r" gets two spaces and each target line gets
            // four.
            String oldIndent = _indent;
            _indent = new StringBuilder(String.valueOf(oldIndent)).append("  ").toString();

            for (MDFObject child : reference) {

                // Each target line reads "class; UUID: u; XMIID: x".
                String relationInfo = new StringBuilder(child.getClass().getName()).append("; ").append("UUID")
                    .append(": ")
                    .append(child.getUUID())
                    .append("; ")
                    .append("XMIID")
                    .append(": ")
                    .append(child.getXMIID())
                    .toString();

                append(sbuf, relationInfo);
                sbuf.append(System.lineSeparator());
            }

            _indent = oldIndent;
        }

        // reset indent to default value here
        resetIndent();

        return sbuf.toString();
    }

    private void resetIndent() {
        _indent = _defaultIndent;
    }

    /**
     * Every indented write goes through here, so _indent is the only source of leading spaces.
     */
    private void append(StringBuffer sbuf, String value) {
        sbuf.append(_indent);
        sbuf.append(value);
    }

    public static MDFObjectPrinter build(MDFObject mdfObject) {
        return new MDFObjectPrinter(mdfObject);
    }

    /**
     * A new printer per call keeps text from earlier dumps out of the result.
     */
    public static String toString(MDFObject mdfObject) {
        MDFObjectPrinter build = MDFObjectPrinter.build(mdfObject);
        String info = build.createInfo();
        return info;
    }
}
