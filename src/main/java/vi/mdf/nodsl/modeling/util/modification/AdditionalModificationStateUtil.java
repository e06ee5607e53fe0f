package vi.mdf.nodsl.modeling.util.modification;

import aquintos.log.Log;

import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

public class AdditionalModificationStateUtil {

  /**
   * liest einen {@link IAdditionalModificationStateHandler} aus. Ist keine Implementierung
   * registriert, wird eine Warnung protokolliert.
   *
   * @return liefert den ersten registrierten Handler oder null, wenn keiner registriert ist
   *         oder die Abfrage fehlschlägt
   */
  public static IAdditionalModificationStateHandler getAdditionalModificationStateHandler() {

    // The lookup runs through this bundle's OSGi context, so the activator must already be
    // started.
    final BundleContext context =
      MDFLegacyUtilActivator.getDefault().getBundle().getBundleContext();

    try {

      final Collection<ServiceReference<IAdditionalModificationStateHandler>> serviceReferences =
        context.getServiceReferences( IAdditionalModificationStateHandler.class, null );

      // An empty registry only logs a warning and falls through to return null. Callers must
      // handle null.
      if( serviceReferences.isEmpty() ) {
        Log.warning( "currently no service registered for {0}",
          IAdditionalModificationStateHandler.class.getName() );
      } else {
        // When several handlers are registered, the first reference in the returned collection is
        // used and no ranking is applied here.
        final ServiceReference<IAdditionalModificationStateHandler> serviceReference =
          serviceReferences.iterator().next();
        return context.getService( serviceReference );
      }
    } catch( InvalidSyntaxException e ) {
      // A filter syntax error is logged and also ends in null.
      Log.logException( "", e );
    }

    return null;
  }

}
