/*
 * Robolectric tests of the gold charging screen. Prices come from the server, a dialog picks one,
 * and tapping a payment channel creates an order that goes to the WeChat SDK or to
 * ZFBPayEntryActivity. openCharge builds the activity and stores it and its amount view in fields
 * the tests then read, and toast() reads the latest toast. A WeChat pay result is injected as a
 * broadcast. No order is paid, so the balance stays 0.
 */
package com.torbenor.yodrumscorelibrary.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldChargeActivity;
import com.torbenor.yodrumscorelibrary.zfbapi.ZFBPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.login.UserManager;
import app.weixin.WeixinApiManager;

/** Job 2: charging lists the server's amounts and creates orders that stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MyGoldChargeTest {
    /**
     * Both fields are reassigned by every openCharge call, so after a second call they refer to
     * the new screen.
     */
    private MyGoldChargeActivity charge;
    private TextView amount;

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private void openCharge() {
        charge = Robolectric.buildActivity(MyGoldChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyGoldChargeActivity.class)).setup().get();
        amount = charge.findViewById(R.id.paidAmount);
    }

    private String toast() {
        // Returns null when no toast has been shown, which lets tests assert that none appeared.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void amountDialogSetsAmountThenWechatAndAlipayOrdersStayUnpaid() {
        TestSupport.signInNewUser("secret1");
        openCharge();
        // The label shows the first server price, 6.00, once the price list has loaded.
        TestSupport.waitFor("price definitions", () -> amount.getText().toString().equals("Amount to pay: 6.00"));

        charge.findViewById(R.id.paidPrompt).performClick();
        TestSupport.settle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.dialog_list_view);
        // Each option row reads price, quantity and discount in that order; only the third has a
        // discount text.
        assertEquals(Arrays.asList("Price: 6.00 x60", "Price: 30.00 x300", "Price: 89.90 x1000 Save 10%"),
                TestSupport.rows(options, R.id.list_item_option_price, R.id.list_item_option_quantity,
                        R.id.list_item_option_discount));
        // Picking the third option and confirming with mb sets the label to its 89.90 price and
        // closes the dialog.
        GoldScreens.tap(options, 2);
        dialog.findViewById(R.id.mb).performClick();
        TestSupport.settle(0);
        assertEquals("Amount to pay: 89.90", amount.getText().toString());
        assertFalse(dialog.isShowing());

        ListView channels = charge.findViewById(R.id.listView);
        GoldScreens.tap(channels, TestSupport.rows(channels, R.id.tvTitle).indexOf("WeChat Pay"));
        // The prepay id reaches the WeChat SDK, which refuses it: the WeChat app is not here.
        TestSupport.waitFor("WeChat SDK asked to pay", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg != null && log.msg.startsWith("sendReq failed")));
        assertNull(toast());

        GoldScreens.tap(channels, TestSupport.rows(channels, R.id.tvTitle).indexOf("Alipay"));
        Intent[] alipay = new Intent[1];
        // A one-element array lets the lambda keep the intent it polled, since the order is
        // created asynchronously before ZFBPayEntryActivity starts.
        TestSupport.waitFor("Alipay entry", () -> (alipay[0] = shadowOf(charge).getNextStartedActivity()) != null);
        assertEquals(ZFBPayEntryActivity.class.getName(), alipay[0].getComponent().getClassName());
        // The order id, subject and price come from the created order and the chosen option, 1000
        // gold at 89.90.
        assertTrue(alipay[0].getIntExtra("orderID", 0) > 0);
        assertEquals("1000 gold purchase", alipay[0].getStringExtra("subject"));
        assertEquals("89.90", alipay[0].getStringExtra("price"));
    }

    @Test
    public void wechatPayResultShowsItsMessageAndRefetchesUncreditedProfile() {
        TestSupport.signInNewUser("secret1");
        openCharge();
        // Each row pairs the pay message sent with the toast expected; a cancel expects no toast.
        String[][] results = {{"PAY OK", charge.getString(R.string.payOk)},
                {"PAY Error", charge.getString(R.string.payError)}, {"PAY Cancel", null}};
        for (String[] result : results) {
            ShadowToast.reset();
            // Clearing the toast and the profile first lets the wait below detect the profile
            // fetch this message triggers, not one from the previous round.
            UserManager.getInstance().userInfo = null;
            Intent intent = new Intent("com.torbenor.weixin.message");
            intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.pay");
            intent.putExtra("com.torbenor.weixin.message", result[0]);
            WeixinApiManager.getInstance().broadcast(intent);
            TestSupport.waitFor("profile refetched", () -> UserManager.getInstance().userInfo != null);
            // The message is the assertion text, naming the failing round.
            assertEquals(result[0], result[1], toast());
            assertEquals(0, UserManager.getInstance().userInfo.getGoldsNum());
        }
    }

    @Test
    public void unreachablePricesAndRefusedOrderShowTheirMessages() {
        // No user signs in here; with the URL closed the price load fails, the failure toast shows
        // and the label keeps only its prefix.
        GoldScreens.serverUnreachable(true);
        openCharge();
        TestSupport.waitFor("failure toast", () -> charge.getString(R.string.serverRequestFailed).equals(toast()));
        assertEquals("Amount to pay: ", amount.getText().toString());

        // Without a session the server refuses the charge order (-1998).
        GoldScreens.serverUnreachable(false);
        openCharge();
        TestSupport.waitFor("price definitions", () -> amount.getText().toString().equals("Amount to pay: 6.00"));
        ListView channels = charge.findViewById(R.id.listView);
        GoldScreens.tap(channels, TestSupport.rows(channels, R.id.tvTitle).indexOf("WeChat Pay"));
        TestSupport.waitFor("format error toast", () -> charge.getString(R.string.dataFormatError).equals(toast()));
    }
}
