/*
 * Exercises the wallet screens: account, recharge, account binding, withdrawal, code redemption
 * and moving deposit to balance, against the local server. Each test prepares its user with direct
 * server posts (borrower adds an activation code and one or two scans at shop 1), copies the login
 * answer into the shared static user info with loginAs, builds the screen, types into it and reads
 * the toast with clickToast or the next started intent. Results on the server are read back with
 * info, which logs in again and takes one field, while StaticClass.hashMapUserInfo shows what the
 * app kept. Screens read the static user info when built or resumed, so after server changes a
 * test calls loginAs again and pauses and resumes its controller or builds a new screen.
 */
package com.mitatro.soudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatro.soudian.util.SharedPreferencesUtil;
import com.mitatro.soudian.util.StaticClass;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-20: account, recharge, binding, withdrawal, codes, deposit to balance. */
public class MoneyTest extends AppTestBase {
	/**
	 * QR is shop 1's code: a first scan borrows, a second returns. CHARGE is the intent extra key
	 * under which the charge JSON reaches PaymentActivity.
	 */
	static final String QR = "SHOP-0001-K7Q2", CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** Job 15: balances and deposit from the server's login answer; the six links open their screens. */
	@Test
	public void job15AccountShowsServerBalancesAndLinks() throws Exception {
		// Worked numbers: after a borrow and return the deposit stands at 99 (job 20 shows 100
		// before the return and 99 after); moving 30 to balance leaves 69 and a balance of 30, and
		// the friend's code adds 5 of gift, so the total shown is 35.00.
		String friend = newUser(), phone = borrower("JH100C", true);
		post("changedeposit", "telnumber", phone, "cash_pledge", "30");
		post("Cash_coupon_code", "telnumber", phone, "invitation_code", info(friend, "invitation_code"));
		SharedPreferencesUtil.saveSharePerence(app(), "telnumber", phone);
		SharedPreferencesUtil.saveSharePerence(app(), "password", "123456");
		Activity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		waitFor(() -> "35.00".equals(text(a, R.id.txtMoney)));
		assertEquals("充值余额:30.00元", text(a, R.id.txtBalance));
		assertEquals("赠送余额:5.00元", text(a, R.id.txtBalance1));
		assertEquals("69.00", text(a, R.id.txtCashPledge));
		// Link rows and target screens pair by index; the started intent is read at once without
		// waiting, so each tap must start its screen synchronously.
		int[] ids = { R.id.linCharge, R.id.linBanding, R.id.linWidthDraw, R.id.linDiscount, R.id.linVip, R.id.linTrans };
		Class<?>[] to = { RechargeActivity.class, BindingActivity.class, WithdrawalsActivity.class, DIscountActivity.class,
				DIscountVIPActivity.class, TransActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), nextStarted(a).getComponent().getClassName());
		}
	}

	/** Job 16: amount and channel → rechargeAction → PaymentActivity with the charge; its answer → toast. */
	@Test
	public void job16RechargeOpensPaymentWithCharge() throws Exception {
		loginAs(newUser());
		Activity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		int[] radios = { R.id.radio100, R.id.radio50, R.id.radio10 };
		int[] ways = { R.id.linWeixin, R.id.linAliPay, R.id.linWeixin };
		// Channel expected for each round: the WeChat row gives wx, the other row upacp_wap.
		String[] channels = { "wx", "upacp_wap", "wx" };
		Intent pay = null;
		for (int i = 0; i < 3; i++) {
			a.findViewById(radios[i]).performClick();
			a.findViewById(ways[i]).performClick();
			pay = started(a, PaymentActivity.class);
			JSONObject charge = new JSONObject(pay.getStringExtra(CHARGE));
			assertEquals("charge", charge.getString("object"));
			// The chosen amounts of 100, 50 and 10 arrive as 10000, 5000 and 1000, so the charge
			// amount is in hundredths.
			assertEquals(new int[] { 10000, 5000, 1000 }[i], charge.getInt("amount"));
			assertEquals(channels[i], charge.getString("channel"));
		}
		// With no result set in this test, the last round's payment comes back as the failure
		// toast.
		assertEquals("支付失败", payAnswer(a, pay));
	}

	/** Job 17: BindingActivity row → BindingDetailActivity(position) → account stored on the server. */
	@Test
	public void job17BindWechatAndAlipay() throws Exception {
		String phone = newUser();
		loginAs(phone);
		Activity b = Robolectric.buildActivity(BindingActivity.class).setup().get();
		ListView list = (ListView) b.findViewById(R.id.listBinding);
		// Each case: server field name, account typed, expected toast; row 0 binds WeChat and row
		// 1 Alipay, and the position extra must equal the row index.
		String[][] cases = { { "wxpay", "wx" + phone, "绑定微信成功" }, { "alpaypay", phone + "@ali.com", "绑定支付宝成功" } };
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent it = nextStarted(b);
			assertEquals(BindingDetailActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(i, it.getIntExtra("position", -1));
			Activity d = Robolectric.buildActivity(BindingDetailActivity.class, it).setup().get();
			type(d, R.id.editBandingNum, cases[i][1]);
			assertEquals(cases[i][2], clickToast(d.findViewById(R.id.btnBanding)));
			// The bound account must be stored both on the server and in the local user info.
			assertEquals(cases[i][1], info(phone, cases[i][0]));
			assertEquals(cases[i][1], StaticClass.hashMapUserInfo.get(cases[i][0]));
		}
		// After both bindings the server's default account is 1, the WeChat one bound first.
		assertEquals("1", info(phone, "defaultaccount"));
	}

	/** Job 18: choose the default account (stored), withdraw to it → WidthDrawOKActivity, balance lowered; zero or too much → toast. */
	@Test
	public void job18WithdrawToChosenAccount() throws Exception {
		// Worked numbers: the returned borrower's deposit of 99 is all moved to balance, so 99.00
		// is withdrawable, and both accounts are bound with WeChat as the default.
		String phone = borrower("JH100A", true);
		post("changedeposit", "telnumber", phone, "cash_pledge", "99");
		post("bindingwx", "telnumber", phone, "wxpay", "wx" + phone);
		post("bindingalpay", "telnumber", phone, "alpaypay", "ali" + phone);
		loginAs(phone);
		ActivityController<WithdrawalsActivity> c = Robolectric.buildActivity(WithdrawalsActivity.class).setup();
		Activity w = c.get();
		assertEquals("99.00", text(w, R.id.txtMoney));
		assertEquals("微信钱包", text(w, R.id.txtAccountName));
		w.findViewById(R.id.linSelectBangding).performClick();
		Activity s = Robolectric.buildActivity(SelectAccountActivity.class, nextStarted(w)).setup().get();
		assertEquals("设置支付宝为默认支付", clickToast(s.findViewById(R.id.linAlipay)));
		assertEquals(View.VISIBLE, s.findViewById(R.id.imgAlipaySelect).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.imgWeiXinSelect).getVisibility());
		// Choosing Alipay stores default account 2 on the server and swaps the two check marks.
		assertEquals("2", info(phone, "defaultaccount"));
		// Resume makes the screen reread the default account and show the Alipay account.
		c.pause().resume();
		assertEquals("ali" + phone, text(w, R.id.txtAccount));
		type(w, R.id.editMoney, "30");
		w.findViewById(R.id.btnOk).performClick();
		started(w, WidthDrawOKActivity.class);
		// Withdrawing 30 from 99 leaves 69.00 on the server, and the screen shows it only after a
		// resume.
		assertEquals("69.00", info(phone, "balance"));
		c.pause().resume();
		assertEquals("69.00", text(w, R.id.txtMoney));
		type(w, R.id.editMoney, "0");
		assertEquals("非法输入，请检查输入", clickToast(w.findViewById(R.id.btnOk)));
		type(w, R.id.editMoney, "70");
		// 70 exceeds the 69 balance; the message prints the limit as a double, 69.0.
		assertEquals("可提现金额应小于69.0", clickToast(w.findViewById(R.id.btnOk)));
	}

	/** Job 19: a friend's invitation code gives both 5; an activation code its amount; a used or unknown one → toast. */
	@Test
	public void job19RedeemCodes() throws Exception {
		String friend = newUser(), phone = newUser();
		loginAs(phone);
		Activity d = Robolectric.buildActivity(DIscountActivity.class).setup().get();
		type(d, R.id.editDiscountAmount, info(friend, "invitation_code"));
		assertEquals("邀请码兑换成功", clickToast(d.findViewById(R.id.btnDiscount)));
		// A friend's invitation code gives 5.00 of gift balance to both users.
		assertEquals("5.00", info(friend, "balance1"));
		assertEquals("5.00", info(phone, "balance1"));
		Activity v = Robolectric.buildActivity(DIscountVIPActivity.class).setup().get();
		type(v, R.id.editDiscountAmount, "JH050A");
		assertEquals("激活码兑换成功", clickToast(v.findViewById(R.id.btnDiscount)));
		// JH050A adds 50 on top of the 5, making 55.00.
		assertEquals("55.00", info(phone, "balance1"));
		// The same code is still in the field, so the second tap is refused as already used and
		// the balance stays 55.00.
		assertEquals("激活码已被使用", clickToast(v.findViewById(R.id.btnDiscount)));
		type(v, R.id.editDiscountAmount, "NOPE99");
		assertEquals("激活码不存在", clickToast(v.findViewById(R.id.btnDiscount)));
		assertEquals("55.00", info(phone, "balance1"));
	}

	/** Job 20: deposit locked while borrowing → server toast; after return part of it moves to balance; zero or too much → toast. */
	@Test
	public void job20MoveDepositToBalance() throws Exception {
		// Borrowed and not returned, so the deposit is locked.
		String phone = borrower("JH100B", false);
		loginAs(phone);
		Activity t = Robolectric.buildActivity(TransActivity.class).setup().get();
		assertEquals("可用押金为100.00元", text(t, R.id.txtAvailable));
		type(t, R.id.editTransAmount, "50");
		// While the power bank is out the transferable deposit is 0.00, whatever amount is typed.
		assertEquals("充电宝借用中，可转出押金为0.00元", clickToast(t.findViewById(R.id.btnTrans)));
		// The second scan returns the power bank; the user info and a new screen are loaded again
		// so the screen sees the deposit, now 99.00.
		post("Scan", "id", info(phone, "id"), "content", QR);
		loginAs(phone);
		Activity t2 = Robolectric.buildActivity(TransActivity.class).setup().get();
		assertEquals("可用押金为99.00元", text(t2, R.id.txtAvailable));
		type(t2, R.id.editTransAmount, "40");
		assertEquals("押金转余额成功", clickToast(t2.findViewById(R.id.btnTrans)));
		// The screen shows the remaining 59 as a double, 59.0, while the server keeps 59.00 and
		// the balance becomes 40.00.
		assertEquals("可用押金为59.0元", text(t2, R.id.txtAvailable));
		assertEquals("40.00", info(phone, "balance"));
		assertEquals("59.00", info(phone, "cash_pledge"));
		type(t2, R.id.editTransAmount, "0");
		assertEquals("非法输入，请检查输入", clickToast(t2.findViewById(R.id.btnTrans)));
		type(t2, R.id.editTransAmount, "60");
		// 60 is more than the 59 left.
		assertEquals("金额超过可用押金", clickToast(t2.findViewById(R.id.btnTrans)));
	}

	/** Rule: empty input keeps the button off; blank input is refused on click before sending. */
	@Test
	public void ruleBlankInputRefused() throws Exception {
		loginAs(newUser());
		// Each row: screen, input field, button, expected toast.
		Object[][] screens = { { DIscountActivity.class, R.id.editDiscountAmount, R.id.btnDiscount, "邀请码禁止为空" },
				{ DIscountVIPActivity.class, R.id.editDiscountAmount, R.id.btnDiscount, "激活码禁止为空" },
				{ BindingDetailActivity.class, R.id.editBandingNum, R.id.btnBanding, "请检查输入禁止为空" },
				{ WithdrawalsActivity.class, R.id.editMoney, R.id.btnOk, "金额不允许为空" },
				{ TransActivity.class, R.id.editTransAmount, R.id.btnTrans, "金额不允许为空" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) s[0];
			// The position extra is needed by the binding detail screen; the others get it too.
			Activity a = Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("position", 0)).setup().get();
			assertFalse(a.findViewById((Integer) s[2]).isEnabled());
			// Two spaces enable the button, yet the click is still refused and no screen starts.
			type(a, (Integer) s[1], "  ");
			assertTrue(a.findViewById((Integer) s[2]).isEnabled());
			assertEquals(s[3], clickToast(a.findViewById((Integer) s[2])));
			assertNull(nextStarted(a));
		}
	}

	/** Rule: amounts must be whole numbers; gift balance is not withdrawable; an account is needed (bound, two to switch). */
	@Test
	public void ruleAmountChecks() throws Exception {
		String phone = newUser();
		// The user's only money is the 5 of gift from another user's invitation code.
		post("Cash_coupon_code", "telnumber", phone, "invitation_code", info(newUser(), "invitation_code"));
		loginAs(phone);
		Activity t = Robolectric.buildActivity(TransActivity.class).setup().get();
		// 1.5 is refused: amounts must be whole numbers.
		type(t, R.id.editTransAmount, "1.5");
		assertEquals("非法输入，请检查输入", clickToast(t.findViewById(R.id.btnTrans)));
		ActivityController<WithdrawalsActivity> c = Robolectric.buildActivity(WithdrawalsActivity.class).setup();
		Activity w = c.get();
		// Withdrawable money shows 0.00, since gift balance is not counted.
		assertEquals("0.00", text(w, R.id.txtMoney));
		type(w, R.id.editMoney, "abc");
		assertEquals("非法输入，请检查输入", clickToast(w.findViewById(R.id.btnOk)));
		// Only the local user info gets a balance of 10, enough for the amount check, so the next
		// refusal comes from the missing account.
		StaticClass.hashMapUserInfo.put("balance", "10");
		type(w, R.id.editMoney, "1");
		assertEquals("请选择提现账户类型", clickToast(w.findViewById(R.id.btnOk)));
		w.findViewById(R.id.linNotBangding).performClick();
		assertEquals(BindingActivity.class.getName(), nextStarted(w).getComponent().getClassName());
		post("bindingwx", "telnumber", phone, "wxpay", "wx" + phone);
		loginAs(phone);
		// After binding WeChat and reloading the user, the resume hides the not-bound row and the
		// switch marker, and with only one account the select row opens nothing.
		c.pause().resume();
		assertEquals(View.GONE, w.findViewById(R.id.linNotBangding).getVisibility());
		assertEquals(View.INVISIBLE, w.findViewById(R.id.imgSelectEnable).getVisibility());
		w.findViewById(R.id.linSelectBangding).performClick();
		assertNull(nextStarted(w));
	}

	/** Rule: recharge needs an amount chosen; the payment's success and cancel answers show their toasts. */
	@Test
	public void ruleRechargeChoiceAndPaymentAnswers() throws Exception {
		loginAs(newUser());
		Activity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		assertEquals("请先选择充值数量", clickToast(a.findViewById(R.id.linWeixin)));
		assertNull(nextStarted(a));
		a.findViewById(R.id.radio10).performClick();
		a.findViewById(R.id.linWeixin).performClick();
		Intent pay = started(a, PaymentActivity.class);
		PaymentActivity.setTestResult("success");
		assertEquals("支付成功", payAnswer(a, pay));
		PaymentActivity.setTestResult("cancel");
		assertEquals("支付取消", payAnswer(a, pay));
	}

	/** A user who borrowed at shop 1 with an activation code's gift (and returned, if back). */
	private static String borrower(String code, boolean back) throws Exception {
		String phone = newUser();
		post("invitation", "telnumber", phone, "invitation_code", code);
		String id = info(phone, "id");
		// Retcode 0 is asserted for each scan, the borrow and, when back is set, the return.
		assertEquals("0", post("Scan", "id", id, "content", QR).getString("retcode"));
		if (back) {
			assertEquals("0", post("Scan", "id", id, "content", QR).getString("retcode"));
		}
		return phone;
	}

	/** Runs the payment stand-in on the intent and hands its result back; answers the toast shown. */
	private static String payAnswer(Activity recharge, Intent pay) {
		Activity p = Robolectric.buildActivity(PaymentActivity.class, pay).create().get();
		ShadowToast.reset();
		shadowOf(recharge).receiveResult(pay, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}
}
