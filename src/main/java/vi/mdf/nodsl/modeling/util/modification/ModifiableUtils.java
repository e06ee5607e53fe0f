package vi.mdf.nodsl.modeling.util.modification;

import aquintos.log.Log;
import aquintos.mdf.IMDFModelAccess;
import aquintos.mdf.bridge.IMDFMetaModelInfo;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.modification.IDiagramModifyableChecker;
import aquintos.mdf.modification.IModifiableChecker;
import aquintos.mdf.modification.Messages;
import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;
import aquintos.utilities.collections.HashSet;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.MofClass;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.novosoft.mdf.ext.IExecutionWithIgnoreCheckInStatesAndLocks;
import ru.novosoft.mdf.ext.MDFBaseObject;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFFeatured;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObjectWrapper;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;
import vi.mdf.nodsl.modeling.util.context.MDFContextUtil;

/**
 * This class provides support for the ModifiableChecker versioning schemes.
 * Depending on the MetaModel the ModifiableState of an Object is determined.
 * 
 * @see IModifiableChecker
 * @see ModifiableState
 */
@Keep
@KeepPublicProtectedClassMembers
public class ModifiableUtils {
	/**
	 * Extension point id looked up under the legacy util namespace; the same string is also the
	 * configuration element name accepted in initMetaModelToModifyableCheckerMap.
	 */
	private static final String IS_MODIFYABLE_CHECKER = "isModifyableChecker"; //$NON-NLS-1$
	/**
	 * Stays null until the first getModifyableChecker call, then is filled once and never rebuilt.
	 * Checkers contributed after that call are not picked up.
	 */
	private static Map<String, IModifiableChecker> _metaModelToModifyableCheckerMap;
	/**
	 * Cached only once a service has been found; until then every call asks the service registry
	 * again.
	 */
	private static IModifiableChecker _defaultModifyableChecker = null;
	private static IDiagramModifyableChecker _diagramModifyableChecker = null;

	/**
	 * Used only by isEditableVersionIfLocked without delayed checkout. It is a different constant
	 * from ModifiableState.EDITABLE_VERSION_IF_LOCKED, which the other methods use.
	 */
	private static final Set<ModifiableState> EDITABLE_VERSION_IF_LOCKED = Collections.unmodifiableSet(EnumSet.of(
			ModifiableState.CHECKED_OUT, ModifiableState.WRITE_ACCESS, ModifiableState.CHANGEABLE));
	/**
	 * With delayed checkout CHECKED_OUT is dropped from the requirement, because the checkout
	 * happens later.
	 */
	private static final Set<ModifiableState> EDITABLE_VERSION_IF_LOCKED_AND_CHECKEDOUT = Collections.unmodifiableSet(EnumSet.of(
			ModifiableState.WRITE_ACCESS, ModifiableState.CHANGEABLE));
	private static final Set<ModifiableState> EDITABLE_CONTEXT_IF_LOCKED = Collections.unmodifiableSet(EnumSet.of(
			ModifiableState.WRITE_ACCESS, ModifiableState.CHANGEABLE));
	
	/**
	 * Returns the state of the given refObject. Therefore it determines which checker should be used and
	 * which objects have to be checked. If nothing is found, EDITABLE_NOTHING will be returned.
	 * 
	 * @param refObject
	 *            the RefObject for which the state is requested.
	 * @return the requested state.
	 */
	public static Set<ModifiableState> getModifiableState(final RefObject refObject) {
		return getModifiableState(refObject, false);
	}

	/**
	 * Returns the state of the given refObject. Therefore it determines which checker should be used and
	 * which objects have to be checked. If nothing is found, EDITABLE_NOTHING will be returned.
	 * @param refObject the RefObject for which the state is requested.
	 * @param forceRealModifiableStates whether the real modifiable states are requested
	 * (states might be faked for exec-with-ignore-checkIn-states and locks)
	 * @return the requested state.
	 */
	public static Set<ModifiableState> getModifiableState(final RefObject refObject, boolean forceRealModifiableStates) {

		// A null object is never editable. EDITABLE_NOTHING is the shared constant, so callers
		// must not modify the result.
		if (refObject == null) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		// The cast throws ClassCastException for a RefObject that is not an MDFObject.
		final ModifiableObjectWrapper wrapper = new ModifiableObjectWrapper((MDFObject) refObject);

		IMDFModelAccess<?, ?> db = wrapper.getOutermostPackage().getDB();

		// Nothing in a historic version may be edited, so this returns before any checker is
		// consulted.
		if (db.isCurrentVersionHistoricVersion()) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		Set<ModifiableState> modifiableState = getModifiableState(wrapper);

		// While an execution with ignored check-in states and locks runs online, LOCKED is
		// reported even though it is not really held. Callers that need the real state pass
		// forceRealModifiableStates = true. Offline the states are left alone.
		if (!forceRealModifiableStates && ((IInternalMDFOutermostPackage) wrapper.getOutermostPackage()).isExecWithIgnoreCheckInStatesAndLocks()
				&& !db.isInOfflineMode() && !modifiableState.contains(ModifiableState.LOCKED)) {
			// The set from getModifiableState(wrapper) may be the shared EDITABLE_NOTHING
			// constant, so it is copied before LOCKED is added.
			modifiableState = new HashSet<ModifiableState>(modifiableState);
			modifiableState.add(ModifiableState.LOCKED);
			// Wrapped read-only so the faked state cannot be extended further by callers.
			modifiableState = Collections.unmodifiableSet(modifiableState);
		}

		return modifiableState;
	}

	/**
	 * Wrapper-based lookup. It never adds the faked LOCKED state, so every wrapper-based check in
	 * this class sees the real states.
	 */
	public static Set<ModifiableState> getModifiableState(final ModifiableObjectWrapper wrapper) {
		if (null == wrapper) {
			return ModifiableState.EDITABLE_NOTHING;
		}
		final Set<ModifiableState> modifiableStates = internalGetModifiableState(wrapper);
		// EDITABLE_NOTHING is passed through as the shared constant. Every other result is copied
		// into a fresh mutable set so that callers cannot change the checker's own set.
		if (modifiableStates.equals(ModifiableState.EDITABLE_NOTHING)) {
			return modifiableStates;
		}

		final Set<ModifiableState> changeableModifiableStates = new HashSet<ModifiableState>();
		changeableModifiableStates.addAll(modifiableStates);
		return changeableModifiableStates;
	}

	/**
	 * Decides which checker answers. Object with attribute: the metamodel checker, and only for
	 * the attribute kinds listed below. Plain object: the diagram checker first, then the
	 * metamodel checker. MDFClass: the metamodel checker. Anything else: EDITABLE_NOTHING.
	 */
	private static Set<ModifiableState> internalGetModifiableState(final ModifiableObjectWrapper wrapper) {

		if (null == wrapper) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();

		// Repeats the historic-version check for wrapper callers, and here a missing DB is
		// tolerated.
		if (mdfFeatured != null && mdfFeatured.mdfGetOutermostPackage().getDB() != null
				&& mdfFeatured.mdfGetOutermostPackage().getDB().isCurrentVersionHistoricVersion()) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		// Removed objects are never editable, whatever the checkers say.
		if (mdfFeatured instanceof MDFObject && ((MDFObject) mdfFeatured).refIsRemoved()) {
			return ModifiableState.EDITABLE_NOTHING;
		}

		final String attributeName = wrapper.getAttributeName();
		// An empty attribute name is treated like no attribute and takes the plain object path.
		if (attributeName != null && !attributeName.isEmpty() && mdfFeatured instanceof MDFObject) {
			final MDFObject mdfObject = (MDFObject) mdfFeatured;
			boolean isRole = false;

			// Check whether attributeName is valid and what the type are.
			if (mdfObject.mdfGetClass().mdfGetFeatureInfo(attributeName) != null) {
				final Class<?> mdfGetFeatureType = mdfObject.mdfGetFeatureType(attributeName);
				// Handling of Role
				if (MDFObject.class.isAssignableFrom(mdfGetFeatureType)) {
					isRole = true;
				}

				// Handling of Collections of Roles
				if (Collection.class.isAssignableFrom(mdfGetFeatureType)) {
					final Class<?> mdfGetFeatureElementType = mdfObject.mdfGetFeatureElementType(attributeName);
					if (MDFObject.class.isAssignableFrom(mdfGetFeatureElementType)) {
						isRole = true;
					}
				}
			}

			final boolean delayedCheckout = mdfObject.mdfGetOutermostPackage().isDelayedCheckout();
			final AttributeKind attributeKind = mdfObject.mdfGetAttributeKind(attributeName);
			// Only these cases reach the checker: non-finalizable attributes, configuration
			// attributes whose context allows a change, checked-out objects, and version
			// attributes. Version attributes qualify only when they are roles, unless delayed
			// checkout is active, in which case every version attribute qualifies. All other
			// attribute cases fall through to EDITABLE_NOTHING at the end.
			if (attributeKind == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE
					|| attributeKind == AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE
					|| (attributeKind == AttributeKindEnum.CONFIGURATION_ATTRIBUTE && MDFObjectUtil.areContextAttributeChangeable(mdfObject,
							attributeName)) || mdfObject.mdfIsCheckedOut()
							|| (delayedCheckout ? (attributeKind == AttributeKindEnum.VERSION_ATTRIBUTE) :
							(attributeKind == AttributeKindEnum.VERSION_ATTRIBUTE && isRole))) {
				final IModifiableChecker modifyableChecker = getModifyableChecker(mdfFeatured);
				if (modifyableChecker != null) {
					return modifyableChecker.getRefObjectModifiableState(mdfObject, attributeName);
				}
				// Without any checker the answer is ALL_AVAILABLE_STATES, so a missing checker
				// permits everything rather than blocking.
				Log.warning("Default Modifyable Checker was not avaiable.");
				return ModifiableState.ALL_AVAILABLE_STATES;
			}
		} else if (mdfFeatured instanceof MDFObject) {

			final MDFObject refObject = (MDFObject) mdfFeatured;
			
			// Read-only artifacts are refused before any service lookup.
			if (refObject.mdfIsReadOnlyArtifact()) {
				return ModifiableState.EDITABLE_NOTHING;
			}
			
			final IDiagramModifyableChecker diagramModifyableChecker = getDiagramModifyableChecker();
			if (diagramModifyableChecker != null) {

				final Set<ModifiableState> modifiableState = diagramModifyableChecker.getModifiableState(refObject);
				// The diagram checker can only veto. If it does not return EDITABLE_NOTHING, the
				// metamodel checker gives the final states.
				if (ModifiableState.EDITABLE_NOTHING.equals(modifiableState)) {
					return modifiableState;
				}
				final IModifiableChecker modifyableChecker = getModifyableChecker(mdfFeatured);
				if (modifyableChecker != null) {
					return modifyableChecker.getRefObjectModifiableState(refObject);
				}
				Log.warning("Default Modifyable Checker not avaiable.");

				return ModifiableState.ALL_AVAILABLE_STATES;
			}
			// Without a diagram checker the metamodel checker is not consulted at all, and all
			// states are granted.
			Log.warning("Diagram-ModifyableChecker is not avaiable in ModifiableUtils.");
			return ModifiableState.ALL_AVAILABLE_STATES;

		} else if (mdfFeatured instanceof MDFClass) {
			final IModifiableChecker modifyableChecker = getModifyableChecker(mdfFeatured);
			if (modifyableChecker != null) {
				return modifyableChecker.getRefObjectModifiableState(wrapper);
			}
			Log.warning("Default Modifyable Checker not avaiable.");

			return ModifiableState.ALL_AVAILABLE_STATES;
		}

		// Reached for a null featured, for types other than MDFObject and MDFClass, and for
		// attribute cases rejected above.
		return ModifiableState.EDITABLE_NOTHING;
	}

