package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import java.util.Collection;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Gathers intermediate comparison results as entries that pair an object or a text with candidate
 * matches, then prints or clears them.
 */
public interface ICompareLoggingProvider {

	void addLoggingEntry(RefObject refObject, String s1, Collection<? extends MDFObject> listOfMatches);

	void clean();

	void addLoggingEntry(String string, Collection<? extends MDFObject> possibleMatchesFor2);

	void print();

}
