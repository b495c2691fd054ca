/*
 * Robolectric tests drive the app's secondary screens (borrow records, messages, settings,
 * profile, invitation, help, about, wallet and payment forms) and check both what each screen
 * shows and what the server then reports. Most tests create a fresh user, prepare server state
 * with post calls, log in, then build the screen with open and read its views through row, find
 * and text. Touch input goes through drag, which sends a down, a move and an up event to one view,
 * and list taps go through click. Checks that depend on background loading poll with waitFor
 * instead of reading once.
 */
package com.mitatro.soudian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mitatro.soudian.ui.MySwitch;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 21-28: records, messages, settings, profile, invite, help, about, the other screens. */
public class OtherScreensTest extends AppTestBase {

	/** Job 21: a borrow shows as a row; a pull down on the list reloads it (the return shows). */
	@Test
	public void job21BorrowRecordsPullToRefresh() throws Exception {
		// A fresh user keeps borrows and messages made by other tests out of the row counts
		// asserted below.
		String phone = newUser();
		// The same invitation call comes before the successful scan in StoreTest.job6ScanToBorrow,
		// where a user without it gets the recharge dialog instead.
		post("invitation", "telnumber", phone, "invitation_code", "JH100A");
		String id = info(phone, "id");
		// This first scan of the shop code opens the borrow; the second scan with the same code,
		// further down, is what the refreshed row must show as returned.
		post("Scan", "id", id, "content", "SHOP-0001-K7Q2");
		loginAs(phone);
		Activity a = open(BorrowStateActivity.class, null);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// row collects every text in the row view, so containsAll checks shop name, state and fee
		// whatever their order in the layout.
		assertTrue(row(list, 0).containsAll(Arrays.asList("科技园咖啡店", "未归还", "0.00")));
		post("Scan", "id", id, "content", "SHOP-0001-K7Q2");
		// The pull is 60 dp turned into pixels, for example 90 px at density 1.5, and it goes to
		// listStores while the rows are read from android.R.id.list.
		drag(a.findViewById(R.id.listStores), 0, 60 * a.getResources().getDisplayMetrics().density);
		// Only a reload caused by the pull can change this row, since the list was already loaded
		// before the second scan.
		waitFor(() -> row(list, 0).contains("已归还"));
		assertTrue(row(list, 0).contains("1.00"));
	}

