/*
 * Tests the host's IMDFDeletion service on a small metamodel. In each fresh repository, project
 * composes x, y, shared, own and team, and x owns note. shared is assigned to both x and y, own
 * only to x, and x leads team. gatherObjectsToDelete returns the start object, its composite
 * children and partners that fall below a lower bound, plus anything a registered
 * IDeletionPropagator adds. With rights management on, a write-protected object stops it with
 * DeletionPropagationFailedException, while getDeletePropagationResult separates deletable
 * elements from protected ones.
 */
package vi.mdf.nodsl.modeling.util.deletion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFObject;

import standin.Host;
import standin.HostExtension;
import standin.MemObject;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;

/**
 * Deletion propagation through the SCR component {@link DeletePropagationHelper}: composite children, partners
 * whose lower multiplicity would break, contributed propagators, write-protected objects.
 */
@ExtendWith(HostExtension.class)
class DeletionPropagationTest {
	/** A task needs one or more assignees, a team exactly one lead; a person owns notes. */
	static final MetaModel META = MetaModelBuilder.create("DeletionPropagation", "1.0")
			.pkg("deletion", "http://example.org/deletion")
			.metaClass("Project").metaClass("Person").metaClass("Note").metaClass("Task").metaClass("Team")
			.composition("Project", "project", "Person", "persons")
			.composition("Project", "project", "Task", "tasks")
			.composition("Project", "project", "Team", "teams")
			.composition("Person", "owner", "Note", "notes")
			.association("Assignment", a -> a.end("tasks", "Task").many().end("assignees", "Person").multiplicity(1, -1))
			.association("Leadership", a -> a.end("ledTeams", "Team").many().end("lead", "Person").multiplicity(1, 1))
			.build();

	/**
	 * Fields are initialised in declaration order, so pkg and project must be declared before any
	 * field that calls child.
	 */
	private final MemRepository pkg = new MemRepository(META);
	private final MDFObject project = pkg.create("Project");
	private final MDFObject x = child("persons", "Person");
	private final MDFObject y = child("persons", "Person");
	/**
	 * note is created without a container and is put below x in the constructor.
	 */
	private final MDFObject note = pkg.create("Note");
	/** Keeps y when x goes. */
	private final MDFObject shared = child("tasks", "Task");
	/** Has x only. */
	private final MDFObject own = child("tasks", "Task");
	private final MDFObject team = child("teams", "Team");
	/**
	 * The deletion service is fetched from the host's bundle context once per test instance.
	 */
	private final IMDFDeletion deletion = Host.context().getService(Host.context().getServiceReference(IMDFDeletion.class));

	/**
	 * Links are added only after all fields exist. shared then has two assignees, own has one, and
	 * team's lead is x.
	 */
	DeletionPropagationTest() {
		MDFObjectUtil.addToReference(x, "notes", note);
		MDFObjectUtil.addToReference(shared, "assignees", x);
		MDFObjectUtil.addToReference(shared, "assignees", y);
		MDFObjectUtil.addToReference(own, "assignees", x);
		team.mdfSetValue("lead", x);
	}

	/**
	 * Creates an object of className and adds it to project under role, which needs project to be
	 * set already.
	 */
	private MDFObject child(String role, String className) {
		MDFObject child = pkg.create(className);
		MDFObjectUtil.addToReference(project, role, child);
		return child;
	}

	@Test
	void deletionReachesChildrenAndBrokenPartners() {
		// note goes as x's composite child, own because its only assignee leaves (lower bound 1),
		// and team because its lead must be exactly one. shared keeps y, and project is left
		// alone.
		assertEquals(Set.of(x, note, own, team), deletion.gatherObjectsToDelete(x, null));
	}

	@Test
	void onlyPartnersFallingBelowTheirLowerBoundAreDeleted() {
		// shared keeps x, and then own keeps y
		assertEquals(Set.of(y), deletion.gatherObjectsToDelete(y, null));
		MDFObjectUtil.addToReference(own, "assignees", y);
		// Once y is also on own, own keeps y and survives, while note and team still go with x.
		assertEquals(Set.of(x, note, team), deletion.gatherObjectsToDelete(x, null));
	}

	@Test
	void contributedPropagatorIsBoundAndAsked() {
		MDFObject extra = child("tasks", "Task");
		MDFObject additional = child("tasks", "Task");
		// extra is added only when the propagator is asked about note, which shows it is called
		// for propagated objects and not only the start object. additional is added only when the
		// gathered collection contains team.
		IDeletionPropagator propagator = new IDeletionPropagator() {
			@Override
			public Set<MDFObject> propagateDeletion(MDFObject current, MDFObject original, IProgressMonitor monitor) {
				return current == note ? Set.of(extra) : Set.of();
			}

			@Override
			public Collection<RefObject> getAdditionalElementsToDelete(Collection<? extends RefObject> objects) {
				return objects.contains(team) ? Set.of(additional) : Set.of();
			}
		};
		ServiceRegistration<IDeletionPropagator> registration = Host.register(IDeletionPropagator.class, propagator);
		try {
			assertEquals(Set.of(x, note, own, team, extra), deletion.gatherObjectsToDelete(x, null));
			// Only the collection overload also asks getAdditionalElementsToDelete, which is why
			// the single-object call above lacks additional.
			assertEquals(Set.of(x, note, own, team, extra, additional), deletion.gatherObjectsToDelete(List.of(x), null));
		} finally {
			registration.unregister();
		}
		// Once unregistered, the propagator adds nothing.
		assertEquals(Set.of(x, note, own, team), deletion.gatherObjectsToDelete(x, null));
	}

	@Test
	void writeProtectedObjectsStopThePropagation() {
		// Write access is taken into account only while rights management is active in the
		// repository.
		pkg.set(MemRepository.State.RIGHTS_MANAGEMENT_ACTIVE, true);
		MemObject.of(team).setWriteAccess(false);
		DeletionPropagationFailedException e = assertThrows(DeletionPropagationFailedException.class,
				() -> deletion.gatherObjectsToDelete(x, null));
		// team is reached only through x's propagation, and the exception names team, not x.
		assertSame(team, e.getProtectedObject());

		// x's propagation reaches the protected team, so x is held back and team is reported,
		// while y alone stays deletable. Gathering removes nothing.
		DeletionPropagationCollectionResult result = deletion.getDeletePropagationResult(List.of(x, y), null);
		assertEquals(Set.of(team), result.getAuthorityProtectedElements());
		assertEquals(Set.of(y), result.getDeletableElements());
		assertTrue(!x.refIsRemoved() && !team.refIsRemoved());

		MemObject.of(own).setWriteAccess(false);
		// Starting directly from a protected object fails and names that object itself.
		e = assertThrows(DeletionPropagationFailedException.class, () -> deletion.gatherObjectsToDelete(own, null));
		assertSame(own, e.getProtectedObject());
	}
}
