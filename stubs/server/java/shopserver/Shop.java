// Stand-in for the shop server the app calls: in-memory state and every endpoint of the server contract.
package shopserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import shopserver.ShopServer.Req;
import shopserver.ShopServer.Res;

/** All state and endpoint logic. Callers hold the lock on this object (one request at a time). */
final class Shop {
    private static final String JSON = "application/json; charset=utf-8";
    private static final int MAX_UPLOAD = 2 * 1024 * 1024;
    private static final long SMS_TTL = 10 * 60_000L, SMS_GAP = 30_000L;

    static final class User {
        int uid, golds, freeGolds;
        long smallImg, bigImg;
        String name, password, nickName = "", email = "", telephone = "", wechatId = "", tmpPwd;
        final LinkedHashMap<String, Long> collected = new LinkedHashMap<>(), bought = new LinkedHashMap<>();
        final List<long[]> goldLog = new ArrayList<>(); // {delta, opType, time}
    }

    static final class Session {
        String cookie, token, loginCaptcha, forgetCaptcha;
        User user; // null: an anonymous session that only holds captcha state
        boolean captchaNeeded;
    }

    static final class Item {
        String dsKey, goodsKey, name, author;
        List<String> tags = new ArrayList<>();
        int price, pages, dlTimes, version, colour;
        byte[] pdf, cover;
    }

    record Sms(int id, String phone, String code, long time, boolean[] used) {}

    record Upload(int id, String md5, String name, String type, byte[] bytes, int uid) {}

    record Advert(int id, int type, String imagePath, String imageUrl, String start, String end, byte[] png, int[] clicks) {}

    record Price(int rowId, int chargeId, int payType, String title, int golds, int yuan, int fen, int discount) {}

    record Order(int id, int uid, Price price, String[] prepayId) {}

    private final SecureRandom rnd = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> byCookie = new HashMap<>(), byToken = new HashMap<>();
    private final Map<Integer, Sms> sms = new HashMap<>();
    private final Map<Integer, Upload> uploads = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new HashMap<>();
    private final List<String> tags = new ArrayList<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final List<Advert> adverts = new ArrayList<>();
    private final List<Price> prices = new ArrayList<>();
    private final List<Object[]> feedback = new ArrayList<>(), songRequests = new ArrayList<>();
    private int nextUid = 1, nextSms = 1, nextUpload = 1, nextOrder = 1;
    private final Wechat wechat;

    Shop(int port) {
        wechat = new Wechat(port, this);
        loadCatalogue(dataFile());
        String link = "http://127.0.0.1:" + port + "/scoreDetail?dsKey=" + items.keySet().iterator().next();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        long now = System.currentTimeMillis(), day = 86_400_000L;
        String from = f.format(new Date(now - day)), to = f.format(new Date(now + 30 * day));
        adverts.add(new Advert(1, 0, "/advert/popup.png", link, from, to, Media.solidPng(300, 400, 0xE67E22), new int[1]));
        adverts.add(new Advert(2, 1, "/advert/splash.png", link, from, to, Media.solidPng(360, 640, 0x1F3A5F), new int[1]));
        adverts.add(new Advert(3, 2, "/advert/icon.png", link, from, to, Media.solidPng(96, 96, 0x27AE60), new int[1]));
        int[][] rows = {{1, 60, 6, 0, 100}, {2, 300, 30, 0, 100}, {3, 1000, 89, 90, 90}};
        for (int payType = 1; payType <= 2; payType++)
            for (int[] row : rows)
                prices.add(new Price(row[0], payType * 100 + row[0], payType, row[1] + " gold", row[1], row[2], row[3], row[4]));
        User locked = newUser("protected"); // an account the security module may not delete (-5629)
        locked.password = "protected";
        locked.nickName = "Protected";
        locked.email = "protected@example.com";
    }

