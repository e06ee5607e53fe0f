package vi.mdf.nodsl.modeling.util.filesupport;

import java.util.List;
import java.util.Map;

/**
* Interface which needs to be implemented to provide specific lists of file extensions per filter name. The filter name should be the same for all the MDFModels with the same IFTextFileExtension. 
*/
public interface IFileFilterProvider {
  /**
   * Provides a filter name specific list of file extensions per MDFModel
   * 
   * @param filterName matches with all the MDFModels whose IFTextFileExtension is defined with this value
   * @return list of file extensions grouped by MDFModel short name, i.e. filterName --> ( MDFModelShortName --> { list of extensions } ) 
   */
  public Map<String, List<String>> getFilterFileExtensionList(String filterName);

}
