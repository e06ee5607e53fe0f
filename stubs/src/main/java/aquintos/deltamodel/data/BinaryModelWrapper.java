// Stand-in for the platform API type aquintos.deltamodel.data.BinaryModelWrapper, written from its callers in this plug-in.
package aquintos.deltamodel.data;

import aquintos.deltamodel.io.IBinaryReader;
import aquintos.deltamodel.io.IBinaryWriter;

import java.io.IOException;

import standin.BinaryDeltaReader;
import standin.BinaryDeltaWriter;

/**
 * Holds a delta model as bytes (the stand-in's format, see {@link BinaryDeltaWriter}): a writer fills it when it
 * finishes, each reader reads the bytes held then.
 */
public class BinaryModelWrapper implements IBinaryModelWrapper {

	private byte[] _content;

	private long _nextFreeArtifactId;

	public BinaryModelWrapper() {
	}

	@Override
	public IBinaryWriter createWriter() {
		return new BinaryDeltaWriter(this, content -> _content = content);
	}

	/** @throws IOException if no writer has finished yet */
	@Override
	public IBinaryReader createReader() throws IOException {
		if (_content == null) {
			throw new IOException("the binary model holds no delta yet");
		}
		return new BinaryDeltaReader(_content);
	}

	@Override
	public void setNextFreeArtifactId(long nextFreeArtifactId) {
		_nextFreeArtifactId = nextFreeArtifactId;
	}

	@Override
	public int getMajorVersion() {
		return BinaryDeltaWriter.MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return BinaryDeltaWriter.MINOR_VERSION;
	}
}
