/*
 * Tests that DynamicLoadServiceLocator.getDynamicLoadService rejects a service registered with
 * TYPE set to NEXT_GANERATION and returns a plain registration instead.
 */
package vi.mdf.nodsl.modeling.util.dynamicload;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.mdf.dblayer.NullDynamicLoadService;

import com.elredor.generalStore.model.MDFRuntimeException;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import standin.Host;
import standin.HostExtension;
import standin.ShopModel;

/** The dynamic load service found in the host. */
@ExtendWith(HostExtension.class)
class DynamicLoadServiceLocatorTest {

	@Test
	void findsTheDynamicLoadServiceOfTheHost() {
		Hashtable<String, Object> nextGeneration = new Hashtable<>();
		nextGeneration.put(DynamicLoadServiceLocator.TYPE, DynamicLoadServiceLocator.NEXT_GANERATION);
		// While this is the only registered service, the lookup still throws, because of its TYPE
		// property.
		ServiceRegistration<IDynamicLoadService> ng = Host.register(IDynamicLoadService.class, new NullDynamicLoadService(), nextGeneration);
		ServiceRegistration<IDynamicLoadService> registration = null;
		try {
			// only a next-generation service is there: it is not the one asked for
			assertThrows(MDFRuntimeException.class, DynamicLoadServiceLocator::getDynamicLoadService);
			// The service registered next is the shop package DB's own dynamic load service, and
			// the locator returns that same instance.
			IDynamicLoadService service = new ShopModel().pkg.getDB().getDynamicLoadService();
			registration = Host.register(IDynamicLoadService.class, service);
			assertSame(service, DynamicLoadServiceLocator.getDynamicLoadService());
		} finally {
			ng.unregister();
			// registration stays null if the first assertion fails, so it is checked before
			// unregistering.
			if (registration != null) {
				registration.unregister();
			}
		}
	}
}
