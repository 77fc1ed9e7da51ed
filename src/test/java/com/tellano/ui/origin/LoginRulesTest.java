/*
 * Checks the rules the login screens depend on: the messages VerifyUtil returns for usernames,
 * passwords and emails, and the fast login stage's show-password toggle. The platform is started
 * through LoginScreensTest's helpers so the message strings are loaded.
 */
package com.tellano.ui.origin;

import static com.tellano.ui.origin.LoginScreensTest.open;
import static com.tellano.ui.origin.LoginScreensTest.startPlatform;
import static com.tellano.ui.origin.LoginScreensTest.ticked;
import static com.tellano.ui.origin.LoginScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.tellano.TestSupport;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the login screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	@After
	public void tearDown() {
		TestSupport.release();
	}

	@Test
	public void verifyUtilChecksLengthCharactersAndEmailForm() {
		startPlatform();
		// If the strings were not loaded they would all be null, and the equality checks below
		// would pass between nulls, so this guards against that.
		assertNotNull(SevengaString.username_format_incorrect);
		// Letters and digits are accepted, an underscore gets the format message, and a lone space
		// gets the blank message.
		assertNull(VerifyUtil.verifyUsername("abc12"));
		assertEquals(SevengaString.username_format_incorrect, VerifyUtil.verifyUsername("abc_de"));
		assertEquals(SevengaString.username_blank, VerifyUtil.verifyUsername(" "));
		// Likewise a password of digits passes, "!" is refused, and an empty one is blank.
		assertNull(VerifyUtil.verifyPassword("12345"));
		assertEquals(SevengaString.password_format_incorrect, VerifyUtil.verifyPassword("pass!"));
		assertEquals(SevengaString.password_blank, VerifyUtil.verifyPassword(""));
		// A dotted, hyphenated address on a subdomain passes, while "a@b" is refused.
		assertNull(VerifyUtil.verifyEmail("a.b-c@mail.example.com"));
		assertEquals(SevengaString.email_format_incorrect, VerifyUtil.verifyEmail("a@b"));
		assertEquals(SevengaString.email_blank, VerifyUtil.verifyEmail(" "));
	}

	@Test
	public void showPasswordBoxFlipsOncePerTapWithItsImage() {
		OriginalLoginActivity login = open(startPlatform(), null);
		EditText password = (EditText) view(login, "fast_login_password_edittext");
		View box = view(login, "fast_login_show_password_layout");
		// The password starts out visible. Each tap must flip the transformation method and the
		// checkbox image together, and three rounds check two flips.
		for (boolean shown : new boolean[] { true, false, true }) {
			assertEquals(shown, !(password.getTransformationMethod() instanceof PasswordTransformationMethod));
			assertEquals(shown, ticked(login, "fast_login_show_password_checkbox"));
			box.performClick();
		}
	}
}
