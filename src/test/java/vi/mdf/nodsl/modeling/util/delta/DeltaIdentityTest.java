/*
 * Tests equality and hashCode of MofDeltaBackedMDFObjectIdentity. Two identities built with build
 * from the same XMI id are equal and hash alike, while another object's id, or the same id built
 * with persistent-deleted handling, gives an unequal identity.
 */
package vi.mdf.nodsl.modeling.util.delta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import standin.ShopModel;

/** Identities of objects in a delta, by XMI id and by the handling of deleted objects. */
@ExtendWith(HostExtension.class)
class DeltaIdentityTest {
	private final ShopModel m = new ShopModel();

	@Test
	void identitiesAreEqualForTheSameXmiIdAndHandling() {
		MofDeltaBackedMDFObjectIdentity identity = MofDeltaBackedMDFObjectIdentity.build(m.i1.getXMIID());
		assertEquals(MofDeltaBackedMDFObjectIdentity.build(m.i1.getXMIID()), identity);
		assertEquals(MofDeltaBackedMDFObjectIdentity.build(m.i1.getXMIID()).hashCode(), identity.hashCode());
		// The XMI id is the same, so the difference comes from the persistent-deleted handling
		// alone.
		assertNotEquals(MofDeltaBackedMDFObjectIdentity.buildWithPersistentDeleted(m.i1.getXMIID()), identity);
		assertNotEquals(MofDeltaBackedMDFObjectIdentity.build(m.i2.getXMIID()), identity);
	}
}
