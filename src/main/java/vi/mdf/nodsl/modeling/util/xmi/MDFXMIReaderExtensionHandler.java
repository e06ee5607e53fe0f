/*
 * Applies the xmi.extensions entries of an XMI stream to the model held by the bridge: branch
 * names per UUID, context UUID replacements, and checkout status by UUID or by xmi id. Each
 * recognised element reads its own attributes and reports CORRUPT_XML when the key attribute is
 * missing; otherwise it writes straight to the bridge's outermost package. Other element names are
 * ignored. Checkout entries look elements up by UUID or xmi id, so they affect only elements that
 * already exist.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.utilities.status.ResultStatus;

import com.elredor.generalStore.model.GMDObject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.MessageFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFXMIReaderExtensionHandler extends AbstractMDFXMIReaderHandler {

	private final IMDFModelBridge<?, ?, ?> _bridge;

	public MDFXMIReaderExtensionHandler(IMDFModelBridge<?, ?, ?> bridge) {
		_bridge = bridge;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (isXMIExtensionUUIDToBranch(localName)) {
			int attributeCount = attributes.getLength();
			String uuid = null;
			String branch = null;
			for (int i = 0; i < attributeCount; i++) {
				if ("uuid".equals(attributes.getQName(i))) {
					uuid = attributes.getValue(i);
				} else if ("branch".equals(attributes.getQName(i))) {
					branch = attributes.getValue(i);
					// An empty branch attribute is stored as null, so the UUID is mapped to no
					// branch name.
					if (branch.length() == 0) {
						branch = null;
					}
				}
			}
			if (uuid == null) {
				addError(ReaderErrorType.CORRUPT_XML, ResultStatus.createError(
						MessageFormat.format("Missing uuid in xmi.extensions: uuid = {0}, branch = {1}", uuid, branch)));
			} else {
				_bridge.getGenericExtend().addBranchUuid2Name(uuid, branch);
			}
			return;
		} else if ("ContextUUIDReplacements".equals(localName)
				|| "ContextUUIDReplacements".equals(localName)) {
			int attributeCount = attributes.getLength();
			String originalUUID = null;
			String replacementUUID = null;
			for (int i = 0; i < attributeCount; i++) {
				if ("originaluuid".equals(attributes.getQName(i))) {
					originalUUID = attributes.getValue(i);
				} else if ("replacementuuid".equals(attributes.getQName(i))) {
					replacementUUID = attributes.getValue(i);
				}
			}
			if (replacementUUID == null || originalUUID == null) {
				addError(ReaderErrorType.CORRUPT_XML,
						ResultStatus.createError(MessageFormat.format(
								"Missing original-uuid/replacement-uuid in xmi.extensions: uuid = {0}, branch = {1}", originalUUID,
								replacementUUID)));
			} else if (_bridge.getGenericExtend().getReusedContainerByUUID(replacementUUID) != null) {
				// Registered only when a reused container with the replacement UUID is already
				// known; otherwise the pair is dropped without an error.
				_bridge.getGenericExtend().addContextUUIDReplacementFor(originalUUID, replacementUUID);
			}
			return;
		} else if (isXMIExtensionUUID2Checkout(localName)) {
			int attributeCount = attributes.getLength();
			String uuid = null;
			// Checked out defaults to true and only the exact text "false" clears it, so a missing
			// attribute or "FALSE" leaves the element checked out.
			boolean checkedOut = true;
			String checkoutString = null;
			for (int i = 0; i < attributeCount; i++) {
				if ("uuid".equals(attributes.getQName(i))) {
					uuid = attributes.getValue(i);
				} else if ("checkedOut".equals(attributes.getQName(i))) {
					checkoutString = attributes.getValue(i);
					checkedOut = !Boolean.FALSE.toString().equals(checkoutString);
				}
			}
			if (uuid == null) {
				addError(ReaderErrorType.CORRUPT_XML,
						ResultStatus.createError(MessageFormat.format(
								"Missing uuid/checkOutFlag in xmi.extensions: uuid = <null>, checkedout = {0}", checkoutString)));
			} else {
				MDFObject object = _bridge.getGenericExtend().getElementByUUID(uuid);
				// An unknown UUID is ignored here, while the xmi id variant below reports an
				// unknown id.
				if (object != null) {
					((GMDObject) object).setCheckoutStatus(checkedOut);
				}
			}
			return;
		} else if ("XMIID2CheckoutStatus".equals(localName)
				|| "XMIID2CheckoutStatus".equals(localName)) {
			int attributeCount = attributes.getLength();
			String xmiid = null;
			boolean checkedOut = true;
			String checkoutString = null;
			for (int i = 0; i < attributeCount; i++) {
				if ("xmiid".equals(attributes.getQName(i))) {
					// The xmi id goes through the base handler's getXMIID before lookup, as xmi.id
					// does when element content is read.
					xmiid = getXMIID(attributes.getValue(i));
				} else if ("checkedOut".equals(attributes.getQName(i))) {
					checkoutString = attributes.getValue(i);
					checkedOut = !Boolean.FALSE.toString().equals(checkoutString);
				}
			}
			if (xmiid == null) {
				addError(ReaderErrorType.CORRUPT_XML,
						ResultStatus.createError(MessageFormat.format(
								"Missing xmiid/checkOutFlag in xmi.extensions: xmiid = <null>, checkedout = {0}", checkoutString)));
			} else {
				MDFObject object = _bridge.getGenericExtend().getElementByXmiId(xmiid);
				if (object != null) {
					((GMDObject) object).setCheckoutStatus(checkedOut);
				} else {
					addError(ReaderErrorType.CORRUPT_XML, ResultStatus.createError(MessageFormat.format(
							"Could not find artifact for XMIID {0} to set flag, checkedout = {1}", xmiid, checkoutString)));
				}
			}
			return;
		}
	}

	@SuppressFBWarnings(value = "RpC_REPEATED_CONDITIONAL_TEST", justification = "constants have the same value; compiler inserts the constants")
	public static boolean isXMIExtensionUUID2Checkout(String localName) {
		return ("UML:UUID2CheckoutStatus".equals(localName)
				|| "UUID2CheckoutStatus".equals(localName)) ? true : false;
	}

	@SuppressFBWarnings(value = "RpC_REPEATED_CONDITIONAL_TEST", justification = "constants have the same value; compiler inserts the constants")
	public static boolean isXMIExtensionUUIDToBranch(String localName) {
		return ("Branch2UUID".equals(localName) || "Branch2UUID".equals(
				localName)) ? true : false;
	}

	@Override
	public IMDFModelBridge<?, ?, ?> getBridge() {
		return _bridge;
	}

	/**
	 * Every extension entry is applied in startElement as it is read, so nothing is deferred to
	 * the end.
	 */
	@Override
	public void contentFinished() {
		// nothing needs to be done
	}
}
