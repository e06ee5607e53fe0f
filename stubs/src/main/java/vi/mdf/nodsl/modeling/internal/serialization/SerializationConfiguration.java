// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal.serialization;

import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.internal.proxies.IMDFObjectProxyBuilder;
import vi.mdf.nodsl.modeling.internal.proxies.ISerializationProxyTypeProvider;

/** Options for writing and reading a serialized model. */
public class SerializationConfiguration {

	private Set<MDFObject> _artifactsToSave;
	private boolean _serializeProxies;
	private boolean _reducedMode;
	private boolean _generateProxiesForMissingArtifacts;
	private int _version;
	private ISerializationProxyTypeProvider _proxyTypeProvider;
	private IMDFObjectProxyBuilder _proxyCreator;

	public SerializationConfiguration() {
	}

	public SerializationConfiguration(Set<MDFObject> artifactsToSave, boolean serializeProxies) {
		_artifactsToSave = artifactsToSave;
		_serializeProxies = serializeProxies;
	}

	public SerializationConfiguration(Set<MDFObject> artifactsToSave, boolean serializeProxies, boolean reducedMode,
			boolean generateProxiesForMissingArtifacts, int version) {
		this(artifactsToSave, serializeProxies);
		_reducedMode = reducedMode;
		_generateProxiesForMissingArtifacts = generateProxiesForMissingArtifacts;
		_version = version;
	}

	/** The artifacts to write; null: all. */
	public Set<MDFObject> getArtifactsToSave() {
		return _artifactsToSave;
	}

	public void setArtifactsToSave(Set<MDFObject> artifactsToSave) {
		_artifactsToSave = artifactsToSave;
	}

	public void setSerializeProxies(boolean serializeProxies) {
		_serializeProxies = serializeProxies;
	}

	public void setReducedMode(boolean reducedMode) {
		_reducedMode = reducedMode;
	}

	public void setGenerateProxiesForMissingArtifacts(boolean generateProxiesForMissingArtifacts) {
		_generateProxiesForMissingArtifacts = generateProxiesForMissingArtifacts;
	}

	public void setProxyTypeProvider(ISerializationProxyTypeProvider proxyTypeProvider) {
		_proxyTypeProvider = proxyTypeProvider;
	}

	public void setProxyCreator(IMDFObjectProxyBuilder proxyCreator) {
		_proxyCreator = proxyCreator;
	}
}
