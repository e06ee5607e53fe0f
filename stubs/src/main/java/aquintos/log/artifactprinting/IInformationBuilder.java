// Stand-in for the platform API type aquintos.log.artifactprinting.IInformationBuilder, written from its callers in this plug-in.
package aquintos.log.artifactprinting;

/** Builds a printable text about an artifact. */
public interface IInformationBuilder {
	String print();
}
