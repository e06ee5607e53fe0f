// Stand-in for the platform API type vi.info.service.IMDFInfoService, written from its callers in this plug-in.
package vi.info.service;

import ru.novosoft.mdf.ext.MDFObject;

public interface IMDFInfoService {
	void postDeleteToInfoView(String title, String message, MDFObject artifact);
}
