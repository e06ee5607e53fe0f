// Stand-in for the platform API type aquintos.mdf.IMDFTestModelFactory, written from its callers in this plug-in.
package aquintos.mdf;

public interface IMDFTestModelFactory {
}
