// Stand-in for the platform API type aquintos.mdf.util.MaxRevisionCheckedOut, written from its callers in this plug-in.
package aquintos.mdf.util;

public class MaxRevisionCheckedOut {
}
