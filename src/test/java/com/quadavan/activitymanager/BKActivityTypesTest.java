package com.quadavan.activitymanager;

import static org.junit.Assert.assertEquals;

import com.quadavan.utils.UiUtils;

import org.junit.Test;

/** The stored type number must name the same screen type through both readers. */
public class BKActivityTypesTest {

	@Test
	public void parseAndUiUtilsAgreeOnEveryValue() {
		for (BKActivityTypes type : BKActivityTypes.values()) {
			assertEquals(type, BKActivityTypes.parse(type.getValue()));
			assertEquals(type, UiUtils.parseActivityType(String.valueOf(type.getValue())));
		}
		assertEquals(BKActivityTypes.ACTIVITY_ANY, BKActivityTypes.parse(-1));
		assertEquals(BKActivityTypes.ACTIVITY_ANY, BKActivityTypes.parse(BKActivityTypes.values().length));
	}
}
