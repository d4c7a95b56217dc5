/*
 * Lets the user buy gold: it loads the charge options from the server, lets the user choose one in
 * PaidAmountFragment, and pays with WeChat or Alipay. loadOrders fills orders, and
 * refreshPaymentView preselects the first entry, whose rowId becomes selectedId. Choosing a
 * payment type then looks up the order with that rowId and the matching payType. Both payment
 * paths first ask the server for a charge order id. WeChat then fetches a prepayId and passes it
 * to WeixinApiManager; Alipay starts ZFBPayEntryActivity with the id, title and price. WeChat
 * results come back as broadcasts that show a toast and request fresh user info.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;
import com.torbenor.yodrumscorelibrary.scoreQuery.ScoreQueryActivity;
import com.torbenor.yodrumscorelibrary.zfbapi.ZFBPayEntryActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.account.MainBottomFragment;
import app.account.PaidAmountDialogFragment;
import app.account.PaidTypeFragment;

import app.login.UserManager;

import app.network.HttpCallback;

import app.weixin.WeixinApiManager;

import app.api.ApiClient;

import myscore.ChargeInfoFragment;
import myscore.GoldOrder;
import myscore.PaidAmountFragment;

// 金币充值页面
public class MyGoldChargeActivity extends MDLActivityBase implements MainBottomFragment.OnPressMainBottomButtons, PaidTypeFragment.PaidTypeListener, PaidAmountDialogFragment.PaidAmountListener {
    /**
     * Charge options from the last parsed reply. Payment lookups match both rowId and payType, so
     * a payment starts only if an entry of that payType exists for the chosen row.
     */
    public ArrayList<GoldOrder> orders = new ArrayList<>();
    /**
     * rowId of the chosen option. It stays 0 until refreshPaymentView selects the first order.
     */
    public int selectedId = 0;
    public PaidAmountFragment paymentFragment;

    public BroadcastReceiver payResultReceiver = null;

    public MyGoldChargeActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        setupFragments();
        initPaymentFragment();
        loadOrders();
        registerPayResultReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // payResultReceiver is registered in onCreate, so it is set before this unregisters it.
        unregisterReceiver(payResultReceiver);
    }

    @Override
    public void onAmountSelected(int rowId) {
        // Every order with this rowId is visited, so the last match sets the text. An unknown
        // rowId leaves both the text and selectedId unchanged.
        for (GoldOrder order : orders) {
            if (order.rowId == rowId) {
                TextView amountView = findViewById(R.id.paidAmount);
                // Built by plain concatenation of yuan, ".", and fen. GoldOrder keeps fen at two
                // digits, so 6 yuan 5 fen shows 6.05.
                String amount = order.yuan + "." + order.fen;
                amountView.setText(getString(R.string.payAmount) + amount);
                selectedId = rowId;
            }
        }

        // Also reached from refreshPaymentView when the dialog may never have been shown, hence
        // the visibility check.
        if (paymentFragment.isVisible()) {
            paymentFragment.dismiss();
        }
    }

    @Override
    public void onConfirm() {
        if (paymentFragment.isVisible()) {
            paymentFragment.dismiss();
        }
    }

    @Override
    public void onPaidTypeSelected(String item) {
        if (item.equals(getString(R.string.weixinPay))) {
            GoldOrder order = null;
            for (GoldOrder entry : orders) {
                // The WeChat label uses the entry with payType 2 for the selected row. If there is
                // none, the tap does nothing.
                if (entry.rowId == selectedId && entry.payType == 2) {
                    order = entry;
                    break;
                }
            }
            if (order != null) {
                requestWechatPay(order);
            }
        } else if (item.equals(getString(R.string.alipay))) {
            GoldOrder order = null;
            for (GoldOrder entry : orders) {
                // The same lookup for the Alipay label, using payType 1.
                if (entry.rowId == selectedId && entry.payType == 1) {
                    order = entry;
                    break;
                }
            }
            if (order != null) {
                requestAlipay(order);
            }
        }
    }

    @Override
    public void onFirstTabSelected() {
        Intent intent = new Intent(this, ScoreGroupActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onSecondTabSelected() {
        Intent intent = new Intent(this, ScoreQueryActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onThirdTabSelected() {
        Intent intent = new Intent(this, MyScoreActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.fly_in, R.anim.fly_out);
    }

    public void setupFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        MainBottomFragment bottomFragment = new MainBottomFragment(3);
        fragmentTransaction.replace(R.id.myaticbottom, bottomFragment);

        ChargeInfoFragment infoFragment = new ChargeInfoFragment();
        fragmentTransaction.replace(R.id.ChargeInfoFrame, infoFragment);

        fragmentTransaction.commit();
    }

    public final void initPaymentFragment() {
        findViewById(R.id.paidPrompt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaidAmountDialog();
            }
        });

        // Created once and reused each time the amount dialog is shown from the prompt view.
        paymentFragment = new PaidAmountFragment();
    }

    // 加载充值选项信息
    public final void loadOrders() {
        ApiClient.getInstance().getChargePriceDefine(new HttpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.serverRequestFailed);
            }

            @Override
            public void onSuccess(String url, byte[] data) {
                try {
                    String text = new String(data, "UTF-8");
                    JSONTokener tokener = new JSONTokener(text);
                    JSONArray array = (JSONArray) tokener.nextValue();
                    // Cleared only once the reply has parsed as a JSON array, so a reply that is
                    // not an array keeps the earlier options. An error inside the loop leaves the
                    // options parsed so far.
                    orders.clear();
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        GoldOrder order = GoldOrder.fromJson(object);
                        if (order != null) {
                            orders.add(order);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.dataFormatError);
                } finally {
                    // Also refreshes after a parse error. onError does not refresh, so a network
                    // failure leaves the view as it was.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPaymentView();
                        }
                    });
                }
            }
        });
    }

    // 更新付款选项视图
    public final void refreshPaymentView() {
        paymentFragment.setOrders(orders);

        if (orders.size() > 0) {
            // Preselects the first option so selectedId and the amount text are set before any
            // payment. With no options, both keep their earlier values.
            GoldOrder selection = orders.get(0);
            onAmountSelected(selection.rowId);
        }
    }

    // 显示充值金额选择对话框
    public final void showPaidAmountDialog() {
        paymentFragment.show(getFragmentManager(), "MyGoldChargePaidAmountFragment");
    }

    // 向服务器请求微信支付预订单，并调用微信支付接口
    public final void requestWechatPay(final GoldOrder order) {
        ApiClient.getInstance().createChargeOrder(order.chargeId, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.serverRequestFailed);
            }

            @Override
            public void onSuccess(String url, byte[] data) {
                try {
                    String text = new String(data, "UTF-8");
                    // The charge-order reply is a bare integer. Non-numeric text or a negative id
                    // both end in the outer catch with a format-error toast, and no payment is
                    // attempted.
                    int orderId = Integer.parseInt(text);
                    if (orderId < 0) {
                        throw new RuntimeException("Order ID Error");
                    }

                    String subject = buildOrderTitle(order);

                    // A second request sends the order id, title and rowId to get a WeChat prepay
                    // id.
                    ApiClient.getInstance().createWechatPreOrder(orderId, subject, order.rowId, new HttpCallback() {
                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            showToastResId(R.string.serverRequestFailed);
                        }

                        @Override
                        public void onSuccess(String url, byte[] data) {
                            try {
                                String text = new String(data, "UTF-8");
                                JSONTokener tokener = new JSONTokener(text);
                                JSONObject result = (JSONObject) tokener.nextValue();
                                String prepayId = result.getString("prepayId");
                                if (prepayId == null) {
                                    throw new RuntimeException("prepayId Error");
                                }

                                // The outcome of the payment arrives later through
                                // payResultReceiver.
                                WeixinApiManager.getInstance().pay(prepayId);
                            } catch (Exception e) {
                                e.printStackTrace();

                                try {
                                    // On any failure the raw reply is appended to the failure
                                    // message in a toast. Decoding errors at this step are
                                    // ignored.
                                    String text = new String(data, "UTF-8");
                                    showToastText(getString(R.string.reqPrepayIdFailed) + ":" + text);
                                } catch (Exception ee) {}
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.dataFormatError);
                }
            }
        });
    }

    // 向支付宝请求支付
    public final void requestAlipay(final GoldOrder order) {
        ApiClient.getInstance().createChargeOrder(order.chargeId, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.serverRequestFailed);
            }

            @Override
            public void onSuccess(String url, byte[] data) {
                try {
                    String text = new String(data, "UTF-8");
                    int orderId = Integer.parseInt(text);
                    if (orderId < 0) {
                        throw new RuntimeException("Order ID Error");
                    }

                    String subject = buildOrderTitle(order);
                    // The same yuan.fen text as the amount label, passed as the price string.
                    String price = order.yuan + "." + order.fen;

                    Intent intent = new Intent(MyGoldChargeActivity.this, ZFBPayEntryActivity.class);
                    // ZFBPayEntryActivity gets the order id and uses the title as both subject and
                    // detail.
                    intent.putExtra("orderID", orderId);
                    intent.putExtra("subject", subject);
                    intent.putExtra("detail", subject);
                    intent.putExtra("price", price);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.dataFormatError);
                }
            }
        });
    }

    public final void registerPayResultReceiver() {
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose type extra marks a payment are handled; others are
                // ignored.
                String type = intent.getStringExtra("com.torbenor.weixin.type.type");
                if (type.equals("com.torbenor.weixin.type.pay")) {
                    String result = intent.getStringExtra("com.torbenor.weixin.message");
                    // "PAY Cancel" shows no toast. In every payment case, including unknown
                    // messages, user info is requested again afterwards.
                    if (result.equals("PAY OK")) {
                        showToastResId(R.string.payOk);
                    }
                    else if (result.equals("PAY Cancel")) {
                    }
                    else if (result.equals("PAY Error")) {
                        showToastResId(R.string.payError);
                    }
                    UserManager.getInstance().fetchUserInfo();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.torbenor.weixin.message");
        registerReceiver(payResultReceiver, filter);
    }

    public final String buildOrderTitle(GoldOrder order) {
        // Example: with 5 free golds, the title is the order title, the buy string, the already
        // string, "5" and the scores string, joined with no spaces. With 0 or fewer, only the
        // first two parts are used.
        String title = order.title + getString(R.string.buy);
        int point = UserManager.getInstance().getFreeGolds();
        if (point > 0) {
            title += getString(R.string.already) + point + getString(R.string.scores);
        }
        return title;
    }
}
