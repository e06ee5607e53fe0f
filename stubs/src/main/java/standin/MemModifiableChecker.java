// Stand-in for the platform's modifiable checkers (IModifiableChecker, IDiagramModifyableChecker): the states of an object, attribute or class of the in-memory repository, derived from its stored flags.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import aquintos.mdf.modification.IDiagramModifyableChecker;
import aquintos.mdf.modification.IModifiableChecker;
import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;

import ru.novosoft.mdf.ext.MDFObject;

import standin.Meta.MetaAttribute;
import standin.Meta.MetaClass;

/**
 * The modifiable checker of the in-memory repository. An object's states come from its flags: CHECKED_OUT (checked
 * out), LOCKED / SHARED_LOCKED (locked / shared locked by the current user), TREE_LOCKED / SHARED_TREE_LOCKED (so is
 * every composite descendant), WRITE_ACCESS (write access of the current user), CHANGEABLE and REUSABLE (no read-only
 * artifact; REUSABLE also needs write access); a removed object has none. An attribute or role loses WRITE_ACCESS and
 * CHANGEABLE when its metamodel feature is read-only. A class has the states of a new object of it (checked out,
 * write access, changeable, reusable; an attribute of it as above). As diagram checker it answers nothing for a removed
 * object or one without read access, and every state otherwise.
 */
public class MemModifiableChecker implements IModifiableChecker, IDiagramModifyableChecker {
	private static final MemModifiableChecker INSTANCE = new MemModifiableChecker();
	private static final Map<BundleContext, List<ServiceRegistration<?>>> REGISTRATIONS = new IdentityHashMap<>();

	/** Registers the checker as IModifiableChecker and IDiagramModifyableChecker through the context, once per context. */
	public static synchronized List<ServiceRegistration<?>> register(BundleContext context) {
		List<ServiceRegistration<?>> registrations = REGISTRATIONS.get(context);
		if (registrations == null) {
			registrations = new ArrayList<>();
			registrations.add(context.registerService(IModifiableChecker.class, INSTANCE, null));
			registrations.add(context.registerService(IDiagramModifyableChecker.class, INSTANCE, null));
			REGISTRATIONS.put(context, registrations);
		}
		return Collections.unmodifiableList(registrations);
	}

	@Override
	public Set<ModifiableState> getRefObjectModifiableState(MDFObject mdfObject) {
		MemObject object = MemObject.of(mdfObject);
		if (object == null || object.refIsRemoved()) {
			return ModifiableState.EDITABLE_NOTHING;
		}
		EnumSet<ModifiableState> states = EnumSet.noneOf(ModifiableState.class);
		if (object.mdfIsCheckedOut()) {
			states.add(ModifiableState.CHECKED_OUT);
		}
		if (object.refIsLockedByCurrentUser()) {
			states.add(ModifiableState.LOCKED);
			if (treeLocked(object, false)) {
				states.add(ModifiableState.TREE_LOCKED);
			}
		}
		if (object.refIsSharedLockedByCurrentUser()) {
			states.add(ModifiableState.SHARED_LOCKED);
			if (treeLocked(object, true)) {
				states.add(ModifiableState.SHARED_TREE_LOCKED);
			}
		}
		if (object.hasWriteAccess()) {
			states.add(ModifiableState.WRITE_ACCESS);
		}
		if (!object.mdfIsReadOnlyArtifact()) {
			states.add(ModifiableState.CHANGEABLE);
			if (object.hasWriteAccess()) {
				states.add(ModifiableState.REUSABLE);
			}
		}
		return states;
	}

	/** Whether every composite descendant is locked (shared: or shared locked) by the current user. */
	private static boolean treeLocked(MemObject object, boolean shared) {
		for (MemObject child : object.children()) {
			boolean locked = child.refIsLockedByCurrentUser() || shared && child.refIsSharedLockedByCurrentUser();
			if (!locked || !treeLocked(child, shared)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Set<ModifiableState> getRefObjectModifiableState(MDFObject mdfObject, String attributeName) {
		Set<ModifiableState> states = getRefObjectModifiableState(mdfObject);
		if (attributeName == null || attributeName.isEmpty() || states.isEmpty()
				|| isRefObjectReadOnlyByMetamodelFeature(mdfObject, attributeName)) {
			return states;
		}
		EnumSet<ModifiableState> attributeStates = EnumSet.copyOf(states);
		attributeStates.remove(ModifiableState.WRITE_ACCESS);
		attributeStates.remove(ModifiableState.CHANGEABLE);
		return attributeStates;
	}

	@Override
	public Set<ModifiableState> getRefObjectModifiableState(ModifiableObjectWrapper wrapper) {
		if (wrapper.getMdfFeatured() instanceof MDFObject) {
			return getRefObjectModifiableState((MDFObject) wrapper.getMdfFeatured(), wrapper.getAttributeName());
		}
		MemClass memClass = MemClass.of(wrapper.getMdfFeatured());
		if (memClass == null) {
			return ModifiableState.EDITABLE_NOTHING;
		}
		MetaClass metaClass = memClass.getMetaClass();
		EnumSet<ModifiableState> states = EnumSet.of(ModifiableState.CHECKED_OUT, ModifiableState.WRITE_ACCESS,
				ModifiableState.CHANGEABLE, ModifiableState.REUSABLE);
		String attributeName = wrapper.getAttributeName();
		if (attributeName != null && !attributeName.isEmpty()) {
			MetaAttribute attribute = metaClass.attribute(MetaModel.simpleName(attributeName));
			if (attribute != null && !attribute.isChangeable()) {
				states.remove(ModifiableState.WRITE_ACCESS);
				states.remove(ModifiableState.CHANGEABLE);
			}
		}
		return states;
	}

	/**
	 * Answers as its caller {@code ModifiableUtils.isAttributeChangeable} reads it: true when the metamodel feature lets
	 * the value of the object change (a changeable attribute, or a role) and the object has write access to it.
	 */
	@Override
	public boolean isRefObjectReadOnlyByMetamodelFeature(MDFObject mdfObject, String attributeName) {
		MemObject object = MemObject.of(mdfObject);
		return object != null && object.hasWriteAccess(attributeName);
	}

	@Override
	public Set<ModifiableState> getModifiableState(MDFObject mdfObject) {
		MemObject object = MemObject.of(mdfObject);
		if (object == null || object.refIsRemoved() || !object.hasReadAccess()) {
			return ModifiableState.EDITABLE_NOTHING;
		}
		return ModifiableState.ALL_AVAILABLE_STATES;
	}
}
