package vi.mdf.nodsl.modeling.util.checkout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.checkout.branchcalculation.ICheckoutKindCalculator;
import vi.mdf.nodsl.modeling.util.checkout.data.CheckoutInformation;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformation;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;
import vi.mdf.nodsl.modeling.util.checkout.service.BranchCache;
import vi.mdf.nodsl.modeling.util.checkout.service.DefaultCheckoutService;
import vi.mdf.nodsl.modeling.util.checkout.validator.AutoCheckoutReusesValidator;
import vi.mdf.nodsl.modeling.util.checkout.validator.ICheckoutReusesValidator;
import vi.mdf.nodsl.modeling.util.checkout.validator.ManualCheckoutReusesValidator;
import vi.status.nodsl.base.IResultStatus;

/**
 * Класс, содержащий алгоритм раскладывания объектов на ветки.
 *
 */
public class CheckoutExecutor {

    /** Сервис, выполняющий основной чекаут */
    private ICheckoutService _checkoutService;

    /** Изначально хранимый список для чекаута элементов. Новые элементы сюда не добавляются. */
    private Collection<MDFObject> _originalToCheckout;

    /** Список объектов для чекаута (список с учетом добавленных в него новых объектов) */
    private Collection<MDFObject> _toCheckout;

    /**
     * Хранилище информации о раскладывании объектов на ветки.
     */
    private CheckoutInformation _checkoutInformation = new CheckoutInformation();

    /**
     * Флаг на автоматический чекаут
     */
    private boolean _autoCheckout = false;

    /** Флаг на сохранение реюзов на исходной ветке **/
    private boolean _keepReuses;

    /**
     * Конструктор для задания исходных объектов для чекаута и сервиса, осуществляющего чекаут
     *
     * @param toCheckout список объектов, которые участвуют в _чекауте_
     * @param checkoutService сервис, осуществляющий _чекаут_
     * @param keepReuses Флаг на сохранение реюзов на исходной ветке
     */
    public CheckoutExecutor (Collection <? extends MDFObject> toCheckout, ICheckoutService checkoutService, boolean keepReuses) {
        // The keep-reuses flag is stored here and passed to the environment that each
        // calculateRevisionBranchInformation call builds.
        _keepReuses = keepReuses;
        // This copy keeps the caller's selection unchanged, while _toCheckout is later replaced by
        // the expanded list. Copying also keeps later changes to the caller's collection out of
        // both fields.
        _originalToCheckout = new ArrayList <MDFObject> (toCheckout);
        _toCheckout = new ArrayList <MDFObject> (toCheckout);
        _checkoutService = checkoutService;
    }

    /**
     * Вычислить список для чекаута с учетом, прикладываем ли мы дочерние элементы (чекаутим мы с дочерними или без дочерних)
     */
    private void calculateNeededObjectsToCheckout (boolean isCheckoutWithChildren) {
        // The result replaces _toCheckout, so a second call expands the already expanded list
        // rather than the original selection.
        Collection <MDFObject> neededObjectsForCheckout = CheckoutUtil.collectNeededObjectsForCheckout(_toCheckout, isCheckoutWithChildren);
        _toCheckout = neededObjectsForCheckout;
    }

    /**
     * Runs the checkout with the information from the last calculateRevisionBranchInformation
     * call. Before any such call, it runs on the empty information created with the field.
     */
    public void process (IProgressMonitor progressMonitor) {
        IProgressMonitor monitor = progressMonitor;
        // A null monitor is replaced by one that ignores progress, so the checkout never receives
        // null.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        executeCheckout (monitor, _checkoutInformation);
    }

    /**
     * Посчитать, какой объект и в какую ветку пойдет при чекауте
     *
     * @param isCheckoutWithChildren чекаутим ли мы с дочерними
     */
    public void calculateRevisionBranchInformation (boolean isCheckoutWithChildren) {
        // With nothing to check out, the previous information is kept and no calculators are
        // built.
        if (_toCheckout.isEmpty ()) {
            return;
        }

        calculateNeededObjectsToCheckout(isCheckoutWithChildren);

        // Перед пересчетом информации по чекаутам/ветками надо сперва полностью сбросить нашу информацию о чекаутах
        _checkoutInformation = new CheckoutInformation();
        // The information is filled from the expanded list, not from the original selection.
        _checkoutInformation.fill(_toCheckout);

        // Упорядочить объекты по иерархии сверху вниз
        _checkoutInformation.sortTopDown ();

        // A new chain and a new environment are built on every call, so revision info cached in
        // the environment does not carry over between calculations.
        ICheckoutKindCalculator checkoutKindCalculator = CheckoutKindCalculatorBuilder.build ();
        HandleCheckoutEnvironment checkoutEnvironment = new HandleCheckoutEnvironment (_checkoutService, _keepReuses);

        // Вычислить ветки и ревизии для всех объектов чекаута
        _checkoutInformation.calculateBranchRevision (checkoutEnvironment, checkoutKindCalculator);
    }

