package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elredor.generalStore.model.MDFRuntimeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import standin.MemContainer;
import standin.ReuseModel;

/** J18: ModelUtil.checkModelIntegrity. */
@ExtendWith(HostExtension.class)
class ModelIntegrityTest {

	@Test
	void integrityOfContainersAndRelations() {
		ReuseModel m = new ReuseModel();
		ModelUtil.checkModelIntegrity(m.pkg);
		m.pkg.addReusedContainer(new MemContainer.Instance(null, null, "c1", 0));
		assertTrue(assertThrows(MDFRuntimeException.class, () -> ModelUtil.checkModelIntegrity(m.pkg)).getMessage()
				.startsWith("Container without container type"));
	}
}
