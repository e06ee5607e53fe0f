// Stand-in for the platform API type aquintos.deltamodel.data.BinaryModelWrapper, written from its callers in this plug-in.
package aquintos.deltamodel.data;

import aquintos.deltamodel.io.IBinaryReader;
import aquintos.deltamodel.io.IBinaryWriter;

/** In-memory {@link IBinaryModelWrapper}; the binary format itself is written in a later step. */
public class BinaryModelWrapper implements IBinaryModelWrapper {

	private long _nextFreeArtifactId;

	public BinaryModelWrapper() {
	}

	@Override
	public IBinaryWriter createWriter() {
		throw new UnsupportedOperationException("needs the binary delta format");
	}

	@Override
	public IBinaryReader createReader() {
		throw new UnsupportedOperationException("needs the binary delta format");
	}

	@Override
	public void setNextFreeArtifactId(long nextFreeArtifactId) {
		_nextFreeArtifactId = nextFreeArtifactId;
	}

	@Override
	public int getMajorVersion() {
		throw new UnsupportedOperationException("needs the binary delta format");
	}

	@Override
	public int getMinorVersion() {
		throw new UnsupportedOperationException("needs the binary delta format");
	}
}
