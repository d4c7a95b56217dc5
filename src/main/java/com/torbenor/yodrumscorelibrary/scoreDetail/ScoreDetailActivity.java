/*
 * Shows one drum score's detail page: a WebView with the score's web page, plus a button fragment
 * whose taps arrive here as favourite, share, read and get actions. Each of the favourite, read
 * and get actions first checks login (and, for read and get, ownership), then calls ApiClient. Its
 * callbacks decode a numeric result code or payload from the response and answer with a toast, a
 * dialog or a state change. The shared `score` item and `dsKey` drive the requests, and
 * `loadScoreInfo` replaces `score` from the server and repaints the favourite icon and get label.
 * Those two views are only known after the fragment hands them over through `updateButtons`.
 */
package com.torbenor.yodrumscorelibrary.scoreDetail;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.displayPDF.DisplayPDFActivity;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.account.DetailButtonsFragment;
import app.api.ApiClient;
import app.goods.Entry;
import app.goods.GoodsItem;
import app.login.UserManager;
import app.network.HttpCallback;
import util.EmailValidator;
import util.ScoreCache;
import app.weixin.WeixinApiManager;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * Serves both as the fragment's action listener and as the one click listener for views in the
 * login, e-mail and share dialogs, so `onClick` has to tell them apart purely by view id.
 */
public class ScoreDetailActivity extends MDLActivityBase implements DetailButtonsFragment.DetailActionListener, View.OnClickListener {

    /**
     * Starts as an empty item so its fields can be read before the server answers. `loadScoreInfo`
     * swaps in a whole new object, while the favourite callbacks change `collectFlag` on it in
     * place.
     */
    public GoodsItem score = new GoodsItem();
    /**
     * Set only by `updateButtons` from the fragment's views; `updateFavouriteIcon` dereferences
     * it, so it needs that hand-over first.
     */
    public ImageView favouriteImage;
    /**
     * Set only by `updateButtons`; `updateGetButton` writes to it and needs it already assigned.
     */
    public TextView labelView;
    /**
     * Rebound each time `onGet` builds the e-mail dialog, and read by `onClick` when the dialog's
     * ok view is tapped.
     */
    public EditText emailInput;
    /**
     * Key used for favourites, the cache lookup, downloads, the PDF viewer, the WebView page and
     * the share link; filled from the intent in `onCreate`.
     */
    public String dsKey;
    /**
     * Kept so it can be replaced by the next registration or unregistered in `onDestroy`; stays
     * null until the login button in the login dialog is tapped.
     */
    public BroadcastReceiver userStatusReceiver;