	/**
	 * Lazily looks up the diagram checker service. A missing activator or service yields null,
	 * which callers treat as granting all states.
	 */
	private static IDiagramModifyableChecker getDiagramModifyableChecker() {
		if (_diagramModifyableChecker == null) {
			final MDFLegacyUtilActivator activator = MDFLegacyUtilActivator.getDefault();
			if (activator != null) {
				BundleContext bundleContext = activator.getBundle().getBundleContext();

				ServiceReference<?> checkerReference = bundleContext.getServiceReference(IDiagramModifyableChecker.class.getName());
				if (checkerReference != null) {
					IDiagramModifyableChecker service = (IDiagramModifyableChecker) bundleContext.getService(checkerReference);
					if (service != null) {
						_diagramModifyableChecker = service;
					}
				}
			}
		}
		return _diagramModifyableChecker;
	}

	/**
	 * Returns the state of the given refObject and its attribute. Therefore it determines which checker should be used and
	 * which objects have to be checked. If nothing is found, EDITABLE_NOTHING will be returned.
	 * 
	 * @param refObject
	 *            the RefObject for which the state is requested.
	 * @param attribute
	 *            the attribute of the object for which the state is requested.
	 * @return the requested state.
	 */
	public static Set<ModifiableState> getModifiableState(final RefObject refObject, final String attribute) {
		// Same as the wrapper lookup with an attribute, so the faked LOCKED state is never added
		// here.
		return getModifiableState(new ModifiableObjectWrapper((MDFObject) refObject, attribute));
	}

	/**
	 * Returns the specific ModifiableChecker for the given object if one is defined in the extensionpoint,
	 * otherwise the default checker (which may be null).
	 * 
	 * @param mdfFeatured
	 * @return the specific ModifiableChecker for the given object or the default checker if none is found
	 */
	public static IModifiableChecker getModifyableChecker(final MDFFeatured mdfFeatured) {
		// Built on first use from the extension registry.
		if (_metaModelToModifyableCheckerMap == null) {
			initMetaModelToModifyableCheckerMap();
		}
		final String metaModelName = mdfFeatured.mdfGetOutermostPackage().mdfGetModelName();
		// Keys are stored lower-cased and the model name is lower-cased here, so "Foo" and "foo"
		// select the same checker.
		final IModifiableChecker modifyableChecker = _metaModelToModifyableCheckerMap.get(metaModelName.toLowerCase());
		if (modifyableChecker != null) {
			return modifyableChecker;
		}
		return getDefaultModifiableChecker();
	}

