/*
 * Loads XMI element content into model objects through the bridge. Each element whose name has no
 * dot becomes an object and gets its xmi.id, xmi.uuid, gmd.checkout and gmd.latest values, then
 * its plain attributes and relations, then its marker attributes. Single and unordered
 * multi-valued relations are resolved at once against elements already loaded. Ordered relations
 * are stored and rebuilt in contentFinished, after the whole document is read. In
 * ENABLED_CONTINUE_ON_RESTRICTION mode, refused elements are recorded by xmi id, and an object
 * that refers to one is deleted.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.utilities.Pair;
import aquintos.utilities.concurrent.ICallable;
import aquintos.utilities.io.AuthorityMode;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.MDFDuplicateXMIIDException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import lombok.SneakyThrows;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.IllegalAuthorityCreateException;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.MDFMarkerAttributeInfo;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

public class MDFXMIReaderContentHandler extends AbstractMDFXMIReaderHandler {

	private IMDFModelBridge<?, ?, ?> _bridge;
	/**
	 * Deferred ordered relations keyed by (source xmi id, role name); each matcher still holds the
	 * unparsed reference text so find() can walk it in contentFinished. A second entry with the
	 * same key replaces the first.
	 */
	private Map<Pair<String, String>, Matcher> _orderedRelations = new HashMap<Pair<String, String>, Matcher>();
	/**
	 * xmi ids already reported as duplicates, so a duplicate nested under one of them is not
	 * reported again.
	 */
	private Set<String> _errorXmiids = new HashSet<String>();
	private boolean _fixRevisionBranch;
	private AuthorityMode _authorityMode;
	private boolean _invisibleElementsPresent;
	// when set, the newest revision attribute of the elements is not applied
	private boolean _ignoreNewestRevisionFlag;
	/**
	 * xmi ids of elements refused by authority, or created and then deleted because they
	 * referenced such an element; references to these ids are not reported as errors.
	 */
	private Set<String> notCreatedElementsXMIDAuthorityControl = new HashSet<String>();

	/**
	 * fixRevisionBranch wraps each element load in the package's revision-branch fixing for
	 * non-version objects; authorityMode decides whether a refused creation throws, is skipped and
	 * recorded, or whether authority management is switched off.
	 */
	public MDFXMIReaderContentHandler(IMDFModelBridge<?, ?, ?> bridge, boolean fixRevisionBranch,
			boolean ignoreNewestRevisionFlag, AuthorityMode authorityMode) {
		_bridge = bridge;
		_fixRevisionBranch = fixRevisionBranch;
		_authorityMode = authorityMode;
		_invisibleElementsPresent = false;
		_ignoreNewestRevisionFlag = ignoreNewestRevisionFlag;
	}

	/**
	 * The newest-revision attribute from the stream is applied with this constructor.
	 */
	public MDFXMIReaderContentHandler(IMDFModelBridge<?, ?, ?> bridge, boolean fixRevisionBranch,
			AuthorityMode authorityMode) {
		this(bridge, fixRevisionBranch, false, authorityMode);
	}

	@Override
	@SneakyThrows
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (localName.contains(".")) {
			// element names containing a dot are not loaded as objects
			return;
		}

		// The handle from execWithAuthorityManagementDisabled is closed by try-with-resources when
		// the load ends, also when it throws.
		if (AuthorityMode.DISABLED.equals(_authorityMode)) {
			IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) _bridge.getGenericExtend();
			try (MDFAutoCloseable mdfAutoCloseable = outermostPackage.execWithAuthorityManagementDisabled()) {
				loadElement(uri, localName, attributes);
			}
		} else {
			loadElement(uri, localName, attributes);
		}
	}

	/**
	 * Nests the load inside the package's model-loading states and, when requested, inside
	 * revision-branch fixing; both wrappers take an ICallable, which captures the effectively
	 * final parameters.
	 */
	private void loadElement(String uri, String localName, Attributes attributes) {
		final IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) _bridge.getGenericExtend();
		outermostPackage.runWithNecessaryStatesForModelLoading(new ICallable<Void, RuntimeException>() {
			@Override
			public Void call() {
				if (_fixRevisionBranch) {
					outermostPackage.runWithFixingRevisionBranch4NonVersionObjects(new ICallable<Void, RuntimeException>() {
						@Override
						public Void call() {
							internalStartElement(uri, localName, attributes);
							return null;
						}
					});
				} else {
					internalStartElement(uri, localName, attributes);
				}
				return null;
			}
		});
	}

	/**
	 * Creates the object for the element and sets its attributes and relations.
	 */
	protected void internalStartElement(String uri, String localName, Attributes attributes) {
		try {

			String nsURI = uri;
			// Elements in the omg.org/UML/1.4 namespace are looked up with a null namespace.
			if (uri != null && "omg.org/UML/1.4".equals(uri)) {
				nsURI = null;
			}

			MDFObject mdfObject = null;
			// capture the xmi id only if it's in case of
			// AuthorityMode ENABLED_CONTINUE_ON_RESTRICTION
			String xmiid = null;
			try {
				mdfObject = _bridge.createMDFObjectByName(localName, nsURI);
			} catch (IllegalAuthorityCreateException e) {
				// Catch the exception in case when there is a restriction and at the same time the mode
				// is ENABLED_CONTINUE_ON_RESTRICTION
				if (!_authorityMode.equals(AuthorityMode.ENABLED_CONTINUE_ON_RESTRICTION)) {
					throw e;
				}

				for (int i = 0; i < attributes.getLength(); ++i) {
					if (attributes.getQName(i).equals("xmi.id")) {
						xmiid = getXMIID(attributes.getValue(i));
						notCreatedElementsXMIDAuthorityControl.add(xmiid);
					}
				}
			}

			// A null object whose xmi id was recorded as refused is skipped; any other null object
			// is reported as an unknown class.
			if (mdfObject != null) {
				setAttributesAndRelations(mdfObject, attributes);
			} else if (!notCreatedElementsXMIDAuthorityControl.contains(xmiid)) {
				addError(ReaderErrorType.UNKNOWN_CLASS, ResultStatus.createError(
						MessageFormat.format("Could not find class for localName: ''{0}'' with nsURI: ''{1}''", localName, uri)));
			}

		} catch (GModelBridgeException ex) {
			addError(ReaderErrorType.UNKNOWN_CLASS, ResultStatus.createError(MessageFormat.format(
					"Could not find class for localName: ''{0}'' with nsURI: ''{1}''", localName, uri)));
		}
	}

	/**
	 * Sorts attributes into special values, marker features and other features, so the xmi id and
	 * UUID are set before relations are resolved (ordered-relation keys and restriction deletes
	 * look the object up by xmi id) and markers are written last.
	 */
	private void setAttributesAndRelations(MDFObject mdfObject, Attributes attributes) {
		int numberOfAttributes = attributes.getLength();
		List<Pair<MDFFeatureInfo, String>> attributeList = new ArrayList<Pair<MDFFeatureInfo, String>>();
		List<Pair<MDFFeatureInfo, String>> markerList = new ArrayList<Pair<MDFFeatureInfo, String>>();

		String xmiidToSet = null;
		String uuidToSet = null;
		String checkoutString = null;
		String newestRevisionString = null;
		for (int i = 0; i < numberOfAttributes; i++) {
			// Convert empty strings to null
			String value = attributes.getValue(i);
			// An empty value counts as missing; for example xmi.uuid="" ends up with a generated
			// UUID below.
			if (value != null) {
				if (value.isEmpty()) {
					value = null;
				}
			}

			String qName = attributes.getQName(i);
			if (qName != null) {
				if ("xmi.id".equals(qName)) {
					xmiidToSet = getXMIID(value);
				} else if ("xmi.uuid".equals(qName)) {
					uuidToSet = value;
				} else if ("gmd.checkout".equals(qName)) {
					checkoutString = value;
				} else if ("gmd.latest".equals(qName)) {
					newestRevisionString = value;
				} else {
					MDFFeatureInfo featureInfo = null;
					// An unknown feature name gives a warning and skips only that attribute; the
					// object is still loaded.
					try {
						featureInfo = mdfObject.mdfGetClass().mdfGetFeatureInfo(qName);
					} catch (IllegalArgumentException ex) {
						addError(ReaderErrorType.ILLEGAL_ARGUMENT, ResultStatus.createWarning(
								MessageFormat.format("Illegal argument - Could not read feature {0} for object with UUID {1}", qName,
										mdfObject.getUUID())));
						continue;
					}
					if (featureInfo instanceof MDFMarkerAttributeInfo) {
						markerList.add(new Pair<MDFFeatureInfo, String>(featureInfo, value));
					} else {
						attributeList.add(new Pair<MDFFeatureInfo, String>(featureInfo, value));
					}
				}
			}
		}

		try {
			mdfObject.mdfSetXmiId(xmiidToSet);
		} catch (MDFDuplicateXMIIDException ex) {
			MDFObject alreadyExistingArtifact = mdfObject.mdfGetOutermostPackage().getElementByXmiId(xmiidToSet);
			if (alreadyExistingArtifact != null && alreadyExistingArtifact.getUUID().equals(uuidToSet)) {
				// just delete this artifact and move on (going to reuse existing artifact)
				mdfObject.mdfDeleteInContext();
				MDFObject existingImmediateComposite = alreadyExistingArtifact;
				while ((existingImmediateComposite = existingImmediateComposite.refImmediateComposite()) != null) {
					// only report on the topmost level of issues
					if (_errorXmiids.contains(existingImmediateComposite.getXMIID())) {
						return;
					}
				}
				// if not one of the duplicates, will report
				_errorXmiids.add(xmiidToSet);
				addError(ReaderErrorType.DUPLICATE_ID, ResultStatus.createError(
						MessageFormat.format("Duplicate artifact found - XMIID {0} UUID {1}", alreadyExistingArtifact.getXMIID(),
								alreadyExistingArtifact.getUUID())));
				return;
			}
			// Same xmi id with a different UUID is reported, and this object goes on loading.
			addError(ReaderErrorType.DUPLICATE_ID, ResultStatus.createError(
					MessageFormat.format("Duplicate XMIID {0} found for artifacts with different UUIDs", xmiidToSet)));
		}

		// A model root without a UUID switches UUIDs off for the whole outermost package; the root
		// still gets a generated UUID below.
		if (mdfObject.mdfIsModelRoot() && uuidToSet == null) {
			((IInternalMDFOutermostPackage) _bridge.getGenericExtend()).disableUUIDs();
		}

		if (uuidToSet != null) {
			mdfObject.mdfSetUUID(uuidToSet);
		} else {
			mdfObject.mdfSetUUID(UUIDFactory.createUUID());
		}

		if (checkoutString != null) {
			// only an explicit 'true' counts as checked out
			boolean checkout = Boolean.TRUE.toString().equals(checkoutString);
			((GMDObject) mdfObject).setCheckoutStatus(checkout);
		}

		if (newestRevisionString != null) {
			if (!_ignoreNewestRevisionFlag) {
				boolean newestRevision = Boolean.TRUE.toString().equals(newestRevisionString);
				((GMDObject) mdfObject).setNewestRevisionStatus(newestRevision);
			}
		}

		// The label lets a reference to a refused element end the whole attribute loop, not only
		// the matcher loop, because the object has just been deleted.
		l1: for (Pair<MDFFeatureInfo, String> pair : attributeList) {
			MDFFeatureInfo featureInfo = pair.getValue1();
			String value = pair.getValue2();
			if (featureInfo instanceof MDFRelationInfo) {
				if (((MDFRelationInfo) featureInfo).isToTargetMultiple()) {
					// Composite ends and empty reference lists are not set from this attribute.
					if (((MDFRelationInfo) featureInfo).isToTargetIsComposite() || value == null) {
						continue;
					}
					// Each find() on the pattern from the base handler yields one referenced xmi
					// id in group 1.
					Matcher matcher = _gsidPattern.matcher(value);
					if (((MDFRelationInfo) featureInfo).isToTargetIsOrdered()) {
						_orderedRelations.put(new Pair<String, String>(mdfObject.getXMIID(), featureInfo.getName()), matcher);
					} else {
						@SuppressWarnings("unchecked")
						Collection<MDFObject> collection = (Collection<MDFObject>) mdfObject.mdfGetValue(featureInfo.getName());
						while (matcher.find()) {
							String xmiid = matcher.group(1);
							// Only targets that are already loaded can be added here.
							MDFObject targetElement = _bridge.getGenericExtend().getElementByXmiId(xmiid);
							if (targetElement != null) {
								boolean add = true;
								// This special case is to handle the case that artifact is referencing itself in a many2many 
								if (targetElement == mdfObject) {
									// add the self reference only once
									add = !collection.contains(targetElement);
								}
								if (add) {
									collection.add(targetElement);
								}
							} else if (AuthorityMode.ENABLED_CONTINUE_ON_RESTRICTION.equals(_authorityMode) &&
									notCreatedElementsXMIDAuthorityControl.contains(xmiid)) {
								deleteCreatedMDFObject(xmiidToSet);
								break l1;
							}
						}
					}
				} else {
					// Single relations
					String xmiid = getXMIID(value);
					// Resolved immediately, so the target must appear earlier in the document to
					// be set.
					MDFObject targetElement = _bridge.getGenericExtend().getElementByXmiId(xmiid);
					if (targetElement != null) {
						mdfObject.mdfSetValue(featureInfo.getName(), targetElement);
					} else if (AuthorityMode.ENABLED_CONTINUE_ON_RESTRICTION.equals(_authorityMode) &&
							notCreatedElementsXMIDAuthorityControl.contains(xmiid)) {
						deleteCreatedMDFObject(xmiidToSet);
						break l1;
					}
				}
			} else {
				try {
					MDFAttributeInfo attributeInfo = (MDFAttributeInfo) featureInfo;
					// Non-relation features are converted from text and written by the bridge; a
					// conversion failure gives a warning and the next feature is tried.
					_bridge.writeAttributeOnObject(featureInfo.getName(), value, mdfObject, attributeInfo,
							_isConvertFromISO8601ToDate);
				} catch (IllegalArgumentException ex) {
					addError(ReaderErrorType.ILLEGAL_ARGUMENT, ResultStatus.createWarning(MessageFormat.format(
							"Illegal argument - Could not read feature {0} for object with UUID {1}", featureInfo, mdfObject.getUUID())));
					continue;
				}
			}
		}

		// Skipped when the object was deleted while its relations were being resolved.
		if (!mdfObject.refIsRemoved()) {
			// marker attributes are written after all other features
			for (Pair<MDFFeatureInfo, String> pair : markerList) {
				MDFFeatureInfo featureInfo = pair.getValue1();
				String value = pair.getValue2();
				try {
					MDFAttributeInfo attributeInfo = (MDFAttributeInfo) featureInfo;
					_bridge.writeAttributeOnObject(featureInfo.getName(), value, mdfObject, attributeInfo,
							_isConvertFromISO8601ToDate);
				} catch (IllegalArgumentException ex) {
					addError(ReaderErrorType.ILLEGAL_ARGUMENT, ResultStatus.createWarning(MessageFormat.format(
							"Illegal argument - Could not read feature {0} for object with UUID {1}", featureInfo, mdfObject.getUUID())));
					continue;
				}
			}
		}
	}

	/**
	 * Method takes care to delete the elements who should not be present in the model because of the restriction and
	 * are already created. Needs to find recursive the child elements
	 */
	private void deleteCreatedMDFObject(String targetXMIid) {
		final MDFObject mdfObject = (MDFObject) _bridge.getModelElementByXMIID(targetXMIid);

		if (mdfObject != null) {

			// Child xmi ids are recorded before the delete, so later references to any of them,
			// and deferred ordered relations from them, are treated as refused as well.
			List<MDFObject> childrenToDelete = new ArrayList<MDFObject>();
			MDFObjectUtil.getAllChildrenRecursive(mdfObject, childrenToDelete);

			for (MDFObject mdfObject2 : childrenToDelete) {
				notCreatedElementsXMIDAuthorityControl.add(mdfObject2.getXMIID());
			}

			mdfObject.mdfDeleteInContext();
		}
		// Recorded even when no object with this xmi id exists.
		notCreatedElementsXMIDAuthorityControl.add(targetXMIid);
	}

	@Override
	public IMDFModelBridge<?, ?, ?> getBridge() {
		return _bridge;
	}

	/**
	 * Must run after all elements are read, because ordered relations may point to elements that
	 * appear later in the document; uses the same authority and loading-state wrapping as element
	 * loading.
	 */
	@Override
	@SneakyThrows
	public void contentFinished() {
		final IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) _bridge.getGenericExtend();

		if (AuthorityMode.DISABLED.equals(_authorityMode)) {
			try (MDFAutoCloseable mdfAutoCloseable = outermostPackage.execWithAuthorityManagementDisabled()) {
				outermostPackage.runWithNecessaryStatesForModelLoading(new PostReadOrderRelationsCallable());
			}
		} else {
			outermostPackage.runWithNecessaryStatesForModelLoading(new PostReadOrderRelationsCallable());
		}
	}

	public boolean isInvisibleElementsPresent() {
		return _invisibleElementsPresent;
	}

	/**
	 * Rebuilds each deferred ordered relation: the list is cleared and refilled in the order the
	 * references appear in the XMI text, so the stored order follows the document.
	 */
	private final class PostReadOrderRelationsCallable implements ICallable<Void, RuntimeException> {
		@Override
		public Void call() {
			for (Map.Entry<Pair<String, String>, Matcher> entry : _orderedRelations.entrySet()) {
				String sourceXMIID = entry.getKey().getValue1();
				String roleName = entry.getKey().getValue2();
				Matcher matcher = entry.getValue();
				// Do not perform any action if the source element was not created because of the
				// authority restrictions
				if (!notCreatedElementsXMIDAuthorityControl.contains(sourceXMIID)) {

					MDFObject source = _bridge.getGenericExtend().getElementByXmiId(sourceXMIID);
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) source.mdfGetValue(roleName);

					list.clear();
					while (matcher.find()) {
						String xmiid = matcher.group(1);
						MDFObject target = _bridge.getGenericExtend().getElementByXmiId(xmiid);
						if (target != null) {
							list.add(target);
						} else {
							// A missing target is reported unless it was refused by authority; the
							// relation keeps the targets that were found.
							if (!notCreatedElementsXMIDAuthorityControl.contains(xmiid)) {
								addError(ReaderErrorType.UNKNOWN_ID, ResultStatus.createError(MessageFormat.format(
										"Could not find artifact with XMIID {0}, relation {1} from artifact with XMIID {2} not set",
										matcher.group(1), roleName, sourceXMIID)));
							}
						}
					}
				}
			}
			return null;
		}
	}
}
