/*
 * Drives sign-in, web-page sharing and payment through the Weixin open SDK and reports each
 * outcome to the app as package-scoped broadcasts. Sign-in runs as a chain: requestAuth sends the
 * SDK request, the reply comes back through handleIntent into onResp, which stores the code and
 * calls requestAccessToken, and its success calls fetchUserInfo. refreshAccessToken rejoins the
 * chain at fetchUserInfo. Tokens, open id and avatar live in fields of one shared instance, so
 * each step reads what the step before wrote. Every broadcast carries a type extra naming the
 * stage and a message extra naming the outcome.
 */
package app.weixin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Random;

import app.crypto.HashUtil;
import app.network.HttpCallback;
import app.network.HttpClient;

import org.json.JSONObject;
import org.json.JSONTokener;

import util.ImageHelper;

public class WeixinApiManager implements IWXAPIEventHandler {
  public static WeixinApiManager instance;

  /**
   * Lazily creates the shared instance and runs initApi on it once. Being synchronized, concurrent
   * first calls cannot build two instances.
   */
  public synchronized static WeixinApiManager getInstance() {
    if (WeixinApiManager.instance == null) {
      WeixinApiManager.instance = new WeixinApiManager();
      WeixinApiManager.instance.initApi();
    }
    return WeixinApiManager.instance;
  }

  public IWXAPI api      = null;
  /**
   * Sent with every auth request and compared with the state echoed back in onResp. A reply whose
   * state differs is treated as a denial.
   */
  public String  state   = "yodrum_weixin";
  public String  scope   = "snsapi_userinfo";
  public String  authCode            = null;
  public String  refreshToken        = null;
  public String  unionId             = null;
  public String  accessToken         = null;
  public String  openId              = null;
  // The sign-in API's base is a setting (R.string.weixin_api).
  public String  weixinApi           = MDLApplication.getInstance().getString(R.string.weixin_api);
  /**
   * These URLs are concatenated once, when the instance is built, so weixinApi must stay declared
   * above them. Reassigning weixinApi later does not change them.
   */
  public String  accessTokenUrl      = weixinApi + "sns/oauth2/access_token";
  public String  refreshTokenUrl     = weixinApi + "sns/oauth2/refresh_token";
  public String  userInfoUrl			  = weixinApi + "sns/userinfo";

  public String  logTag = "WeixinAPIManager";

  /**
   * Absolute expiry in epoch milliseconds, set from now plus expires_in after each token grant or
   * refresh.
   */
  public long    tokenExpireTime;

  /**
   * Filled asynchronously by the nested download in fetchUserInfo, so it stays null, or keeps the
   * previous picture, until that download finishes.
   */
  public Bitmap  avatar = null;

  /**
   * The API object is created even when the client app is missing; only registration is skipped.
   * Later sendReq calls therefore still have an object to use.
   */
  public void initApi() {
    if (this.api == null) {
      this.api = WXAPIFactory.createWXAPI(MDLApplication.getInstance(), "YOUR_WEIXIN_APP_ID", true);
    }

    if (!this.api.isWXAppInstalled()) {
      return ;
    }

    this.api.registerApp("YOUR_WEIXIN_APP_ID");
  }

  /**
   * Needs initApi to have run first, which getInstance ensures. The result does not come back here
   * but arrives later through handleIntent and onResp.
   */
  public void requestAuth() {
    SendAuth.Req request = new SendAuth.Req();
    request.scope = this.scope;
    request.state = this.state;
    this.api.sendReq(request);
  }

