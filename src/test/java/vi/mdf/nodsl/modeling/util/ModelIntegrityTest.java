/*
 * Checks ModelUtil.checkModelIntegrity on a ReuseModel that starts out consistent. One test breaks
 * the model with a proxy, the other with a container that has no type. Each test expects its own
 * exception and message prefix.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.MDFObjectProxy;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import standin.MemContainer;
import standin.ReuseModel;

/** ModelUtil.checkModelIntegrity. */
@ExtendWith(HostExtension.class)
class ModelIntegrityTest {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void proxyOfALoadedObjectIsReported() {
		ReuseModel m = new ReuseModel();
		((List) m.f2.mdfGetValue("components")).add(new MDFObjectProxy(m.c.getXMIID()));
		// A proxy for an object that is already loaded is reported as a
		// ModelInconsistentException.
		assertTrue(assertThrows(ModelInconsistentException.class, () -> ModelUtil.checkModelIntegrity(m.pkg)).getMessage()
				.startsWith("MDFObjectProxy existing for MDFObject"));
	}

	@Test
	void integrityOfContainersAndRelations() {
		ReuseModel m = new ReuseModel();
		// The untouched model passes without an exception.
		ModelUtil.checkModelIntegrity(m.pkg);
		// A reused container instance created with a null type must fail the check with an
		// MDFRuntimeException.
		m.pkg.addReusedContainer(new MemContainer.Instance(null, null, "c1", 0));
		assertTrue(assertThrows(MDFRuntimeException.class, () -> ModelUtil.checkModelIntegrity(m.pkg)).getMessage()
				.startsWith("Container without container type"));
	}
}
