package vi.mdf.nodsl.modeling.util.filesupport;

import aquintos.log.Log;
import aquintos.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.novosoft.mdf.ext.MDFFile2;

/**
 * Utility to read the value of an inferredIdentity attribute
 */
public class InferredIdentityUtility {

  /**
   * Create and return the filename successor object for a given file  
   */
  public static Pair<String, Long> getXmiidSuccessionNumber(MDFFile2 file) {
    String inferredIdentity = file.getInferredIdentity();
    return getXmiidSuccessionNumber(inferredIdentity,file.getUUID());
  }

  /**
   * Create and return the filename successor object for a given file  
   */
  @SuppressWarnings("boxing")
  public static Pair<String, Long> getXmiidSuccessionNumber(String attributeValue, String uuid) {
    if (attributeValue != null) {
      // The expected form is "<xmiid>:<number>"; for example "abc:3" gives ("abc", 3). Any other
      // number of colon-separated parts is logged and yields null. A non-numeric second part makes
      // Long.parseLong throw NumberFormatException.
      String[] split = attributeValue.split(":");
      if (split.length == 2) {
        String xmiid = split[0];
        // Identities of new objects yield null without logging.
        if (MDFObjectUtil.isNewObject(xmiid)) {
          return null;
        }
        return new Pair<String, Long>(split[0], Long.parseLong(split[1]));
      }
      Log.errorMessage("Wrong format in the InferredIdentity attribute: {0} {1}", uuid, attributeValue);
    }
    return null;
  }

}
