// Stand-in for the platform API type aquintos.deltamodel.data.IBinaryModelWrapper, written from its callers in this plug-in.
package aquintos.deltamodel.data;

import aquintos.deltamodel.io.IBinaryReader;
import aquintos.deltamodel.io.IBinaryWriter;

import java.io.IOException;

/** Holds a delta model in binary form. */
public interface IBinaryModelWrapper {

	/** A writer that (re)fills this wrapper. */
	IBinaryWriter createWriter() throws IOException;

	/** A reader over this wrapper's content. */
	IBinaryReader createReader() throws IOException;

	void setNextFreeArtifactId(long nextFreeArtifactId);

	int getMajorVersion();

	int getMinorVersion();
}
