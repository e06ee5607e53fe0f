package vi.mdf.nodsl.modeling.util;

import aquintos.mdf.IMDFTestModelFactory;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import javax.jmi.model.Reference;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * Test factory that gives new elements a composed UUID and an XMI ID; roots also get context,
 * branch and revision data.
 */
public class MDFTestFactory implements IMDFTestModelFactory
{
	private boolean _createObjectsAsPersistent;

	private boolean _ignoreBranchRevisionIDs = false;

	/** 
	 * Default constructor. Creates objects that are not persistent, i.e. you will need to
	 * call setPersistentRoot to make the root persistent.
	 */
	public MDFTestFactory()
	{
		super();
		_createObjectsAsPersistent = false;
	}

	/**
	 * Constructor for creating persistent objects.
	 * @param createObjectsAsPersistent
	 */
	public MDFTestFactory(boolean createObjectsAsPersistent)
	{
		_createObjectsAsPersistent = createObjectsAsPersistent;
	}

	/** 
	 * If set, root elements are created without branch UUID and revision.
	 * @param ignoreBranchRevisionIDs
	 */
	public void setIgnoreBranchRevisionIDs(boolean ignoreBranchRevisionIDs)
	{
		_ignoreBranchRevisionIDs = ignoreBranchRevisionIDs;
	}

	public MDFOutermostPackage createOutermostPackage()
	{
		return null;
	}

	public MDFOutermostPackage createOutermostPackageWithoutAuthority()
	{
		return null;
	}

	public <T extends MDFObject> T createModelElement
	(
		final MDFOutermostPackage outermostPackage,
		final Class<T> mdfInterfaceClass
	)
	{
		MDFObject mdfObject = outermostPackage.create(mdfInterfaceClass);

		// create a UUID
		boolean isRoot = mdfObject.mdfIsMDFContainerRoot();
		// Every element gets an object UUID; only roots get a context UUID.
		ComposedUUID uuid = new ComposedUUID();
		uuid.setObjectUUID(UUIDFactory.createUUID());
		uuid.setRoot(isRoot);

		if (isRoot)
		{
			// If this is the root, create a context UUID
			uuid.setContextUUID(UUIDFactory.createUUID());
			if (!_ignoreBranchRevisionIDs)
			{
				// Create a branch UUID if this is not a 2tier configuration 
				if (!is2TierConfiguration())
				{
					// The branch UUID reuses the object UUID and is registered under the name "-".
					uuid.setBranchUUID(uuid.getObjectUUID());
					outermostPackage.addBranchUuid2Name(uuid.getBranchUUID(), "-");
				}
				// Revision "0" is set in 2-tier runs too; only the ignore flag skips both branch
				// and revision.
				uuid.setRevision("0");
			}
		}
		mdfObject.setUUID(uuid.toString());

		// set the XMIID
		if (mdfObject.getXMIID() == null)
		{
			// An XMI ID that is already present is kept.
			mdfObject.setXMIID(outermostPackage.generateXmiId());
		}

		// The XMI ID's first character is dropped and "0" is appended, e.g. "x17" becomes "170";
		// this needs a non-null XMI ID and an InternalMDFObject.
		if (_createObjectsAsPersistent)
		{
			// Remove the leading character from the XMIID and append "0"
			((InternalMDFObject) mdfObject)
					.mdfInternalSetXmiId("" + mdfObject.getXMIID().substring(1) + "0");
		}

		return mdfInterfaceClass.cast(mdfObject);
	}

	public <T extends MDFObject> T createAndAddChildToParent
	(
		final MDFObject parent,
		final Class<T> clazz
	)
	{
		// Create the new model element
		T mdfObject = createModelElement(parent.mdfGetOutermostPackage(), clazz);

		// The child's class must have a parent-child reference to the parent's class; its name is
		// the reference the child is added to.
		Reference parentChildReference = MDFObjectUtil.getParentChildReference(mdfObject, parent);

		// Get the name of the reference
		String immediateCompositeAttribute = parentChildReference.getName();

		// Add the child to the parent element
		parent.refAddToReference(immediateCompositeAttribute, mdfObject);

		return mdfObject;
	}

	/**
	 * Makes the first root of the given package persistent.
	 * @param outermostPackage
	 */
	public void setPersistentRoot(MDFOutermostPackage outermostPackage)
	{
		// Only the first root from getRoots is changed; with no roots, Iterator.next throws
		// NoSuchElementException.
		InternalMDFObject root = (InternalMDFObject) outermostPackage.getRoots().iterator().next();

		// create composed uuid and reset the revision
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(root.getUUID());
		uuid.setRevision("0");

		// put the Branch Identifier to a defined value
		uuid.setBranchUUID(uuid.getObjectUUID());

		root.mdfInternalSetUUID(uuid.toString());
		outermostPackage.addBranchUuid2Name(uuid.getBranchUUID(), "-");
	}

	/**
	 * Returns true, when the system property "testConfiguration" selects a 2-Tier Configuration (without authority).
	 * @return - true when 2-Tier Configuration is given, else false
	 */
	public static boolean is2TierConfiguration()
	{
		// Only the exact, case-sensitive value "TWOTIER" selects 2-tier; unset or empty means
		// false.
		String config = System.getProperty("testConfiguration");
		if (config == null || config.isEmpty())
		{
			return false;
		}
		if ("TWOTIER".equals(config))
		{
			return true;
		}
		return false;
	}

}
