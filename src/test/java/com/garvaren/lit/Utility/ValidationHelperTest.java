/*
 * Checks ValidationHelper's return codes and its email and phone checks. A code of 0 means valid,
 * and each other number stands for one broken rule.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidationHelperTest {

    @Test
    public void usernameRulesAreCheckedInOrder() {
        assertEquals(0, ValidationHelper.usernameError("litUser7"));
        // "a b" is long enough, so the 32 must come from the space.
        assertEquals(32, ValidationHelper.usernameError("a b"));
        // Two characters are too short (30), sixteen are too long (31), and an underscore gives
        // 33.
        assertEquals(30, ValidationHelper.usernameError("ab"));
        assertEquals(31, ValidationHelper.usernameError("abcdefghijklmnop"));
        assertEquals(33, ValidationHelper.usernameError("lit_user"));
    }

    @Test
    public void nicknameMustBeNonBlankAndAtMostTwentyCharacters() {
        assertEquals(0, ValidationHelper.nameLengthError("Ann Lee"));
        // Whitespace alone counts as blank. Twenty characters pass and twenty-one return 21.
        assertEquals(20, ValidationHelper.nameLengthError("   "));
        assertEquals(0, ValidationHelper.nameLengthError("12345678901234567890"));
        assertEquals(21, ValidationHelper.nameLengthError("123456789012345678901"));
    }

    @Test
    public void passwordNeedsSixCharacters() {
        assertEquals(10, ValidationHelper.passwordLengthError("12345"));
        assertEquals(0, ValidationHelper.passwordLengthError("123456"));
    }

    @Test
    public void emailAndPhoneNumberChecks() {
        assertTrue(ValidationHelper.isValidEmail("ann@example.com"));
        assertFalse(ValidationHelper.isValidEmail("ann@"));
        // The number is judged for the given region. "12" is too short to be a US number.
        assertTrue(ValidationHelper.isValidPhoneNumber(RuntimeEnvironment.getApplication(), "2025550123", "US"));
        assertFalse(ValidationHelper.isValidPhoneNumber(RuntimeEnvironment.getApplication(), "12", "US"));
    }
}
