/*
 * Builds each server call as a path plus a map of string parameters and passes it to the shared
 * HttpClient, for plain requests through getWithPath and for file uploads through upload, always
 * together with the base URL captured when the instance was made. A session token stored by
 * setToken is added to every request's parameters by sendRequest or sendUploadRequest, so calls
 * made before setToken, or after logout clears it, go out without it. The endpoint methods differ
 * only in the path and the keys they fill, several adding language, version and client type read
 * from MDLApplication. loadCachedFile puts an in-memory byte cache keyed by request path in front
 * of sendRequest.
 */
package app.api;

import android.content.Context;

import com.torbenor.helper.application.MDLApplication;

import java.io.File;
import java.util.HashMap;

import app.network.HttpCallback;
import app.network.HttpClient;

public class ApiClient {

    /**
     * Keyed by the path given to loadCachedFile and filled only from its download callback.
     * Nothing in this class removes entries, and the map is a plain HashMap with no locking of its
     * own.
     */
    public HashMap<String, byte[]> fileCache = new HashMap<>();
    /**
     * A null or empty token means no "token" parameter is sent; any other value is attached to
     * every later request from this instance.
     */
    public String token;
    public String baseUrl;

    /**
     * Created lazily by getInstance. The constructor is public too, so other instances can exist,
     * each with its own token, cache and base URL.
     */
    public static ApiClient instance;

    /**
     * baseUrl is read once here, so a later change to the server base URL is not seen by requests
     * from this instance.
     */
    public ApiClient() {
        this.baseUrl = MDLApplication.getBaseUrl();
    }

    /**
     * Being synchronized, threads that race on the first call all receive the same instance rather
     * than each building one.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }


    /**
     * Stored unchanged; an empty string behaves like null because sendRequest checks the length.
     */
    public void setToken(String value) {
        token = value;
    }

    /**
     * Goes straight to HttpClient, so neither the token nor this instance's baseUrl takes part in
     * this download.
     */
    public String downloadToCache(Context context, String filePath, String cacheDirName) {
        return HttpClient.getInstance().downloadFile(context, filePath, cacheDirName);
    }

    // Responses longer than 10 bytes are kept in memory and served from there afterwards
    public void loadCachedFile(final String key, final HttpCallback callback) {
        // The same string is both the cache key and the request path sent to the server.
        byte[] data = fileCache.get(key);
        // On a hit the callback runs before loadCachedFile returns, with the cached array itself
        // rather than a copy.
        if (data != null) {
            // from the in-memory cache
            callback.onSuccess(key, data);
        } else {
            // download from remote
            sendRequest(key, null, new HttpCallback() {
                @Override
                public void onSuccess(String dataKey, byte[] responseData) {
                    // Only responses of 11 bytes or more are stored and passed on; a 10-byte or
                    // shorter response is dropped, and the caller's callback is not invoked at all
                    // for it. The caller receives the original key, not dataKey.
                    if (responseData.length > 10) {
                        fileCache.put(key, responseData);
                        callback.onSuccess(key, responseData);
                    }
                }
            });
        }
    }

    public void getChargePriceDefine(HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Always sends priceDefineType as "1".
        params.put("priceDefineType", Integer.toString(1));
        sendRequest("getChargePriceDefine", params, callback);
    }

    // Adds the session token, if any, to the parameters
    public final void sendRequest(String path, HashMap<String, String> params,
                             HttpCallback callback) {
        // When a token is present and the caller passed a map, that map itself gains the "token"
        // entry; every caller in this class builds a fresh map, so nothing is shared between
        // calls.
        if (token != null && token.length() > 0) {
            if (params == null) {
                params = new HashMap<>();
            }
            // Overwrites any "token" key the caller put in. Example: getUser with token "abc"
            // arrives here with null params and leaves with {token=abc}; with no token,
            // getWithPath receives null.
            params.put("token", token);
        }
        HttpClient.getInstance().getWithPath(baseUrl, path, params, callback);
    }