  /**
   * Does nothing unless onResp has stored a code. On success it stores the tokens and ids, then
   * starts fetchUserInfo before its own broadcast is sent.
   */
  public void requestAccessToken() {
    if (this.authCode != null) {
      HashMap<String, String> params = new HashMap<>();
      params.put("appid",     "YOUR_WEIXIN_APP_ID");
      params.put("secret",    "YOUR_WEIXIN_APP_SECRET");
      params.put("code",      this.authCode);
      params.put("grant_type", "authorization_code");

      HttpClient.getInstance().get(this.accessTokenUrl, params, new HttpCallback() {
        @Override
        public void onSuccess(String response, byte[] data) {
          Intent intent = new Intent();
          intent.setAction("com.torbenor.weixin.message");
          intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.accessToken");

          try {
            String responseText = new String(data, "UTF-8");

            JSONObject json = (JSONObject) new JSONTokener(responseText).nextValue();

            // org.json getString throws when a key is absent. Fields assigned before the missing
            // key keep their new values, and the catch reports failure.
            WeixinApiManager.this.refreshToken = json.getString("refresh_token");
            WeixinApiManager.this.unionId  = json.getString("unionid");
            WeixinApiManager.this.accessToken = json.getString("access_token");
            WeixinApiManager.this.openId = json.getString("openid");

            int expiresIn = json.getInt("expires_in");

            // The product is computed in int before it is added to the long. For example,
            // expires_in 7200 gives 7,200,000 ms, and results stay exact up to about 2,147,483
            // seconds.
            WeixinApiManager.this.tokenExpireTime = System.currentTimeMillis() + expiresIn * 1000;

            intent.putExtra("Union Id", WeixinApiManager.this.unionId);
            intent.putExtra("Access Token", WeixinApiManager.this.accessToken);
            intent.putExtra("Refresh Token", WeixinApiManager.this.refreshToken);
            intent.putExtra("com.torbenor.weixin.message", "Access Token OK");

            WeixinApiManager.this.fetchUserInfo();
          } catch (Exception e) {
            intent.putExtra("com.torbenor.weixin.message", "Access Token Failure");
          }

          WeixinApiManager.this.broadcast(intent);
        }

        @Override
        public void onError(Exception e) {
          Intent intent = new Intent();
          intent.setAction("com.torbenor.weixin.message");
          intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.accessToken");
          intent.putExtra("com.torbenor.weixin.message", "Access Token Failure");
          WeixinApiManager.this.broadcast(intent);
        }
      });
    }
  }

  public Bitmap getAvatar() {
    return this.avatar;
  }

  @Override
  public void onReq(BaseReq req) {
    // Incoming requests from the SDK are only read; they trigger no state change and no broadcast.
    int type = req.getType();
  }
  @Override
  public void onResp(BaseResp resp) {
    int type = resp.getType();
    if (type == 1) {
      // AuthResp
      SendAuth.Resp authresp = (SendAuth.Resp) resp;
      int errorCode = resp.errCode;
      String msg = "Auth OK";
      switch (errorCode) {
        case BaseResp.ErrCode.ERR_OK:
          // A matching state is required before the code is kept. On a mismatch authCode is
          // cleared, so a later requestAccessToken call does nothing.
          if (!this.state.equals(authresp.state)) {
            this.authCode = null;
            msg = "Auth Deny";
            break;
          }
          this.authCode = authresp.code;
          // Starts the token exchange before the auth broadcast below goes out. Receivers can
          // therefore see "Auth OK" before the token result arrives.
          this.requestAccessToken();
          msg = "Auth OK";
          break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          this.authCode = null;
          msg = "Auth Cancel";
          break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
          this.authCode = null;
          msg = "Auth Deny";
          break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
        case BaseResp.ErrCode.ERR_COMM:
        case BaseResp.ErrCode.ERR_SENT_FAILED:
        // Any code not handled above, including an unexpected one, is reported as "Auth Unknown".
        // authCode is left unchanged in this branch.
        default:
          msg = "Auth Unknown";
          break;
      }

      Intent intent = new Intent();
      intent.setAction("com.torbenor.weixin.message");
      intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.auth");
      intent.putExtra("com.torbenor.weixin.message", msg);
      this.broadcast(intent);
    } else if (type == 5) {
      // PayResp
      PayResp payResp = (PayResp) resp;
      int errorCode = payResp.errCode;
      String msg = "PAY OK";
      switch (errorCode) {
        case BaseResp.ErrCode.ERR_OK:
          msg = "PAY OK";
          break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          msg = "PAY Cancel";
          break;
        case BaseResp.ErrCode.ERR_COMM:
          msg = "PAY Error";
          break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        case BaseResp.ErrCode.ERR_UNSUPPORT:
        case BaseResp.ErrCode.ERR_SENT_FAILED:
        default:
          msg = "PAY Unknown";
          break;
      }

      Intent intent = new Intent();
      intent.setAction("com.torbenor.weixin.message");
      intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.pay");
      intent.putExtra("com.torbenor.weixin.message", msg);
      this.broadcast(intent);
    }  else {
      // Responses of any other type, such as share results, are only logged and produce no
      // broadcast.
      Log.e("aa", Integer.toString(type));
    }
  }

