package vi.mdf.nodsl.modeling.util.checkout.validator;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

import vi.status.nodsl.base.IResultStatus;

/**
 *Interface für spezielle Validierung von Reuses (=> Wiederverwendungen) im Checkout-Prozess. 
 */
public interface ICheckoutReusesValidator
{
    /**
     * Liefert, je nach Implementierung, ein OK- oder ein Error-Status. 
     * Wird dazu verwendet, um bei fehlerhaften Reuses den Checkout-Prozess abzubrechen.
     * 
     * @param selectedObjectsToCheckout Die ursprünlich vom User als "checkout-verwertbar" ausgewählten Artefakte (IVersionables und NonVersionables).
     *                                  Logische Bedeutung: Enthält die Artefakte, die vom User als direkte Roots von Containern ausgewählt wurden
     * @param calculatedObjectsToCheckout Alle durch "calculateObjectsToCheckout()" ermittelten Artefakte.
     *                                    Logische Bedeutung: Enthält z.B. bei Auswahl eines Reuses (eigentlich) das betreffende Asset als weitere Root;
     *                                    genauer: enthält alle Roots von IVersionables, die (indirekt) zum Checkout verwertet werden würden (in den betroffenen Objektbaum)
     * @return Ein entsprechendes Status-Objekt, das, sobald der Status nicht OK ist, den Checkout-Prozess abbricht und 
     *         die im Status enthaltenen Artefakte markiert
     */
    public IResultStatus<Collection<MDFObject>> getReusesValidStatus(Collection<MDFObject> selectedObjectsToCheckout, 
                                                                     Collection<MDFObject> calculatedObjectsToCheckout);
}
