package vi.mdf.nodsl.modeling.util.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import standin.ShopModel;

/** The serialization proxy type of an artifact: 2 when the package holds it, 1 when not. */
@ExtendWith(HostExtension.class)
class DefaultProxyTypeProviderTest {

	@Test
	void proxyTypeTellsWhetherThePackageHoldsTheArtifact() {
		ShopModel model = new ShopModel();
		DefaultProxyTypeProvider provider = new DefaultProxyTypeProvider(model.pkg);
		assertEquals(2, provider.getProxyType(model.i2));
		// A second ShopModel has its own package, which does not hold its i2, so the type is 1.
		assertEquals(1, provider.getProxyType(new ShopModel().i2));
	}
}
