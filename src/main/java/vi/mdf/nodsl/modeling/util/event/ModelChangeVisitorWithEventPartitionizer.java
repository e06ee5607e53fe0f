package vi.mdf.nodsl.modeling.util.event;

import aquintos.core.mm.container.AbstractMDFModelChange;
import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFRelationChange;
import aquintos.utilities.concurrent.GenericEventPartitionizer;
import aquintos.utilities.concurrent.IPartionizedRunnable;
import aquintos.uuid.UUIDFactory;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.container.ModelChangeVisitor;

/**
 * Provides an Eventpartitionizer for handling {@link AbstractMDFModelChange}
 * 
 */
public class ModelChangeVisitorWithEventPartitionizer {

	// Constants
	// ---------
	private static final int MODEL_CHANGE_TIME_OUT_PARTITIONIZER = 2000;

	/**
	 * Passed to the partitionizer together with MODEL_CHANGE_TIME_OUT_PARTITIONIZER, in that
	 * order.
	 */
	private static final int MODEL_CHANGE_EVENTS_PARTITIONIZER = 200;

	private GenericEventPartitionizer<AbstractMDFModelChange<Object>> _modelChangeEvents;

	private MDFOutermostPackage _outermostPackage;

	/**
	 * The purpose name of the {@link MDFOutermostPackage} delta listener.
	 */
	private final String PURPOSE_LISTENER = new StringBuilder().append("__ModelChangeVisitorWithEventPartitionizer_")
			.append("_").append(UUIDFactory.createUUID()).append("__").toString();

	/**
	 * Creates a ModelChangeEventVisitor that the corresponding {@link IPartionizedRunnable} will receive incoming model
	 * change events of.<br>
	 * The {@link GenericEventPartitionizer} will automatically be registered as listener in the given
	 * {@link MDFOutermostPackage} to receive the change events afterwards. It can be deregistered later on by calling
	 * {@link #dergisterModelChangeVisitor()}<br>
	 * <br>
	 * 
	 * @param outermostPackage
	 *            the repository for which changes shall be tracked
	 * @param partionizedRunnable
	 *            the runnable that handles all model change events
	 */
	public ModelChangeVisitorWithEventPartitionizer(MDFOutermostPackage outermostPackage,
			IPartionizedRunnable<AbstractMDFModelChange<Object>> partionizedRunnable) {
		// Registration happens in the constructor, so changes may be enqueued before the
		// constructor returns.
		_outermostPackage = outermostPackage;
		_modelChangeEvents = new GenericEventPartitionizer<AbstractMDFModelChange<Object>>(
				"ModelChangeVisitorWithEventPartitionizer", MODEL_CHANGE_EVENTS_PARTITIONIZER,
				MODEL_CHANGE_TIME_OUT_PARTITIONIZER, partionizedRunnable, false, true);
		// The purpose key contains a fresh UUID. Several instances on the same package therefore
		// do not clash, and deregistration must use this same key.
		_outermostPackage.registerDelta(PURPOSE_LISTENER, new MyModelChangeVisitor(_modelChangeEvents), true);

	}

	/**
	 * Deregisters the listener from the corresponding {@link MDFOutermostPackage}
	 */
	public void dergisterModelChangeVisitor() {
		// Deregisters using the key generated for this instance, so only this instance's delta
		// listener is removed.
		_outermostPackage.deregisterDelta(PURPOSE_LISTENER, true);
	}

	/**
	 * Static, so the registered visitor holds only the partitionizer and keeps no reference to the
	 * outer object.
	 */
	private static class MyModelChangeVisitor extends ModelChangeVisitor<Object> {

		private GenericEventPartitionizer<AbstractMDFModelChange<Object>> _modelChangeEvents = null;

		public MyModelChangeVisitor(GenericEventPartitionizer<AbstractMDFModelChange<Object>> modelChangeEvents) {
			_modelChangeEvents = modelChangeEvents;
		}

		@Override
		public void registered(MDFOutermostPackage outermostPackage) {
			// no action required
		}

		@Override
		public void deregistered(MDFOutermostPackage outermostPackage) {
			// no action required
		}

		/**
		 * Only create, delete, attribute and relation changes are queued here. Container and
		 * root-delete changes are not overridden in this class.
		 */
		@Override
		public void handleCreate(Object triggeringContainer, MDFCreateChange<Object> mdfCreateChange) {
			_modelChangeEvents.enqueueItem(mdfCreateChange);
		}

		@Override
		public void handleDelete(Object triggeringContainer, MDFDeleteChange<Object> mdfDeleteChange) {
			_modelChangeEvents.enqueueItem(mdfDeleteChange);
		}

		@Override
		public void handleAttributeChange(Object triggeringContainer, MDFAttributeChange<Object> mdfAttributeChange) {
			_modelChangeEvents.enqueueItem(mdfAttributeChange);
		}

		@Override
		public void handleRelationChange(Object triggeringContainer, MDFRelationChange<Object> mdfRelationChange) {
			_modelChangeEvents.enqueueItem(mdfRelationChange);
		}

		@Override
		public boolean notifyForIntermediateEvents() {
			// Returning true asks the package for intermediate events as well, which affects what
			// reaches the runnable.
			return true;
		}
	}
}
