package vi.mdf.nodsl.modeling.util.checkout;

import java.util.Collection;

import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.data.CompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.service.BranchCache;

/**
 * Сервис, производящий основную часть чекаута
 */
public interface ICheckoutService {

    /**
     * Производит чекаут объектов: раскладывает их согласно переданной информации по веткам
     *
     * @param environment - контекст для чекаута
     * @param checkoutKindCalculator - цепочка калькуляторов раскладывания по веткам
     * @param executorToIntentionCompositeTree - все используемые в чекауте деревья
     */
    public void handleCheckout (HandleCheckoutEnvironment environment, ICheckoutKindCalculator checkoutKindCalculator,
                                Collection <CompositeTree> executorToIntentionCompositeTree);

    /**
     * Получить кэш веток для чекаута.
     */
    public BranchCache getBranchCache ();
}