    private static Path dataFile() {
        String prop = System.getProperty("shopserver.data");
        List<Path> candidates = new ArrayList<>();
        if (prop != null && !prop.isEmpty()) {
            candidates.add(Path.of(prop));
            candidates.add(Path.of(prop, "catalogue.tsv"));
        }
        candidates.add(Path.of("stubs/server/data/catalogue.tsv"));
        candidates.add(Path.of("data/catalogue.tsv"));
        for (Path p : candidates) if (Files.isRegularFile(p)) return p;
        throw new IllegalStateException("shop server catalogue not found; tried " + candidates + " from " + Path.of("").toAbsolutePath());
    }

    private void loadCatalogue(Path file) {
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t");
                Item it = new Item();
                it.dsKey = f[0].trim();
                it.goodsKey = f[1].trim();
                for (String t : f[2].split(",")) {
                    it.tags.add(t.trim());
                    if (!tags.contains(t.trim())) tags.add(t.trim());
                }
                it.name = f[3].trim();
                it.author = f[4].trim();
                it.price = Integer.parseInt(f[5].trim());
                it.pages = Integer.parseInt(f[6].trim());
                it.colour = Integer.parseInt(f[7].trim().replace("#", ""), 16);
                it.dlTimes = Integer.parseInt(f[8].trim());
                it.version = Integer.parseInt(f[9].trim());
                it.pdf = Media.pdf(it.name, it.author, it.pages);
                it.cover = Media.solidPng(240, 240, it.colour);
                items.put(it.dsKey, it);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (items.isEmpty()) throw new IllegalStateException("empty catalogue " + file);
    }

    // ---------------------------------------------------------------- routing

