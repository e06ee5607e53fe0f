/*
 * Tests model-change visitors against a ShopModel fixture. The first test sends 400 name changes
 * inside one operation and checks that they arrive as two ordered batches of 200, and that
 * deregistering stops delivery. The second checks that an exception thrown by an error-detecting
 * handler reaches the caller and is also kept by the visitor. The third checks that UUID and XMI
 * id changes go to their own callbacks and that other attribute changes go to the non-ID handler.
 */
package vi.mdf.nodsl.modeling.util.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import aquintos.core.mm.container.AbstractMDFModelChange;
import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;

import standin.HostExtension;
import standin.ShopModel;

/** Model-change visitors: batches of changes, error detection, reported UUID and XMI id changes. */
@ExtendWith(HostExtension.class)
class ModelChangeVisitorTest {
	private final ShopModel m = new ShopModel();
	/**
	 * Handlers append labels here, and tests compare the whole list, so the count and order of
	 * callbacks are both checked.
	 */
	private final List<String> calls = new ArrayList<>();

	@Test
	void changesAreHandedOnInBatches() throws Exception {
		// A blocking queue with timed polls lets the test wait for batches without assuming they
		// are handed on the calling thread.
		BlockingQueue<List<AbstractMDFModelChange<Object>>> batches = new LinkedBlockingQueue<>();
		ModelChangeVisitorWithEventPartitionizer visitor = new ModelChangeVisitorWithEventPartitionizer(m.pkg, batches::add);
		// intermediate changes of an operation are handed on at once
		m.pkg.operationStarted();
		// The 400 changes inside one open operation must come out as two batches of 200, starting
		// at n0 and ending at n399, so order is kept across batches.
		for (int i = 0; i < 400; i++) {
			m.i3.mdfSetValue("name", "n" + i);
		}
		// Both polls run before operationFinished, so the batches must be handed on while the
		// operation is still open.
		List<AbstractMDFModelChange<Object>> first = batches.poll(5, TimeUnit.SECONDS);
		List<AbstractMDFModelChange<Object>> second = batches.poll(5, TimeUnit.SECONDS);
		m.pkg.operationFinished();
		assertEquals(200, first.size());
		assertEquals("n0", ((MDFAttributeChange<Object>) first.get(0))._newValue);
		assertEquals("n399", ((MDFAttributeChange<Object>) second.get(199))._newValue);

		// After deregistering, 200 more changes must produce no batch within 300 ms.
		visitor.dergisterModelChangeVisitor();
		for (int i = 0; i < 200; i++) {
			m.i3.mdfSetValue("name", "m" + i);
		}
		assertNull(batches.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void exceptionsOfTheHandlersAreKept() {
		// Creates are logged and deletes throw, so the test can check that the exception is both
		// rethrown and recorded.
		AbstractModelChangeVisitorWithErrorDetection<Object> visitor = new AbstractModelChangeVisitorWithErrorDetection<>() {
			@Override
			protected void internalHandleCreate(Object trigger, MDFCreateChange<Object> change) {
				calls.add("created");
			}

			@Override
			protected void internalHandleDelete(Object trigger, MDFDeleteChange<Object> change) {
				throw new IllegalStateException("no deletes");
			}
		};
		// Registered under the key "errors", and the finally block deregisters by the same key so
		// a failed assertion does not leave the visitor attached.
		m.pkg.registerDelta("errors", visitor, true);
		try {
			m.pkg.create("Item");
			assertEquals(List.of("created"), calls);
			// A handler that completes normally leaves no recorded exception.
			assertNull(visitor.getException());
			// refDelete on i3 reaches the throwing delete handler, and getException must return
			// that very instance.
			IllegalStateException e = assertThrows(IllegalStateException.class, () -> m.i3.refDelete());
			assertSame(e, visitor.getException());
		} finally {
			m.pkg.deregisterDelta("errors", true);
		}
	}

	@Test
	void idChangesAreReported() {
		AbstractIDChangesModelChangeVisistorWithErrorDetection<Object> visitor = new AbstractIDChangesModelChangeVisistorWithErrorDetection<>() {
			@Override
			protected void handleChangedUuid(String oldUuid, String newUuid) {
				calls.add("uuid " + oldUuid + " -> " + newUuid);
			}

			@Override
			protected void handleChangedXmiid(String oldXmiid, String newXmiid) {
				calls.add("xmiid " + oldXmiid + " -> " + newXmiid);
			}

			@Override
			protected void handleNonIDAttributeChangeWithErrorDetection(Object trigger, MDFAttributeChange<Object> change) {
				calls.add(change._attributeName + " " + change._newValue);
			}
		};
		// The item is created and its ids are read before registration, so its creation is not
		// logged and uuid and xmiId hold the earlier values.
		MDFObject item = m.pkg.create("Item");
		String uuid = item.getUUID();
		String xmiId = item.getXMIID();
		m.pkg.registerDelta("ids", visitor, true);
		try {
			// Adding the item to the shop's items is what produces the UUID change in the expected
			// log, compared against the UUID read afterwards.
			MDFObjectUtil.addToReference(m.shop, "items", item);
			item.mdfSetXmiId("x-7");
			item.mdfSetValue("name", "i4");
			// The expected log holds only the x-7 change, so resetting the XMI id to null must
			// reach none of the three callbacks.
			item.mdfSetXmiId(null);
		} finally {
			m.pkg.deregisterDelta("ids", true);
		}
		assertEquals(List.of("uuid " + uuid + " -> " + item.getUUID(), "xmiid " + xmiId + " -> x-7", "name i4"), calls);
	}
}