	/** Job 22: newest first; the server's message is listed unread; opening it shows its text and marks it read on the server. */
	@Test
	public void job22MessageOpenMarksRead() throws Exception {
		String phone = newUser();
		Thread.sleep(5);
		post("invitation", "telnumber", phone, "invitation_code", "JH100B");
		// loginAs returns the user's info map; its id makes the scan add a borrow message after
		// the registration message.
		post("Scan", "id", loginAs(phone).get("id"), "content", "SHOP-0001-K7Q2");
		// A controller is kept instead of using open so the same screen can be paused and resumed
		// later.
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listMessage);
		// Two messages are expected, and index 0 holding the borrow message is what shows
		// newest-first order.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("借用成功", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtMessageTitle)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("欢迎使用", ((TextView) row.findViewById(R.id.txtMessageTitle)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgNotRead).getVisibility());
		list.performItemClick(row, 1, 1);
		// The intent the message screen started is used to build the text screen, so its extras
		// decide the title and content checked next.
		Activity t = open(CommonTextActivity.class, started(c.get(), CommonTextActivity.class));
		assertEquals("欢迎使用", text(t, R.id.txtMenuTitle));
		assertTrue(text(t, R.id.txtContent).startsWith("欢迎注册！"));
		// After opening, the server reports bool as "0" for the second message, which this test
		// treats as read.
		assertEquals("0", post("mynews", "telnumber", phone).getJSONArray("memberinfo").getJSONObject(1).getString("bool"));
		// Pausing and resuming the same screen is what makes it reload; the unread dot must turn
		// INVISIBLE, not GONE.
		c.pause().resume();
		waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.imgNotRead).getVisibility() == View.INVISIBLE);
	}

	/** Job 23: the notification switch is stored and its knob rests at the matching end; rows open profile/password/about; logout sheet logs out. */
	@Test
	public void job23SettingsSwitchLinksLogout() throws Exception {
		String phone = newUser();
		loginAs(phone);
		// Credentials are stored here so the logout at the end can be seen clearing them.
		SharedPreferencesUtil.saveSharePerence(app(), "telnumber", phone);
		SharedPreferencesUtil.saveSharePerence(app(), "password", "123456");
		Activity s = open(SettingActivity.class, null);
		// Resetting makes the latest toast come from this drag only.
		ShadowToast.reset();
		// A drag with zero offsets is a tap: down, move and up all at (5,5).
		drag(s.findViewById(R.id.mySwitch), 0, 0);
		assertEquals("消息通知已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals("false", SharedPreferencesUtil.getSharePerence(app(), "isMessageOn", null));
		// A freshly opened screen reads the stored preference; getChecked() is true while
		// notifications are off, as the later toggle back to false confirms.
		assertTrue(((MySwitch) open(SettingActivity.class, null).findViewById(R.id.mySwitch)).getChecked());
		MySwitch knob = (MySwitch) s.findViewById(R.id.mySwitch);
		// mBtnPos is private, so reflection reads the knob position: 72 at the checked end, 0 at
		// the other.
		java.lang.reflect.Field pos = MySwitch.class.getDeclaredField("mBtnPos");
		pos.setAccessible(true);
		assertEquals(72f, pos.getFloat(knob), 0);
		drag(knob, 0, 0);
		assertEquals("消息通知已开启", ShadowToast.getTextOfLatestToast());
		assertFalse(knob.getChecked());
		assertEquals(0f, pos.getFloat(knob), 0);
		// The move comes 500 ms after the down, much slower than drag's 10 ms steps, so this is a
		// slow finger drag rather than a swipe.
		long t = SystemClock.uptimeMillis();
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 35, 5, 0));
		// The knob moved by the finger's offset: 35 - 5 = 30.
		assertEquals("the knob follows the finger", 30f, pos.getFloat(knob), 0);
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 35, 5, 0));
		// Released at 30, short of the 72 end, the knob goes back to 0.
		assertEquals(0f, pos.getFloat(knob), 0);
		ShadowToast.reset();
		drag(knob, 80, 0);
		// An 80 px drag in 10 ms steps crosses the whole track; one toast means the move and the
		// up did not each toggle.
		assertEquals("a quick full swipe toggles once", 1, ShadowToast.shownToastCount());
		assertTrue(knob.getChecked());
		// ids[i] must open to[i]; nextStarted takes the next started intent, so each click is
		// checked in order.
		int[] ids = { R.id.linPersonDetail, R.id.linPassword, R.id.linAbout };
		Class<?>[] to = { PersonProfileActivity.class, GetCodeActivity.class, AboutActivity.class };
		for (int i = 0; i < 3; i++) {
			s.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), nextStarted(s).getComponent().getClassName());
		}
		s.findViewById(R.id.btnLogOut).performClick();
		// find walks the dialog's view tree for the button whose whole text matches.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认退出").performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertFalse(StaticClass.isLogin);
		assertNull(SharedPreferencesUtil.getSharePerence(app(), "password", null));
		assertNull(SharedPreferencesUtil.getSharePerence(app(), "telnumber", null));
	}

	/** Job 24: name through the dialog, sex through the picker, photo picked, cropped and uploaded: the server has them. */
	@Test
	public void job24ProfileNameSexPhoto() throws Exception {
		String phone = newUser();
		loginAs(phone);
		Activity p = open(PersonProfileActivity.class, null);
		p.findViewById(R.id.linName).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etName)).setText("小明");
		// clickToast's result is compared with the toast each action shows, here after the name is
		// typed into the dialog.
		assertEquals("用户名修改成功", clickToast(find(d.getWindow().getDecorView(), "完成")));
		assertEquals("小明", text(p, R.id.txtName));
		p.findViewById(R.id.linSex).performClick();
		// The sex picker is a PopupWindow, so it is read from the application shadow, not from
		// ShadowDialog.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(pw.getContentView(), "女").performClick();
		assertEquals("性别修改成功", clickToast(find(pw.getContentView(), "确定")));
		assertEquals("女", text(p, R.id.txtSex));
		// Concatenation checks both server fields in one assertion: "小明" + "女".
		assertEquals("小明女", info(phone, "username") + info(phone, "sex"));
		p.findViewById(R.id.linHead).performClick();
		ChangeUserPhotoActivity c = open(ChangeUserPhotoActivity.class, nextStarted(p));
		// Storage must be mounted before the album click; ruleEmptyInputRefused shows the click
		// refused otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c.findViewById(R.id.txtAbulm).performClick();
		Intent pick = nextStarted(c);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result carries a Bitmap decoded from the app's launcher icon under "data".
		Intent crop = new Intent().putExtra("data", BitmapFactory.decodeFile("src/main/res/drawable/ic_launcher.png"));
		// receiveResult hands the result to the screen under the request code the pick intent was
		// started with.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, crop);
		assertEquals("头像上传成功", clickToast(c.findViewById(R.id.btnOK)));
		// The picture path kept in the app's static user info must equal the one the server
		// stores.
		String pic = StaticClass.hashMapUserInfo.get("pic");
		assertEquals(pic, info(phone, "pic"));
		// Exactly one photo file is saved locally, and the bytes served at BASE + pic must equal
		// it byte for byte.
		File[] saved = new File(CommonUtil.FILE_PATH_TakingPhoto).listFiles();
		assertEquals(1, saved.length);
		try (InputStream in = new URL(BASE + pic).openStream()) {
			assertArrayEquals(Files.readAllBytes(saved[0].toPath()), in.readAllBytes());
		}
		// With checkActivities on, starting an activity nothing resolves fails as on a device; the
		// result for request code 100 with no data then takes the path where no crop screen runs.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		c.onActivityResult(100, Activity.RESULT_OK, null);
		assertEquals("a photo with no crop screen is kept", "头像上传成功", clickToast(c.findViewById(R.id.btnOK)));
	}

	/** Job 25: my invitation code shown; share opens a chooser whose text holds it. */
	@Test
	public void job25InviteShowsAndSharesCode() throws Exception {
		String code = loginAs(newUser()).get("invitation_code");
		Activity a = open(InviteFriendActivity.class, null);
		// A non-empty code keeps the contains check below from passing trivially.
		assertFalse(code.isEmpty());
		assertEquals(code, text(a, R.id.txtCode));
		a.findViewById(R.id.btnInvited).performClick();
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
	}

	/** Job 26: the server's help titles listed; a tap opens CommonTextActivity with its text. */
	@Test
	public void job26HelpListAndText() throws Exception {
		// Expected titles come straight from the server, so the test follows whatever help entries
		// exist.
		JSONArray help = post("userhelp").getJSONArray("memberinfo");
		Activity h = open(HelpActivity.class, null);
		ListView list = (ListView) h.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == help.length());
		for (int i = 0; i < help.length(); i++) {
			assertEquals(help.getJSONObject(i).getString("title"), row(list, i).get(0));
		}
		// Tapping index 2 needs at least three help entries.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity t = open(CommonTextActivity.class, nextStarted(h));
		assertEquals(help.getJSONObject(2).getString("title"), text(t, R.id.txtMenuTitle));
		// The screen shows the HTML-rendered "count" field, so the expected text is rendered the
		// same way.
		assertEquals(Html.fromHtml(help.getJSONObject(2).getString("count")).toString(), text(t, R.id.txtContent));
	}

	/** Job 27: version; introduction, terms and contact show the server's text; feedback is sent. */
	@Test
	public void job27AboutPagesAndFeedback() throws Exception {
		loginAs(newUser());
		Activity a = open(AboutActivity.class, null);
		assertEquals("搜电 1.0.0", text(a, R.id.txtVersion));
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The array is indexed by row position; row 2 opens feedback instead of a server page,
		// hence null there and its absence from the loop.
		String[] pages = { "introduce", "service", null, "contact" };
		for (int i : new int[] { 0, 1, 3 }) {
			String page = Html.fromHtml(post(pages[i]).getJSONArray("memberinfo").getJSONObject(0).getString("count")).toString();
			click(list, i);
			Activity t = open(CommonTextActivity.class, nextStarted(a));
			// Page content loads after the screen opens, so the test waits for it rather than
			// reading once.
			waitFor(() -> text(t, R.id.txtContent).equals(page));
			assertEquals(row(list, i).get(0), text(t, R.id.txtMenuTitle));
		}
		click(list, 2);
		Activity f = open(QuestionFeedBackActivity.class, nextStarted(a));
		type(f, R.id.editMes, "扫码后没有反应");
		assertEquals("反馈发送成功", clickToast(f.findViewById(R.id.btnSubMit)));
		// After a send the box is cleared, and an empty box leaves the submit button disabled.
		assertEquals("", text(f, R.id.editMes));
		assertFalse(f.findViewById(R.id.btnSubMit).isEnabled());
	}

	/** Job 28: wallet rows open their screens; tabs switch the flipper; detail rows from extras; withdraw-OK button. */
	@Test
	public void job28MenusTabsAndLists() throws Exception {
		Activity w = open(WalletActivity.class, null);
		ListView rows = (ListView) w.findViewById(R.id.listWallet);
		Class<?>[] to = { RechargeActivity.class, BindingActivity.class, WithdrawalsActivity.class, DIscountActivity.class };
		// Row i must open to[i].
		for (int i = 0; i < 4; i++) {
			click(rows, i);
			assertEquals(to[i].getName(), nextStarted(w).getComponent().getClassName());
		}
		Activity u = open(UseingStateActivity.class, null);
		ViewFlipper flipper = (ViewFlipper) u.findViewById(R.id.viewFlipper);
		// A tab click shows its flipper child and disables that tab until the other one is chosen.
		u.findViewById(R.id.txtUsingState).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertFalse(u.findViewById(R.id.txtUsingState).isEnabled());
		u.findViewById(R.id.txtCurrentState).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		// An ArrayList of HashMap is Serializable, so it can travel as the "data" extra.
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		data.add(new HashMap<String, String>());
		data.get(0).put("leftTxt", "充值");
		data.get(0).put("rightTxt", "+100.00");
		Intent in = new Intent(app(), CommonDetailedActivity.class).putExtra("data", data).putExtra("title", "明细");
		Activity d = open(CommonDetailedActivity.class, in);
		assertEquals("明细", text(d, R.id.txtMenuTitle));
		// row returns texts in view order, so leftTxt must come before rightTxt.
		assertEquals(Arrays.asList("充值", "+100.00"), row((ListView) d.findViewById(R.id.listStores), 0));
		Activity ok = open(WidthDrawOKActivity.class, null);
		ok.findViewById(R.id.btnOK).performClick();
		waitFor(() -> ok.isFinishing());
	}

	/** Job 28 rule: BorrowActivity amount checks; WantCharge buttons follow the amount; ActivityEdit refuses blank input. */
	@Test
	public void job28AmountAndEmptyChecks() throws Exception {
		Activity b = open(BorrowActivity.class, null);
		// The pay button starts disabled, yet two spaces are enough to enable it, as the first
		// case shows.
		assertFalse(b.findViewById(R.id.btnAliPay).isEnabled());
		// Each pair is the input and its toast: blank text after trimming, non-numeric text, then
		// a valid amount echoed in the toast.
		String[][] cases = { { "  ", "充值金额不允许为空" }, { "12a", "非法输入，请检查输入" }, { "20", "进行支付宝充值操作20" } };
		for (String[] c : cases) {
			type(b, R.id.editChargeAmount, c[0]);
			assertEquals(c[1], clickToast(b.findViewById(R.id.btnAliPay)));
		}
		// WeChat reuses the last typed amount, 20.
		assertEquals("进行微信充值操作20", clickToast(b.findViewById(R.id.btnWeixin)));
		Activity want = open(WantChargeActivity.class, null);
		assertFalse(want.findViewById(R.id.btnAlipay).isEnabled());
		type(want, R.id.editNumber, "5");
		assertTrue(want.findViewById(R.id.btnAlipay).isEnabled() && want.findViewById(R.id.btnWeChat).isEnabled());
		type(want, R.id.editNumber, "");
		assertFalse(want.findViewById(R.id.btnWeChat).isEnabled());
		Activity e = open(ActivityEdit.class, null);
		// A single space counts as blank.
		type(e, R.id.editTxt, " ");
		assertEquals("请检查输入是否为空", clickToast(e.findViewById(R.id.btnOk)));
	}

	/** Rule: blank feedback, an empty new name, no picture chosen, no SD card: refused with a toast, nothing sent. */
	@Test
	public void ruleEmptyInputRefused() throws Exception {
		String phone = newUser();
		loginAs(phone);
		Activity f = open(QuestionFeedBackActivity.class, null);
		type(f, R.id.editMes, "   ");
		assertEquals("反馈内容禁止为空", clickToast(f.findViewById(R.id.btnSubMit)));
		Activity p = open(PersonProfileActivity.class, null);
		p.findViewById(R.id.linName).performClick();
		// Clicking done without typing anything is refused.
		assertEquals("输入数据为空", clickToast(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "完成")));
		// The shown name still equals the server's, so nothing was sent.
		assertEquals(info(phone, "username"), text(p, R.id.txtName));
		Activity c = open(ChangeUserPhotoActivity.class, null);
		assertEquals("请先选择图片", clickToast(c.findViewById(R.id.btnOK)));
		// This test never mounts external storage, so the album click is refused.
		assertEquals("SD卡不存在，不能拍照", clickToast(c.findViewById(R.id.txtAbulm)));
		// null from nextStarted means no picker was started.
		assertNull(nextStarted(c));
	}

	/** Rule: each screen counts its own wait-dialog shows; a second screen's dialog does not keep the first one's up. */
	@Test
	public void ruleWaitDialogPerScreen() throws Exception {
		BaseFragmentActivity first = open(WalletActivity.class, null);
		first.setWaitDialogVisibility(true);
		// A second screen shows its own wait dialog while the first one's is still up.
		open(WalletActivity.class, null).setWaitDialogVisibility(true);
		first.setWaitDialogVisibility(false);
		// The 1100 ms advance lets any delayed dismissal run before the first dialog is checked.
		advance(1100);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
	}

	/**
	 * setup() runs the screen through create, start and resume to a visible state; a null intent
	 * is accepted.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent in) {
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	/**
	 * The adapter builds a new view with no convertView, so the texts reflect the adapter's
	 * current data.
	 */
	private static List<String> row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	private static void click(ListView list, int i) {
		// Position and id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/**
	 * Depth-first in child order, returning the first TextView whose whole text equals s, or null
	 * when none matches.
	 */
	private static View find(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), s);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * Events come at t, t + 10 and t + 20 ms; the down is at (5,5) and the move and up at (5 + dx,
	 * 5 + dy).
	 */
	private static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 5 + (i == 0 ? 0 : dx), 5 + (i == 0 ? 0 : dy), 0));
		}
	}
}
