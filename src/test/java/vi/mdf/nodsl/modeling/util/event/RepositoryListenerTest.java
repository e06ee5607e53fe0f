/*
 * Tests repository feature listeners on ShopModel repositories. It covers a summarizable adapter
 * that follows one repository at a time, and summarizing and collect-all listeners that get an
 * operation's events only when it finishes. It also covers a dispatching adapter that routes
 * events to per-kind callbacks and a stub that listens to objects hooked one by one. Each test
 * records labels in calls and compares the full sequence.
 */
package vi.mdf.nodsl.modeling.util.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.event.MDFFeatureEvent;

import standin.HostExtension;
import standin.MemRepository;
import standin.ShopModel;

/** Repository listeners: hooking, summarized event lists, dispatching of feature events, object listeners. */
@ExtendWith(HostExtension.class)
class RepositoryListenerTest {
	private final ShopModel m = new ShopModel();
	private final List<String> calls = new ArrayList<>();

	@Test
	void hookedListenerHearsTheRepositoryUntilUnhooked() {
		SummarizableRepositoryListenerAdapter listener = new SummarizableRepositoryListenerAdapter() {
			@Override
			public void propertyChanged(MDFFeatureEvent e) {
				calls.add("changed " + e.getAddedValue());
			}
		};
		// Hooking the same repository twice must not double notifications, since only one "changed
		// a" is expected.
		listener.hook(m.pkg);
		listener.hook(m.pkg);
		m.i3.mdfSetValue("name", "a");
		ShopModel other = new ShopModel();
		// Hooking a second repository moves the listener: "b" in the first repository is not
		// expected, but "c" in the other one is.
		listener.hook(other.pkg);
		m.i3.mdfSetValue("name", "b");
		other.i3.mdfSetValue("name", "c");
		// After unhook, the change to "d" produces nothing.
		listener.unhook();
		other.i3.mdfSetValue("name", "d");
		assertEquals(List.of("changed a", "changed c"), calls);
	}

	@Test
	void summarizableListenersGetTheEventsOfAnOperationAtItsEnd() {
		List<Integer> sizes = new ArrayList<>();
		SummarizableRepositoryListenerAdapter adapter = new SummarizableRepositoryListenerAdapter() {
			@Override
			public void eventsOccured(List<MDFFeatureEvent> events) {
				sizes.add(events.size());
				// Records the distinct event types of the batch as getDifferentEventTypes returns
				// them.
				calls.add("types " + getDifferentEventTypes(events.toArray(new MDFFeatureEvent[0])));
			}

			@Override
			public void summarizedEventsOccured(int size) {
				calls.add("summarized " + size);
			}

			// With a limit of 3, an operation with more events goes to summarizedEventsOccured
			// with only the count.
			@Override
			public int getMaximumAllowedSingleEvents() {
				return 3;
			}
		};
		// Overrides only eventsOccured and receives every event of an operation whatever the
		// count, as "all 4" below shows.
		AbstractCollectingAllEventsSummarizableRepositoryListener collecting = new AbstractCollectingAllEventsSummarizableRepositoryListener() {
			@Override
			public void eventsOccured(List<MDFFeatureEvent> events) {
				calls.add("all " + events.size());
			}
		};
		adapter.hook(m.pkg);
		collecting.hook(m.pkg);
		m.pkg.operationStarted();
		m.i3.mdfSetValue("name", "a");
		m.i3.mdfSetValue("category", m.c1);
		// Nothing is delivered while the operation is still open.
		assertEquals(List.of(), calls);
		// Finishing delivers all three events at once, and three stays within the limit, so the
		// adapter takes the single-event path.
		m.pkg.operationFinished();
		// the link is one event at each end
		assertEquals(List.of("types [2, 5, 7]", "all 3"), calls);

		calls.clear();
		m.pkg.operationStarted();
		// Four changes exceed the limit of 3, so the adapter gets only the count while the
		// collecting listener still gets all four.
		for (String name : new String[] { "b", "c", "d", "e" }) {
			m.i3.mdfSetValue("name", name);
		}
		m.pkg.operationFinished();
		assertEquals(List.of("summarized 4", "all 4"), calls);
		// Only the first operation reached eventsOccured.
		assertEquals(List.of(3), sizes);
	}

	@Test
	void dispatchingAdapterSortsEventsByType() {
		MDFFeatureDispatchingAdapter adapter = new MDFFeatureDispatchingAdapter() {
			@Override
			public void propertySet(MDFFeatureEvent e) {
				calls.add("set");
			}

			@Override
			public void itemAdded(MDFFeatureEvent e) {
				calls.add("added");
			}

			@Override
			public void itemRemoved(MDFFeatureEvent e) {
				calls.add("removed");
			}

			@Override
			public void itemSet(MDFFeatureEvent e) {
				calls.add("itemSet");
			}
		};
		// Added directly as a feature listener rather than hooked, and removed before the
		// assertion.
		m.pkg.addMDFFeatureListener(adapter);
		// A plain attribute change is dispatched to propertySet.
		m.i3.mdfSetValue("price", 2.0);
		m.i3.mdfSetValue("category", m.c1);
		m.i3.mdfSetValue("category", null);
		m.pkg.removeMDFFeatureListener(adapter);
		// i3 sets its single category, c1 adds and removes a member
		assertEquals(List.of("set", "itemSet", "added", "itemSet", "removed"), calls);
	}

	@Test
	void hookingStubListensToItsObjectsOnly() {
		HookingMDFFeatureListenerStub stub = new HookingMDFFeatureListenerStub() {
			@Override
			public void propertyChanged(MDFFeatureEvent e) {
				calls.add("changed " + e.getAddedValue());
			}
		};
		// Hooking null adds nothing, and i1 is never hooked, so only i2 and i3 report "changed a".
		stub.hook(m.i2);
		stub.hook(m.i3);
		stub.hook(null);
		for (MDFObject item : new MDFObject[] { m.i1, m.i2, m.i3 }) {
			item.mdfSetValue("name", "a");
		}
		// i3 stays hooked after i2 is unhooked, so only i3's "b" is expected.
		stub.unhook(m.i2);
		m.i2.mdfSetValue("name", "b");
		m.i3.mdfSetValue("name", "b");
		// unhookAll removes the remaining object, so "c" is not reported.
		stub.unhookAll();
		m.i3.mdfSetValue("name", "c");
		assertEquals(List.of("changed a", "changed a", "changed b"), calls);
	}
}