	/**
	 * Only configuration elements named isModifyableChecker are used. When two contributions name
	 * the same metamodel, the one read later replaces the earlier one.
	 */
	private static void initMetaModelToModifyableCheckerMap() {
		_metaModelToModifyableCheckerMap = new HashMap<String, IModifiableChecker>();
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint exPoint = registry.getExtensionPoint("vi.mdf.nodsl.modeling.legacy.util", IS_MODIFYABLE_CHECKER); //$NON-NLS-1$
		for (final IExtension currentExtension : exPoint.getExtensions()) {
			for (final IConfigurationElement currentConf : currentExtension.getConfigurationElements()) {
				final String metaModel = currentConf.getAttribute("metaModelName"); //$NON-NLS-1$
				final String name = currentConf.getName();

				if (IS_MODIFYABLE_CHECKER.equals(name)) {
					try {
						// A contribution whose class cannot be created, or which has no
						// metaModelName, throws inside the try. The NPE from toLowerCase on a null
						// name is caught the same way. Such a contribution is logged and skipped,
						// and the other contributions are still read.
						final IModifiableChecker modifyableChecker = (IModifiableChecker) currentConf.createExecutableExtension("class"); //$NON-NLS-1$
						_metaModelToModifyableCheckerMap.put(metaModel.toLowerCase(), modifyableChecker);
					} catch (final Exception e) {
						final IStatus status = new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", 0, Messages.getString( //$NON-NLS-1$
								"ModifyableChecker.error.modifyableCheckerError", metaModel), e); //$NON-NLS-1$
						MDFLegacyUtilActivator.getDefault().getLog().log(status);
						Log.log(status);
					}
				}
			}
		}
	}
	
	/**
	 * Fallback for metamodels without a contributed checker. The service is cached once found;
	 * while none is registered this returns null, and callers then grant all states.
	 */
	public static IModifiableChecker getDefaultModifiableChecker() {
		if (_defaultModifyableChecker == null) {
			BundleContext bundleContext = MDFLegacyUtilActivator.getDefault().getBundle().getBundleContext();

			ServiceReference<?> checkerReference = bundleContext.getServiceReference(IModifiableChecker.class.getName());
			if (checkerReference != null) {
				IModifiableChecker service = (IModifiableChecker) bundleContext.getService(checkerReference);
				if (service != null) {
					_defaultModifyableChecker = service;
				}
			}
		}
		return _defaultModifyableChecker;
	}

	// Methods to test the state more easily.
	/**
	 * @param refObject
	 * @return true when the not read-only RefObject is locked by the user with write access or does not need to get locked first.
	 */
	public static boolean isEditableVersionIfLocked(final RefObject refObject) {
		return isEditableVersionIfLocked(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * @param wrapper
	 * @return true when the not read-only RefObject is locked by the user with write access or does not need to get locked first.
	 */
	public static boolean isEditableVersionIfLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		// A null featured skips the delayed-checkout test and is judged against the full set,
		// which includes CHECKED_OUT.
		if (wrapper.getMdfFeatured() != null && wrapper.getOutermostPackage().isDelayedCheckout()) {
			return modifiableState.containsAll(EDITABLE_VERSION_IF_LOCKED_AND_CHECKEDOUT);
		}
		return modifiableState.containsAll(EDITABLE_VERSION_IF_LOCKED);
	}

	/**
	 * Checks if the given RefObject is in an editable state in regards to the version of it.
	 * Editable means that the object is in the correct context, has write access and is not read only.
	 * This is not a full check on the state of the given object and does not consider in that way.
	 * It only forwards the call to the needed location.<br>
	 * Please note the following: EDITABLE_CONTEXT_OR_NON_FINALIZABLE implies the same as EDITABLE_VERSION.
	 * @param refObject
	 * @return True or false whether the given object is in an editable state in regards to the version of it.
	 */
	public static boolean isEditableVersion(final RefObject refObject) {
		return isEditableVersion(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObject is in an editable state in regards to the version of it.
	 * Editable means that the object is in the correct context, has write access and is not read only.
	 * This includes the needed checkout for this.
	 * The lock of the object is NOT considered here, in order to be able to check this method without caring for lock
	 * issues (e.g. NON_DELAYED CheckOut scenarios) <br>
	 * Please note the following: EDITABLE_CONTEXT_OR_NON_FINALIZABLE implies the same as EDITABLE_VERSION.
	 * @param mdfObject
	 * @return
	 */
	public static boolean isEditableVersionRaw(final MDFObject mdfObject) {
		// A raw check: no offline, historic or delayed-checkout handling and no look at other
		// users' locks. Only the computed states are compared.
		final Set<ModifiableState> modifiableState = getModifiableState(new ModifiableObjectWrapper(mdfObject));
		if (modifiableState.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the given RefObject is in an editable state in regards to the version of it.
	 * Editable means that the object is in the correct context, has write access and is not read only.
	 * This includes the needed checkout and lock for this.<br>
	 * Please be aware that this Method is very strict in checking the lock and checkout states, thus may not behave as one expects
	 * especially when it comes to non delayed checkout scenarios! <br>
	 * Please note the following: EDITABLE_CONTEXT_OR_NON_FINALIZABLE implies the same as EDITABLE_VERSION.
	 * @param wrapper
	 * @return
	 */
	public static boolean isEditableVersion(final ModifiableObjectWrapper wrapper) {
		// A wrapper without a featured object is never editable. The check must come first,
		// because the DB lookup below needs it.
		if (wrapper.getMdfFeatured() == null) {
			return false;
		}
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);

		final IMDFModelAccess<?, ?> db = wrapper.getOutermostPackage().getDB();
		final boolean delayedCheckout = wrapper.getOutermostPackage().isDelayedCheckout();

		// Offline or in a historic version no other users' locks apply, so only the computed
		// states count.
		if (db.isInOfflineMode() || db.isCurrentVersionHistoricVersion()) {
			return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION);
		}

		final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();

		if (mdfFeatured instanceof RefObject) {
			final RefObject refObject = (RefObject) mdfFeatured;

			// A lock or shared lock held by another user vetoes editing, whatever states the
			// checker reports.
			if (MDFObjectUtil.isLockedByOtherUser(refObject) || refObject.refIsSharedLockedByOtherUser()) {
				return false;
			}

		}
		// With delayed checkout the checkin state is ignored in editable version scenarios,
		// otherwise irrelevant checkout/shared lock states would hinder opening the model all together
		if (delayedCheckout) {
			// Delayed checkout drops CHECKED_OUT and lock states from the requirement, leaving
			// only WRITEABLE.
			return modifiableState.containsAll(ModifiableState.WRITEABLE);
		}

		return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
	}

	/**
	 * Checks if the given RefObject is in an editable state in regards to the content of it.
	 * Editable means that the object is in the correct context, has write access and is not read only.
	 * This is not a full check on the state of the given object and does not count in that way.
	 * It only forwards the call to the needed location.
	 * Please note that this does not completely work in regards to the non delayed checkout mode.
	 * @param refObject
	 * @return True or false whether the given object is in an editable state in regards to the content of it.
	 */
	public static boolean isEditableContent(final RefObject refObject) {
		return isEditableContent(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * This should always return true if isEditableVersion returns true.
	 * The reverse is not necessarily true because content accesses of non-
	 * finalizable values are possible however not version accesses.
	 * 
	 * @param wrapper
	 * @return True or false whether the given object is in an editable state in regards to the content of it.
	 */
	public static boolean isEditableContent(final ModifiableObjectWrapper wrapper) {
		// Same null guard as isEditableVersion; it must precede the DB access.
		if (wrapper.getMdfFeatured() == null) {
			return false;
		}
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);

		final IMDFModelAccess<?, ?> db = wrapper.getOutermostPackage().getDB();
		final boolean delayedCheckout = wrapper.getOutermostPackage().isDelayedCheckout();

		// Only do extra checks in case of delayed checkout, to prevent side effects on existing usages which might not anticipate
		// the locking state.
		if (delayedCheckout && !db.isInOfflineMode() && !db.isCurrentVersionHistoricVersion()) {
			final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();

			if (mdfFeatured instanceof RefObject) {
				final RefObject refObject = (RefObject) mdfFeatured;

				if (MDFObjectUtil.isLockedByOtherUser(refObject)) {
					return false;
				}

			}

			// With delayed checkout, content only needs WRITEABLE once other users' locks are
			// ruled out.
			return modifiableState.containsAll(ModifiableState.WRITEABLE);
		}
		return modifiableState.containsAll(ModifiableState.EDITABLE_CONTENT);
	}

	/**
	 * Checks if the given RefObject is in an editable state in regards to the context of it.
	 * Editable means that the object is in the correct context, has write access and is not read only.
	 * The lock of the object is NOT considered here, in order to be able to check this method without caring for lock
	 * issues<br>
	 * This is not a full check on the state of the given object and does not count in that way.
	 * It only forwards the call to the needed location.
	 * @param refObject
	 * @return True or false whether the given object is in an editable state in regards to the context of it.
	 */
	public static boolean isEditableContext(final RefObject refObject) {
		return isEditableContext(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * @param wrapper
	 * @return
	 */
	public static boolean isEditableContext(final ModifiableObjectWrapper wrapper) {
		// Null featured means not editable. The guard must precede the DB access.
		if (wrapper.getMdfFeatured() == null) {
			return false;
		}
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);

		final IMDFModelAccess<?, ?> db = wrapper.getOutermostPackage().getDB();

		// Offline or historic: only the computed context states are compared and locks are
		// ignored.
		if (db.isInOfflineMode() || db.isCurrentVersionHistoricVersion()) {
			return modifiableState.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
		}

		final MDFFeatured mdfFeatured = wrapper.getMdfFeatured();

		if (mdfFeatured instanceof RefObject) {
			final RefObject refObject = (RefObject) mdfFeatured;

			// Online, a lock or shared lock by another user vetoes context editing.
			if (MDFObjectUtil.isLockedByOtherUser(refObject) || refObject.refIsSharedLockedByOtherUser()) {
				return false;
			}

		}
		return modifiableState.containsAll(ModifiableState.WRITEABLE);
	}

	/**
	 * Checks if the given RefObject is in an editable state in regards to the context of it.
	 * Editable means that the object is in the correct context, has write access and is not read only.
	 * The lock of the object NEEDS to be locket by the current user.
	 * This is not a full check on the state of the given object and does not count in that way.
	 * It only forwards the call to the needed location.
	 * @param refObject
	 * @return True or false whether the given object is in an editable state in regards to the context of it.
	 */
	public static boolean isEditableContextIfLocked(final RefObject refObject) {
		return isEditableContextIfLocked(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObject is in an editable state in regards to the context of it.
	 * Editable means that the object is in the correct context, has write access and is not read only.
	 * The lock of the object NEEDS to be locket by the current user.
	 * This is not a full check on the state of the given object and does not count in that way.
	 * It only forwards the call to the needed location.
	 * @param wrapper
	 * @return True or false whether the given object is in an editable state in regards to the context of it.
	 */
	public static boolean isEditableContextIfLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		// The set holds WRITE_ACCESS and CHANGEABLE. Both must be present in the computed states.
		return modifiableState.containsAll(EDITABLE_CONTEXT_IF_LOCKED);
	}

	/**
	 * Checks if the given RefObjekt is locked by the current user.
	 * 
	 * @param refObject
	 * @return True if the given RefObject is locked by the current user.
	 */
	public static boolean isLocked(final RefObject refObject) {
		return isLocked(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObjekt is locked by the current user.
	 * 
	 * @param wrapper
	 * @return True if the given RefObject is locked by the current user.
	 */
	public static boolean isLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		// A TREE_LOCKED object also counts as locked by the current user.
		if (modifiableState.contains(ModifiableState.LOCKED)
				|| modifiableState.contains(ModifiableState.TREE_LOCKED)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if the given artefact is locked by the user and has write access (CheckIn state is ignored)
	 *
	 * @deprecated
	 * @param refObject
	 * @return true if if the given artefact is locked by the user and has write access (CheckIn state is ignored)
	 **/
	@Deprecated
	public static boolean isLockedAndAccessGranted(final RefObject refObject) {
		return isLockedAndAccessGranted(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given artefact is locked by the user and has write access (CheckIn state is ignored)
	 *
	 * @param wrapper
	 * @return true if if the given artefact is locked by the user and has write access (CheckIn state is ignored)
	 **/

	public static boolean isLockedAndAccessGranted(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		// Requires a lock (plain or tree) and full WRITEABLE states.
		if (isLocked(wrapper) && modifiableState.containsAll(ModifiableState.WRITEABLE)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the given RefObjekt is checked out by the current user.
	 * 
	 * @param refObject
	 * @return True if the given RefObject is checked out by the current user.
	 */
	public static boolean isCheckedOut(final RefObject refObject) {
		return isCheckedOut(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObjekt is checked out by the current user.
	 * The checked out check is omitted if delayed checkout is active.
	 * 
	 * @param refObject
	 * @return True if the given RefObject is checked out by the current user.
	 */
	public static boolean isCheckedOutWithDelayedCheckout(final RefObject refObject) {
		// With delayed checkout this returns true without looking at any state, because the
		// checkout is taken later. The cast requires an MDFObject.
		if (((MDFObject) refObject).mdfGetOutermostPackage().isDelayedCheckout()) {
			return true;
		}
		return isCheckedOut(refObject);
	}

	/**
	 * Checks if the given RefObjekt is checked out by the current user.
	 * 
	 * @param wrapper
	 * @return True if the given RefObject is checked out by the current user.
	 */
	public static boolean isCheckedOut(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		return modifiableState.contains(ModifiableState.CHECKED_OUT);
	}

	public static boolean isCheckedOutAndAccessGrantedWithDelayedCheckout(final RefObject refObject) {
		// Write access is checked first, so a read-only object is refused even under delayed
		// checkout.
		if (!isAccessGranted(refObject)) {
			return false;
		}
		return isCheckedOutWithDelayedCheckout(refObject);
	}

	/**
	 * Checks if the given RefObjekt is checked out by the current user and the user has write access.
	 *
	 * @param refObject
	 * @return True if the given RefObject is checked out by the current user and the user has write access.
	 */
	public static boolean isCheckedOutAndAccessGranted(final RefObject refObject) {
		return isCheckedOutAndAccessGranted(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObjekt is checked out by the current user and the user has write access.
	 *
	 * @param wrapper
	 * @return True if the given RefObject is checked out by the current user and the user has write access.
	 */
	public static boolean isCheckedOutAndAccessGranted(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		// Needs CHECKED_OUT plus every WRITEABLE state.
		if (modifiableState.contains(ModifiableState.CHECKED_OUT)
				&& modifiableState.containsAll(ModifiableState.WRITEABLE)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the given RefObjekt is locked by the current user and have the
	 * LOCK-State "TREE_LOCKED".
	 * 
	 * @param refObject
	 * @return True if the given RefObject is tree locked by the current user.
	 */
	public static boolean isTreeLocked(final RefObject refObject) {
		return isTreeLocked(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObjekt is locked by the current user and have the
	 * LOCK-State "TREE_LOCKED".
	 * 
	 * @param wrapper
	 * @return True if the given RefObject is tree locked by the current user.
	 */
	public static boolean isTreeLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		return modifiableState.contains(ModifiableState.TREE_LOCKED);
	}

	/**
	 * Checks if the given artefact is locked by the user (CheckIn state is ignored)
	 * 
	 * @param refObject
	 * @return True if the given RefObject is tree locked by the
	 *         current user or shared locked.
	 */
	public static boolean isSharedTreeLocked(final RefObject refObject) {
		return isSharedTreeLocked(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given artefact is locked by the user (CheckIn state is ignored)
	 * 
	 * @param wrapper
	 * @return True if the given RefObject is tree locked by the
	 *         current user or shared locked.
	 */
	public static boolean isSharedTreeLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		// A full tree lock implies the shared tree lock, so either one satisfies this check.
		if (modifiableState.contains(ModifiableState.SHARED_TREE_LOCKED)
				|| modifiableState.contains(ModifiableState.TREE_LOCKED)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if the given RefObjekt is shared locked by the current user.
	 * 
	 * @param refObject
	 * @return True if the given RefObject is shared locked by the current user.
	 */
	public static boolean isSharedLocked(final RefObject refObject) {
		return isSharedLocked(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObjekt is shared locked by the current user.
	 * 
	 * @param wrapper
	 * @return True if the given RefObject is shared locked by the current user.
	 */
	public static boolean isSharedLocked(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		return modifiableState.contains(ModifiableState.SHARED_LOCKED);
	}

	/**
	 * Checks if the given RefObjekt is locked or shared locked.
	 * 
	 * @param refObject
	 * @return True if the given RefObject is locked or shared locked.
	 */
	public static boolean isLockedOrSharedLocked(final RefObject refObject) {
		// Each half computes the states on its own, so the checker may be asked twice.
		final boolean isLocked = isLocked(refObject) || isSharedLocked(refObject);
		return isLocked;
	}

	/**
	 * Checks if the given RefObjekt is not read only and the user has write access.
	 * 
	 * @param refObject
	 * @return True if the given RefObject is not read only and the user has write access.
	 */
	public static boolean isAccessGranted(final RefObject refObject) {
		return isAccessGranted(new ModifiableObjectWrapper((MDFObject) refObject));
	}

	/**
	 * Checks if the given RefObjekt is not read only and the user has write access.
	 * 
	 * @param wrapper
	 * @return True if the given RefObject is not read only and the user has write access.
	 */
	public static boolean isAccessGranted(final ModifiableObjectWrapper wrapper) {
		final Set<ModifiableState> modifiableState = getModifiableState(wrapper);
		return modifiableState.containsAll(ModifiableState.WRITEABLE);
	}

	/**
	 * Checks if the attribute of the given RefObjekt is writeable.
	 *
	 * @param attributeParent
	 * @param attributeName
	 * @return True if the attribute of the given RefObjekt is writeable.
	 */
	public static boolean isAttributeChangeable(final MDFObject attributeParent, final String attributeName) {
		// A null or removed parent is refused before any state lookup or DB access.
		if (null == attributeParent || attributeParent.refIsRemoved()) {
			return false;
		}
		// Goes through the wrapper path, so the faked LOCKED of an ignore-locks execution does not
		// help here.
		final Set<ModifiableState> modifiableState = getModifiableState(attributeParent, attributeName);
		final AttributeKind attributeKind = attributeParent.mdfGetAttributeKind(attributeName);

		final IMDFModelAccess<?, ?> db = attributeParent.mdfGetOutermostPackage().getDB();
		boolean isRole = false;

		// Check for roles, no e.g. design:context.context is no role but a property.

		// Check whether attributeName is valid and what the type are.
		if (attributeName != null && !attributeName.isEmpty()) {
			if (attributeParent.mdfGetClass().mdfGetFeatureInfo(attributeName) != null) {
				final Class<?> mdfGetFeatureType = attributeParent.mdfGetFeatureType(attributeName);
				// Handling of Role
				if (MDFObject.class.isAssignableFrom(mdfGetFeatureType)) {
					isRole = true;
				}

				// Handling of Collections of Roles
				if (Collection.class.isAssignableFrom(mdfGetFeatureType)) {
					final Class<?> mdfGetFeatureElementType = attributeParent.mdfGetFeatureElementType(attributeName);
					if (MDFObject.class.isAssignableFrom(mdfGetFeatureElementType)) {
						isRole = true;
					}
				}
			}
		}

		// online mode on the current version
		if (!db.isInOfflineMode() && !db.isCurrentVersionHistoricVersion()) {

			final MDFObject mdfObject = attributeParent;
			// A lock or shared lock by another user vetoes any attribute change online.
			if (MDFObjectUtil.isLockedByOtherUser(mdfObject) || mdfObject.refIsSharedLockedByOtherUser()) {
				return false;
			}

			// Having isChangeable from every MetaModel still follows the isReadOnly rule
			boolean changable = true;

			// A false result from the metamodel checker vetoes the change. With no checker this
			// step passes.
			final IModifiableChecker modifiableChecker = getModifyableChecker(attributeParent);
			if (modifiableChecker != null) {
				changable = modifiableChecker.isRefObjectReadOnlyByMetamodelFeature(attributeParent, attributeName);
			}

			if (!changable) {
				return false;
			}

			if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(attributeKind)) {

				// A version-attribute role that is not a type-of role is handled like a context
				// attribute and needs only WRITEABLE.
				if (isRole) {
					final boolean typeOfRole = MDFObjectUtil.isTypeOfRole(attributeParent, attributeName);
					if (!typeOfRole) {// Context Attribute
						return modifiableState.containsAll(ModifiableState.WRITEABLE);
					}
				}

				// check if delayed or non-delayed checkout
				if (attributeParent.mdfGetOutermostPackage().isDelayedCheckout()) {
					return modifiableState.containsAll(ModifiableState.WRITEABLE);
				}
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
			} else if (AttributeKindEnum.CONFIGURATION_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.WRITEABLE);
			} else if (AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.WRITEABLE);
			} else if (AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.WRITEABLE);
			} else if (AttributeKindEnum.ELEMENT_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
			} else if (AttributeKindEnum.UUID_ATTRIBUTE.equals(attributeKind)) {
				// do not change which is stored in version-attribute
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
			} else if (AttributeKindEnum.XMIID_ATTRIBUTE.equals(attributeKind)) {
				// do not change which is stored in version-attribute
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION_IF_LOCKED);
			}

		} else { // offline mode or current version is a historic version
			if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(attributeKind)) {

				if (isRole) {
					final boolean typeOfRole = MDFObjectUtil.isTypeOfRole(attributeParent, attributeName);
					if (!typeOfRole) { // Context Attribute
						// Offline or historic, a non-type-of role is judged by the context set
						// instead of the version set.
						return modifiableState.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
					}
				}
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION);
			} else if (AttributeKindEnum.CONFIGURATION_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
			} else if (AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
			} else if (AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE);
			} else if (AttributeKindEnum.ELEMENT_ATTRIBUTE.equals(attributeKind)) {
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION);
			} else if (AttributeKindEnum.UUID_ATTRIBUTE.equals(attributeKind)) {
				// do not change which is stored in version-attribute
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION);
			} else if (AttributeKindEnum.XMIID_ATTRIBUTE.equals(attributeKind)) {
				// do not change which is stored in version-attribute
				return modifiableState.containsAll(ModifiableState.EDITABLE_VERSION);
			}
		} // end if-block

		// Attribute kinds not listed above, including a null kind, are never changeable.
		return false;

	}

	/**
	 * Generates the State a MDFObject needs for changing a specific attribute
	 *
	 * @param attributeParent
	 * @param attributeName
	 * @return A Map of the Objects and Sets of Modifiable States that should apply to the wanted Object. Note that the objects here should not get locked.
	 *  
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getModifiableStatesForAttribute(final MDFObject attributeParent,
			final String attributeName) {

		//stores requiredStates for each object to lock
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredModifiableStates = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();

		// EDITABLE_VERSION is also the default for any kind not matched below, including null.
		Set<ModifiableState> parentAttributeSet = ModifiableState.EDITABLE_VERSION;
		final AttributeKind attributeKind = attributeParent.mdfGetAttributeKind(attributeName);

		if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(attributeKind)) {
			parentAttributeSet = ModifiableState.EDITABLE_VERSION;
		} else if (AttributeKindEnum.CONFIGURATION_ATTRIBUTE.equals(attributeKind)) {
			parentAttributeSet = ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE;
		} else if (AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE.equals(attributeKind)) {
			parentAttributeSet = ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE;
		} else if (AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE.equals(attributeKind)) {
			parentAttributeSet = ModifiableState.EDITABLE_CONTEXT_OR_NON_FINALIZABLE;
		} else if (AttributeKindEnum.ELEMENT_ATTRIBUTE.equals(attributeKind)) {
			parentAttributeSet = ModifiableState.EDITABLE_VERSION;
		} else if (AttributeKindEnum.UUID_ATTRIBUTE.equals(attributeKind)) {
			// do not change which is stored in version-attribute
			parentAttributeSet = ModifiableState.EDITABLE_VERSION;
		} else if (AttributeKindEnum.XMIID_ATTRIBUTE.equals(attributeKind)) {
			// do not change which is stored in version-attribute
			parentAttributeSet = ModifiableState.EDITABLE_VERSION;
		}

		// The parent object gets the kind-dependent set, and the attribute wrapper gets
		// WRITE_ACCESS. Both go through the merge helper, which combines them with any entry
		// already present for the same wrapper.
		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStates, new ModifiableObjectWrapper(attributeParent), parentAttributeSet);

		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStates,
				new ModifiableObjectWrapper(attributeParent, attributeName), EnumSet.of(ModifiableState.WRITE_ACCESS));

		return requiredModifiableStates;
	}

	/**
	 * Checks if the attribute of the given RefObjekt is writeable.
	 * 
	 * @param attributeParent
	 * @param attributeName
	 * @return True if the attribute of the given RefObjekt is writeable.
	 */
	public static boolean isAttributeChangeable(final RefObject attributeParent, final String attributeName) {

		if (attributeParent instanceof MDFObject) {
			return isAttributeChangeable((MDFObject) attributeParent, attributeName);
		}
		return false;
	}

	/**
	 * Same as {@link #isRelationChangeable(MDFObject, String, MDFObject, boolean)} with changeable being checked.
	 * @param relationSourceObject
	 * @param roleName
	 * @param relationTargetObject
	 * @return
	 */
	public static boolean isRelationChangeable(final MDFObject relationSourceObject, final String roleName, final MDFObject relationTargetObject) {
		// Checks CHANGEABLE as part of WRITEABLE, since ignoreIsChangeable is false.
		return isRelationChangeable(relationSourceObject, roleName, relationTargetObject, false);
	}

	// TODO: Check if all lists are containsAll to not touch some other states too easily!
	/**
	 * Checks if a relation is changeable (Set or Add elements).
	 * 
	 * <ol>
	 * <li>If relation is composite or type of, sourceModifiableState has to contain CHECKED_OUT.</li>
	 * <li>If lock indicates (artefactLystToLock) that this object, must be LOCKED or SHARED_LOCKED, it must not be locked or shared locked by another
	 * user. If at this point nevertheless the state of the object is in online mode and contains the corresponding "LOCK" state, it is ok. Reason
	 * for this is because contexturi is the same in online and manual mode and for this special context modelIsLockedByOtherUser() and
	 * modelIsSharedLockedByOtherUser() need to be corrected, because it tells that model is locked by superuser="". It is because standardcontext is
	 * <b>always</b> checked out. Item 2 relates to this context. Part 1 and part 2 are isolated from each other because it can be that only the source
	 * or the target have to be checked.</li>
	 * </ol>
	 * 
	 * @param relationSourceObject
	 *            defines the source object for which the add or set operation is performed.
	 * @param roleName
	 *            defines the name of the role to perform on.
	 * @param relationTargetObject
	 *            defines the target object for which the add or set operation is performed.
	 * @param ignoreIsChangeable
	 *            if this parameter is set to true we don't check for changeable at the end.
	 * @return
	 */
	public static boolean isRelationChangeable(final MDFObject relationSourceObject, final String roleName, final MDFObject relationTargetObject, final boolean ignoreIsChangeable) {

		// A null or removed source is not checked at all and yields true.
		if (relationSourceObject != null && !relationSourceObject.refIsRemoved()) {

			final IMDFModelBridge<?, ?, ?> modelBridge = relationSourceObject.mdfGetOutermostPackage().getModelBridge();

			// The nearest common parent of source and target must be checked out for any relation
			// change. This is the first veto tried.
			final MDFObject nearestCommonParent = MDFObjectUtil.findNearestCommonParent(relationSourceObject, relationTargetObject);

			if (!nearestCommonParent.mdfIsCheckedOut()) {
				return false;
			}

			final Set<MDFAccessUtility.Lock> detectAllNecessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(relationSourceObject, roleName);
			final Set<ModifiableState> sourceModifiableState = getModifiableState(new ModifiableObjectWrapper(relationSourceObject));
			final Set<ModifiableState> targetModifiableState = getModifiableState(new ModifiableObjectWrapper(relationTargetObject));

			// With ignoreIsChangeable the weaker WRITE_WITHOUT_CHANGEABLE set is required of both
			// ends.
			Set<ModifiableState> modifState = ModifiableState.WRITEABLE;
			if (ignoreIsChangeable) {
				modifState = ModifiableState.WRITE_WITHOUT_CHANGEABLE;
			}

			if (!sourceModifiableState.containsAll(modifState) || !targetModifiableState.containsAll(modifState)) {
				return false;
			}

			final MDFRelationInfo relationInfo = relationSourceObject.mdfGetClass().mdfGetRelationInfo(roleName);

			final boolean isComposite = relationInfo.isToTargetIsComposite();
			final boolean isTypeOf = relationInfo.isToTargetIsTypeOf();
			// A composite or type-of end towards the target requires the source to be checked out.
			// Otherwise, the same end in the reverse direction requires the target to be checked
			// out.
			if (isComposite || isTypeOf) {
				if (!sourceModifiableState.contains(ModifiableState.CHECKED_OUT)) {
					return false;
				}
			} else {
				final boolean isBackwardComposite = relationInfo.isToSourceIsComposite();
				final boolean isBackwardTypeOf = relationInfo.isToSourceIsTypeOf();

				if (isBackwardComposite || isBackwardTypeOf) {
					if (!targetModifiableState.contains(ModifiableState.CHECKED_OUT)) {
						return false;
					}
				}
			}

			final IMDFModelAccess<?, ?> db = modelBridge.getGenericExtend().getDB();
			// Offline or historic, the needed lock must be in the end's own states. Online it is
			// enough that no other user holds a lock or shared lock on that end.
			if (db.isInOfflineMode() || db.isCurrentVersionHistoricVersion()) {
				if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE)) {
					if (!sourceModifiableState.contains(ModifiableState.LOCKED)) {
						return false;
					}
				}

				if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.TARGET)) {
					if (!targetModifiableState.contains(ModifiableState.LOCKED)) {
						return false;
					}
				}
			} else {

				if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE)) {
					if (MDFObjectUtil.isLockedByOtherUser(relationSourceObject) || relationSourceObject.refIsSharedLockedByOtherUser()) {
						return false;
					}
				}

				if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.TARGET)) {
					if (MDFObjectUtil.isLockedByOtherUser(relationTargetObject) || relationTargetObject.refIsSharedLockedByOtherUser()) {
						return false;
					}
				}
			}

		}

		return true;
	}

	/**
	 * Checks whether a child may be added to the given source object via the given composite role.
	 *
	 * @param relationSourceObject
	 *            the source object to check for a child relation.
	 * @param roleNameToChild
	 *            the role name to the child to check.
	 * @param checkSharedLock
	 *            if shared lock is sufficient.
	 * @param forceRealStates
	 *            defines, if the actual states or the faked states shall be considered
	 * @return True if the child relation of the given source object is changeable.
	 */
	public static boolean isChildRelationChangeable(final MDFObject relationSourceObject, final String roleNameToChild, final boolean checkSharedLock, boolean forceRealStates) {
		boolean relationIsChangeable = false;

		if (relationSourceObject != null && !relationSourceObject.refIsRemoved()) {

			// Only relations where the source is the composite parent are accepted. Anything else
			// is logged and refused.
			if (!relationSourceObject.mdfGetClass().mdfGetRelationInfo(roleNameToChild).isToSourceIsComposite()) {
				Log.warning("{0} is no composite relation for {1}", roleNameToChild, ((MofClass) relationSourceObject.refMetaObject()).getName());
				return false;
			}

			//first, check if the object is checked out
			final boolean isCommonParentCheckedOut = relationSourceObject.mdfIsCheckedOut();
			// Starts from the checkout state. Each lock test below can only turn the result from
			// true to false.
			relationIsChangeable = isCommonParentCheckedOut;

			final Set<MDFAccessUtility.Lock> detectAllNecessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(relationSourceObject, roleNameToChild);
			// A required exclusive lock must be LOCKED even when checkSharedLock is set. A
			// shared-lock requirement is tested only when checkSharedLock is true, and there
			// LOCKED satisfies it too.
			if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE)) {
				// forceRealStates selects whether the faked LOCKED of an ignore-locks execution
				// counts.
				final Set<ModifiableState> sourceModifiableState = getModifiableState(relationSourceObject, forceRealStates);
				relationIsChangeable &= sourceModifiableState.contains(ModifiableState.LOCKED);

			} else if (checkSharedLock && detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE_SHARED)) {
				final Set<ModifiableState> sourceModifiableState = getModifiableState(relationSourceObject, forceRealStates);
				relationIsChangeable &= sourceModifiableState.contains(ModifiableState.SHARED_LOCKED) || sourceModifiableState.contains(ModifiableState.LOCKED);

			}

		}
		return relationIsChangeable;
	}

	public static boolean isChildRelationChangeable(final MDFObject relationSourceObject, final String roleNameToChild, final boolean checkSharedLock) {
		return isChildRelationChangeable(relationSourceObject, roleNameToChild, checkSharedLock, false);
	}

	public static boolean isChildRelationChangeable(final MDFObject relationSourceObject, final String roleNameToChild) {
		return isChildRelationChangeable(relationSourceObject, roleNameToChild, false);
	}

	public static boolean isChildRelationChangeable(final RefObject relationSourceObject, final String roleNameToChild) {
		if (relationSourceObject instanceof MDFObject) {
			return isChildRelationChangeable((MDFObject) relationSourceObject, roleNameToChild);
		}
		return false;
	}

	/**
	 * Returns the missing states in the given wrapper/attribute pair.
	 * <p>
	 * E.g. you want to perform an operation and you need at least these given states on the defined object,
	 * so you need to know, what states are still needed to set/modify.
	 * </p>
	 * 
	 * @param wrapper
	 *            the object which states need to get checked.
	 * @param requiredStates
	 *            required states that need to be available.
	 * @return the missing states of the given required states set.
	 */
	public static Set<ModifiableState> getMissingModifiableStates(final ModifiableObjectWrapper wrapper, final Set<ModifiableState> requiredStates) {
		// Works on a copy so the caller's set is left alone. Example: required {CHECKED_OUT,
		// LOCKED} against current {LOCKED, WRITE_ACCESS} gives {CHECKED_OUT}.
		final Set<ModifiableState> requiredModifiableStates = new HashSet<ModifiableState>(requiredStates);
		requiredModifiableStates.removeAll(getModifiableState(wrapper));
		return requiredModifiableStates;
	}

	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getMissingModifiableStatesForLock(
			final Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredStates) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> result = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();

		for (final Map.Entry<ModifiableObjectWrapper, Set<ModifiableState>> entry : requiredStates.entrySet()) {
			final Set<ModifiableState> missingModifiableStates = getMissingModifiableStatesForLock(entry.getKey(), entry.getValue());
			// Only wrappers that still miss states are kept, so an empty map means every
			// requirement is met.
			if (!missingModifiableStates.isEmpty()) {
				result.put(entry.getKey(), missingModifiableStates);
			}
		}

		return result;
	}

	/**
	 * Returns the missing states in the given wrapper/attribute pair.
	 * <p>
	 * E.g. you want to perform an operation and you need at least these given states on the defined object,
	 * so you need to know, what states are still needed to set/modify.
	 * </p>
	 * 
	 * @param wrapper
	 *            the object which states need to get checked.
	 * @param requiredStates
	 *            required states that need to be available.
	 * @return the missing states of the given required states set.
	 */
	private static Set<ModifiableState> getMissingModifiableStatesForLock(final ModifiableObjectWrapper wrapper, final Set<ModifiableState> requiredStates) {
		// Same set difference as getMissingModifiableStates, on a copy of the required states.
		final Set<ModifiableState> requiredModifiableStates = new HashSet<ModifiableState>(requiredStates);
		requiredModifiableStates.removeAll(getModifiableState(wrapper));
		return requiredModifiableStates;
	}

	/**
	 * Checks whether the object was checked in implicitly, i.e. it is no longer checked out
	 * although the database still holds it as checked out.
	 * 
	 * @param refObject
	 *            the object to check
	 * @return true if the object is not checked out but checked out in the database; otherwise
	 *         false
	 */
	public static boolean isImplicitlyCheckedIn(final RefObject refObject) {
		final MDFObject mdfObject = (MDFObject) refObject;

		final boolean checkedOut = MDFObjectUtil.isCheckedOut(mdfObject);
		final boolean checkedoutInDatabase = mdfObject.mdfIsCheckedOutInDB();

		// Not checked out in the session but still checked out in the database. Every other
		// combination gives false.
		if (!checkedOut && checkedoutInDatabase) {
			return true;
		}

		return false;
	}

	@Deprecated
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelation(final MDFObject sourceArtifact,
			final String roleName) {
		// No target is given, so only the source requirements are built.
		return getRequiredModifiableStatesForRelation(sourceArtifact, roleName, null);
	}

	/**
	 * Checks which artifacts have to be checked out, locked and shared locked for the delete operation,
	 * therefore it can be decided, if the model access rights for the delete operation are available.
	 *
	 * @param refObjectsToDelete
	 *				The elements which shall be deleted
	 * @return
	 *				Mapping of the context id to the needed states for every element
	 */
	public static Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> getRequiredModifiableStatesForDelete(
			final Collection<MDFObject> refObjectsToDelete) {

		//stores requiredStates for each object to lock
		final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates =
			new HashMap<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>>();

		// An empty input returns the empty map. This guard is needed because iterator().next()
		// below would throw on an empty set.
		if (refObjectsToDelete.isEmpty()) {
			return requiredModifiableStates;
		}

		// Copying into a set drops duplicates before the lock lists are computed.
		final Set<MDFObject> objectsToDelete = new HashSet<MDFObject>();
		for (final RefObject o : refObjectsToDelete) {
			objectsToDelete.add((MDFObject) o);
		}

		final Set<MDFObject> artifactsToLock = new HashSet<MDFObject>();
		final Set<MDFObject> artifactsToSharedLock = new HashSet<MDFObject>();
		final Set<MDFObject> artifactsToCheckout = new HashSet<MDFObject>();
		final Set<RefObject> artifactsWithWriteAccess = new HashSet<RefObject>();
		final Set<RefObject> artifactsWithChangeable = new HashSet<RefObject>();

		// The lock lists are computed with authority management turned off, using the outermost
		// package of whichever element the set iterator yields first.
		try {
			((IInternalMDFOutermostPackage) objectsToDelete.iterator().next().mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Fills artifactsToLock and artifactsToSharedLock in place, so both sets must
					// exist before this call.
					GModelLockUtility.fillElementsForDeleteOperationToLockList(objectsToDelete, artifactsToLock, artifactsToSharedLock);
					return null;
				}
			});
		} catch (final Exception e) {
			//may never happen, only to avoid adding exception to signature
			throw new RuntimeException("Failed to fill elements to lock");
		}

		// composite parents and relation partners of the deleted elements
		for (final RefObject refObject : objectsToDelete) {
			// A composite parent that survives the delete must be checked out, writable and
			// changeable. The deleted child needs write access and changeable only when it has
			// such a parent.
			final MDFObject parent = ((MDFObject) refObject).refImmediateComposite();
			if (null != parent && !objectsToDelete.contains(parent)) {
				artifactsToCheckout.add(parent);
				artifactsWithWriteAccess.add(parent);
				artifactsWithChangeable.add(parent);
				artifactsWithWriteAccess.add(refObject);
				artifactsWithChangeable.add(refObject);
			}

			// relations
			final Map<?, ?> references = new HashMap<Object, Object>();
			((MDFObject) refObject).mdfGetReferences(references);
			final IMDFModelBridge<Object, Object, Object> bridge =
				(IMDFModelBridge<Object, Object, Object>) ((MDFObject) refObject).mdfGetOutermostPackage().getBridge();
			final IMDFMetaModelInfo dependantStorage = bridge.getMetamodelDependantStorage();

			for (final Object referenceEntry : references.entrySet()) {

				@SuppressWarnings("unchecked")
				final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) referenceEntry;
				final Object ref = entry.getValue();
				// Unset references are skipped.
				if (ref == null) {
					continue;
				}
				// The reference keys are shortened before they are used as role names for the
				// relation lookup.
				final String rolename = MDFObjectUtil.shortenName((String) entry.getKey());

				final MDFObject mdfObject = (MDFObject) refObject;
				MDFRelationInfo relationInfo = mdfObject.mdfGetClass().mdfGetRelationInfo(rolename);
				final String oppositeRoleName = dependantStorage.getOppositeRelationName(mdfObject, rolename);
				final boolean oppositeTypeOfEnd = dependantStorage.isTypeOfEndOrRequiresCheckin(oppositeRoleName);

				final boolean relationMultiple = relationInfo.isToTargetMultiple();
				final boolean oppositeRelationMultiple = relationInfo.isToSourceMultiple();
				final boolean oppositeRelationeOrdered = relationInfo.isToSourceIsOrdered();
				final boolean oppositeRelationeComposite = relationInfo.isToSourceIsComposite();
				final boolean relationeComposite = relationInfo.isToTargetIsComposite();

				final Collection<RefObject> artifactsToCheck = getArtifactsToCheck(ref);

				for (final RefObject artifactToCheck : artifactsToCheck) {

					// For non-composite relations the common parent of both ends must be checked
					// out, unless it is being deleted itself.
					if (!relationeComposite && !oppositeRelationeComposite) {
						final MDFObject nearestCommonParent = MDFObjectUtil.findNearestCommonParent((MDFObject) refObject, (MDFObject) artifactToCheck);
						if (!objectsToDelete.contains(nearestCommonParent)) {
							artifactsToCheckout.add(nearestCommonParent);
						}
					}

					// The partner must be checked out when this end is multiple and the opposite
					// end is single, or when both ends are multiple and the opposite end is
					// ordered. In addition, the opposite end must be a type-of end or require
					// check-in. Partners being deleted are excluded.
					if ((relationMultiple && !oppositeRelationMultiple) || (relationMultiple && oppositeRelationMultiple && oppositeRelationeOrdered)) {
						if (oppositeTypeOfEnd) {
							if (!objectsToDelete.contains(artifactToCheck)) {
								artifactsToCheckout.add((MDFObject) artifactToCheck);
							}
						}
					}
				}
			}
		}

		if (objectsToDelete.size() > 0) {
			// One context id, taken from an arbitrary deleted element, keys every requirement in
			// the result.
			final String contextId = MDFContextUtil.getContextID((MDFBaseObject) objectsToDelete.iterator().next());
			// Only the roots of the deleted set get TREE_LOCKED. Their subtrees are covered by
			// that tree lock.
			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, MDFObjectUtil.extractRoots(objectsToDelete),
					ModifiableState.TREE_LOCKED, contextId);

			//artifacts which are already root to be locked can not be additionally locked!
			artifactsToLock.removeAll(objectsToDelete);
			artifactsToSharedLock.removeAll(objectsToDelete);

			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, artifactsToLock, ModifiableState.LOCKED, contextId);
			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, artifactsToSharedLock, ModifiableState.SHARED_LOCKED, contextId);

			// Checkout, write access and changeable are merged last. Objects found several times
			// get the union of their states.
			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, artifactsToCheckout, ModifiableState.CHECKED_OUT, contextId);

			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, artifactsWithWriteAccess, ModifiableState.WRITE_ACCESS, contextId);
			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, artifactsWithChangeable, ModifiableState.CHANGEABLE, contextId);
		}

		return requiredModifiableStates;
	}

	/**
	 * Always returns a new set. A collection is flattened with duplicates removed, a single
	 * RefObject becomes a one-element set, and any other value gives an empty set.
	 */
	private static Collection<RefObject> getArtifactsToCheck(final Object ref) {
		final HashSet<RefObject> hashSet = new HashSet<RefObject>();
		if (ref instanceof Collection) {

			@SuppressWarnings("unchecked")
			final Collection<RefObject> referenceOrCollection = (Collection<RefObject>) ref;

			hashSet.addAll(referenceOrCollection);
			return hashSet;
		} else if (ref instanceof RefObject) {
			hashSet.add((RefObject) ref);
			return hashSet;
		}

		return hashSet;
	}

	/**
	 * Returns a according wrapper for the refobject
	 * 
	 * @param refObject
	 * @return
	 */
	public static ModifiableObjectWrapper getModifiableWrapperFor(final RefObject refObject) {
		return new ModifiableObjectWrapper((MDFObject) refObject);
	}

	/**
	 * Helper method that return the required states for this artifact
	 * 
	 * @param sourceArtifact
	 * @param roleName
	 * @return
	 */
	private static Set<ModifiableState> getStatesForArtefact(final MDFObject sourceArtifact, final String roleName) {
		// Starts from WRITEABLE. An exclusive lock requirement wins over a shared one. CHECKED_OUT
		// is added when the source is the composite parent.
		final MDFRelationInfo relationInfo = ((MDFClass) sourceArtifact.refGetClass()).mdfGetRelationInfo(roleName);
		final boolean toSourceIsComposite = relationInfo.isToSourceIsComposite();

		final Set<MDFAccessUtility.Lock> detectAllNecessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(sourceArtifact, roleName);
		final EnumSet<ModifiableState> sourceModifiableStates = EnumSet.copyOf(ModifiableState.WRITEABLE);

		if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE)) {
			sourceModifiableStates.add(ModifiableState.LOCKED);
		} else if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE_SHARED)) {
			sourceModifiableStates.add(ModifiableState.SHARED_LOCKED);
		}

		if (toSourceIsComposite) {
			sourceModifiableStates.add(ModifiableState.CHECKED_OUT);
		}

		return sourceModifiableStates;
	}

	/**
	 * Returns the quite specific Modifiable States needed to create a relation between sourceArtifact and Interface
	 * @param sourceArtifact The source artifact of the relation
	 * @param roleName The name of the role from the sourceartifact to the element that will be created
	 * @param interfaceClass the interface of the object to be created as target
	 * @return all needed wrappers of objects with their modifiable states
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFObject sourceArtifact,
			final String roleName, final Class<? extends MDFObject> interfaceClass) {
		return getRequiredModifiableStatesForRelations(sourceArtifact, roleName,
				MDFObjectUtil.getMDFClass(sourceArtifact.mdfGetOutermostPackage(), interfaceClass));
	}

	/**
	 * Returns the quite specific Modifiable States needed to create a relation between sourceArtifact and Interface
	 * @param sourceArtifact The source artifact of the relation
	 * @param roleName The name of the role from the sourceartifact to the element that will be created
	 * @param classToCreate the class of the object to put as target into the relation
	 * @return all needed wrappers of objects with their modifiable states
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFObject sourceArtifact,
			final String roleName, final MDFClass classToCreate) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredModifiableStatesForRelation = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		final MDFOutermostPackage outermostPackage = sourceArtifact.mdfGetOutermostPackage();
		final IMDFModelBridge<?, ?, ?> modelBridge = outermostPackage.getModelBridge();
		final IMDFMetaModelInfo metamodelDependantStorage = modelBridge.getMetamodelDependantStorage();
		final MDFClass mdfClass = (MDFClass) sourceArtifact.refGetClass();
		final MDFRelationInfo mdfGetRelationInfo = mdfClass.mdfGetRelationInfo(roleName);

		final Set<ModifiableState> sourceStates = getStatesForArtefact(sourceArtifact, roleName);

		// Source is the composite parent: the new object is created inside it, so this branch
		// returns early and skips the generic tail below.
		if (mdfGetRelationInfo.isToSourceIsComposite()) {
			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStatesForRelation, sourceArtifact, sourceStates);
			ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation, new ModifiableObjectWrapper(sourceArtifact, roleName),
					EnumSet.of(ModifiableState.WRITE_ACCESS));
			// ********* We only have write access if we can create the new object **********
			final String oppositeRolename = getOppositeRolename(metamodelDependantStorage, sourceArtifact, roleName);
			ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation,
					new ModifiableObjectWrapper(classToCreate, oppositeRolename), EnumSet.of(ModifiableState.WRITE_ACCESS));
			ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation, new ModifiableObjectWrapper(classToCreate),
					EnumSet.of(ModifiableState.WRITE_ACCESS));
			if (MDFObjectUtil.isReUsed(sourceArtifact)) {
				// Need to check if we are allowed to reuse the target to create a new relationEMF
				// We need to see if we are allowed to Change the new element
				ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation, new ModifiableObjectWrapper(classToCreate),
						EnumSet.of(ModifiableState.REUSABLE));
			}
			if (MDFObjectUtil.isReUsed(sourceArtifact)) {
				// Need to check if we are allowed to reuse the source to create a new relationEMF
				// We need to see if we are allowed to Change the new element
				ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation, new ModifiableObjectWrapper(classToCreate),
						EnumSet.of(ModifiableState.REUSABLE));
			}

			// Each reuse of the source in another container must meet the same states as the
			// source itself.
			if (MDFObjectUtil.isReUsed(sourceArtifact)) {
				// Need to check if we are allowed to reuse our source container to change an existing containment-relationEMF
				// This only needs to be done if we are reused elements, have a containmentrelationEMF and our source is reused
				final Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(sourceArtifact, false);

				for (final MDFObject mdfObject : reUsesOfObject) {
					final MDFObject reusedSource = MDFObjectUtil.findReuseInContainer(mdfObject.mdfGetMDFContainer(), sourceArtifact);
					ModifiableStateUtil.mergeRequiredStates(requiredModifiableStatesForRelation, reusedSource, sourceStates);
				}
			}
			return requiredModifiableStatesForRelation;
		} else if (isTypeOf(sourceArtifact, roleName)) {
			requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper(sourceArtifact, roleName),
					EnumSet.of(ModifiableState.WRITE_ACCESS));
			final Map<ModifiableObjectWrapper, Set<ModifiableState>> typeOfStates = getTypeOfStates(sourceArtifact, roleName, classToCreate);
			ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation, typeOfStates);
		}
		// Reached for type-of and for plain relations. The source states and write access on role
		// and created class are always required.
		ModifiableStateUtil.mergeRequiredStates(requiredModifiableStatesForRelation, sourceArtifact, sourceStates);
		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation, new ModifiableObjectWrapper(sourceArtifact, roleName),
				EnumSet.of(ModifiableState.WRITE_ACCESS));
		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStatesForRelation, new ModifiableObjectWrapper(classToCreate),
				EnumSet.of(ModifiableState.WRITE_ACCESS));
		return requiredModifiableStatesForRelation;
	}

	/**
	 * Returns the quite specific Modifiable States needed to create a relation between sourceArtifact and targetArtifact.
	 * @param sourceArtifact the source of the relation
	 * @param roleName the role name for the (reverse) relation
	 * @param targetArtifact can be null to get all states that the source needs
	 * @return
	 */
	@Deprecated
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelation(final MDFObject sourceArtifact,
			final String roleName, final MDFObject targetArtifact) {
		Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredModifiableStatesForRelation = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		MDFRelationInfo relationInfo = sourceArtifact.mdfGetClass().mdfGetRelationInfo(roleName);
		boolean toTargetIsComposite = relationInfo.isToTargetIsComposite();
		boolean toTargetIsTypeOf = relationInfo.isToTargetIsTypeOf();
		final Set<MDFAccessUtility.Lock> detectAllNecessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(sourceArtifact, roleName);
		EnumSet<ModifiableState> sourceModifiableStates;
		sourceModifiableStates = EnumSet.copyOf(ModifiableState.WRITEABLE);
		if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE)) {
			sourceModifiableStates.add(ModifiableState.LOCKED);
		} else if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.SOURCE_SHARED)) {
			sourceModifiableStates.add(ModifiableState.SHARED_LOCKED);
		}
		if (toTargetIsComposite || toTargetIsTypeOf) {
			sourceModifiableStates.add(ModifiableState.CHECKED_OUT);
		}
		// Stored with put, not merge, so this entry is the first one for the source.
		requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper(sourceArtifact), sourceModifiableStates);
		if (targetArtifact != null) {
			MDFObject nearestCommonParent = MDFObjectUtil.findNearestCommonParent(sourceArtifact, targetArtifact);
			// The common parent can be the source itself. The merge then adds CHECKED_OUT to the
			// source entry.
			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStatesForRelation, nearestCommonParent, Collections.singletonList(ModifiableState.CHECKED_OUT));
			boolean toSourceIsComposite = relationInfo.isToSourceIsComposite();
			boolean toSourceIsTypeOf = relationInfo.isToSourceIsTypeOf();
			if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.TARGET)) {
				requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper(targetArtifact), ModifiableState.LOCKED_ONLY);
			} else if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.TARGET_SHARED)) {
				requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper(targetArtifact), ModifiableState.SHARED_LOCKED_ONLY);
			}
			EnumSet<ModifiableState> targetModifiableStates = EnumSet.copyOf(ModifiableState.WRITEABLE);
			if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.TARGET)) {
				targetModifiableStates.add(ModifiableState.LOCKED);
			} else if (detectAllNecessaryLocks.contains(MDFAccessUtility.Lock.TARGET_SHARED)) {
				targetModifiableStates.add(ModifiableState.SHARED_LOCKED);
			}
			if (toSourceIsComposite || toSourceIsTypeOf) {
				targetModifiableStates.add(ModifiableState.CHECKED_OUT);
			}
			requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper(targetArtifact), targetModifiableStates);
		}
		return requiredModifiableStatesForRelation;
	}

	/**
	 * Returns the Modifiable States needed for current user to create the relation between source and target.
	 * The Method will consider if the relation is composite, typeOf or acts like on of those when considering reUses.
	 * Changing this method requires understanding of the system, so change with caution!
	 * @param sourceArtifact The source artifact of the relation
	 * @param roleName in the context of the source the roleName which connects the source to the target (starting the relation)
	 * @param targetArtifact The other object of the relation
	 * @return The needed states for source, target and the nearestCommonParent
	 */
	public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForRelations(final MDFObject sourceArtifact,
			final String roleName, final MDFObject targetArtifact) {
		final Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredModifiableStates = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();

		// Both ends are required. A null end throws before any lookup.
		if (null == sourceArtifact || null == targetArtifact) {
			throw new RuntimeException("Source and Target should be set, otherwise there could no relation be created between them.");
		}

		final MDFRelationInfo sourceRelationInfo = ((MDFClass) sourceArtifact.refGetClass()).mdfGetRelationInfo(roleName);

		// The target is judged on the opposite role, and write access is required on the role
		// wrapper of each end.
		final String oppositeRolename = getOppositeRolename(sourceArtifact, roleName);
		ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, targetArtifact, getStatesForArtefact(targetArtifact, oppositeRolename));
		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStates, new ModifiableObjectWrapper(sourceArtifact, roleName),
				EnumSet.of(ModifiableState.WRITE_ACCESS));
		ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStates, new ModifiableObjectWrapper(targetArtifact, oppositeRolename),
				EnumSet.of(ModifiableState.WRITE_ACCESS));

		if (isTypeOf(sourceArtifact, roleName)) {
			final Map<ModifiableObjectWrapper, Set<ModifiableState>> typeOfStates = getTypeOfStates(sourceArtifact, roleName, targetArtifact);
			ModifiableStateUtil.mergeRequiredStatesForWrapper(requiredModifiableStates, typeOfStates);

			// create relation from instance (source) to interface (target) --> instance is checked out in both cases
		}

		// As used here, isToSourceIsComposite marks the source as composite parent and
		// isToTargetIsComposite marks the target.
		final boolean sourceIsCompositeParent = sourceRelationInfo.isToSourceIsComposite();
		final boolean targetIsCompositeParent = sourceRelationInfo.isToTargetIsComposite();

		// The source entry is merged after the type-of states, so it adds to any states typeOf
		// already required.
		ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, sourceArtifact, getStatesForArtefact(sourceArtifact, roleName));

		// Without containment the reuse states are spread only when source, target and their
		// common parent are all reused. Each reuse of the parent then needs the source and target
		// states for the copies in its container.
		if (!(sourceIsCompositeParent || targetIsCompositeParent)) {

			if (MDFObjectUtil.isReUsed(sourceArtifact) && MDFObjectUtil.isReUsed(targetArtifact)) {
				MDFObject nearestCommonParent = MDFObjectUtil.findNearestCommonParent(sourceArtifact, targetArtifact);
				if (MDFObjectUtil.isReUsed(nearestCommonParent)) {
					final Set<ModifiableState> sourceStates = requiredModifiableStates.get(new ModifiableObjectWrapper(sourceArtifact));
					final Set<ModifiableState> targetStates = requiredModifiableStates.get(new ModifiableObjectWrapper(targetArtifact));
					final Set<MDFObject> reUsesOfParent = MDFObjectUtil.getReUsesOfObject(nearestCommonParent);
					for (MDFObject parent : reUsesOfParent) {
						MDFObject reusedSourceInContainer = MDFObjectUtil.findReuseInContainer(parent.mdfGetMDFContainer(), sourceArtifact);
						ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, reusedSourceInContainer, sourceStates);
						MDFObject reusedTargetInContainer = MDFObjectUtil.findReuseInContainer(parent.mdfGetMDFContainer(), targetArtifact);
						ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, reusedTargetInContainer, targetStates);
					}
				}
			}
			return requiredModifiableStates;
		}

		MDFObject parent = sourceArtifact;
		MDFObject child = targetArtifact;
		// Orients the pair so that parent is always the composite owner and child the contained
		// end.
		if (targetIsCompositeParent) {
			parent = targetArtifact;
			child = sourceArtifact;
		}

		// The parent entry exists at this point, because both ends were merged above.
		final Set<ModifiableState> parentStates = requiredModifiableStates.get(new ModifiableObjectWrapper(parent));

		// A reused parent makes the child need REUSABLE. Every reuse of the parent (diagrams
		// excluded) must meet the parent's states, because the relation is created in each of
		// them.
		if (MDFObjectUtil.isReUsed(parent)) {
			// Need to check if we are allowed to reuse the target to create a new relationEMF
			// We need to see if we are allowed to Change the new element
			ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, child, EnumSet.of(ModifiableState.REUSABLE));

			// Need to create relationship in each source reuse --> all writeable sourceReuse elements needs checkout!
			final Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(parent, false /*no diagram*/);

			for (MDFObject reuse : reUsesOfObject) {
				ModifiableStateUtil.mergeRequiredStates(requiredModifiableStates, reuse, parentStates);
			}
		}

		return requiredModifiableStates;
	}

	/**
	 * Checks whether the roleName is a relation with a type of end on either side.
	 * @param source the MDFFeatured of the source of the relation
	 * @param roleName the name of the relation from the source
	 * @return
	 */
	private static boolean isTypeOf(MDFFeatured source, String roleName) {
		// Accepts MDFObject and MDFClass. Any other featured type gives false.
		MDFClass mdfClass = null;
		if (source instanceof MDFObject) {
			mdfClass = (MDFClass) ((MDFObject) source).refGetClass();
		} else if (source instanceof MDFClass) {
			mdfClass = (MDFClass) source;
		}
		if (mdfClass != null) {
			final MDFRelationInfo relationInfo = mdfClass.mdfGetRelationInfo(roleName);
			boolean isSourceTypeofTypeOfEnd = relationInfo.isToTargetIsTypeOf();
			boolean isTargetTypeofTypeOfEnd = relationInfo.isToSourceIsTypeOf();

			// A type-of end on either side of the relation counts.
			if (isSourceTypeofTypeOfEnd || isTargetTypeofTypeOfEnd) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the modifiable states for the source/interface and the target/instance when the roleName of the source is not a composite relation but a type of end.
	 * In this case the instance is checked out, the Interface is only shared locked.
	 * 
	 * Note that depending on where either source or target comes from this should not rely on ModifiableUtils.
	 * @param source
	 * @param rolename
	 * @param target
	 * @return needed informations when entering a relation that the source has with the target that is the typeOf.
	 */
	private static Map<ModifiableObjectWrapper, Set<ModifiableState>> getTypeOfStates(MDFFeatured source, String rolename,
			MDFFeatured target) {
		Map<ModifiableObjectWrapper, Set<ModifiableState>> requiredModifiableStatesForRelation = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		MDFClass mdfClass = null;
		if (source instanceof MDFObject) {
			mdfClass = (MDFClass) ((MDFObject) source).refGetClass();
		} else if (source instanceof MDFClass) {
			mdfClass = (MDFClass) source;
		}
		if (mdfClass != null) {
			final MDFRelationInfo relationInfo = mdfClass.mdfGetRelationInfo(rolename);
			boolean isSourceTypeofTypeOfEnd = relationInfo.isToTargetIsTypeOf();
			boolean isTargetTypeofTypeOfEnd = relationInfo.isToSourceIsTypeOf();

			if (isSourceTypeofTypeOfEnd || isTargetTypeofTypeOfEnd) {
				// The instance needs full version editing. The type needs only WRITEABLE plus a
				// lock.
				Set<ModifiableState> instanceSet = EnumSet.copyOf(ModifiableState.EDITABLE_VERSION);
				Set<ModifiableState> typeSet = EnumSet.copyOf(ModifiableState.WRITEABLE);
				MDFFeatured instance = source;
				MDFFeatured type = target;

				// When the target end is the type-of end, source is the type, so the two roles are
				// swapped.
				if (isSourceTypeofTypeOfEnd) {
					instance = target;
					type = source;
				}
				// A complex type that is checked out needs LOCKED and CHECKED_OUT, and one not
				// checked out needs SHARED_LOCKED. A complex type given as MDFClass gets no lock
				// state. Any other type needs SHARED_LOCKED.
				if (MDFObjectUtil.isComplexType((MofClass) type.refMetaObject())) {
					if (type instanceof MDFObject) {
						if (((MDFObject) type).isCheckedout()) {
							typeSet.add(ModifiableState.LOCKED);
							typeSet.add(ModifiableState.CHECKED_OUT);
						} else {
							typeSet.add(ModifiableState.SHARED_LOCKED);
						}
					}
				} else {
					typeSet.add(ModifiableState.SHARED_LOCKED);
				}
				if (instance instanceof MDFObject) {
					requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper((MDFObject) instance), instanceSet);
				} else {
					requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper((MDFClass) instance), instanceSet);
				}
				if (type instanceof MDFObject) {
					requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper((MDFObject) type), typeSet);
				} else {
					requiredModifiableStatesForRelation.put(new ModifiableObjectWrapper((MDFClass) type), typeSet);
				}
			}
		}
		return requiredModifiableStatesForRelation;
	}

	private static String getOppositeRolename(MDFFeatured sourceArtifact, String roleName) {
		final IMDFModelBridge<?, ?, ?> modelBridge = sourceArtifact.mdfGetOutermostPackage().getModelBridge();
		final IMDFMetaModelInfo dependantStorage = modelBridge.getMetamodelDependantStorage();

		return getOppositeRolename(dependantStorage, sourceArtifact, roleName);
	}

	private static String getOppositeRolename(IMDFMetaModelInfo metamodelDependantStorage, MDFFeatured source, String rolename) {
		// Strips a leading qualifier. Example: "Owner.parts" becomes "parts" and "parts" stays
		// "parts". No opposite relation gives null.
		final String oppositeRelationName = metamodelDependantStorage.getOppositeRelationName((MofClass) source.refMetaObject(), rolename);
		if (oppositeRelationName != null) {
			// cut off a qualifying class name in front of the relation name
			int lastIndexOf = oppositeRelationName.lastIndexOf(".");
			if (lastIndexOf >= 0) {
				return oppositeRelationName.substring(lastIndexOf + 1, oppositeRelationName.length());
			} else {
				return oppositeRelationName;
			}
		} else {
			return null;
		}
	}

	/**
	 * Checks if the artefact and its reused objects are currently WRITEABLE.
	 * 
	 * @param artefact - the artefact to check
	 * @return true when the artefact and its potential reused objects are WRITEABLE otherwise false
	 */
	public static boolean areArtefactAndReusesWriteable(final MDFObject artefact) {
		return areArtefactAndReusesWriteable(artefact, true);
	}

	/**
	 * Checks if the reuses of the given object are currently WRITEABLE.
	 * 
	 * @param artefact
	 *            - the artefact to check
	 * @param checkSelf
	 *            - should the artefact also be checked
	 * @return true when the artefact's reuses are WRITEABLE otherwise false
	 */
	public static boolean areArtefactAndReusesWriteable(final MDFObject artefact, boolean checkSelf) {
		// An empty reuse set gives true. Whether the artefact itself is included depends on what
		// getReUsesOfObject does with checkSelf.
		final Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(artefact, checkSelf);
		for (MDFObject reuse : reUsesOfObject) {
			if (!reuse.hasWriteAccess()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the attribute of the given object is currently WRITEABLE, however this is done on the artifact itself and its reused elements.
	 * 
	 * @param artefact
	 *            - the artefact to check
	 * @param attribute
	 *            - the attribute to check
	 * @return true when the attribute of the artefact and its reused objects are WRITEABLE otherwise false
	 */
	public static boolean isAttributeOfArtefactWritableWithReusesCheck(final MDFObject artefact, final String attribute) {
		return isAttributeOfArtefactWritableWithReusesCheck(artefact, attribute, true);
	}

	/**
	 * Checks if the attribute of the given object is currently WRITEABLE, however this is done on the reused elements
	 * of the given object
	 * 
	 * @param artefact
	 *            - the artefact to check
	 * @param attribute
	 *            - the attribute to check
	 * @param checkSelf
	 *            - should the artefact also be checked
	 * @return true when the attribute of the artefacts reuses are WRITEABLE otherwise false
	 */
	public static boolean isAttributeOfArtefactWritableWithReusesCheck(final MDFObject artefact, final String attribute, boolean checkSelf) {

		final AttributeKind attributeKind = artefact.mdfGetAttributeKind(attribute);
		// Only version attributes are checked on the reuses. Other kinds are checked on the
		// artefact alone.
		if (AttributeKindEnum.VERSION_ATTRIBUTE.equals(attributeKind)) {
			final Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(artefact, checkSelf);
			for (MDFObject reuse : reUsesOfObject) {
				if (reuse.hasWriteAccess(attribute)) {
					continue;
				} else {
					return false;
				}
			}
		}
		// The artefact itself is always checked last, whatever the value of checkSelf.
		return artefact.hasWriteAccess(attribute);
	}

	/**
	 * Computes the elements that are missing a checkout for the given exec with ignore locks
	 * 
	 * @param exec
	 * 				the exec which defines the necessary locks
	 * @return
	 * 				the elements missing a necessary checkout
	 */
	public static Set<MDFObject> getMissingCheckoutElements(final IExecutionWithIgnoreCheckInStatesAndLocks exec) {
		// The missing states come from the execution itself, not from a new state lookup.
		final Map<MDFObjectWrapper, EnumSet<ModifiableState>> missingArtefactsStates = exec.getMissingArtefactsStates();
		final Set<MDFObject> missingCheckoutElements = getMissingCheckoutElements(missingArtefactsStates);

		return missingCheckoutElements;
	}

	public static Set<MDFObject> getMissingCheckoutElements(Map<MDFObjectWrapper, EnumSet<ModifiableState>> missingArtefactsStates) {
		final Set<MDFObject> missingCheckoutStateElements = new HashSet<MDFObject>();

		for (Map.Entry<MDFObjectWrapper, EnumSet<ModifiableState>> entry : missingArtefactsStates.entrySet()) {

			final MDFObjectWrapper mdfObjectWrapper = entry.getKey();
			final EnumSet<ModifiableState> missingArtefactStates = entry.getValue();

			final RefObject mdfObject = mdfObjectWrapper.getArtifact();

			// Only entries that miss CHECKED_OUT are collected. The artifact is cast to MDFObject.
			if (missingArtefactStates.contains(ModifiableState.CHECKED_OUT)) {
				missingCheckoutStateElements.add((MDFObject) mdfObject);
			}
		}

		return missingCheckoutStateElements;
	}

}
