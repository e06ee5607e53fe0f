/*
 * Builds chains of calculators that decide which branch each object goes to at checkout. Each
 * builder starts with a built-in calculator and adds any implementations of the interface found as
 * OSGi services. When extras are found, it sorts the whole list by natural order, links each
 * element to the next with setNext, and returns the first. If the service lookup throws, the
 * exception is logged and the chain is built from what was collected so far, which is at least the
 * built-in calculator.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import aquintos.log.Log;
import aquintos.utilities.service.OptionalOSGiServiceUse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.CompositeTreeCheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.DefaultCheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICompositeTreeKindCalculator;

/**
 * Строитель цепочек калькуляторов, определяющих раскладывание по веткам при чекауте.
 * Получить цепочку - build()
 * Получить цепочку калькуляторов для деревьев - buildCompositeCalculators()
 *
 * Дополнительные калькуляторы берутся из OSGi-сервисов.
 */
public class CheckoutKindCalculatorBuilder {

    /**
     * Получить начальное звено цепи.
     *
     * @return начальное звено цепочки: CompositeTreeCheckoutKindCalculator и найденные OSGi-сервисы,
     *         отсортированные вместе
     * @see ICheckoutKindCalculator
     */
    public static ICheckoutKindCalculator build () {
        // The list always holds the built-in calculator, so the loop below always assigns retVal
        // and build does not return null.
        ICheckoutKindCalculator retVal = null;
        CompositeTreeCheckoutKindCalculator defaultCheckoutKindCalculator = new CompositeTreeCheckoutKindCalculator();
        List <ICheckoutKindCalculator> checkoutCalculators = new ArrayList <ICheckoutKindCalculator> ();
        checkoutCalculators.add(defaultCheckoutKindCalculator);
        // The try-with-resources block closes the service-use handle when the block ends, whether
        // or not getServices threw.
        try (OptionalOSGiServiceUse<ICheckoutKindCalculator> calculators =
                new OptionalOSGiServiceUse<ICheckoutKindCalculator> (CheckoutKindCalculatorBuilder.class, ICheckoutKindCalculator.class)) {
            Collection <ICheckoutKindCalculator> services = calculators.getServices ();
            if (!services.isEmpty ()) {
                checkoutCalculators.addAll(services);
                // Sorting happens only when extra services exist and needs the calculators to be
                // mutually comparable. The built-in calculator can end up at any position, for
                // example in the middle of the three when two services are found.
                Collections.sort(checkoutCalculators);
            }
        } catch (Exception e) {
            Log.logException("", e);
        }

        // Links the chain: the first element becomes the head, and each later one is attached to
        // the one before it. For [A, B, C] the head is A, A.next is B and B.next is C, while C's
        // next is left unchanged.
        ICheckoutKindCalculator previous = null;
        for (ICheckoutKindCalculator iCheckoutKindCalculator : checkoutCalculators) {
            if (retVal == null) {
                retVal = iCheckoutKindCalculator;
            } else {
                previous.setNext(iCheckoutKindCalculator);
            }
            previous = iCheckoutKindCalculator;
        }

        return retVal;
    }

    /**
     * Builds the same kind of chain for composite trees, starting from
     * DefaultCheckoutKindCalculator. The OSGi lookup names
     * CompositeTreeCheckoutKindCalculator.class as the requesting class, not this builder.
     */
    public static ICompositeTreeKindCalculator buildCompositeCalculators () {
        ICompositeTreeKindCalculator retVal = null;
        List<ICompositeTreeKindCalculator> checkoutCalculators = new ArrayList <ICompositeTreeKindCalculator> ();
        DefaultCheckoutKindCalculator mainCalculator = new DefaultCheckoutKindCalculator();
        checkoutCalculators.add(mainCalculator);
        try (OptionalOSGiServiceUse<ICompositeTreeKindCalculator> calculators =
                new OptionalOSGiServiceUse<ICompositeTreeKindCalculator> (CompositeTreeCheckoutKindCalculator.class, ICompositeTreeKindCalculator.class)) {
            Collection<ICompositeTreeKindCalculator> services = calculators.getServices ();
            if (!services.isEmpty ()) {
                checkoutCalculators.addAll(services);
                Collections.sort(checkoutCalculators);
            }
        } catch (Exception e) {
            Log.logException("", e);
        }

        ICompositeTreeKindCalculator previous = null;
        for (ICompositeTreeKindCalculator iCheckoutKindCalculator : checkoutCalculators) {
            if (retVal == null) {
                retVal = iCheckoutKindCalculator;
            } else {
                previous.setNext(iCheckoutKindCalculator);
            }
            previous = iCheckoutKindCalculator;
        }

        return retVal;
    }

}
