// Stand-in for the platform API type aquintos.mdf.xmisynchronize.IGXMIConstants, written from its callers in this plug-in.
package aquintos.mdf.xmisynchronize;

public interface IGXMIConstants {
}
