/*
 * Draws a model containment tree as ASCII art, one line per node showing element name, class, UUID
 * and XMI id. Each printer wraps one object. getChildren creates child printers that share the
 * parent's StringBuffer, so the recursion in print writes into one buffer and the root returns the
 * whole tree. Static helpers print one subtree or every root of an outermost package, joined
 * together.
 */
package vi.mdf.nodsl.modeling.util.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class MDFOutermostPackagePrinter {

    private String _name;
    private MDFObject _mdfObject;

    /**
     * Shared by reference with all descendant printers, so a second print on the same root appends
     * another copy of the tree.
     */
    private StringBuffer _sb = new StringBuffer();

    public MDFOutermostPackagePrinter(MDFObject mdfObject) {
        this._mdfObject = mdfObject;
        this._name = getName(mdfObject);
    }

    /**
     * Prints the subtree without prefix
     *
     * @return the printed subtree
     */
    public String print() {
        String print = print("", true);
        return print;
    }

    /**
     * Prints the subtree with the specified prefix.
     *
     * @param prefix
     *            the prefix
     * @param isTail
     *            the is tail
     */
    private String print(String prefix, boolean isTail) {

        // Example: a root with children A and B prints "+-- root", then "    |-- A", then "    +--
        // B". Under a non-last sibling, a broken-bar column continues the branch.
        _sb.append(new StringBuilder(String.valueOf(prefix)).append((isTail ? "+-- " : "|-- ")).append(this._name).toString());
        _sb.append(System.lineSeparator());

        List<MDFOutermostPackagePrinter> children = this.getChildren();

        // All children but the last are drawn as non-tail; with no children the bound is -1 and
        // the loop does not run.
        for (int i = 0; i < children.size() - 1; i++) {
            children.get(i).print(new StringBuilder(String.valueOf(prefix)).append(isTail ? "    " : "\u00a6   ").toString(), false);
        }
        if (children.size() > 0) {
            children.get(children.size() - 1).print(new StringBuilder(String.valueOf(prefix)).append(isTail ? "    " : "\u00a6   ").toString(), true);
        }

        // Child calls also return the whole shared buffer, but only the root's result is used.
        return _sb.toString();
    }

    /**
     * Gets the children.
     *
     * @return the children
     */
    private List<MDFOutermostPackagePrinter> getChildren() {
        Set<MDFObject> mdfGetElementContents = this._mdfObject.mdfGetElementContents();
        // A null contents set is treated as a leaf.
        if (mdfGetElementContents == null) {
            return new ArrayList<>();
        }
        List<MDFOutermostPackagePrinter> retVal = new ArrayList<MDFOutermostPackagePrinter>();
        // Children are printed in the set's iteration order.
        for (MDFObject mdfObject : mdfGetElementContents) {
            MDFOutermostPackagePrinter mdfObjectPrintWrapper = new MDFOutermostPackagePrinter(mdfObject);
            mdfObjectPrintWrapper._sb = this._sb;
            retVal.add(mdfObjectPrintWrapper);
        }
        return retVal;
    }

    public static String getName(MDFObject mdfObject) {
        String name = new StringBuilder(String.valueOf(mdfObject.refGetElementName())).append(" (")
            .append(mdfObject.getClass().getName())
            .append(")")
            .append("; ")
            .append("UUID")
            .append(": ")
            .append(mdfObject.getUUID())
            .append("; ")
            .append("XMIID")
            .append(": ")
            .append(mdfObject.getXMIID())
            .toString();
        return name;
    }

    public static String printMDFOutermostPackage(MDFOutermostPackage outermostPackage) {
        Set<MDFObject> roots = outermostPackage.getRoots();
        String retVal = "";
        // Each root gets its own printer and buffer, so the trees are joined without sharing
        // output.
        for (MDFObject root : roots) {
            MDFOutermostPackagePrinter printWrapper = new MDFOutermostPackagePrinter(root);
            retVal += printWrapper.print();
        }
        return retVal;
    }

    public static String printMDFOutermostPackage(MDFObject mdfObject) {
        String retVal = printMDFOutermostPackage(mdfObject.mdfGetOutermostPackage());
        return retVal;
    }

    public static String printSubtree(MDFObject mdfObject) {
        MDFOutermostPackagePrinter printWrapper = new MDFOutermostPackagePrinter(mdfObject);
        String retVal = printWrapper.print();
        return retVal;
    }
}
