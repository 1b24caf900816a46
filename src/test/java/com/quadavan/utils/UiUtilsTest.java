package com.quadavan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

	/** A campaign's placeholder whose value is null (JSON null) becomes empty text, in both forms. */
	@Test
	public void aNullPlaceholderValueBecomesEmptyText() {
		Map<String, Object> options = new HashMap<>();
		options.put("@name", null);
		options.put("@city", "Pune");
		assertEquals("Hi  from Pune", UiUtils.replacePlaceholders("Hi @name from @city", options));
		assertEquals("Hi  from Pune", UiUtils.replacePlaceholders(options, "Hi @name from @city"));
	}
}