    Res handle(Req r) {
        String p = r.path;
        if (p.startsWith("sns/")) return wechat.handle(r);
        if (p.startsWith("cover/")) {
            Item it = items.get(p.substring(6));
            return it == null ? num(-1997) : new Res(it.cover, "image/png");
        }
        if (p.startsWith("headImg/small/")) {
            Upload u = uploads.get(toInt(p.substring(14), -1));
            return u == null ? num(-1997) : new Res(u.bytes(), u.type());
        }
        for (Advert a : adverts) if (p.equals(a.imagePath().substring(1))) return new Res(a.png(), "image/png");
        return switch (p) {
            case "checkCode4L" -> checkCode(r, true);
            case "checkCode4Forget" -> checkCode(r, false);
            case "login" -> login(r);
            case "register" -> register(r);
            case "forgetPwd" -> forgetPwd(r);
            case "resetPwdByEmail" -> resetPwdByEmail(r);
            case "sendSmsValidation" -> sendSms(r);
            case "mobileRegister" -> mobileRegister(r);
            case "mobileLogin" -> mobileLogin(r);
            case "mobileForgetPassword" -> mobileForgetPassword(r);
            case "wechatLogin" -> wechatLogin(r);
            case "wechatRegister" -> wechatRegister(r);
            case "getUser" -> getUser(r);
            case "logout" -> logout(r);
            case "smartSetUser" -> smartSetUser(r);
            case "resetPwd" -> resetPwd(r);
            case "checkUploadFile" -> checkUploadFile(r);
            case "uploadFile" -> uploadFile(r);
            case "setHeadImg" -> setHeadImg(r);
            case "sPMGetTags" -> json(tags);
            case "sPMGetGoodsByTag" -> goodsByTag(r);
            case "sPMQueryScorePdf" -> search(r);
            case "sPMGetGoodsByDsKey" -> goodsByDsKey(r);
            case "sPMGetMyCollection" -> myCollection(r);
            case "sPMAddCollection" -> addCollection(r);
            case "sPMRemoveCollection" -> removeCollection(r);
            case "buyGoods" -> buyGoods(r);
            case "sPMGetPdfShoppingLog" -> shoppingLog(r);
            case "sPMDownloadFile" -> download(r);
            case "sPMSendPdfMail" -> sendPdfMail(r);
            case "getChargePriceDefine" -> priceDefine();
            case "createChargeOrder" -> createChargeOrder(r);
            case "createWechatPreOrder" -> createWechatPreOrder(r);
            case "getGoldsChangeLog" -> goldLog(r);
            case "sendFeedback" -> sendFeedback(r);
            case "sendAskForSong" -> sendAskForSong(r);
            case "v1/advert/getActivityAdvert" -> advert(r);
            case "v1/advert/clickAdvert" -> clickAdvert(r);
            case "scoreDetail" -> detailPage(r);
            case "v1/vs/getRemoveAccountNoteInfo" -> removeAccountNotes(r);
            case "unRegister" -> unRegister(r);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- sessions and captchas

    /** The logged-in session of a request: the cookie first (it follows every login), then the token. */
    private Session session(Req r) {
        Session s = r.cookie == null ? null : byCookie.get(r.cookie);
        if (s != null && s.user != null) return s;
        return byToken.get(r.p("token"));
    }

    private User user(Req r) {
        Session s = session(r);
        return s == null ? null : s.user;
    }

    /** The cookie session (possibly anonymous), created with a Set-Cookie when there is none. */
    private Session cookieSession(Req r) {
        Session s = r.cookie == null ? null : byCookie.get(r.cookie);
        if (s == null) {
            s = new Session();
            s.cookie = hex(16);
            byCookie.put(s.cookie, s);
            r.setCookie = s.cookie;
        }
        return s;
    }

    private Res openSession(Req r, User u, int code) {
        Session s = new Session();
        s.cookie = hex(16);
        s.token = hex(16);
        s.user = u;
        byCookie.put(s.cookie, s);
        byToken.put(s.token, s);
        r.setCookie = s.cookie;
        return num(code);
    }

    private void endSession(Session s) {
        if (s == null) return;
        byCookie.remove(s.cookie);
        if (s.token != null) byToken.remove(s.token);
    }

    private Res checkCode(Req r, boolean login) {
        Session s = cookieSession(r);
        if (login && !s.captchaNeeded) return json(obj("image", new int[0]));
        String text = String.format("%04d", rnd.nextInt(10000));
        if (login) s.loginCaptcha = text;
        else s.forgetCaptcha = text;
        ShopServer.say("captcha: " + text + (login ? " (login)" : " (forgotten password)"));
        return json(obj("image", Media.captchaPng(text, rnd)));
    }

    // ---------------------------------------------------------------- username accounts

    private Res login(Req r) {
        Session s = cookieSession(r);
        if (s.captchaNeeded) {
            String expected = s.loginCaptcha, given = r.p("checkCode").trim();
            s.loginCaptcha = null; // one try per captcha image
            if (given.isEmpty()) return num(-2003);
            if (!given.equalsIgnoreCase(expected == null ? "" : expected)) return num(-2000);
        }
        User u = byName(r.p("name"));
        if (u == null || !u.password.equals(r.p("password"))) {
            s.captchaNeeded = true;
            return num(-2002);
        }
        s.captchaNeeded = false;
        return openSession(r, u, -1002);
    }

    private Res register(Req r) {
        String name = r.p("name"), pwd = r.p("password");
        if (!name.matches("[A-Za-z0-9._]{1,32}")) return num(-3561);
        if (!validPassword(pwd)) return num(-2001);
        if (byName(name) != null) return num(-2045);
        User u = newUser(name);
        u.password = pwd;
        u.nickName = r.p("nickName").isEmpty() ? name : r.p("nickName");
        u.email = r.p("email").trim();
        Session s = r.cookie == null ? null : byCookie.get(r.cookie);
        if (s != null) s.captchaNeeded = false; // the app logs the new account in with checkCode=""
        return num(-1001);
    }

    private Res forgetPwd(Req r) {
        String key = r.p("name").trim();
        User u = byName(key);
        for (User x : users) if (u == null && !x.email.isEmpty() && x.email.equalsIgnoreCase(key)) u = x;
        if (u == null) return num(-2008);
        if (u.email.isEmpty()) return num(-2009);
        if (u.email.toLowerCase().endsWith(".invalid")) { // a reserved domain no mail can reach
            ShopServer.say("mail to " + u.email + " failed: no such domain");
            return num(-2044);
        }
        u.tmpPwd = hex(4);
        ShopServer.say("mail to " + u.email + ": temporary password for " + u.name + ": " + u.tmpPwd);
        return text(u.email);
    }

    private Res resetPwdByEmail(Req r) {
        Session s = r.cookie == null ? null : byCookie.get(r.cookie);
        String expected = s == null ? null : s.forgetCaptcha, given = r.p("checkCode").trim();
        if (s != null) s.forgetCaptcha = null;
        if (expected == null || !given.equalsIgnoreCase(expected)) return num(-2000);
        User u = byName(r.p("name"));
        if (u == null) return num(-2014);
        if (u.tmpPwd == null || !u.tmpPwd.equals(r.p("tmpPwd").trim())) return num(-2012);
        if (!validPassword(r.p("newPwd"))) return num(-2013);
        u.password = r.p("newPwd");
        u.tmpPwd = null;
        return num(-1008);
    }

    // ---------------------------------------------------------------- mobile accounts

    private Res sendSms(Req r) {
        String phone = r.p("phoneNo").trim();
        if (!phone.matches("\\d{5,20}")) return num(-1997);
        long now = System.currentTimeMillis();
        for (Sms m : sms.values())
            if (m.phone().equals(phone) && !m.used()[0] && now - m.time() < SMS_GAP) return num(-1374);
        Sms m = new Sms(nextSms++, phone, String.format("%06d", rnd.nextInt(1_000_000)), now, new boolean[1]);
        sms.put(m.id(), m);
        ShopServer.say("SMS to " + phone + ": code " + m.code() + " (validateId " + m.id() + ")");
        return num(m.id());
    }

    /** 0 when the SMS code is good; -1371 unknown id or other phone, -1373 used or expired, -1372 wrong code. */
    private int checkSms(String validateId, String phone, String code) {
        Sms m = sms.get(toInt(validateId, -1));
        if (m == null || !m.phone().equals(phone)) return -1371;
        if (m.used()[0] || System.currentTimeMillis() - m.time() > SMS_TTL) return -1373;
        return m.code().equals(code.trim()) ? 0 : -1372;
    }

    private Res mobileRegister(Req r) {
        String mobile = r.p("mobile").trim();
        int check = checkSms(r.p("validateId"), mobile, r.p("code"));
        if (check != 0) return num(check);
        if (byPhone(mobile) != null || byName(mobile) != null) return num(-1426);
        if (!validPassword(r.p("password"))) return num(-2001);
        User u = newUser(mobile);
        u.password = r.p("password");
        u.telephone = mobile;
        u.nickName = r.p("nickname").trim().isEmpty() ? mobile : r.p("nickname").trim();
        sms.get(toInt(r.p("validateId"), -1)).used()[0] = true;
        return num(-1001);
    }

    private Res mobileLogin(Req r) {
        User u = byPhone(r.p("mobile").trim());
        if (u == null) return num(-1381);
        if (!u.password.equals(r.p("password"))) return num(-1382);
        return openSession(r, u, -1002);
    }

    private Res mobileForgetPassword(Req r) {
        String mobile = r.p("mobile").trim();
        User u = byPhone(mobile);
        if (u == null) return num(-1422);
        int check = checkSms(r.p("validateId"), mobile, r.p("checkCode"));
        if (check != 0) return num(check);
        if (!validPassword(r.p("newPassword"))) return num(-3560);
        u.password = r.p("newPassword");
        sms.get(toInt(r.p("validateId"), -1)).used()[0] = true;
        return num(-1427);
    }

    // ---------------------------------------------------------------- WeChat accounts

    private Res wechatLogin(Req r) {
        String id = r.p("wechatID").trim();
        for (User u : users) if (!id.isEmpty() && u.wechatId.equals(id)) return openSession(r, u, -1002);
        return num(-3552);
    }

    private Res wechatRegister(Req r) {
        String id = r.p("wechatUnionId").trim(), nick = r.p("nickName").trim();
        if (id.isEmpty()) return num(-1099);
        for (User u : users) if (u.wechatId.equals(id)) return num(-1250);
        if (nick.isEmpty() || nick.length() > 20) return num(-1009);
        for (User u : users) if (u.nickName.equalsIgnoreCase(nick)) return num(-2045);
        String name = "wx" + nextUid;
        while (byName(name) != null) name += "_";
        User u = newUser(name);
        u.password = hex(8); // WeChat accounts log in by their union id only
        u.nickName = nick;
        u.email = r.p("email").trim();
        u.wechatId = id;
        return num(-1001);
    }

    // ---------------------------------------------------------------- profile and head image

    private Res getUser(Req r) {
        Session s = session(r);
        if (s == null) return num(-1998);
        User u = s.user;
        return json(obj("name", u.name, "nickName", u.nickName, "bigImg", u.bigImg, "smallImg", u.smallImg, "uid", u.uid,
                "email", u.email, "telephone", u.telephone, "token", s.token, "goldsNum", u.golds, "freeGolds", u.freeGolds));
    }

    private Res logout(Req r) {
        Session byC = r.cookie == null ? null : byCookie.get(r.cookie), byT = byToken.get(r.p("token"));
        boolean any = (byC != null && byC.user != null) || byT != null;
        if (byC != null && byC.user != null) endSession(byC);
        endSession(byT);
        return num(any ? -1 : -1998);
    }

    private Res smartSetUser(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        Map<String, String> p = r.params;
        if (p.containsKey("nickName")) {
            String nick = p.get("nickName").trim();
            if (nick.isEmpty()) return num(-1421);
            if (nick.length() > 20) return num(-1009);
            u.nickName = nick;
        } else if (p.containsKey("email")) {
            String mail = p.get("email").trim();
            if (!validEmail(mail)) return num(-1099);
            u.email = mail;
        } else if (p.containsKey("telephone")) {
            String phone = p.get("telephone").trim();
            if (!phone.matches("\\d{5,20}")) return num(-1421);
            User other = byPhone(phone);
            if (other != null && other != u) return num(-1420);
            u.telephone = phone;
        } else {
            return num(-1421);
        }
        return num(-1);
    }

    private Res resetPwd(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        if (!u.password.equals(r.p("oldPwd"))) return num(-1998);
        if (r.p("newPwd").equals(r.p("oldPwd"))) return num(-2011);
        if (!validPassword(r.p("newPwd"))) return num(-1421);
        u.password = r.p("newPwd");
        return num(-1007);
    }

    private Res checkUploadFile(Req r) {
        if (user(r) == null) return num(-1998);
        long size = toLong(r.p("crc32"), -1); // the app sends the file size here
        if (size > MAX_UPLOAD) return num(-2023);
        String md5 = r.p("md5").trim();
        for (Upload up : uploads.values())
            if (!md5.isEmpty() && up.md5().equalsIgnoreCase(md5) && (size < 0 || up.bytes().length == size)) return num(up.id());
        return num(-2022);
    }

    private Res uploadFile(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        if (r.file == null || r.file.length == 0) return num(-1997);
        if (r.file.length > MAX_UPLOAD) return num(-2023);
        String type = r.fileType == null || r.fileType.equals("application/octet-stream") ? "image/png" : r.fileType;
        Upload up = new Upload(nextUpload++, md5(r.file), r.fileName, type, r.file, u.uid);
        uploads.put(up.id(), up);
        return num(up.id());
    }

    private Res setHeadImg(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        Upload up = uploads.get(toInt(r.p("ulID"), -1));
        if (up == null) return num(-2025);
        u.smallImg = up.id();
        u.bigImg = up.id();
        return num(-1013);
    }

    // ---------------------------------------------------------------- catalogue

    private Map<String, Object> goods(Item it, User u) {
        Long collected = u == null ? null : u.collected.get(it.dsKey), bought = u == null ? null : u.bought.get(it.dsKey);
        return obj("dsKey", it.dsKey, "goodsKey", it.goodsKey, "name", it.name, "author", it.author, "price", it.price,
                "coverUrl", "cover/" + it.dsKey, "s1Url", "", "s2Url", "", "s3Url", "", "dlTimes", it.dlTimes,
                "version", it.version, "collectFlag", collected == null ? 0 : 1, "buyStatusFlag", bought == null ? 0 : 1,
                "collectTime", collected == null ? 0L : collected, "slDate", bought == null ? 0L : bought);
    }

    /** One page (1-based, pageSize default 15) of items as GoodsItem objects. */
    private Res goodsPage(Req r, List<Item> all, User u) {
        int size = Math.max(1, Math.min(100, toInt(r.p("pageSize"), 15))), page = Math.max(1, toInt(r.p("page"), 1));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(goods(all.get(i), u));
        return json(out);
    }

    private Res goodsByTag(Req r) {
        List<Item> list = new ArrayList<>();
        for (Item it : items.values()) for (String t : it.tags) if (t.equalsIgnoreCase(r.p("tagName").trim())) list.add(it);
        return goodsPage(r, list, user(r));
    }

    private Res search(Req r) {
        String q = r.p("tagName").trim().toLowerCase(Locale.ROOT);
        List<Item> list = new ArrayList<>();
        for (Item it : items.values())
            if ((it.name + "\n" + it.author + "\n" + String.join("\n", it.tags)).toLowerCase(Locale.ROOT).contains(q)) list.add(it);
        return goodsPage(r, list, user(r));
    }

    private Res goodsByDsKey(Req r) {
        Item it = items.get(r.p("dsKey").trim());
        return json(it == null ? List.of() : List.of(goods(it, user(r))));
    }

    /** Items whose keys are in the map, newest entry first. */
    private List<Item> newestFirst(Map<String, Long> keys) {
        List<Item> list = new ArrayList<>();
        for (String k : keys.keySet()) if (items.containsKey(k)) list.add(0, items.get(k));
        return list;
    }

    private Res myCollection(Req r) {
        User u = user(r);
        return u == null ? num(-1998) : goodsPage(r, newestFirst(u.collected), u);
    }

    private Res addCollection(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        String key = r.p("dsKey").trim();
        if (!items.containsKey(key)) return num(-1997);
        if (u.collected.containsKey(key)) return num(-1403);
        u.collected.put(key, System.currentTimeMillis());
        return num(-1);
    }

    private Res removeCollection(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        String key = r.p("dsKey").trim();
        if (!items.containsKey(key)) return num(-1997);
        return num(u.collected.remove(key) == null ? -1428 : -1);
    }

    private Res buyGoods(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        Item it = null;
        for (Item x : items.values()) if (x.goodsKey.equals(r.p("goodsKey").trim())) it = x;
        if (it == null) return num(-1202);
        if (u.bought.containsKey(it.dsKey)) return num(-1214);
        if (u.golds + u.freeGolds < it.price) return num(-1201);
        int fromFree = Math.min(u.freeGolds, it.price);
        u.freeGolds -= fromFree;
        u.golds -= it.price - fromFree;
        long now = System.currentTimeMillis();
        u.bought.put(it.dsKey, now);
        if (it.price > 0) u.goldLog.add(new long[] {-it.price, 1, now});
        return num(-1);
    }

    private Res shoppingLog(Req r) {
        User u = user(r);
        return u == null ? num(-1998) : goodsPage(r, newestFirst(u.bought), u);
    }

    private Res download(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        Item it = items.get(r.p("dsKey").trim());
        if (it == null) return num(-1997);
        if (!u.bought.containsKey(it.dsKey)) return num(-1413);
        switch (r.p("fileTypeKey").trim().toUpperCase(Locale.ROOT)) {
            case "PDF":
                it.dlTimes++;
                return new Res(it.pdf, "application/pdf");
            case "COVER":
                return new Res(it.cover, "image/png");
            default:
                return num(-1997);
        }
    }

    private Res sendPdfMail(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        Item it = items.get(r.p("dsKey").trim());
        if (it == null) return num(-1997);
        String mail = r.p("email").trim();
        if (!validEmail(mail)) return num(-1412);
        if (!u.bought.containsKey(it.dsKey)) return num(-1413);
        ShopServer.say("mail to " + mail + ": PDF of " + it.dsKey + " (" + it.name + ")");
        return num(-1);
    }

    // ---------------------------------------------------------------- gold (charging is never paid)

    private Res priceDefine() {
        List<Object> out = new ArrayList<>();
        for (Price p : prices)
            out.add(obj("rowId", p.rowId(), "chargeId", p.chargeId(), "payType", p.payType(), "title", p.title(), "golds", p.golds(),
                    "yuan", p.yuan(), "fen", p.fen(), "discount", p.discount()));
        return json(out);
    }

    private Res createChargeOrder(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        for (Price p : prices)
            if (p.chargeId() == toInt(r.p("priceDefineId"), -1)) {
                Order o = new Order(nextOrder++, u.uid, p, new String[1]);
                orders.put(o.id(), o);
                return num(o.id());
            }
        return num(-1997);
    }

    private Res createWechatPreOrder(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        Order o = orders.get(toInt(r.p("orderId"), -1));
        if (o == null || o.uid() != u.uid) return num(-1997);
        if (o.prepayId()[0] == null) o.prepayId()[0] = "wx" + o.id() + hex(8);
        return json(obj("prepayId", o.prepayId()[0]));
    }

    private Res goldLog(Req r) {
        User u = user(r);
        if (u == null) return num(-1998);
        int size = Math.max(1, Math.min(100, toInt(r.p("pageSize"), 15))), page = Math.max(1, toInt(r.p("page"), 1));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(u.goldLog.size(), page * size); i++) {
            long[] e = u.goldLog.get(u.goldLog.size() - 1 - i); // newest first
            out.add(obj("delta", (int) e[0], "opType", (int) e[1], "shoppingTime", e[2]));
        }
        return json(out);
    }

    // ---------------------------------------------------------------- miscellaneous

    private Res sendFeedback(Req r) {
        String msg = r.p("message").trim();
        if (msg.isEmpty()) return num(-1997);
        if (msg.codePointCount(0, msg.length()) > 140) return num(-2015);
        User u = user(r);
        feedback.add(new Object[] {u == null ? 0 : u.uid, msg, r.p("productCode"), System.currentTimeMillis()});
        ShopServer.say("feedback " + feedback.size() + ": " + msg);
        return num(-1009);
    }

    private Res sendAskForSong(Req r) {
        if (r.p("songName").trim().isEmpty()) return num(-1);
        User u = user(r);
        songRequests.add(new Object[] {u == null ? 0 : u.uid, r.p("songName").trim(), r.p("songAuthor").trim(), r.p("productType"),
            System.currentTimeMillis()});
        ShopServer.say("song request " + songRequests.size() + ": " + r.p("songName").trim() + " / " + r.p("songAuthor").trim());
        return num(songRequests.size());
    }

    private Res advert(Req r) {
        int type = r.p("type").trim().isEmpty() ? 0 : toInt(r.p("type").trim(), -1);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        for (Advert a : adverts)
            if (a.type() == type && a.start().compareTo(now) <= 0 && now.compareTo(a.end()) < 0)
                return json(obj("content", obj("id", a.id(), "type", a.type(), "imageUrl", a.imageUrl(), "imagePath", a.imagePath(),
                        "startDate", a.start(), "endDate", a.end())));
        return json(obj("content", "success"));
    }

    private Res clickAdvert(Req r) {
        for (Advert a : adverts)
            if (a.id() == toInt(r.p("id"), -1)) {
                a.clicks()[0]++;
                ShopServer.say("advert click " + a.id() + " (" + a.clicks()[0] + " clicks)");
                return num(-1);
            }
        return num(-1997);
    }

    private Res detailPage(Req r) {
        Item it = items.get(r.p("dsKey").trim());
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>");
        if (it == null) {
            h.append("Score not found</title></head><body style=\"font-family:sans-serif;margin:16px\"><h1>Score not found</h1>")
                    .append("<p>No score has the key ").append(esc(r.p("dsKey"))).append(".</p></body></html>");
        } else {
            h.append(esc(it.name)).append("</title></head><body style=\"font-family:sans-serif;margin:16px\">");
            if (r.p("preview").equals("1")) h.append("<p><i>Shared preview</i></p>");
            h.append("<img src=\"cover/").append(esc(it.dsKey)).append("\" width=\"120\" height=\"120\" alt=\"cover\">")
                    .append("<h1>").append(esc(it.name)).append("</h1><p>by ").append(esc(it.author)).append("</p><ul>")
                    .append("<li>Tags: ").append(esc(String.join(", ", it.tags))).append("</li>")
                    .append("<li>Pages: ").append(it.pages).append("</li>")
                    .append("<li>Price: ").append(it.price == 0 ? "free" : it.price + " gold").append("</li>")
                    .append("<li>Downloads: ").append(it.dlTimes).append("</li></ul>")
                    .append("<p>Score sheet of ").append(esc(it.name)).append(" by ").append(esc(it.author)).append(".</p></body></html>");
        }
        return new Res(h.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---------------------------------------------------------------- security module (account deletion)

    private Res removeAccountNotes(Req r) {
        boolean zh = r.p("language").equals("2");
        String[][] notes = zh
                ? new String[][] {{"账号数据", "注销后，您的资料、收藏、购买记录和金币余额将从服务器删除。"},
                    {"已购乐谱", "注销后，已购买的乐谱无法再次下载。"},
                    {"无法恢复", "账号注销后不能恢复，如需使用请重新注册。"}}
                : new String[][] {{"Account data", "Deleting the account removes your profile, collection, purchases and gold balance from the server."},
                    {"Purchased scores", "Scores you bought can no longer be downloaded after the account is deleted."},
                    {"No way back", "A deleted account cannot be restored. To use the shop again, register a new account."}};
        List<Object> content = new ArrayList<>();
        for (String[] n : notes) content.add(obj("title", n[0], "content", n[1]));
        return json(obj("status", "success", "content", content));
    }

    private Res unRegister(Req r) {
        Session s = byToken.get(r.p("token").trim());
        if (s == null) return num(-1);
        User u = s.user;
        if (u.name.equals("protected")) return num(-5629);
        users.remove(u);
        byCookie.values().removeIf(x -> x.user == u);
        byToken.values().removeIf(x -> x.user == u);
        return num(0);
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String name) {
        User u = new User();
        u.uid = nextUid++;
        u.name = name;
        users.add(u);
        return u;
    }

    synchronized void giveGold(String name, int golds) {
        byName(name).golds += golds;
    }

    private User byName(String name) {
        for (User u : users) if (u.name.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) if (!u.telephone.isEmpty() && u.telephone.equals(phone)) return u;
        return null;
    }

    private static boolean validPassword(String p) {
        return p.length() >= 6 && p.length() <= 20;
    }

    private static boolean validEmail(String m) {
        return m.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s, int fallback) {
        return (int) toLong(s, fallback);
    }

    private static long toLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Res num(long n) {
        return text(Long.toString(n));
    }

    private static Res text(String s) {
        return new Res(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static Res json(Object o) {
        return new Res(toJson(o).getBytes(StandardCharsets.UTF_8), JSON);
    }

    /** An ordered JSON object from key, value, key, value... */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Minimal JSON writer: maps, collections, int[] and byte[] (as 0..255), strings (null as ""), numbers. */
    static String toJson(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o == null) {
            b.append("\"\"");
        } else if (o instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (o instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object x : c) {
                b.append(sep);
                write(b, x);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof byte[] bytes) {
            List<Integer> ints = new ArrayList<>();
            for (byte x : bytes) ints.add(x & 0xff);
            write(b, ints);
        } else if (o instanceof int[] ints) {
            List<Integer> list = new ArrayList<>();
            for (int x : ints) list.add(x);
            write(b, list);
        } else {
            b.append(o);
        }
    }
}
