package vi.mdf.nodsl.modeling.util.richtext;

import com.vector.annotations.obfuscation.Keep;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

/**
 * Интерфейс для обработки строк, которые необходимо добавить в rich text поле
 */
@Keep
public interface IRichTextFilter {
	/**
	 * Обработка строки, ее добавление в rich text поле.
	 * @param contextObject Контекстный объект, у которого обрабатывают поле.
	 * @param addedText Добавлемый текст.
	 * @param richText Rich text поле в которое добавляют текст.
	 * @return Возвращает true, если была обработка. False - если не было обработки.
	 */
	public boolean addRichText(MDFObject contextObject, String addedText, MDFRichText richText);
}
