// Stand-in for the platform API type aquintos.mdf.xmisynchronize.XMIExporterVersion, written from its callers in this plug-in.
package aquintos.mdf.xmisynchronize;

/** Version of the XMI format a bridge exports. */
public enum XMIExporterVersion {
	V_1_0_0,
	V_1_1_0;
}