    /**
     * Applies the same token rule as sendRequest, then hands the file and parameters to
     * HttpClient.upload instead of getWithPath.
     */
    public final void sendUploadRequest(String path, HashMap<String, String> params, File file,
                                   HttpCallback callback) {
        if (token != null && token.length() > 0) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("token", token);
        }
        HttpClient.getInstance().upload(baseUrl, path, params, file, callback);
    }
	
	public void uploadFile(File file, HttpCallback callback) {
        // Passes an empty map, so upload receives a non-null map even when no token is set.
        sendUploadRequest("uploadFile", new HashMap<String, String>(), file, callback);
    }

    public void getTags(HttpCallback callback) {
        sendRequest("sPMGetTags", null, callback);
    }

    public void getGoodsByDsKey(String dsKey, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dsKey", dsKey);
        sendRequest("sPMGetGoodsByDsKey", params, callback);
    }

    public void getPdfShoppingLog(int page, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(page));
        // Page size is fixed at 15 for every paged call in this class; the page number is sent as
        // given, with no range check.
        params.put("pageSize", Integer.toString(15));
        sendRequest("sPMGetPdfShoppingLog", params, callback);
    }

    public void sendPdfMail(String dsKey, String email, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dsKey", dsKey);
        params.put("email", email);
        sendRequest("sPMSendPdfMail", params, callback);
    }

    public void queryScorePdf(String tagName, int page, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tagName", tagName);
        params.put("page", Integer.toString(page));
        params.put("pageSize", Integer.toString(15));
        sendRequest("sPMQueryScorePdf", params, callback);
    }

    public void buyGoods(String goodsKey, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("goodsKey", goodsKey);
        sendRequest("buyGoods", params, callback);
    }


    public void checkVersionControl(int version, String clientType,
                                    String platform, String lang, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(version));
        params.put("clientType", clientType);
        params.put("platform", platform);
        // A null language falls back to the application type from MDLApplication; any non-null
        // value, even an empty one, is sent as is.
        if (lang == null) {
            lang = MDLApplication.getAppType();
        }
        params.put("lang", lang);
        sendRequest("checkVersionControl", params, callback);
    }

    public void smartSetUser(String nickName, String email,
                             String telephone, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Each field is included only when non-null, so with all three null the request carries no
        // parameters beyond the token.
        if (nickName != null) {
            params.put("nickName", nickName);
        }
        if (email != null) {
            params.put("email", email);
        }
        if (telephone != null) {
            params.put("telephone", telephone);
        }
        sendRequest("smartSetUser", params, callback);
    }

    public void getGoodsByTag(String tagName, int page, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tagName", tagName);
        params.put("page", Integer.toString(page));
        params.put("pageSize", Integer.toString(15));
        sendRequest("sPMGetGoodsByTag", params, callback);
    }

    public void getMyCollection(int page, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(page));
        params.put("pageSize", Integer.toString(15));
        sendRequest("sPMGetMyCollection", params, callback);
    }

    public void addCollection(String dsKey, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dsKey", dsKey);
        sendRequest("sPMAddCollection", params, callback);
    }

    public void removeCollection(String dsKey, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dsKey", dsKey);
        sendRequest("sPMRemoveCollection", params, callback);
    }

    public void downloadFile(String dsKey, String fileTypeKey, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dsKey", dsKey);
        params.put("fileTypeKey", fileTypeKey);
        sendRequest("sPMDownloadFile", params, callback);
    }

    public void sendFeedback(String message, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        // The product code sent is the channel id, while sendAskForSong below sends the app id as
        // productType.
        params.put("productCode", MDLApplication.getChannelId());
        sendRequest("sendFeedback", params, callback);
    }

    public void sendAskForSong(String songName, String songAuthor, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("songName", songName);
        params.put("songAuthor", songAuthor);
        params.put("productType", MDLApplication.getAppId());
        sendRequest("sendAskForSong", params, callback);
    }

    public void getUser(HttpCallback callback) {
        sendRequest("getUser", null, callback);
    }

    public void setHeadImg(String ulID, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ulID", ulID);
        sendRequest("setHeadImg", params, callback);
    }

    public void getHeadImgSmall(long headImg, HttpCallback callback) {
        // The image id goes into the path, not the parameters; for example 42 gives the path
        // "headImg/small/42".
        sendRequest("headImg/small/" + headImg, null, callback);
    }

    public void getGoldsChangeLog(int page, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(page));
        params.put("pageSize", Integer.toString(15));
        sendRequest("getGoldsChangeLog", params, callback);
    }

    public void wechatLogin(String wechatId, String headImgUrl, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The parameter key is spelled "wechatID" here, while wechatRegister uses "wechatUnionId".
        params.put("wechatID", wechatId);
        params.put("headImgUrl", headImgUrl);
        // Language and version are sent as their integer values converted to strings, the same way
        // in every login and register call below.
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        params.put("versionValue", Integer.toString(MDLApplication.getVersionCode()));
        params.put("clientType", MDLApplication.getAppId());
        sendRequest("wechatLogin", params, callback);
    }

    public void wechatRegister(String nickName, String email,
                               String wechatUnionId, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("email", email);
        params.put("wechatUnionId", wechatUnionId);
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        params.put("versionValue", Integer.toString(MDLApplication.getVersionCode()));
        params.put("clientType", MDLApplication.getAppId());
        sendRequest("wechatRegister", params, callback);
    }

    public void sendSmsValidation(String phoneNo, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", phoneNo);
        sendRequest("sendSmsValidation", params, callback);
    }

    public void mobileRegister(String mobile, String validateId,
                               String code, String nickname, String password, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("validateId", validateId);
        params.put("code", code);
        params.put("nickname", nickname);
        params.put("password", password);
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        params.put("versionValue", Integer.toString(MDLApplication.getVersionCode()));
        params.put("clientType", MDLApplication.getAppId());
        // The password travels as an ordinary request parameter alongside the SMS validation id
        // and code.
        sendRequest("mobileRegister", params, callback);
    }

    public void mobileLogin(String mobile, String password, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        params.put("versionValue", Integer.toString(MDLApplication.getVersionCode()));
        params.put("clientType", MDLApplication.getAppId());
        sendRequest("mobileLogin", params, callback);
    }

    public void mobileForgetPassword(String mobile,
                                     String newPassword, String validateId, String checkCode, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("newPassword", newPassword);
        params.put("validateId", validateId);
        params.put("checkCode", checkCode);
        sendRequest("mobileForgetPassword", params, callback);
    }

    public void getForgetCaptcha(HttpCallback callback) {
        sendRequest("checkCode4Forget", null, callback);
    }

    public void checkCodeForLogin(HttpCallback callback) {
        sendRequest("checkCode4L", null, callback);
    }

    public void forgetPwd(String name, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        // Only the name and language are sent here; unlike login, no version value is attached.
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        sendRequest("forgetPwd", params, callback);
    }

    public void login(String name, String password, String checkCode, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("password", password);
        params.put("checkCode", checkCode);
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        params.put("versionValue", Integer.toString(MDLApplication.getVersionCode()));
        sendRequest("login", params, callback);
    }

    public void register(String userName, String password,
                         String email, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", userName);
        params.put("password", password);
        // Registration always sends an empty check code, location "Default", type "1", and reuses
        // the user name as nickname.
        params.put("checkCode", "");
        params.put("location", "Default");
        params.put("nickName", userName);
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        params.put("type", "1");
        params.put("email", email);
        params.put("versionValue", Integer.toString(MDLApplication.getVersionCode()));
        sendRequest("register", params, callback);
    }

    public void resetPwdByEmail(String name, String tmpPwd,
                                String newPwd, String checkCode, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("tmpPwd", tmpPwd);
        params.put("newPwd", newPwd);
        params.put("checkCode", checkCode);
        params.put("language", Integer.toString(MDLApplication.getLanguageType()));
        params.put("versionValue", Integer.toString(MDLApplication.getVersionCode()));
        sendRequest("resetPwdByEmail", params, callback);
    }

    public void createChargeOrder(int priceDefineId, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("priceDefineId", Integer.toString(priceDefineId));
        params.put("clientType", MDLApplication.getAppId());
        sendRequest("createChargeOrder", params, callback);
    }

    public void createWechatPreOrder(int orderId, String body,
                                     int totalFee, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", Integer.toString(orderId));
        // The device info value comes from MDLApplication.getMacAddress, not from the caller.
        params.put("deviceInfo", MDLApplication.getMacAddress());
        params.put("body", body);
        params.put("totalFee", Integer.toString(totalFee));
        params.put("clientType", MDLApplication.getAppId());
        sendRequest("createWechatPreOrder", params, callback);
    }

    public void logout(HttpCallback callback) {
        // The logout request is built while the token is still set, so it carries the token;
        // clearing first would send logout without it.
        sendRequest("logout", null, callback);
        // Cleared right after dispatch whatever the response, so every later request goes without
        // a token until setToken is called again.
        token = null;
    }

    /**
     * All four values are passed through as given strings; this method does not compute the
     * checksums.
     */
    public void checkUploadFile(String md5, String crc32,
                                String fileName, String status, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("md5", md5);
        params.put("crc32", crc32);
        params.put("fileName", fileName);
        params.put("status", status);
        sendRequest("checkUploadFile", params, callback);
    }

    public void resetPwd(String oldPwd, String newPwd, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        sendRequest("resetPwd", params, callback);
    }

    public void getActivityAdvert(HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("clientType", MDLApplication.getAppId());
        params.put("systemType", "0");
        // Sends no "type" parameter, unlike the two variants below that call the same path with
        // type "2" and "1".
        sendRequest("v1/advert/getActivityAdvert", params, callback);
    }
    
        public void getActivityAdvertType2(HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("clientType", MDLApplication.getAppId());
        params.put("systemType", "0");
        params.put("type","2");
        sendRequest("v1/advert/getActivityAdvert", params, callback);
    }
    
    public void getActivityAdvertType1(HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("clientType", MDLApplication.getAppId());
        params.put("systemType", "0");
        params.put("type","1");
        sendRequest("v1/advert/getActivityAdvert", params, callback);
    }

    /**
     * Uses the same clientType and systemType "0" pair as the advert queries above, plus the
     * advert id as given.
     */
    public void clickAdvert(String id, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("clientType", MDLApplication.getAppId());
        params.put("systemType", "0");
        sendRequest("v1/advert/clickAdvert", params, callback);
    }
	
	
}
