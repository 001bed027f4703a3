/*
 * Checks that an apostrophe, an ampersand and double quotes each become the expected token, and
 * that the reverse mapping restores the original string exactly.
 */
package com.Honeywell.MAXPROMobile.Models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceIDMapperTest {

	@Test
	public void specialCharactersBecomeTokensAndComeBack() {
		String mapped = DeviceIDMapper.giveSpecialCharacterMappedString("O'Brien & \"Co\"");
		assertEquals("OSQUT923Brien AMPD908 DQUT924CoDQUT924", mapped);
		assertEquals("O'Brien & \"Co\"", DeviceIDMapper.giveSpecialCharacterReverseMappedString(mapped));
	}
}