  /**
   * Needs a stored refresh token, from a grant or from restoreTokens, or it does nothing. unionid
   * is not read from this response, so the broadcast reuses whatever union id is already held.
   */
  public void refreshAccessToken() {
    if (this.refreshToken != null) {
      HashMap<String, String> params = new HashMap<>();

      params.put("appid",     "YOUR_WEIXIN_APP_ID");
      params.put("refresh_token",    this.refreshToken);
      params.put("grant_type", "refresh_token");

      HttpClient.getInstance().get(this.refreshTokenUrl, params, new HttpCallback() {
        @Override
        public void onSuccess(String response, byte[] data) {
          Intent intent = new Intent();
          intent.setAction("com.torbenor.weixin.message");
          intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.refreshToken");

          try {
            String refreshResp = new String(data, "UTF-8");
            JSONObject json = (JSONObject) new JSONTokener(refreshResp).nextValue();

            WeixinApiManager.this.refreshToken = json.getString("refresh_token");
            WeixinApiManager.this.accessToken = json.getString("access_token");
            WeixinApiManager.this.openId = json.getString("openid");

            int expiresIn = json.getInt("expires_in");
            WeixinApiManager.this.tokenExpireTime = System.currentTimeMillis() + expiresIn * 1000;

            intent.putExtra("Union Id", WeixinApiManager.this.unionId);
            intent.putExtra("Access Token", WeixinApiManager.this.accessToken);
            intent.putExtra("Refresh Token", WeixinApiManager.this.refreshToken);
            intent.putExtra("com.torbenor.weixin.message", "Refresh Token OK");

            WeixinApiManager.this.fetchUserInfo();
          } catch (Exception e) {
            intent.putExtra("com.torbenor.weixin.message", "Refresh Token Failure");
          }
          WeixinApiManager.this.broadcast(intent);
        }

        @Override
        public void onError(Exception e) {
          Intent intent = new Intent();
          intent.setAction("com.torbenor.weixin.message");
          intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.refreshToken");
          intent.putExtra("com.torbenor.weixin.message", "Refresh Token Failure");
          WeixinApiManager.this.broadcast(intent);
        }
      });
    }
  }

  public final void broadcast(Intent intent) {
    // Setting the package limits delivery to receivers inside this app's own package.
    intent.setPackage(MDLApplication.getInstance().getPackageName());
    MDLApplication.getInstance().sendBroadcast(intent);
  }