    /**
     * Chooses the direction from `score.collectFlag`, not from `isAdd`: 0 sends addCollection, any
     * other value sends removeCollection. A logged-out user gets the login dialog and no request
     * is made. The server answers with a bare integer. Only -1 changes state, setting the flag and
     * swapping the icon. Every other code leaves the flag as it was and shows its message, for
     * example -1403 on add shows err_multi_fav. Codes not listed fall through to request_failed.
     */
    @Override
    public void setFavourite(boolean isAdd) {
        if (!isLoggedIn()) {
            showLoginView();
            return;
        }
        if (score.collectFlag == 0) {
            ApiClient.getInstance().addCollection(dsKey, new HttpCallback() {
                @Override
                public void onError(final Exception e) {
                    super.onError(e);
                    showToastResId(R.string.network_error);
                }

                @Override
                public void onSuccess(final String url, final byte[] data) {
                    try {
                        final String s = new String(data, "UTF-8");
                        // The body is parsed as a plain decimal such as "-1", and the switch below
                        // maps each code to a verbose log entry plus a toast.
                        int code = Integer.parseInt(s);
                        switch (code) {
                            case -1998:
                                // 用户未登录
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.err_pls_login);
                                showToastResId(R.string.err_pls_login);
                                break;
                            case -1997:
                                // 正版谱项目不存在
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.score_detail_score_not_existed);
                                showToastResId(R.string.score_detail_score_not_existed);
                                break;
                            case -1403:
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.err_multi_fav);
                                showToastResId(R.string.err_multi_fav);
                                break;
                            case -1423:
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.score_fav);
                                showToastResId(R.string.score_fav);
                                break;
                            case -1424:
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.score_detail_score_fav_add);
                                showToastResId(R.string.score_detail_score_fav_add);
                                break;
                            // On -1 the flag becomes 1, so the next tap takes the remove branch.
                            // setImageIfView posts the filled icon to the UI thread.
                            case -1:
                                showToastResId(R.string.score_detail_score_fav_rd);
                                score.collectFlag = 1;
                                setImageIfView(favouriteImage, R.drawable.favorites_button_48click);
                                break;
                            default:
                                // 向服务器请求不成功
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.request_failed);
                                showToastResId(R.string.request_failed);
                                break;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        showToastResId(R.string.request_failed);
                    }
                }
            });
        } else {
            ApiClient.getInstance().removeCollection(dsKey, new HttpCallback() {
                @Override
                public void onError(final Exception e) {
                    super.onError(e);
                    showToastResId(R.string.network_error);
                }

                @Override
                public void onSuccess(final String url, final byte[] data) {
                    try {
                        final String s = new String(data, "UTF-8");
                        int code = Integer.parseInt(s);
                        switch (code) {
                            case -1998:
                                // 用户未登录
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.err_pls_login);
                                showToastResId(R.string.err_pls_login);
                                break;
                            case -1997:
                                // 正版谱项目不存在
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.score_detail_score_not_existed);
                                showToastResId(R.string.score_detail_score_not_existed);
                                break;
                            case -1428:
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.err_no_multi_fav);
                                showToastResId(R.string.err_no_multi_fav);
                                break;
                            case -1425:
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.score_detail_score_fav_remove);
                                showToastResId(R.string.score_detail_score_fav_remove);
                                break;
                            // Mirrors the add branch: the flag goes back to 0, so the next tap
                            // adds again, and the plain icon is restored.
                            case -1:
                                showToastResId(R.string.score_detail_score_fav_rm_ok);
                                score.collectFlag = 0;
                                setImageIfView(favouriteImage, R.drawable.favorites_button_48);
                                break;
                            default:
                                // 向服务器请求不成功
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.score_fav
                                        , R.string.request_failed);
                                showToastResId(R.string.request_failed);
                                break;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        showToastResId(R.string.request_failed);
                    }
                }
            });
        }
    }

    /**
     * Builds the share dialog and routes both icons and both captions to `onClick`. There, the
     * image and the caption of the same target start the same share.
     */
    @Override
    public void onShare() {
        View viewOutline = inflateLayout(R.layout.share_dialog);
        final ImageView iMoment = viewOutline.findViewById(R.id.imgMoment);
        final ImageView iFriend = viewOutline.findViewById(R.id.imgFriend);
        final TextView tMoment = viewOutline.findViewById(R.id.textMoment);
        final TextView tFriend = viewOutline.findViewById(R.id.textFriend);

        iMoment.setOnClickListener(this);
        iFriend.setOnClickListener(this);
        tMoment.setOnClickListener(this);
        tFriend.setOnClickListener(this);

        showCustomDialog(viewOutline, true);
    }

    /**
     * Public wrapper around dismissDialog; `onResume` uses it to clear whatever dialog is still
     * showing.
     */
    public void closeDialog() {
        dismissDialog();
    }

    /**
     * Unregisters any earlier receiver before registering a new one, so repeated taps on the login
     * button keep only one registration. When a "USER_STATUS_UPDATED" broadcast arrives, it closes
     * the current dialog; `onDestroy` unregisters the last one.
     */
    public void registerUserStatusReceiver() {
        if (this.userStatusReceiver != null) {
            unregisterReceiver(this.userStatusReceiver);
        }
        this.userStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                dismissDialog();
            }
        };
        registerReceiver(userStatusReceiver, new IntentFilter("USER_STATUS_UPDATED"));
    }

    /**
     * Fetches the goods list for dsKey and accepts it only when the JSON array holds exactly one
     * element. An empty or longer array leaves `score` untouched. A body that is not an array
     * fails the cast with ClassCastException, which the catch-all turns into a request_failed
     * toast. On success, `score` is replaced and both the favourite icon and the get label are
     * repainted.
     */
    public final void loadScoreInfo() {
        ApiClient.getInstance().getGoodsByDsKey(dsKey, new HttpCallback() {
            @Override
            public void onError(final Exception e) {
                super.onError(e);
                showToastResId(R.string.network_error);
            }

            @Override
            public void onSuccess(final String url, final byte[] data) {
                try {
                    final String jsonString = new String(data, "UTF-8");
                    JSONArray jsonArray = (JSONArray) new JSONTokener(jsonString).nextValue();
                    final int length = jsonArray.length();
                    if (length == 1) {
                        for (int i = 0; i < length; ++i) {
                            // A null from fromJson skips the update, keeping the previous score
                            // and its icons.
                            final GoodsItem goods = GoodsItem.fromJson(jsonArray.getJSONObject(i));
                            if (goods != null) {
                                score = goods;
                                updateFavouriteIcon();
                                updateGetButton();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.request_failed);
                }
            }
        });
    }

    /**
     * Replaces the button container's content with a fresh DetailButtonsFragment; the fragment
     * later passes its views back through `updateButtons`.
     */
    public final void showFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.score_detail_bt_fragment, new DetailButtonsFragment());
        fragmentTransaction.commit();
    }

    /**
     * Ownership comes only from the server-side flag `buyStatusFlag` being 1, so it reflects
     * whatever `score` last loaded.
     */
    public final boolean isOwned() {
        return score.buyStatusFlag == 1;
    }

    /**
     * Purely local: asks ScoreCache whether dsKey is stored, with no network call.
     */
    public final boolean isDownloaded() {
        return ScoreCache.getInstance().contains(dsKey);
    }

    public final boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    /**
     * Validates before any request: empty text shows err_empty_email, and text not matching
     * EMAIL_PATTERN shows err_invalid_email. A passing address is sent with `score.key` rather
     * than dsKey. Only a -1 reply closes the e-mail dialog; every other reply leaves it open, so
     * the typed address stays for another try.
     */
    public void submitEmail(String address) {
        if (address.length() == 0) {
            showToastResId(R.string.err_empty_email);
        } else if (!EmailValidator.EMAIL_PATTERN.matcher(address).matches()) {
            showToastResId(R.string.err_invalid_email);
        } else {
            ApiClient.getInstance().sendPdfMail(score.key, address, new HttpCallback() {
                @Override
                public void onError(final Exception e) {
                    super.onError(e);
                    showToastResId(R.string.network_error);
                }

                @Override
                public void onSuccess(final String url, final byte[] data) {
                    try {
                        final String s = new String(data, "UTF-8");
                        int code = Integer.parseInt(s);
                        switch (code) {
                            case -1998:
                                // 用户未登录
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.send_email_title
                                        , R.string.err_pls_login);
                                showToastResId(R.string.err_pls_login);
                                break;
                            case -1997:
                                // 您请求的正版谱项目不存在。
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.send_email_title
                                        , R.string.score_detail_score_not_existed);
                                showToastResId(R.string.score_detail_score_not_existed);
                                break;
                            case -1403:
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.send_email_error
                                        , R.string.err_multi_fav);
                                showToastResId(R.string.err_multi_fav);
                                break;
                            case -1409:
                                // 正版谱项目下架
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.send_email_error
                                        , R.string.err_goods_off_shelf);
                                showToastResId(R.string.err_goods_off_shelf);
                                break;
                            case -1412:
                                // Email地址非法
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.send_email_error
                                        , R.string.err_invalid_email);
                                showToastResId(R.string.err_invalid_email);
                                break;
                            case -1413:
                                // 未购买
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.send_email_error
                                        , R.string.err_goods_not_bought);
                                showToastResId(R.string.err_goods_not_bought);
                                break;
                            // The dialog is dismissed only here, after the server confirms that
                            // the mail was sent.
                            case -1:
                                showToastResId(R.string.score_pdf_send_success);
                                dismissDialog();
                                break;
                            default:
                                // 向服务器请求不成功
                                logResourceMessage(Log.VERBOSE, "ScoreDetailActivity"
                                        , R.string.send_email_title
                                        , R.string.request_failed);
                                showToastResId(R.string.request_failed);
                                break;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        showToastResId(R.string.request_failed);
                    }
                }
            });
        }
    }

    /**
     * Confirm dialog for buying. A price of 0 shows dialog_txt_buy; otherwise the price sits
     * between two strings, so a price of 12 becomes prompt + "12" + prompt_2. Ok sends buyGoods
     * with `score.goodsKey` and closes the dialog at once, before any reply. Every outcome,
     * including network and parse errors, reloads the score info so the owned flag and label
     * follow the server. Codes -1 and -1214 also start `openOrDownloadScore`.
     */
    public void showPurchaseView() {
        // 显示提示框
        final View viewOutline = inflateLayout(R.layout.confirm_dialog);
        final TextView tDesp = viewOutline.findViewById(R.id.text);
        final TextView tCancel = viewOutline.findViewById(R.id.cancel2);
        final TextView tOk = viewOutline.findViewById(R.id.ok2);

        // 显示价格
        String priceText = getString(R.string.dialog_txt_prompt) + score.price + getString(R.string.dialog_txt_prompt_2);
        tDesp.setText(score.price == 0 ? getString(R.string.dialog_txt_buy) : priceText);
        tCancel.setText(getString(R.string.dialog_btn_cancel));
        tOk.setText(getString(R.string.confirm_buy));

        tCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismissDialog();
            }
        });
        tOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ApiClient.getInstance().buyGoods(score.goodsKey, new HttpCallback() {
                    @Override
                    public void onError(final Exception e) {
                        super.onError(e);
                        showToastResId(R.string.network_error);
                        // 重新获取谱信息
                        loadScoreInfo();
                    }

                    @Override
                    public void onSuccess(final String url, final byte[] data) {
                        try {
                            final String s = new String(data, "UTF-8");
                            int code = Integer.parseInt(s);
                            switch (code) {
                                // `openOrDownloadScore` starts immediately and does not wait for
                                // the reload above, so its cache entry takes the fields `score`
                                // holds at that moment.
                                case -1:
                                    showToastResId(R.string.buy_success);
                                    // 重新获取谱信息
                                    loadScoreInfo();
                                    // 自动下载谱
                                    openOrDownloadScore();
                                    break;
                                case -1201:
                                    showToastResId(R.string.msg_6001);
                                    // 重新获取谱信息
                                    loadScoreInfo();
                                    break;
                                case -1202:
                                    showToastResId(R.string.msg_6002);
                                    // 重新获取谱信息
                                    loadScoreInfo();
                                    break;
                                case -1214:
                                    showToastResId(R.string.msg_6014);
                                    // 重新获取谱信息
                                    loadScoreInfo();
                                    // 自动下载谱
                                    openOrDownloadScore();
                                    break;
                                default:
                                    showToastResId(R.string.request_failed);
                                    // 重新获取谱信息
                                    loadScoreInfo();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastResId(R.string.request_failed);
                            // 重新获取谱信息
                            loadScoreInfo();
                        }
                    }
                });
                // Runs as soon as the request is handed to ApiClient, so the dialog is already
                // gone while the purchase is pending.
                dismissDialog();
            }
        });

        showCustomDialog(viewOutline, true);
    }

    /**
     * Reuses the confirm layout as a login prompt, with both buttons handled by `onClick`: cancel2
     * closes it, and ok2 opens LoginYodrumActivity and registers the status receiver.
     */
    public void showLoginView() {
        // 显示提示框
        final View viewOutline = inflateLayout(R.layout.confirm_dialog);
        final TextView tDesp = viewOutline.findViewById(R.id.text);
        final TextView tCancel = viewOutline.findViewById(R.id.cancel2);
        final TextView tOk = viewOutline.findViewById(R.id.ok2);

        tDesp.setText(getString(R.string.err_pls_login));
        tCancel.setText(getString(R.string.dialog_btn_cancel));
        tOk.setText(getString(R.string.action_login));

        tCancel.setOnClickListener(this);
        tOk.setOnClickListener(this);

        showCustomDialog(viewOutline, true);
    }

    /**
     * Shows the spinning layout through the same dialog helper, passing false where every other
     * dialog here passes true. `onResume` closes it via `closeDialog` when the user comes back
     * from the viewer.
     */
    public void showSpinner() {
        // 显示提示框
        final View viewOutline = LayoutInflater.from(this).inflate(R.layout.spinning, null);
        showCustomDialog(viewOutline, false);
    }

    /**
     * Hands the key to DisplayPDFActivity under the "dsKey" extra and plays the fade/hold
     * transition pair.
     */
    public final void openPdfViewer(String dsKey) {
        //启动PDF预览
        final Intent intent = new Intent(this, DisplayPDFActivity.class);
        intent.putExtra("dsKey", dsKey);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * Shows the spinner, then opens the viewer at once if dsKey is already cached. Otherwise it
     * downloads the PDF, then the cover, saves both to ScoreCache under an Entry built from
     * `score`, and opens the viewer. The viewer is opened in a finally block, so a failed save
     * still navigates to it.
     */
    public final void openOrDownloadScore() {
        // 显示空对话框
        showSpinner();

        if (isDownloaded()) {
            // 转到pdf预览
            openPdfViewer(dsKey);
        } else {
            // Created before the request, so the saved name, author and price are the values at
            // call time, not any later reload.
            final Entry entry = new Entry(dsKey, score.name, score.author, score.price);
            ApiClient.getInstance().downloadFile(dsKey, "PDF", new HttpCallback() {
                @Override
                public void onError(final Exception e) {
                    super.onError(e);
                    showToastResId(R.string.network_error);
                }

                @Override
                public void onSuccess(final String url, final byte[] data) {
                    try {
                        // A body of six bytes or fewer is treated as no PDF: a toast is shown and
                        // the cover request is never made.
                        if (data.length <= 6) {
                            showToastResId(R.string.request_failed);
                            return;
                        }
                        // Nested so that the cover is fetched only after a usable PDF, and both
                        // byte arrays are at hand for a single save call.
                        ApiClient.getInstance().downloadFile(dsKey, "COVER", new HttpCallback() {
                            @Override
                            public void onError(final Exception e) {
                                super.onError(e);
                                showToastResId(R.string.network_error);
                            }

                            @Override
                            public void onSuccess(final String coverUrl, final byte[] coverData) {
                                try {
                                    // Same six-byte threshold: a short cover reply is stored as
                                    // null instead of aborting the save.
                                    final byte[] cover = coverData.length <= 6 ? null : coverData;
                                    ScoreCache.getInstance().save(entry, data, cover);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToastResId(R.string.request_failed);
                                } finally {
                                    // runOnUiThread makes the activity start on the UI thread,
                                    // whatever thread this callback runs on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openPdfViewer(dsKey);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastResId(R.string.request_failed);
                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows the filled icon only when the user is logged in and `collectFlag` is 1, so a
     * logged-out user always sees the empty icon. The change is posted with runOnUiThread, so HTTP
     * callbacks can call this directly.
     */
    public final void updateFavouriteIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoggedIn() && score.collectFlag == 1) {
                    // 已经添加至收藏
                    favouriteImage.setImageResource(R.drawable.favorites_button_48click);
                } else {
                    favouriteImage.setImageResource(R.drawable.favorites_button_48);
                }
            }
        });
    }

    /**
     * Shows detail_btn_get only when logged in, owned and cached. A score that is owned but not
     * yet downloaded still reads detail_btn_buy.
     */
    public final void updateGetButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoggedIn() && isOwned() && isDownloaded()) {
                    // 获取
                    labelView.setText(R.string.detail_btn_get);
                } else {
                    // 购买
                    labelView.setText(R.string.detail_btn_buy);
                }
            }
        });
    }

    /**
     * Uses the same gate as `onRead`: login first, then ownership, otherwise the login or purchase
     * dialog. An owner then gets the e-mail dialog, whose input is rebound to `emailInput` each
     * time.
     */
    @Override
    public void onGet() {
        if (!isLoggedIn()) {
            // 未登录
            showLoginView();
            return;
        }

        if (!isOwned()) {
            // 未拥有，转到购买界面
            showPurchaseView();
            return;
        }

        View viewOutline = inflateLayout(R.layout.send_email);
        emailInput = viewOutline.findViewById(R.id.email);
        TextView cancel = viewOutline.findViewById(R.id.cancel);
        TextView ok = viewOutline.findViewById(R.id.ok);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        showCustomDialog(viewOutline, true);
    }

    /**
     * instanceof is false for null and for views that are not images, so those calls change
     * nothing. The resource is set on the UI thread.
     */
    public void setImageIfView(final View v, final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageResource(id);
                }
            }
        });
    }

    /**
     * Checks login, then ownership, then leaves it to `openOrDownloadScore` to choose between the
     * cache and a download.
     */
    @Override
    public void onRead() {
        if (!isLoggedIn()) {
            // 未登录
            showLoginView();
            return;
        }

        if (!isOwned()) {
            // 未拥有，转到购买界面
            showPurchaseView();
            return;
        }

        // 下载，并转到pdf预览
        openOrDownloadScore();
    }

    /**
     * Ids come from three dialogs. ok and cancel belong to the e-mail dialog, cancel2 and ok2 to
     * the login prompt, and the moment and friend views to the share dialog.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // ok exists only in the e-mail dialog built by `onGet`, which has just bound `emailInput`.
        if (id == R.id.ok) {
            submitEmail(emailInput.getText().toString());
        } else if (id == R.id.cancel) {
            dismissDialog();
        } else if (id == R.id.cancel2) {
            dismissDialog();
        } else if (id == R.id.ok2) {
            //login
            startActivity(new Intent(this, LoginYodrumActivity.class));
            // Registered right after starting login, so a later status broadcast closes the login
            // prompt still open beneath it.
            registerUserStatusReceiver();
        } else if (id == R.id.imgMoment || id == R.id.textMoment
                || id == R.id.imgFriend || id == R.id.textFriend) {
            // Overwritten by whichever share call runs; a false result is reported as
            // weixin_not_installed.
            boolean shared = true;
            WeixinApiManager mgr = WeixinApiManager.getInstance();
            // Same page address the WebView loads, with "&" and the url_score_preview string
            // appended.
            String url = MDLApplication.getBaseUrl() + getString(R.string.score_detail_code) + dsKey + "&" + getString(R.string.url_score_preview);
            // A score named X by author Y gives the title "《X》Y".
            String title = "《" + score.name + "》" + score.author;
            String desp = "\r\n" + getString(R.string.score_detail_share);

            if (id == R.id.imgMoment || id == R.id.textMoment) {
                // 0 is passed for the moment views and 1 for the friend views; all other arguments
                // are identical.
                shared = mgr.shareWebpage(0, this, url, title, desp, R.drawable.icon);
            } else if (id == R.id.imgFriend || id == R.id.textFriend) {
                shared = mgr.shareWebpage(1, this, url, title, desp, R.drawable.icon);
            }

            if (!shared) {
                showToastResId(R.string.weixin_not_installed);
            }
        }
    }

    /**
     * Looks for "mDSKey" first. If it is absent, a serialized item under "mGoods" seeds `score`
     * and the key is read from "dsKey". It then logs an analytics event, starts `loadScoreInfo`,
     * loads the score page in a JavaScript-enabled WebView and installs the button fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);

        dsKey = getIntent().getStringExtra("mDSKey");
        if (dsKey == null) {
            final Intent intent = getIntent();
            intent.getStringArrayListExtra("name");
            Serializable goods = intent.getSerializableExtra("mGoods");
            if (goods != null) {
                // The cast requires the extra to be a GoodsItem; when present, it gives the page
                // data before the server reload completes.
                score = (GoodsItem) goods;
            }
            dsKey = intent.getStringExtra("dsKey");
        }
        // 统计页面进入数
        HashMap<String, String> map = new HashMap<String, String>();
        // Sent before `loadScoreInfo` answers, so the name comes from the intent's item or the
        // empty default.
        map.put("name", score.name);
        MobclickAgent.onEvent(this, "onViewDetail", map);

        loadScoreInfo();

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page address is base URL + score_detail_code + dsKey; the share link in `onClick`
        // extends this same address.
        webView.loadUrl(MDLApplication.getBaseUrl() + getString(R.string.score_detail_code) + dsKey);
        Log.d("-------", MDLApplication.getBaseUrl() + getString(R.string.score_detail_code) + dsKey);

        // 显示按钮Fragment
        showFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when the login button was never tapped, so nothing is unregistered then.
        if (this.userStatusReceiver != null) {
            unregisterReceiver(this.userStatusReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 当Activity重新运行的时候应该调用
    @Override
    public void onResume() {
        // Repaints the label on every return, for example after login or after the viewer has
        // cached the PDF. It also closes any dialog still showing, including the download spinner.
        super.onResume();
        updateGetButton();
        closeDialog();
    }

    /**
     * Called by the fragment with its views keyed by name. Only "imageFavourite" and "textGet" are
     * used; each is stored in its field and painted at once from the current score, and other keys
     * are ignored.
     */
    @Override
    public void updateButtons(final Map<String, View> views) {
        for (Map.Entry<String, View> next : views.entrySet()) {
            if ("imageFavourite".equals(next.getKey())) {
                // 收藏图标
                favouriteImage = (ImageView) views.get("imageFavourite");

                // 将当前谱信息初始化
                updateFavouriteIcon();
            }

            if ("textGet".equals(next.getKey())) {
                // 获取标签
                labelView = (TextView) views.get("textGet");

                // 将当前谱信息初始化
                updateGetButton();
            }
        }
    }
}