    /**
     * The map is created empty on every run, so version-to-branch entries from one execution never
     * reach the next.
     */
    private static void executeCheckout (IProgressMonitor monitor, CheckoutInformation checkoutInformation) {
        // Соответствие id версии и id новой созданной ветки
        Map <String, String> versionIdToNewBranchId = new HashMap <String,String> ();

        checkoutInformation.executeCheckout (monitor, versionIdToNewBranchId);
    }

    /**
     * Получить информацию об объекте, в какую ветку он идет и какие новые ревизии из него образуются.
     *
     * @param refObject - исходный объект, который хотим приложить к чекауту
     *
     * @return информация о чекауте объекта
     * @see ICheckoutInformationMdfObject
     *
     */
    public ICheckoutInformationMdfObject getCheckoutInformationObject (RefObject refObject) {
        // The cast throws ClassCastException for a RefObject that is not an MDFObject.
        return _checkoutInformation.getInformationObjectFor ((MDFObject) refObject);
    }

    /**
     * Получить строку имени ветки, в которую пойдёт раскладывание объектов (при условии, что они идут в одну ветку,
     * а не размазываются по разным ветвям).
     *
     * @return если все объекты пошли в одну ветку, возвращается её имя. Если нет - null
     */
    public String getCommonTargetBranchDisplayName () {
        // Among objects that need a new branch, one without a display name does not break the
        // match. Example: names A, A, B give null; A, A give A; an empty list gives null.
        Collection <MDFObject> toCheckout = getToCheckout ();
        String commonTargetBranchDisplayName = null;

        for (MDFObject mdfObject : toCheckout) {
            ICheckoutInformationMdfObject checkoutInformationObject = getCheckoutInformationObject (mdfObject);
            if (checkoutInformationObject.isCreateBranchNecessary()) {
                if (commonTargetBranchDisplayName == null) {
                    commonTargetBranchDisplayName = checkoutInformationObject.getTargetBranchDisplayName ();
                } else if (checkoutInformationObject.getTargetBranchDisplayName () != null
                           && !checkoutInformationObject.getTargetBranchDisplayName ().equals (commonTargetBranchDisplayName)) {
                    return null;
                }
            } else {
                if (commonTargetBranchDisplayName == null) {
                    commonTargetBranchDisplayName = checkoutInformationObject.getTargetBranchDisplayName ();
                } else if (!checkoutInformationObject.getTargetBranchDisplayName ().equals (commonTargetBranchDisplayName)) {
                    return null;
                }
            }
        }

        return commonTargetBranchDisplayName;
    }

    /**
     * Проверить реюзы выбранных для чекаута объектов. Для автоматического и ручного чекаута
     * используются разные валидаторы.
     *
     * @param selectedObjectsToCheckout - объекты, явно выбранные для чекаута
     * @return результат проверки
     */
    public IResultStatus <Collection <MDFObject>> getReusesValidStatus (Collection <MDFObject> selectedObjectsToCheckout) {
        ICheckoutReusesValidator validator;

        // The flag is read at call time, so setAutoCheckout must be called before this to choose
        // the validator.
        if (_autoCheckout) {
            validator = new AutoCheckoutReusesValidator();
        } else {
            validator = new ManualCheckoutReusesValidator();
        }

        // The validator gets the expanded list, which includes children only after
        // calculateRevisionBranchInformation has run.
        return validator.getReusesValidStatus(selectedObjectsToCheckout, getToCheckout());
    }

    public Collection <MDFObject> getOriginalObjectsToCheckout () {
        return _originalToCheckout;
    }

    public IStatus getCheckoutStatus () {
        return _checkoutInformation.getCheckoutStatus ();
    }

    /**
     *
     * @return BranchCache сервиса чекаута
     */
    public BranchCache getBranchCache () {
        return _checkoutService.getBranchCache();
    }

    public void setAutoCheckout (boolean isAutoCheckout) {
        _autoCheckout = isAutoCheckout;
    }

    public Collection <MDFObject> getToCheckout() {
        return _toCheckout;
    }

    public ICheckoutInformation getCheckoutInformation() {
        return _checkoutInformation;
    }

    /**
     * Takes effect only on the next calculateRevisionBranchInformation, which builds the
     * environment from this flag.
     */
    public void setKeepReuses (boolean keepReuses) {
        _keepReuses = keepReuses;
    }

    /**
     * @return валидный CheckoutExecutor объект для чекаута с дефолтным сервисом чекаута
     * @see DefaultCheckoutService
     */
    public static CheckoutExecutor build(Collection<? extends MDFObject> toCheckout, boolean keepReuses) {
        // With an empty collection the service gets a null outermost package. Otherwise the
        // package of the first element is used for all objects.
        MDFOutermostPackage mdfOutermostPackage = null;
        if (!toCheckout.isEmpty()) {
            mdfOutermostPackage = toCheckout.iterator ().next ().mdfGetOutermostPackage();
        }
        DefaultCheckoutService service = new DefaultCheckoutService(mdfOutermostPackage);
        return new CheckoutExecutor(toCheckout, service, keepReuses);
    }
}
