package vi.mdf.nodsl.modeling.util.modification;

import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.IExecutionWithIgnoreCheckInStatesAndLocks;

/**
 * Interface und Extensionpoint, mit dessen Hilfe man zusätzliche {@link ModifiableState}s durch
 * Methoden in diesem Modul handhaben kann
 *
 * Implementierungen zu diesem Interface müssen per OSGI als Service registriert werden, damit sie
 * gefunden werden können. Siehe
 * {@link vi.mdf.nodsl.modeling.util.modification.AdditionalModificationStateUtil}
 *
 */
public interface IAdditionalModificationStateHandler {

  /**
   * Schlüssel, um den Map in die die fehlenden {@link ModifiableState}s eingtragen werden
   */
  String MISSING_MODIFIABLE_STATES = "MissingModifiableStates";

  /**
   * Methode, um für eine übergebene Menge an {@link ModifiableState}s zu prüfen, ob alle diese
   * auch tatsächlich gegeben sind (z.B. Checkin, Benutzerrechte, .. ) Sind nicht alle Stati gegeben
   * muss man dafür sorgen, dasss die fehlenden {@link ModifiableState}s aus dem Set entfernt
   * werden.
   *
   * @param requiredStates
   *          Map mit den für Objekte geforderten {@link ModifiableState}s
   * @param checkWriteRightOnAffectedModel
   *          Soll der Schreibschutz des betroffenen Modells geprüft werden?
   * @param ignoreFalseKeyError
   * @return man kann einen {@link IStatus} liefern, welcher Details der Überprüfung bereitstellt
   *         (wird momentan weiter oben nicht opimal dargestellt) Der {@link IStatus} sollte
   *         <code>null</code> dann und nur dann liefern, wenn er ok ist. Ansonsten wird er
   *         momentan dargestellt.
   * @throws ExecutionException
   */
  IStatus handleAdditionalRequiredModifiableStates(
    final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredStates,
    boolean checkWriteRightOnAffectedModel,
    boolean ignoreFalseKeyError
    ) throws ExecutionException;

  /**
   * Methode um ein Locking nach einer Operation mit Locking-Konfliktprüfung durchzuführen. Sollte
   * in der Implementierung beachtet werden, ob die Locking-Konfliktprüfung aktiviert ist.
   *
   * @param operation
   * @param execution
   * @param label
   *          wird gesetzt, wenn man im zugehörigen Dialog einen Punkt eintraben will
   * @param progressMonitor
   * @return wenn ein Konflikt auftritt oder gar der Monitor gecancelt wird, liefert diese Methode
   *         einen Status mit {@link IStatus#getSeverity()} == {@link IStatus#CANCEL}
   */
  IStatus performPostOperationLockWithConflictCheck(IUndoableOperation operation,
                                                    final IExecutionWithIgnoreCheckInStatesAndLocks execution,
                                                    final String label,
                                                    final IProgressMonitor progressMonitor);
}
