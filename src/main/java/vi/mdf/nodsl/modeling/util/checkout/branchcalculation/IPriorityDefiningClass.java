package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

/**
 * Comparable is tied to getPriority, so sorting these calculators sorts them by priority.
 */
public interface IPriorityDefiningClass<T> extends Comparable<T>
{
    /**
     * Je höher wert, desto höher die Prio.
     */
    int getPriority();
}
