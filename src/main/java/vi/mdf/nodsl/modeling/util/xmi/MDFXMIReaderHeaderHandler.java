package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mmregistry.MetamodelIdentifier;
import aquintos.modelbridge.BridgeFactoryHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

/**
 * SAX handler for the XMI header only. It creates a bridge from the declared metamodel when none
 * was passed in, and it checks the notice text.
 */
public class MDFXMIReaderHeaderHandler extends AbstractMDFXMIReaderHandler {

	/**
	 * the model bridge. The bridge might already be initialized.
	 */

	private IMDFModelBridge<?, ?, ?> _bridge;
	/**
	 * if true: then characters will evaluated.
	 */

	private boolean _readHeaderNotice = false;

	/**
	 * Konstruktor.
	 * @param bridge The model bridge. The bridge might already be initialized.
	 *            If not, it will be initialized with the MMID in the header.
	 */
	public MDFXMIReaderHeaderHandler(final IMDFModelBridge<?, ?, ?> bridge) {
		super();
		_bridge = bridge;
	}

	@Override
	public void startElement(final String uri,
			final String localName,
			final String qName,
			final Attributes attributes) throws SAXException {

		// A bridge given to the constructor is kept, and the metamodel element is then ignored.
		// Otherwise the element's xmi.name and xmi.version select the metamodel.
		if (_bridge == null && "XMI.metamodel".equals(localName)) {
			//read metamodel of file:

			final String metamodelVersion = attributes.getValue("xmi.version");
			final String metamodelId = attributes.getValue("xmi.name");
			final MetamodelIdentifier metamodelIdentifier = new MetamodelIdentifier(metamodelId, metamodelVersion);
			_bridge = (IMDFModelBridge) BridgeFactoryHelper.createBridgeWithNoContent(MDFLegacyUtilActivator.getDefault()
					.getBundle().getBundleContext(), metamodelIdentifier);
		} else if ("XMI.notice".equals(localName)) {

			// Arms the flag so that the next characters() call is checked as the header notice.
			_readHeaderNotice = true;
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		if (_readHeaderNotice) {
			// Cleared before the check, so only the first text chunk after the notice start tag
			// reaches the check.
			_readHeaderNotice = false;
			final String headerNotice = new String(ch, start, length);
			HeaderUtilities.checkNotice(headerNotice);
		}
	}

	@Override
	public void contentFinished() {}

	@Override
	public IMDFModelBridge<?, ?, ?> getBridge() {
		return _bridge;
	}
}
