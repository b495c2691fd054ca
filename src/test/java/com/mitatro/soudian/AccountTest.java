/*
 * Drives login, third-party sign-in, registration and password reset screens under Robolectric
 * against a server reached through AppTestBase helpers. Each test types into fields, clicks
 * buttons and checks either the latest toast or, for server replies, waits for a toast or for
 * StaticClass.isLogin. It then checks which activity was started next. SMS codes are read from
 * what the server prints to System.out. The global login flag is reset between phases so each new
 * login shows up in it.
 */
package com.mitatro.soudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountTest extends AppTestBase {

	/** Job 11: login checks, the server's refusal, then login and the IfOkJump screen (or MainActivity). */
	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		// newUser gives a phone that logs in with password 123456, as the successful login below
		// relies on.
		String phone = newUser();
		// IfOkJump names the screen to open after login; the second run omits it and lands on
		// MainActivity.
		Intent in = new Intent(app(), LoginActivity.class).putExtra("IfOkJump", MyAccountActivity.class.getName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		// A password of two spaces fails the empty check.
		assertEquals("密码不允许为空", toastAfter(login, R.id.btnLogin, R.id.editName, phone, R.id.editPassword, "  "));
		// 12345678901 fails the phone format check.
		assertEquals("手机号码格式有误", toastAfter(login, R.id.btnLogin, R.id.editName, "12345678901", R.id.editPassword, "123456"));
		type(login, R.id.editName, phone, R.id.editPassword, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password is refused in an asynchronous reply, so the test waits for its toast.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the global flag false.
		assertFalse(StaticClass.isLogin);
		type(login, R.id.editPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> StaticClass.isLogin);
		assertEquals(phone, StaticClass.hashMapUserInfo.get("telnumber"));
		assertEquals(MyAccountActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Cleared so the next login can be seen through the flag again.
		StaticClass.isLogin = false;
		// A fresh login screen comes up with the phone and password from the previous login
		// already filled in.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, text(again, R.id.editName));
		assertEquals("123456", text(again, R.id.editPassword));
		again.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> StaticClass.isLogin);
		// Without IfOkJump, a successful login opens MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	/** Job 12: QQ / WeChat sign-in of an unknown account → bind it; then the same platform logs in directly. */
	@Test
	public void thirdPartyLoginBindsThenLogsIn() throws Exception {
		String phone = newUser();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// QQ sign-in of an unknown account opens the bind screen with type "2"; WeChat uses type
		// "1" and carries a non-empty uid.
		Intent qq = thirdParty(login, R.id.linLoginQQ);
		assertEquals(ThirdBangDActivity.class.getName(), qq.getComponent().getClassName());
		assertEquals("2", qq.getStringExtra("type"));
		Intent wx = thirdParty(login, R.id.linLoginWeixin);
		assertEquals(ThirdBangDActivity.class.getName(), wx.getComponent().getClassName());
		assertEquals("1", wx.getStringExtra("type"));
		assertFalse(wx.getStringExtra("uid").isEmpty());
		// The bind screen runs on the WeChat intent, so the phone is bound to that sign-in.
		Activity bind = Robolectric.buildActivity(ThirdBangDActivity.class, wx).setup().get();
		type(bind, R.id.editName, phone, R.id.editPassword, "123456");
		bind.findViewById(R.id.btnBangD).performClick();
		waitFor(() -> StaticClass.isLogin);
		assertEquals(phone, StaticClass.hashMapUserInfo.get("telnumber"));
		assertEquals(MainActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
		// Cleared so the direct login that follows shows up in the flag.
		StaticClass.isLogin = false;
		Intent main = thirdParty(login, R.id.linLoginWeixin);
		// Once bound, the same platform logs in straight away and opens MainActivity instead of
		// the bind screen.
		assertTrue(StaticClass.isLogin);
		assertEquals(phone, StaticClass.hashMapUserInfo.get("telnumber"));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	/** Job 13: register: code checks, SMS code, then registered on the server, logged in, main screen. */
	@Test
	public void registerWithSmsCode() throws Exception {
		String phone = newPhone();
		Activity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Get-code is refused for a 7-digit phone.
		assertEquals("手机号码格式不正确", toastAfter(reg, R.id.btnGetCode, R.id.editPhone, "1234567"));
		// A blank code fails the empty check even with every other field filled.
		assertEquals("输入禁止为空", toastAfter(reg, R.id.btnRegest, R.id.editName, "新用户甲", R.id.editPhone, phone,
				R.id.editCode, " ", R.id.editPassword, "123456"));
		// With no code fetched yet, a typed code is refused as incorrect.
		assertEquals("no code fetched yet", "验证码不正确", toastAfter(reg, R.id.btnRegest, R.id.editCode, "1234"));
		String code = smsCode(reg, phone);
		// Appending one digit makes the code wrong, so only the exact fetched code passes.
		assertEquals("验证码不正确", toastAfter(reg, R.id.btnRegest, R.id.editCode, code + "9"));
		type(reg, R.id.editCode, code);
		reg.findViewById(R.id.btnRegest).performClick();
		waitFor(() -> StaticClass.isLogin);
		assertEquals("恭喜！注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新用户甲", StaticClass.hashMapUserInfo.get("username"));
		assertEquals(MainActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		// Confirms on the server that the new account logs in with the chosen password.
		assertEquals("0", post("login", "telnumber", phone, "password", "123456").getString("retcode"));
	}

	/** Job 14: reset the password by SMS code (checks, wrong code) → new password works, LoginActivity; FindPassword → GetCode. */
	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		String phone = newUser();
		Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// Submitting on the find-password screen starts GetCodeActivity, and the reset steps run
		// on that intent.
		type(find, R.id.editPhone, phone, R.id.editCode, "1234");
		find.findViewById(R.id.btnSubmit).performClick();
		Intent in = nextStarted(find);
		assertEquals(GetCodeActivity.class.getName(), in.getComponent().getClassName());
		Activity reset = Robolectric.buildActivity(GetCodeActivity.class, in).setup().get();
		assertEquals("输入禁止为空", toastAfter(reset, R.id.btnOk, R.id.editPhone, phone, R.id.editCode, " ",
				R.id.editPassword, "654321", R.id.editRePassword, "654321"));
		// Changing the first digit to 2 breaks the phone format.
		assertEquals("手机号码格式不对", toastAfter(reset, R.id.btnOk, R.id.editPhone, "2" + phone.substring(1), R.id.editCode, "1"));
		// The mismatched repeat password is caught once the phone passes.
		assertEquals("两次输入密码不相同", toastAfter(reset, R.id.btnOk, R.id.editPhone, phone, R.id.editRePassword, "654320"));
		String code = smsCode(reset, phone);
		// Unlike the earlier checks read right after the click, this refusal arrives
		// asynchronously and has to be waited for.
		type(reset, R.id.editCode, code + "9", R.id.editRePassword, "654321");
		reset.findViewById(R.id.btnOk).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.editCode, code);
		reset.findViewById(R.id.btnOk).performClick();
		waitFor(() -> "恭喜！修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
		// Retcode "0" for the new password and "1" for the old one show the change took effect on
		// the server.
		assertEquals("0", post("login", "telnumber", phone, "password", "654321").getString("retcode"));
		assertEquals("1", post("login", "telnumber", phone, "password", "123456").getString("retcode"));
	}

	/** Clicks a sign-in control, lets the stand-in and the server answer, and answers the screen started. */
	private static Intent thirdParty(Activity login, int control) throws Exception {
		advance(3000);
		login.findViewById(control).performClick();
		// The authorization toast appears at once on click, before any reply.
		assertEquals("授权开始", ShadowToast.getTextOfLatestToast());
		// Waits until some screen has been started, then returns its intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return nextStarted(login);
	}

	/** Clicks the get-code button and reads the code from the "SMS" the server prints. */
	private static String smsCode(Activity screen, String phone) throws Exception {
		type(screen, R.id.editPhone, phone);
		// System.out is swapped to capture what the server prints while the code is sent, and
		// restored in finally even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			screen.findViewById(R.id.btnGetCode).performClick();
			waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setOut(out);
		}
		// For example, a printed line "<phone> 验证码 4821" yields "4821".
		Matcher m = Pattern.compile(phone + " 验证码 (\\d+)").matcher(sms.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	/**
	 * Types the field and value pairs, clicks, and returns the latest toast at once, so it only
	 * suits checks answered without waiting on the server.
	 */
	private static String toastAfter(Activity screen, int button, Object... fields) {
		type(screen, fields);
		screen.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
