// Stand-in for the platform API type aquintos.mdf.util.ObjectAndBranchId, written from its callers in this plug-in.
package aquintos.mdf.util;

public class ObjectAndBranchId {
}
