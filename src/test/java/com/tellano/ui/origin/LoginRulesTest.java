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
import com.tellano.event.UserLoginEvent;
import com.tellano.ui.origin.LoginScreensTest.Recorder;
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
		assertNotNull(SevengaString.username_format_incorrect);
		String a30 = "abcdefghij0123456789ABCDEFGHIJ";
		for (String ok : new String[] { "abc12", a30 }) {
			assertNull(ok, VerifyUtil.verifyUsername(ok));
		}
		for (String bad : new String[] { "abcd", a30 + "x", "abc_de", "abc de" }) {
			assertEquals(bad, SevengaString.username_format_incorrect, VerifyUtil.verifyUsername(bad));
		}
		assertEquals(SevengaString.username_blank, VerifyUtil.verifyUsername(" "));
		for (String ok : new String[] { "12345", a30 + "12" }) {
			assertNull(ok, VerifyUtil.verifyPassword(ok));
		}
		for (String bad : new String[] { "1234", a30 + "123", "pass!" }) {
			assertEquals(bad, SevengaString.password_format_incorrect, VerifyUtil.verifyPassword(bad));
		}
		assertEquals(SevengaString.password_blank, VerifyUtil.verifyPassword(""));
		assertNull(VerifyUtil.verifyEmail("a.b-c@mail.example.com"));
		for (String bad : new String[] { "a@b", "mail.example.com", "a b@example.com" }) {
			assertEquals(bad, SevengaString.email_format_incorrect, VerifyUtil.verifyEmail(bad));
		}
		assertEquals(SevengaString.email_blank, VerifyUtil.verifyEmail(" "));
	}

	@Test
	public void showPasswordBoxFlipsOncePerTapWithItsImage() {
		OriginalLoginActivity login = open(startPlatform(), null);
		EditText password = (EditText) view(login, "fast_login_password_edittext");
		View box = view(login, "fast_login_show_password_layout");
		for (boolean shown : new boolean[] { true, false, true }) {
			assertEquals(shown, !(password.getTransformationMethod() instanceof PasswordTransformationMethod));
			assertEquals(shown, ticked(login, "fast_login_show_password_checkbox"));
			box.performClick();
		}
	}

	@Test
	public void userLoginHandlerTreatsOtherCodesAsFailure() {
		Recorder handler = new Recorder();
		handler.handleEvent(new UserLoginEvent(-104, null));
		handler.handleEvent(new UserLoginEvent(2, null));
		assertEquals(2, handler.failures);
		assertEquals(0, handler.cancels);
		assertNull(handler.user);
	}
}
