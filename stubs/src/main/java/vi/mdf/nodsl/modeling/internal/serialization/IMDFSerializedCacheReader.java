// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.serialization.IMDFSerializedCacheReader, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal.serialization;

import java.io.InputStream;

import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

public interface IMDFSerializedCacheReader {

	MDFOutermostPackage readFromSerializedCache(InputStream inputStream) throws MDFIncorrectSerializationException;
}
