/*
 * Tests the static registries that look up file services in the host service registry. File
 * managers are chosen per id by service ranking; the file object validator falls back to
 * allow-all; the file editor delegate falls back to null and the actions printer to a non-null
 * default. Every registration is removed in a finally block so later lookups see the fallbacks. A
 * dynamic proxy helper builds service implementations whose methods return one fixed answer.
 */
package vi.mdf.nodsl.modeling.util.filesupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.validator.IFileObjectValidator;
import aquintos.utilities.status.ResultStatus;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFFile;

import standin.Host;
import standin.HostExtension;
import standin.MemFileManager;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.filesupport.IFileEditorDelegate;

/** The file manager, file object validator, file editor delegate and file actions printer registries. */
@ExtendWith(HostExtension.class)
class FileServiceRegistriesTest {
	private final ShopModel m = new ShopModel();

	@Test
	void highestRankedFileManagerPerId() {
		// ids of this test only: the registry caches managers per id for the JVM
		String id = "i9d-" + UUID.randomUUID();
		// Two managers share the id, ranked 3 and 7; the one ranked 9 has another id, so the
		// lookup must return the 7 and ignore the 9.
		IMDFFileManager low = new MemFileManager(id, null);
		IMDFFileManager high = new MemFileManager(id, null);
		List<ServiceRegistration<IMDFFileManager>> registrations = List.of(ranked(low, 3), ranked(high, 7),
				ranked(new MemFileManager(id + "-other", null), 9));
		try {
			assertSame(high, MDFFileManagerRegistry.getFileManager(id));
			// An id with no registered manager yields null rather than some other manager.
			assertNull(MDFFileManagerRegistry.getFileManager(id + "-unknown"));
		} finally {
			registrations.forEach(ServiceRegistration::unregister);
		}
	}

	@Test
	void registeredValidatorElseAllowAll() {
		// Each interface method of this proxy returns an error status; the test only checks that
		// it is returned by identity.
		IFileObjectValidator refusing = proxy(IFileObjectValidator.class, ResultStatus.createError("refused"));
		ServiceRegistration<IFileObjectValidator> registration = Host.register(IFileObjectValidator.class, refusing);
		try {
			assertSame(refusing, FileObjectValidatorRegistry.getFileObjectValidator());
		} finally {
			registration.unregister();
		}

		// Once unregistered, the fallback allows creation, keeps the proposed name, reports an
		// empty set for commit, and allows move and rename.
		IFileObjectValidator allowAll = FileObjectValidatorRegistry.getFileObjectValidator();
		assertTrue(allowAll.canCreate(m.shop, Set.<MDFFile>of(), List.of("docs"), MDFFile.class).isOK());
		assertEquals("report.txt", allowAll.getPossibleNewNameForMDFFile(m.shop, "report.txt"));
		assertEquals(Set.of(), allowAll.areFileObjectsValidForCommit(Set.of(m.shop), false).getResult());
		assertTrue(allowAll.canMove(m.i1, Map.of()).isOK());
		assertTrue(allowAll.canRename(m.i1, "new", "name").isOK());
	}

	@Test
	void registeredDelegateAndPrinterElseNoneAndSilent() {
		// An empty anonymous class compiles only because the interface declares no abstract
		// method.
		IFileEditorDelegate delegate = new IFileEditorDelegate() {
		};
		// A proxy that answers null to every interface method.
		IFileActionsInfoViewPrinter printer = proxy(IFileActionsInfoViewPrinter.class, null);
		ServiceRegistration<IFileEditorDelegate> delegateRegistration = Host.register(IFileEditorDelegate.class, delegate);
		ServiceRegistration<IFileActionsInfoViewPrinter> printerRegistration = Host.register(
				IFileActionsInfoViewPrinter.class, printer);
		try {
			assertSame(delegate, FileEditorDelegateRegistry.getFileEditorDelegate());
			assertSame(printer, FileActionsInfoViewPrinterRegistry.getResultPriniter());
		} finally {
			delegateRegistration.unregister();
			printerRegistration.unregister();
		}
		// Without registrations the delegate lookup gives null, while the printer lookup still
		// gives a default.
		assertNull(FileEditorDelegateRegistry.getFileEditorDelegate());
		assertNotNull(FileActionsInfoViewPrinterRegistry.getResultPriniter());
	}

	/**
	 * Sets the OSGi service.ranking property, which decides the winner among managers registered
	 * for the same id.
	 */
	private static ServiceRegistration<IMDFFileManager> ranked(IMDFFileManager manager, int ranking) {
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put(Constants.SERVICE_RANKING, ranking);
		return Host.register(IMDFFileManager.class, manager, properties);
	}

	/** An implementation of {@code type} whose every method answers {@code answer}. */
	private static <T> T proxy(Class<T> type, Object answer) {
		// equals, hashCode and toString answer by identity and type name; otherwise they would
		// return answer, which is null or of the wrong type for these methods.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> switch (method.getName()) {
				case "equals" -> self == args[0];
				case "hashCode" -> System.identityHashCode(self);
				case "toString" -> type.getSimpleName();
				default -> answer;
				}));
	}
}