  public final String generateNonce() {
    Random random = new Random();
    StringBuffer sb = new StringBuffer();

    sb.append("asf").append(Long.toString(random.nextLong())).append(Long.toString(random.nextLong()))
    .append(Long.toString(random.nextLong())).append(Long.toString(random.nextLong()));

    try {
      String nonce1 = HashUtil.hash(sb.toString().getBytes());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "123";
  }

  public final String buildPaySign(PayReq request) {
    String paySign = null;
    StringBuffer sb = new StringBuffer();

    // Fields are joined in alphabetical key order as key=value pairs with the key appended last.
    // The hash is upper-cased, and if hashing throws the method returns null.
    sb.append("appid=").append(request.appId).append("&");
    sb.append("noncestr=").append(request.nonceStr).append("&");
    sb.append("package=").append(request.packageValue).append("&");
    sb.append("partnerid=").append(request.partnerId).append("&");
    sb.append("prepayid=").append(request.prepayId).append("&");
    sb.append("timestamp=").append(request.timeStamp).append("&");
    sb.append("key=").append("YOUR_WEIXIN_PAY_KEY");

    try {
      paySign = HashUtil.hash(sb.toString().getBytes()).toUpperCase();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return paySign;
  }

  /**
   * Returns at once without either value. After restoreTokens alone openId is still null, so a
   * refresh must succeed before user info can load.
   */
  public void fetchUserInfo() {
    if (this.openId == null || this.accessToken == null) {
      return ;
    }

    HashMap<String, String> params = new HashMap<>();

    params.put("access_token", this.accessToken);
    params.put("openid", this.openId);

    HttpClient.getInstance().get(this.userInfoUrl, params, new HttpCallback() {
      @Override
      public void onSuccess(String response, byte[] data) {
        Intent intent = new Intent();
        intent.setAction("com.torbenor.weixin.message");
        intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.getUserInfo");

        try {
          String responseText = new String(data, "UTF-8");
          Log.e(WeixinApiManager.this.logTag, responseText);

          JSONObject json = (JSONObject) new JSONTokener(responseText).nextValue();

          String nickName   = json.getString("nickname");
          String headImgUrl = json.getString("headimgurl");

          if (headImgUrl != null) {
            // The avatar download runs in parallel and has no error handler. The broadcast below
            // is sent without waiting for it, so receivers should not expect getAvatar to be ready
            // yet.
            HttpClient.getInstance().get(headImgUrl, null, new HttpCallback() {
              @Override
              public void onSuccess(String response, byte[] data) {
                try {
                  Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                  WeixinApiManager.this.avatar = bitmap;
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          } else {
            headImgUrl = "";
          }

          intent.putExtra("com.torbenor.weixin.message", "Get UserInfo OK");
          intent.putExtra("nickname", nickName);
          intent.putExtra("headimgurl", headImgUrl);
          intent.putExtra("Union Id", WeixinApiManager.this.unionId);
          intent.putExtra("Access Token", WeixinApiManager.this.accessToken);
          intent.putExtra("Refresh Token", WeixinApiManager.this.refreshToken);
        } catch (Exception e) {
          intent.putExtra("com.torbenor.weixin.message", "Get UserInfo Failure");
        }

        WeixinApiManager.this.broadcast(intent);
      }

      @Override
      public void onError(Exception e) {
        Intent intent = new Intent();
        intent.setAction("com.torbenor.weixin.message");
        intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.getUserInfo");
        intent.putExtra("com.torbenor.weixin.message", "Get UserInfo Failure");
        WeixinApiManager.this.broadcast(intent);
      }
    });
  }

  /**
   * Sets only these three values. openId and tokenExpireTime are left as they were.
   */
  public void restoreTokens(String unionId, String accessToken, String refreshToken) {
    this.unionId = unionId;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
  }

  /**
   * Hands the SDK's callback intent to the API, which dispatches the reply to onReq or onResp on
   * this instance.
   */
  public void handleIntent(Intent intent) {
    this.api.handleIntent(intent, this);
  }

  public boolean shareWebpage(int scene, Context context, String webpageUrl, String title,
      String description, int thumbResId) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = webpageUrl;

    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;

    // The thumbnail is decoded from the given drawable resource and serialised through ImageHelper
    // before it is attached to the message.
    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), thumbResId);
    byte[] thumbData = ImageHelper.toByteArray(bmp);
    msg.thumbData = thumbData;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = msg;
    // A scene of 0 shares to a chat session; any other value shares to the timeline.
    req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession :
      SendMessageToWX.Req.WXSceneTimeline;

    return this.api.sendReq(req);
  }

  public void pay(String prepayId) {
    PayReq request = new PayReq();

    request.appId 			  = "YOUR_WEIXIN_APP_ID";
    request.partnerId 		= "YOUR_WEIXIN_PARTNER_ID";
    request.prepayId 		  = prepayId;
    request.packageValue 	= "Sign=WXPay";
    request.nonceStr 		  = this.generateNonce();
    // The timestamp is in whole seconds. For example, 1,700,000,000,123 ms becomes 1700000000.
    request.timeStamp 	  = Long.toString(System.currentTimeMillis() / 1000);
    // Must run after every other field is set, because buildPaySign reads appId, nonceStr,
    // packageValue, partnerId, prepayId and timeStamp from this request.
    request.sign 		      = this.buildPaySign(request);

    this.api.sendReq(request);
  }
}
