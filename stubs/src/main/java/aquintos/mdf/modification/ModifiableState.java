// Stand-in for the platform API type aquintos.mdf.modification.ModifiableState, written from its callers in this plug-in.
package aquintos.mdf.modification;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** The states an artifact must be in to be modified, and the usual combinations of them. */
public enum ModifiableState {
	CHECKED_OUT, LOCKED, SHARED_LOCKED, TREE_LOCKED, SHARED_TREE_LOCKED, WRITE_ACCESS, CHANGEABLE, REUSABLE;

	/** Nothing may be changed. */
	public static final Set<ModifiableState> EDITABLE_NOTHING = Collections.unmodifiableSet(EnumSet.noneOf(ModifiableState.class));

	/** Every state is given. */
	public static final Set<ModifiableState> ALL_AVAILABLE_STATES = Collections.unmodifiableSet(EnumSet.allOf(ModifiableState.class));

	/** Write access granted and changeable. */
	public static final Set<ModifiableState> WRITEABLE = Collections.unmodifiableSet(EnumSet.of(WRITE_ACCESS, CHANGEABLE));

	/** Write access granted, whether changeable or not. */
	public static final Set<ModifiableState> WRITE_WITHOUT_CHANGEABLE = Collections.unmodifiableSet(EnumSet.of(WRITE_ACCESS));

	/** Version attributes may be changed once the artifact is locked. */
	public static final Set<ModifiableState> EDITABLE_VERSION_IF_LOCKED = Collections
			.unmodifiableSet(EnumSet.of(CHECKED_OUT, WRITE_ACCESS, CHANGEABLE));

	/** Version attributes may be changed. */
	public static final Set<ModifiableState> EDITABLE_VERSION = Collections
			.unmodifiableSet(EnumSet.of(CHECKED_OUT, LOCKED, WRITE_ACCESS, CHANGEABLE));

	/** Context and non-finalizable attributes may be changed. */
	public static final Set<ModifiableState> EDITABLE_CONTEXT_OR_NON_FINALIZABLE = Collections
			.unmodifiableSet(EnumSet.of(LOCKED, WRITE_ACCESS, CHANGEABLE));

	/** The content (without version attributes) may be changed. */
	public static final Set<ModifiableState> EDITABLE_CONTENT = Collections.unmodifiableSet(EnumSet.of(LOCKED, WRITE_ACCESS, CHANGEABLE));

	/** Just the lock. */
	public static final Set<ModifiableState> LOCKED_ONLY = Collections.unmodifiableSet(EnumSet.of(LOCKED));

	/** Just the shared lock. */
	public static final Set<ModifiableState> SHARED_LOCKED_ONLY = Collections.unmodifiableSet(EnumSet.of(SHARED_LOCKED));
}
