/*
 * Checks that MDFObjectUtil.compareAndUpdateAttributeValue turns strings into typed values of an
 * in-memory Article and sets a value only when it differs. The metamodel gives Article one
 * attribute per type, VALUES holds one string for each, and update routes each pair to the method.
 * A feature listener counts change events so the second test can tell a skipped update from a
 * performed one.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.Date;
import java.util.Map;

import javax.jmi.reflect.RefEnum;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.event.MDFFeatureEvent;
import ru.novosoft.mdf.ext.event.MDFFeatureListener;
import standin.HostExtension;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;

/** Importing attribute values from strings with compareAndUpdateAttributeValue. */
@ExtendWith(HostExtension.class)
class AttributeImportTest {
	/** The sizes of an article: a Java enum, as the generated enumerations of a metamodel. */
	public enum Size implements RefEnum {
		S, M, L
	}

	static final MetaModel META = MetaModelBuilder.create("ShopImport", "1.0")
			.pkg("imports", "http://example.org/imports")
			.enumeration("Size", Size.class)
			.metaClass("Article", c -> c.attribute("name", "String").attribute("active", "Boolean").attribute("count", "Integer")
					.attribute("stock", "Long").attribute("weight", "Float").attribute("price", "Double").attribute("since", "Date")
					.attribute("size", "Size"))
			.build();

	/**
	 * The stock value 4000000000 is above the int maximum 2147483647, so it only fits the Long
	 * attribute.
	 */
	private static final Map<String, String> VALUES = Map.of("name", "Box", "active", "true", "count", "3", "stock", "4000000000",
			"weight", "1.5", "price", "2.25", "since", "2017-07-26 13:21:09.542 +0000", "size", "M");

	private final MemRepository pkg = new MemRepository(META);
	/**
	 * Field initializers run in order, so pkg exists before article is created in it; JUnit makes
	 * a new instance per test, so each test starts fresh with a zero counter.
	 */
	private final MDFObject article = pkg.create("Article");
	private int _changes;

	private void update(String attribute, String value) {
		MDFObjectUtil.compareAndUpdateAttributeValue(article, attribute, value, pkg.getBridge());
	}

	@Test
	void valuesOfEachTypeAreImported() {
		// Map.of gives no iteration order, which does not matter because each attribute is set on
		// its own.
		VALUES.forEach(this::update);
		assertEquals("Box", article.mdfGetValue("name"));
		assertEquals(Boolean.TRUE, article.mdfGetValue("active"));
		assertEquals(3, article.mdfGetValue("count"));
		assertEquals(4000000000L, article.mdfGetValue("stock"));
		assertEquals(1.5f, article.mdfGetValue("weight"));
		assertEquals(2.25, article.mdfGetValue("price"));
		assertEquals(Date.from(Instant.parse("2017-07-26T13:21:09.542Z")), article.mdfGetValue("since"));
		assertEquals(Size.M, article.mdfGetValue("size"));
	}

	@Test
	void unchangedValuesAreLeftAlone() {
		VALUES.forEach(this::update);
		// The listener is added only after the first import, so those initial sets are not
		// counted.
		pkg.addMDFFeatureListener(new MDFFeatureListener() {
			@Override
			public void propertyChanged(MDFFeatureEvent e) {
				_changes++;
			}

			@Override
			public void removed(MDFFeatureEvent e) {
			}

			@Override
			public void created(MDFFeatureEvent e) {
			}
		});
		VALUES.forEach((attribute, value) -> {
			if (!"size".equals(attribute)) {
				update(attribute, value);
			}
		});
		// 15:21:09,542 at +0200 is the same instant as 13:21:09.542 at +0000, so this other date
		// format must count as unchanged.
		update("since", "2017/07/26 15:21:09,542 +0200");
		assertEquals(0, _changes);
		update("size", "M");
		assertEquals(1, _changes, "enumeration values are always set again");

		// Null leaves the String, Date and enum attributes null, but Boolean and Integer read back
		// as FALSE and 0.
		update("name", null);
		update("active", null);
		update("count", null);
		update("since", null);
		update("size", null);
		assertNull(article.mdfGetValue("name"));
		assertEquals(Boolean.FALSE, article.mdfGetValue("active"));
		assertEquals(0, article.mdfGetValue("count"));
		assertNull(article.mdfGetValue("since"));
		assertNull(article.mdfGetValue("size"));
		int changes = _changes;
		// Unlike the repeated M above, a repeated null enum value raises no event.
		update("size", null);
		assertEquals(changes, _changes);
		assertThrows(IllegalArgumentException.class, () -> update("colour", "red"));
	}
}
