// Stand-in for WeChat's sign-in API (sns/oauth2/access_token, sns/oauth2/refresh_token, sns/userinfo), served by the shop server's stand-in.
package shopserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import shopserver.ShopServer.Req;
import shopserver.ShopServer.Res;

/**
 * The WeChat user is worked out from the auth code (the same code gives the same user); the tokens
 * it issues are checked. Errors are WeChat's {errcode, errmsg} JSON. Callers hold the shop's lock.
 */
final class Wechat {
    private final String headImgBase;
    private final Shop shop;
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(); // token -> openid

    Wechat(int port, Shop shop) {
        headImgBase = "http://127.0.0.1:" + port + "/sns/headimg/";
        this.shop = shop;
    }

    Res handle(Req r) {
        if (r.path.startsWith("sns/headimg/")) {
            String openId = r.path.substring(12);
            return openId.matches("o[0-9a-f]{27}") ? new Res(Media.solidPng(132, 132, colour(openId)), "image/png") : null;
        }
        return switch (r.path) {
            case "sns/oauth2/access_token" -> accessToken(r);
            case "sns/oauth2/refresh_token" -> refreshToken(r);
            case "sns/userinfo" -> userInfo(r);
            default -> null;
        };
    }

    private Res accessToken(Req r) {
        if (r.p("appid").isEmpty() || r.p("secret").isEmpty()) return error(41002, "appid or secret missing");
        if (!r.p("grant_type").equals("authorization_code")) return error(40002, "invalid grant_type");
        String code = r.p("code");
        if (!code.matches("[A-Za-z0-9_-]{1,64}")) return error(40029, "invalid code");
        String openId = "o" + Shop.md5(code.getBytes(StandardCharsets.UTF_8)).substring(0, 27);
        ShopServer.say("WeChat code " + code + " exchanged for user " + openId);
        String refresh = shop.hex(16);
        refreshTokens.put(refresh, openId);
        return tokens(openId, refresh);
    }

    private Res refreshToken(Req r) {
        if (r.p("appid").isEmpty()) return error(41002, "appid missing");
        if (!r.p("grant_type").equals("refresh_token")) return error(40002, "invalid grant_type");
        String openId = refreshTokens.get(r.p("refresh_token"));
        return openId == null ? error(40030, "invalid refresh_token") : tokens(openId, r.p("refresh_token"));
    }

    private Res userInfo(Req r) {
        String openId = accessTokens.get(r.p("access_token"));
        if (openId == null) return error(40001, "invalid credential, access_token is invalid");
        if (!openId.equals(r.p("openid"))) return error(40003, "invalid openid");
        return Shop.json(Shop.obj("nickname", "WeChat " + openId.substring(1, 7), "headimgurl", headImgBase + openId));
    }

    /** A new access token for the user, with the refresh token it came from. */
    private Res tokens(String openId, String refresh) {
        String access = shop.hex(16);
        accessTokens.put(access, openId);
        return Shop.json(Shop.obj("access_token", access, "expires_in", 7200, "refresh_token", refresh,
                "openid", openId, "unionid", "u" + openId.substring(1)));
    }

    private static int colour(String openId) {
        return Integer.parseInt(openId.substring(1, 7), 16);
    }

    private static Res error(int code, String message) {
        return Shop.json(Shop.obj("errcode", code, "errmsg", message));
    }
}
