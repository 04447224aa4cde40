// Endpoints of the stand-in backend (backend.BackendServer): accounts, profiles, relations, topics and picks, uploads, sharing, reports, notifications, upgrade and geo lookup; replaces the app server's request handlers.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import backend.BackendServer.Req;
import backend.Json.ApiErr;
import backend.Json.Env;
import backend.Store.Activity;
import backend.Store.Note;
import backend.Store.Pick;
import backend.Store.Session;
import backend.Store.Ticket;
import backend.Store.User;

final class Api {

    private final Store s;
    private final Req r;
    private final long now = Store.now();

    Api(Store s, Req r) {
        this.s = s;
        this.r = r;
    }

    /** The reply to "METHOD path" (a result, or a whole Env), or null for an unknown endpoint. */
    Object call(String p) throws ApiErr {
        switch (r.method + " " + p) {
            case "POST v1/auth/mobile/send_sms_code": return sendSmsCode();
            case "POST v1/user/mobile/send_code": issueCode(mobile()); return "验证码已发送";
            case "POST v1/auth/mobile/sms_login": return smsLogin();
            case "POST v1/auth/mobile/sms_reg": return smsReg();
            case "POST v1/auth/mobile/create_user": return createUser();
            case "POST v1/auth/login_by_third_part": return thirdPartLogin();
            case "POST v1/auth/refreshAccessToken": return refresh();
            case "POST v1/auth/logout": return logout();
            case "POST v1/user/profile": return updateProfile(auth());
            case "GET v1/user/third_part_auth_status": return bindStatus(auth());
            case "POST v1/user/bind_third_part_auth": return bind(auth());
            case "POST v1/user/unbind_third_part_auth": return unbind(auth());
            case "POST v1/user/friend/apply": return friendApply(auth());
            case "POST v1/user/friend/add": return friendAdd(auth());
            case "POST v1/user/friend/del": return friendDel(auth());
            case "POST v1/user/blacklist/users": return blacklist(auth());
            case "POST v1/user/blacklist/add": return block(auth(), true);
            case "POST v1/user/blacklist/delete": return block(auth(), false);
            case "POST v1/user/blacklist/check": return blocked(auth());
            case "GET v1/user/user_setting": return settings(auth());
            case "POST v1/user/user_setting": return updateSettings(auth());
            case "GET v1/user/notification/list": return notifications(auth());
            case "GET v1/activity/recommend": return recommend(auth());
            case "GET v1/activity/activityDetail": return s.withPicks(activity(r.l("activityId", 0)), auth());
            case "GET v1/activity/getSubActivity": return subActivity(auth());
            case "GET v1/activity/res_by_data_id": return aggregation(auth());
            case "GET v1/activity/cluster": return cluster(auth());
            case "GET v1/activity/activityWithPick": return activityWithPick(auth());
            case "POST v1/activity/selectPick": return selectPick(auth());
            case "GET v1/activity/changePick": return changePick(auth());
            case "POST v1/pick/post/pick": return postPick(auth());
            case "POST v1/pick/delete/pick": return deletePick(auth());
            case "GET v1/gener/sts/resource": return stsToken(auth());
            case "POST v1/gener/upload/reg/resource": return uploadReg();
            case "GET v1/gener/share/pick": return sharePick(auth());
            case "GET v1/gener/share/activity": return shareActivity(auth());
            case "GET v1/gener/share/ranklist": return shareRank(auth());
            case "GET v1/gener/accuse": return reasons(auth());
            case "POST v1/gener/accuse": return accuse(auth());
            case "POST v1/gener/feedback": return feedback(auth());
            case "GET v1/gener/upgrade/check": return upgrade();
            default: break;
        }
        if ("GET".equals(r.method) && p.startsWith("v1/user/profile/")) return s.user(user(pathId(p)), auth());
        if ("GET".equals(r.method) && p.startsWith("v1/user/pick_list/")) return pickList(auth(), user(pathId(p)));
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private User auth() throws ApiErr {
        if (r.token == null || r.token.isEmpty()) throw new ApiErr(10505, "no accessToken header", "请先登录");
        Session ss = s.byAccess.get(r.token);
        if (ss == null) throw new ApiErr(10505, "unknown accessToken", "登录信息已过期，请重新登录");
        if (ss.kicked) throw new ApiErr(10503, "你的帐号已在其他设备登录，请重新登录", "");
        User u = s.users.get(ss.userId);
        if (u.banned) throw banned();
        if (ss.accessExp < now) throw new ApiErr(10502, "access token expired", "");
        u.lastSeen = now;
        return u;
    }

    private static ApiErr banned() {
        return new ApiErr(120004, "account banned", "帐号因违规已被封禁，无法使用");
    }

    private User user(long id) throws ApiErr {
        User u = s.users.get(id);
        if (u == null) throw new ApiErr(10101, "no user " + id, "用户不存在");
        return u;
    }

    private User other(User v, String param) throws ApiErr {
        User u = user(r.l(param, 0));
        if (u.id == v.id) throw new ApiErr(10102, "target is the caller", "不能对自己进行此操作");
        return u;
    }

    private Activity activity(long id) throws ApiErr {
        Activity a = s.activities.get(id);
        if (a == null) throw new ApiErr(10601, "no activity " + id, "话题不存在");
        return a;
    }

    private Pick pick(long id) throws ApiErr {
        Pick p = s.picks.get(id);
        if (p == null) throw new ApiErr(10603, "no pick " + id, "作品不存在");
        if (p.deleted) throw new ApiErr(10604, "pick " + id + " deleted", "该作品已被删除");
        return p;
    }

    private static long pathId(String p) throws ApiErr {
        try {
            return Long.parseLong(p.substring(p.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            throw new ApiErr(10002, "bad id in path " + p, "参数错误");
        }
    }

    private static String first(String... values) {
        for (String v : values) if (v != null && !v.isEmpty() && !"null".equals(v)) return v;
        return null;
    }

    private static JSONObject parseJson(String text) throws ApiErr {
        if (text == null || text.isEmpty()) return new JSONObject();
        try {
            JSONObject o = JSON.parseObject(text);
            return o == null ? new JSONObject() : o;
        } catch (RuntimeException e) {
            throw new ApiErr(10017, "bad JSON: " + e.getMessage(), "资料格式错误");
        }
    }

    private static String checkedDate(String date) throws ApiErr {
        if (date == null) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            if (f.parse(date).getTime() > Store.now()) throw new ApiErr(10017, "birthday in the future", "生日不能晚于今天");
            return date;
        } catch (java.text.ParseException e) {
            throw new ApiErr(10017, "bad date " + date, "日期格式错误");
        }
    }

    private static String checkedName(String name) throws ApiErr {
        if (name == null || name.trim().isEmpty()) throw new ApiErr(10014, "nickName missing", "请填写昵称");
        if (name.trim().length() > 20) throw new ApiErr(10014, "nickName longer than 20", "昵称不能超过20个字");
        return name.trim();
    }

    private static String mask(String mobile) {
        String d = mobile.startsWith("+86") ? mobile.substring(3) : mobile.startsWith("+") ? mobile.substring(1) : mobile;
        return d.length() < 7 ? d : d.substring(0, 3) + "****" + d.substring(d.length() - 4);
    }

    private String key(User v, Activity a) {
        return v.id + ":" + a.id;
    }

    // ---------------------------------------------------------------- accounts

    private String mobile() throws ApiErr {
        String m = r.p("mobile");
        if (m == null || !m.matches("\\+?[0-9]{5,20}")) throw new ApiErr(10015, "bad mobile " + m, "请输入正确的手机号");
        return m;
    }

    private void issueCode(String mobile) {
        Store.SmsCode c = s.codes.get(mobile);
        if (c == null || c.exp < now) {
            c = new Store.SmsCode();
            c.code = String.format("%06d", s.random.nextInt(1000000));
            s.codes.put(mobile, c);
        }
        c.exp = now + 10 * 60_000L;
        // In this stub the code is only printed to standard output; no text message goes to the
        // number, as it would from an SMS service.
        System.out.println("[backend sms] " + mobile + " code " + c.code);
    }

    private void checkCode(String mobile) throws ApiErr {
        String code = r.p("code");
        Store.SmsCode c = s.codes.get(mobile);
        if (c == null || c.exp < now || code == null || !c.code.equals(code.trim())) {
            throw new ApiErr(10009, "wrong or expired sms code", "验证码错误");
        }
        s.codes.remove(mobile);
    }

    private Object sendSmsCode() throws ApiErr {
        String mobile = mobile();
        int type = r.i("smsCodeType", 10);
        User u = s.userByMobile(mobile);
        boolean registered = u != null && u.status != 30;
        if (u != null && u.banned) throw banned();
        if (type == 0 && registered) throw new ApiErr(10403, "mobile already registered", "该手机号已注册，请直接登录");
        if (type == 10 && !registered) throw new ApiErr(10404, "mobile not registered", "该手机号未注册，请先注册");
        issueCode(mobile);
        int answer = type == 11 ? (registered ? 10 : 0) : type;
        return Json.o("refreshTime", 60000, "need_invitation", false, "isInvitation", false, "invitation", false,
                "reg_mode", "none", "registerMode", "none", "smsCodeType", answer);
    }

    private JSONObject loginResponse(User u, Session ss, int tokenType) {
        return Json.o("token", Json.o("accessToken", ss.access, "refreshToken", ss.refresh, "type", tokenType),
                "userId", u.id, "userDetail", s.user(u, u), "imToken", u.imToken, "thirdPartType", 0, "uid", u.id,
                "realMobile", u.mobile, "reg_mode", "none");
    }

    private String ticket(int kind) {
        Ticket t = new Ticket();
        t.kind = kind;
        t.exp = now + 30 * 60_000L;
        String key = s.rand(16);
        s.tickets.put(key, t);
        return key;
    }

    private void bindThirdParty(User u, int platform, String openKey, String nickname, int code) throws ApiErr {
        String name = platform == 5 ? "QQ" : "微信";
        Long owner = s.byOpenKey.get(openKey);
        if (owner != null && owner != u.id) throw new ApiErr(code, openKey + " is bound to " + owner, "该" + name + "已绑定其他PICK帐号");
        String[] old = u.thirdParty.get(platform);
        if (old != null && !old[0].equals(openKey)) throw new ApiErr(code, "account already bound to " + old[0], "该帐号已绑定其他" + name);
        u.thirdParty.put(platform, new String[]{openKey, nickname});
        s.byOpenKey.put(openKey, u.id);
    }

    /** SMS login (a code for a number without an account is only issued by a register or bind request). */
    private Object smsLogin() throws ApiErr {
        String mobile = mobile();
        User u = s.userByMobile(mobile);
        if (u != null && u.banned) throw banned();
        checkCode(mobile);
        if (u == null) u = s.newUser(mobile);
        String key = first(r.p("thirdPartBindToken"));
        Ticket t = null;
        if (key != null) {
            t = s.tickets.get(key);
            if (t == null || t.exp < now || t.kind == 1) throw new ApiErr(10006, "third-party ticket invalid", "授权已失效，请重新登录");
            if (t.kind == 3 && t.userId != u.id) throw new ApiErr(10006, "mobile is not the account's", "该手机号与帐号绑定的手机号不一致");
            if (t.kind == 2) bindThirdParty(u, t.platform, t.openKey, t.nickname, 10006);
            u.reverify = false;
            s.tickets.remove(key);
        }
        JSONObject o = loginResponse(u, s.newSession(u, r.device()), 10);
        if (t != null) {
            o.put("openId", t.openId);
            o.put("thirdPartType", t.platform);
        }
        return o;
    }

    private Object smsReg() throws ApiErr {
        String mobile = mobile();
        User u = s.userByMobile(mobile);
        if (u != null && u.banned) throw banned();
        checkCode(mobile);
        if (u != null && u.status != 30) throw new ApiErr(10403, "mobile already registered", "该手机号已注册，请直接登录");
        if (u == null) u = s.newUser(mobile);
        String key = ticket(1);
        s.tickets.get(key).mobile = mobile;
        return Json.o("imToken", u.imToken, "realMobile", mobile, "regMode", "none",
                "token", Json.o("accessToken", key, "type", 1), "userDetail", s.user(u, u), "userId", u.id);
    }

    private Object createUser() throws ApiErr {
        JSONObject d = parseJson(r.p("userDetail"));
        String key = first(r.p("registerToken"), r.p("token"), d.getString("registerToken"), d.getString("token"));
        Ticket t = key == null ? null : s.tickets.get(key);
        if (t == null || t.kind != 1 || t.exp < now) throw new ApiErr(10011, "register ticket invalid", "注册信息已过期，请重新获取验证码");
        User u = s.userByMobile(t.mobile);
        if (u.banned) throw banned();
        u.nickName = checkedName(first(r.p("nickName"), r.p("name"), d.getString("nickName"), d.getString("name")));
        u.gender = (int) r.l("gender", d.getIntValue("gender"));
        String birth = first(r.p("birthDay"), d.getString("birthDay"));
        if (birth == null) {
            String ms = first(r.p("timeBirthDay"), d.getString("timeBirthDay"));
            if (ms != null && ms.startsWith("{")) ms = JSON.parseObject(ms).getString("time");
            if (ms != null) birth = Store.fmt("yyyy-MM-dd", Long.parseLong(ms));
        }
        u.birthDay = checkedDate(birth);
        u.city = first(r.p("city"), d.getString("city"));
        applyPics(u, d.containsKey("pics") ? d.getJSONArray("pics") : d.getJSONArray("userPicList"));
        String avatar = first(r.p("avatar"), d.getString("avatar"));
        u.avatar = avatar != null ? s.urlOf(avatar) : u.pics.isEmpty() ? null : s.urlOf(u.pics.get(0).key);
        String bindKey = first(r.p("thirdPartBindToken"), d.getString("thirdPartBindToken"));
        Ticket b = bindKey == null ? null : s.tickets.get(bindKey);
        if (b != null && b.kind == 2 && b.exp >= now) {
            bindThirdParty(u, b.platform, b.openKey, b.nickname, 10006);
            s.tickets.remove(bindKey);
        }
        u.status = 0;
        u.newReg = true;
        s.syncIm(u);
        s.tickets.remove(key);
        return loginResponse(u, s.newSession(u, r.device()), 10);
    }

    /** WeChat (1) / QQ (5) sign-in stand-in: the code (WeChat) or open id (QQ) is the account's open id. */
    private Object thirdPartLogin() throws ApiErr {
        int platform = r.i("thirdPartType", 1);
        String id = platform == 5 ? first(r.p("openid"), r.p("qqAccessToken"), r.p("code")) : first(r.p("code"), r.p("openid"));
        if (id == null) throw new ApiErr(10008, "no code or open id", "授权失败，请重试");
        String openKey = platform + ":" + id;
        Long uid = s.byOpenKey.get(openKey);
        if (uid == null) {
            String key = ticket(2);
            Ticket t = s.tickets.get(key);
            t.platform = platform;
            t.openKey = openKey;
            t.openId = id;
            t.nickname = (platform == 5 ? "QQ用户" : "微信用户") + id.substring(0, Math.min(4, id.length()));
            return Json.o("token", Json.o("accessToken", key, "type", 1), "userId", 0, "thirdPartBindToken", key,
                    "thirdPartType", platform, "openId", id, "uid", 0);
        }
        User u = s.users.get(uid);
        if (u.banned) throw banned();
        String device = r.device();
        if (u.reverify || (u.lastDevice != null && device != null && !device.equals(u.lastDevice))) {
            String key = ticket(3);
            Ticket t = s.tickets.get(key);
            t.userId = u.id;
            t.platform = platform;
            t.openKey = openKey;
            t.openId = id;
            return Json.o("token", Json.o("accessToken", key, "type", 21), "userId", u.id,
                    "userDetail", Json.o("id", u.id, "nickName", u.nickName, "mobile", mask(u.mobile), "userStatus", u.status),
                    "thirdPartBindToken", key, "thirdPartType", platform, "openId", id, "uid", u.id, "realMobile", u.mobile);
        }
        JSONObject o = loginResponse(u, s.newSession(u, device), 11);
        o.put("openId", id);
        o.put("thirdPartType", platform);
        return o;
    }

    private Object refresh() throws ApiErr {
        String rt = r.p("refreshToken"), at = first(r.p("accessToken"));
        Session old = rt == null ? null : s.byRefresh.get(rt);
        if (old == null || old.kicked || old.refreshExp < now || (at != null && !at.equals(old.access))) {
            throw new ApiErr(10505, "refresh token invalid or expired", "登录信息已过期，请重新登录");
        }
        if (s.users.get(old.userId).banned) throw banned();
        s.byRefresh.remove(rt);
        old.accessExp = Math.min(old.accessExp, now - 1);   // calls still in flight with it answer 10502, not 10505
        Session ns = s.issue(old.userId, old.device);
        return Json.o("accessToken", ns.access, "refreshToken", ns.refresh, "type", 10);
    }

    private Object logout() {
        Session ss = r.token == null ? null : s.byAccess.remove(r.token);
        if (ss != null) s.byRefresh.remove(ss.refresh);
        return true;
    }

    // ---------------------------------------------------------------- profiles and relations

    private Object updateProfile(User v) throws ApiErr {
        JSONObject d = parseJson(r.p("userDetail"));
        // Every value is checked before any is kept: a refused update changes nothing.
        String name = d.containsKey("nickName") ? checkedName(d.getString("nickName")) : v.nickName;
        String slogan = d.containsKey("slogan") ? d.getString("slogan") : v.slogan;
        if (d.containsKey("slogan") && slogan != null && slogan.length() > 60) throw new ApiErr(10019, "slogan longer than 60", "签名不能超过60个字");
        String birthDay = d.containsKey("birthDay") ? checkedDate(d.getString("birthDay")) : v.birthDay;
        int g = d.containsKey("gender") ? d.getIntValue("gender") : v.gender;
        if (d.containsKey("gender") && g != 0 && g != 1) throw new ApiErr(10017, "gender " + g, "性别错误");
        v.nickName = name;
        v.slogan = slogan;
        v.birthDay = birthDay;
        v.gender = g;
        if (d.containsKey("city")) v.city = d.getString("city");
        if (d.containsKey("avatar")) v.avatar = s.urlOf(d.getString("avatar"));
        if (d.containsKey("background")) v.background = s.urlOf(d.getString("background"));
        applyPics(v, d.containsKey("pics") ? d.getJSONArray("pics") : d.getJSONArray("userPicList"));
        // The editor sends no avatar: its first photo is the avatar (as at registration).
        if (!d.containsKey("avatar") && !v.pics.isEmpty()) v.avatar = s.urlOf(v.pics.get(0).key);
        s.syncIm(v);
        return s.user(v, v);
    }

    /** Photo wall edits: entries with an id update that photo, picStatus (or status) 404 removes it, others are added. */
    private void applyPics(User u, JSONArray list) {
        if (list == null) return;
        List<Store.Pic> result = new ArrayList<>();
        Set<Long> mentioned = new HashSet<>();
        for (Object item : list) {
            JSONObject j = (JSONObject) item;
            Long id = j.getLong("id");
            Store.Pic pic = null;
            for (Store.Pic p : u.pics) if (id != null && p.id == id) pic = p;
            if (pic != null) mentioned.add(pic.id);
            int status = j.containsKey("picStatus") ? j.getIntValue("picStatus") : j.getIntValue("status");
            String key = first(j.getString("picKey"), j.getString("photoUrl"));
            if (status == 404 || (pic == null && key == null)) continue;
            if (pic == null) {
                pic = new Store.Pic();
                pic.id = s.nextPicId++;
            }
            if (key != null) pic.key = key;
            int[] info = Store.imageInfo(s.fileAt(s.urlOf(pic.key)));
            pic.w = j.getIntValue("picWidth") > 0 ? j.getIntValue("picWidth") : info != null ? info[0] : pic.w;
            pic.h = j.getIntValue("picHeight") > 0 ? j.getIntValue("picHeight") : info != null ? info[1] : pic.h;
            pic.color = first(j.getString("picColor"), info != null ? Store.hex(info[2]) : pic.color);
            if (!result.contains(pic)) result.add(pic);
        }
        for (Store.Pic p : u.pics) if (!mentioned.contains(p.id)) result.add(p);
        u.pics.clear();
        u.pics.addAll(result);
    }

    private Object pickList(User v, User u) throws ApiErr {
        long max = r.l("maxPickId", 0);
        List<Pick> list = new ArrayList<>();
        for (Pick p : s.picks.values()) if (!p.deleted && p.userId == u.id && (max <= 0 || p.id < max)) list.add(p);
        Collections.reverse(list);
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(20, list.size()); i++) out.add(s.profilePick(list.get(i), v));
        Env e = Json.page(out, list.size() > 20 ? 1 : -1, list.size());
        if (!list.isEmpty()) e.put("maxResourceId", list.get(Math.min(20, list.size()) - 1).id);
        return e;
    }

    private Object bindStatus(User v) {
        JSONArray out = new JSONArray();
        for (int platform : new int[]{1, 5}) {
            String[] b = v.thirdParty.get(platform);
            out.add(Json.o("authEnable", b != null, "nickname", b == null ? null : b[1], "platformType", platform, "userId", v.id));
        }
        return out;
    }

    private Object bind(User v) throws ApiErr {
        int platform = r.i("thirdPartType", 1);
        String id = platform == 5 ? first(r.p("openid"), r.p("qqAccessToken"), r.p("code")) : first(r.p("code"), r.p("openid"));
        if (id == null) throw new ApiErr(10008, "no code or open id", "授权失败，请重试");
        bindThirdParty(v, platform, platform + ":" + id, (platform == 5 ? "QQ用户" : "微信用户") + id.substring(0, Math.min(4, id.length())), 10007);
        return bindStatus(v);
    }

    private Object unbind(User v) throws ApiErr {
        String[] b = v.thirdParty.remove(r.i("thirdPartType", 0));
        if (b != null) s.byOpenKey.remove(b[0]);
        return b != null;
    }

    private void unfriend(long a, long b) {
        s.friends.remove(Store.pairKey(a, b));
        com.netease.nimlib.sdk.NimServer.setFriends(String.valueOf(a), String.valueOf(b), false);
        s.applies.remove(a + ">" + b);
        s.applies.remove(b + ">" + a);
    }

    private Object friendApply(User v) throws ApiErr {
        User f = other(v, "friendId");
        if (s.blocked(v.id, f.id)) throw new ApiErr(10302, "caller blocked target", "你已将对方拉黑，请先移出黑名单");
        if (s.blocked(f.id, v.id)) throw new ApiErr(10301, "target blocked caller", "由于对方的设置，无法申请好友");
        if (!s.isFriend(v.id, f.id)) {
            if (s.applied(f.id, v.id)) {
                unfriend(v.id, f.id);
                s.friends.add(Store.pairKey(v.id, f.id));
            com.netease.nimlib.sdk.NimServer.setFriends(String.valueOf(v.id), String.valueOf(f.id), true);
                com.netease.nimlib.sdk.NimServer.setFriends(String.valueOf(v.id), String.valueOf(f.id), true);
                s.note(f.id, 2, v.id, 0, v.nickName + " 通过了你的好友申请");
            } else if (s.applies.add(v.id + ">" + f.id)) {
                s.note(f.id, 1, v.id, 0, v.nickName + " 申请加你为好友");
            }
        }
        return s.relationship(v, f);
    }

    private Object friendAdd(User v) throws ApiErr {
        User f = other(v, "friendId");
        if (!s.isFriend(v.id, f.id)) {
            if (!s.applied(f.id, v.id)) throw new ApiErr(10303, "no application from " + f.id, "对方没有向你发出好友申请");
            unfriend(v.id, f.id);
            s.friends.add(Store.pairKey(v.id, f.id));
            com.netease.nimlib.sdk.NimServer.setFriends(String.valueOf(v.id), String.valueOf(f.id), true);
            s.note(f.id, 2, v.id, 0, v.nickName + " 通过了你的好友申请");
        }
        return s.relationship(v, f);
    }

    private Object friendDel(User v) throws ApiErr {
        User f = other(v, "friendId");
        unfriend(v.id, f.id);
        return s.relationship(v, f);
    }

    private Object block(User v, boolean add) throws ApiErr {
        User f = other(v, "blockedId");
        LinkedHashSet<Long> set = s.blocks.get(v.id);
        if (set == null) s.blocks.put(v.id, set = new LinkedHashSet<>());
        if (add) {
            set.add(f.id);
            unfriend(v.id, f.id);
        } else {
            set.remove(f.id);
        }
        com.netease.nimlib.sdk.NimServer.setBlacklisted(String.valueOf(v.id), String.valueOf(f.id), add);
        return s.relationship(v, f);
    }

    private Object blocked(User v) throws ApiErr {
        return s.blocked(v.id, other(v, "friendId").id) ? 1 : 0;
    }

    private Object blacklist(User v) throws ApiErr {
        int start = Math.max(0, r.i("start", 0));
        List<Long> ids = s.blocks.containsKey(v.id) ? new ArrayList<>(s.blocks.get(v.id)) : new ArrayList<Long>();
        JSONArray out = new JSONArray();
        for (int i = start; i < Math.min(start + 20, ids.size()); i++) out.add(s.user(s.users.get(ids.get(i)), v));
        return Json.page(out, start + 20 < ids.size() ? start + 20 : -1, ids.size());
    }

    private Object settings(User v) {
        return Json.o("pushPickedNotify", v.pushPicked, "pushAddFriendNotify", v.pushFriend, "userID", v.id);
    }

    private Object updateSettings(User v) throws ApiErr {
        int picked = r.i("pushPickedNotify", v.pushPicked), friend = r.i("pushAddFriendNotify", v.pushFriend);
        if (r.l("userID", v.id) != v.id) throw new ApiErr(10020, "userID is not the caller", "设置失败");
        if (picked < 0 || picked > 2 || friend < 0 || friend > 1) throw new ApiErr(10020, "setting out of range", "设置失败");
        v.pushPicked = picked;
        v.pushFriend = friend;
        return settings(v);
    }

    /** The caller's notifications, newest first, 20 before the given id (0 = newest); listed ones count as seen. */
    private Object notifications(User v) throws ApiErr {
        long before = r.l("id", 0);
        JSONArray out = new JSONArray();
        for (int i = s.notes.size() - 1; i >= 0 && out.size() < 20; i--) {
            Note n = s.notes.get(i);
            if (n.to == v.id && (before <= 0 || n.id < before)) {
                out.add(s.notification(n, v));
                n.showed = 1;
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- topics and picks

    private Env activityPage(List<Activity> list, User v, boolean home) throws ApiErr {
        int page = Math.max(0, r.i("page", 0)), size = Math.max(1, Math.min(50, r.i("pageSize", 20)));
        JSONArray out = new JSONArray();
        if (home && page == 0) {
            out.add(Json.o("activityResType", 10, "bannerInfo", banner()));
            out.add(Json.o("activityResType", 5, "recommendHeader", Json.o(
                    "picGotoAction", Json.route("aggregation", Json.o("id", 2, "title", "图片")),
                    "audioGotoAction", Json.route("aggregation", Json.o("id", 3, "title", "声音")))));
            JSONArray msgs = pickMessages(v);
            if (!msgs.isEmpty()) out.add(Json.o("activityResType", 17, "msgInfoList", msgs));
            if (v.newReg) out.add(Json.o("activityResType", 15));
        }
        int from = page * size, to = Math.min(list.size(), from + size);
        for (int i = from; i < to; i++) {
            Activity a = list.get(i);
            if (a.children.isEmpty()) {
                out.add(Json.o("activityResType", 0, "activityWithPicks", s.withPicks(a, v)));
            } else {
                out.add(Json.o("activityResType", 1, "activityGroupResponse",
                        Json.o("activityGroupInfo", s.activity(a, v), "subActivity", s.withPicks(a, v))));
            }
            if (home && page == 0 && (i == from + 1 || (i == to - 1 && to - from < 2))) {
                for (Store.Cluster c : s.clusters.values()) {
                    out.add(Json.o("activityResType", 20, "clusterInfo", Json.o("id", c.id, "title", c.title,
                            "subTitle", c.subTitle, "desc", c.desc, "backgroundColor", c.color, "clusterPic", c.pic)));
                }
            }
        }
        return Json.page(out, to < list.size() ? page + 1 : -1, list.size());
    }

    private JSONObject banner() {
        JSONArray pics = new JSONArray();
        pics.add(Json.o("imageUrl", s.base + Store.BUCKET + "/seed/banner-1.png", "imageColor", "#EF9A9A",
                "action", Json.route("aggregation", Json.o("id", 1, "title", "精选话题"))));
        pics.add(Json.o("imageUrl", s.base + Store.BUCKET + "/seed/banner-2.png", "imageColor", "#9FA8DA",
                "action", Json.route("pick_activity", Json.o("id", 3))));
        pics.add(Json.o("imageUrl", s.base + Store.BUCKET + "/seed/banner-3.png", "imageColor", "#A5D6A7",
                "action", Json.route("webView", Json.o("url", s.base + "share/rank/1", "title", "晒晒你的猫 排行榜"))));
        return Json.o("id", 1, "height", 30, "width", 75, "picList", pics);
    }

    /** The marquee: the latest picks of the caller's entries by others. */
    private JSONArray pickMessages(User v) {
        JSONArray out = new JSONArray();
        for (int i = s.notes.size() - 1; i >= 0 && out.size() < 5; i--) {
            Note n = s.notes.get(i);
            Pick p = n.pickId > 0 ? s.picks.get(n.pickId) : null;
            if (n.to != v.id || n.type != 4 || p == null || p.deleted) continue;
            out.add(Json.o("msgId", n.id, "operatedUserDetail", s.user(s.users.get(n.from), v),
                    "secondIntervalMsg", Store.ago(n.time), "activityInfo", s.activity(s.activities.get(p.activityId), v),
                    "msgText", n.text, "gotoAction", Json.route("pick_detail", Json.o("id", p.id)),
                    "msgType", "MSG_TYPE_GET_NEW_SELECT"));
        }
        return out;
    }

    /** Top-level topics of the home feed: running limit-time ones first, then the newest. */
    private Object recommend(User v) throws ApiErr {
        List<Activity> list = new ArrayList<>();
        for (Activity a : s.activities.values()) if (a.groupId == 0 && !s.ended(a)) list.add(a);
        list.sort((x, y) -> {
            boolean lx = x.type == 11 || x.type == 6, ly = y.type == 11 || y.type == 6;
            return lx != ly ? (lx ? -1 : 1) : Long.compare(y.id, x.id);
        });
        return activityPage(list, v, true);
    }

    /** Aggregations: "1" a curated list, "2" all photo topics, "3" all audio topics. */
    private Object aggregation(User v) throws ApiErr {
        String id = r.p("pageDataId");
        List<Activity> list = new ArrayList<>();
        if ("2".equals(id) || "3".equals(id)) {
            for (Activity a : s.activities.values()) {
                if (a.groupId == 0 && a.children.isEmpty() && (a.mediaType >= 10) == "3".equals(id)) list.add(a);
            }
        } else if (s.aggregations.containsKey(id)) {
            for (long a : s.aggregations.get(id)) list.add(s.activities.get(a));
        }
        return activityPage(list, v, false);
    }

    private Object cluster(User v) throws ApiErr {
        Store.Cluster c = s.clusters.get(r.l("clusterId", 0));
        if (c == null) throw new ApiErr(10602, "no cluster " + r.p("clusterId"), "专题不存在");
        List<Activity> list = new ArrayList<>();
        for (long a : c.activityIds) list.add(s.activities.get(a));
        return activityPage(list, v, false);
    }

    /** "Change one": the next sub-activity of a group after the given one; it stays the caller's current one. */
    private Object subActivity(User v) throws ApiErr {
        Activity group = activity(r.l("groupActivityId", 0));
        if (group.children.isEmpty()) throw new ApiErr(10601, "activity " + group.id + " is no group", "话题不存在");
        int at = group.children.indexOf(r.l("subActivityId", 0));
        long next = group.children.get((at + 1) % group.children.size());
        s.groupChild.put(v.id + ":" + group.id, next);
        return s.withPicks(s.activities.get(next), v);
    }

    private Object activityWithPick(User v) throws ApiErr {
        return s.profilePick(pick(r.l("pickId", 0)), v);
    }

    private Env pickReply(JSONObject next, User v, Activity a) {
        Env e = Json.ok(next);
        e.put("extra_info", Json.o("rankClickAble", s.hasPosted(v, a) || s.votesOf(v, a) >= 3));
        return e;
    }

    /** A vote: counted, the loser's slot gets the next pick not shown yet; share prompts at 5, 9 and every 10 in a row. */
    private Object selectPick(User v) throws ApiErr {
        Pick sel = s.picks.get(r.l("selectedPickId", 0));
        long unId = r.l("unSelectedPickId", 0);
        if (sel == null || sel.deleted) throw new ApiErr(10405, "selected pick missing or deleted", "该作品已被删除");
        if (sel.userId == v.id) throw new ApiErr(10406, "own pick", "不能PICK自己哦，分享给好友吧");
        Activity a = s.activities.get(sel.activityId);
        Pick un = unId > 0 ? s.picks.get(unId) : null;
        if (un != null && un.activityId != a.id) throw new ApiErr(10405, "picks of different activities", "内容已更新，请刷新");
        String k = key(v, a);
        int streak = 0;
        JSONObject alert = null;
        if (un != null && !un.deleted) {
            sel.picked++;
            sel.operated++;
            un.unpicked++;
            un.operated++;
            sel.pickers.remove(v.id);
            sel.pickers.add(v.id);
            sel.beaten.add(un.id);
            User owner = s.users.get(sel.userId);
            owner.bePicked++;
            v.pickCount++;
            s.votes.put(k, s.votesOf(v, a) + 1);
            s.note(owner.id, 4, v.id, sel.id, v.nickName + " PICK了你的作品");
            if (sel.picked % 10 == 0) s.note(owner.id, 3, 0, sel.id, "你的作品已被PICK " + sel.picked + " 次");
            long[] st = s.streaks.get(k);
            if (st == null || st[0] != sel.id) s.streaks.put(k, st = new long[]{sel.id, 0});
            streak = (int) ++st[1];
            if (streak == 5) alert = Json.o("toastTypeEnum", "SHARE_FIVE_TIME_GUIDE", "title", "连续PICK了5次，分享给好友看看吧");
            else if (streak == 9) alert = Json.o("toastTypeEnum", "SHARE_NINE_TIME_TIP", "title", "再PICK一次就需要分享啦");
            else if (streak % 10 == 0) {
                alert = Json.o("toastTypeEnum", "SHARE_TEN_TIME_GUIDE", "title", "已PICK他 " + streak + " 次\n分享后可连续PICK");
            }
        }
        long[] pair = s.pair(v, a);
        int slot = pair[0] == unId ? 0 : pair[1] == unId ? 1 : pair[0] == sel.id ? 1 : 0;
        pair[1 - slot] = sel.id;
        pair[slot] = s.challenger(v, a, sel.id);
        JSONObject next = s.slot(pair[slot], a, v);
        next.put("continuePickCount", streak);
        next.put("userHasPickedCount", s.votesOf(v, a));
        if (alert != null) next.put("alertInfo", alert);
        return pickReply(next, v, a);
    }

    /** Replaces a (deleted) pick of the caller's pair with the next one; no vote. */
    private Object changePick(User v) throws ApiErr {
        long outId = r.l("pickId", 0), keepId = r.l("anotherPickId", 0);
        Pick keep = s.picks.get(keepId), out = s.picks.get(outId);
        if (keep == null && out == null) throw new ApiErr(10405, "unknown picks", "内容已更新，请刷新");
        Activity a = s.activities.get(keep != null ? keep.activityId : out.activityId);
        long[] pair = s.pair(v, a);
        int slot = pair[0] == outId ? 0 : pair[1] == outId ? 1 : pair[0] == keepId ? 1 : 0;
        if (keep != null) pair[1 - slot] = keepId;
        pair[slot] = s.challenger(v, a, pair[1 - slot]);
        return pickReply(s.slot(pair[slot], a, v), v, a);
    }

    private Object postPick(User v) throws ApiErr {
        Activity a = activity(r.l("activityId", 0));
        if (!a.children.isEmpty()) throw new ApiErr(10701, "group activity", "请选择具体的话题参加");
        if (s.ended(a)) throw new ApiErr(10702, "activity ended", "活动已结束");
        if (!a.canPost) throw new ApiErr(10703, "posting closed", a.canPostToast != null ? a.canPostToast : "该话题暂不能参加");
        if (s.hasPosted(v, a)) throw new ApiErr(10704, "already posted", "你已经参加过这个话题了");
        int mediaType = r.i("mediaType", 0);
        if (mediaType / 10 != a.mediaType / 10) throw new ApiErr(10705, "media type does not match", "作品类型与话题不符");
        String url = s.urlOf(first(r.p("contentUrl")));
        if (url == null) throw new ApiErr(10706, "no contentUrl", "请先上传作品");
        byte[] bytes = s.fileAt(url);
        if (url.startsWith(s.base) && bytes == null) throw new ApiErr(10706, "nothing stored at " + url, "作品上传失败，请重试");
        Pick p;
        if (mediaType >= 10) {
            p = s.addPick(a, v, mediaType, url, 0, 0, null, r.l("duration", 0));
        } else {
            int[] info = Store.imageInfo(bytes);
            if (bytes != null && info == null) throw new ApiErr(10706, "not an image", "图片格式不支持");
            p = s.addPick(a, v, mediaType, url, info == null ? 0 : info[0], info == null ? 0 : info[1],
                    info == null ? null : Store.hex(info[2]), 0);
        }
        long[] pair = s.pair(v, a);
        s.seen.get(key(v, a)).add(p.id);
        pair[0] = p.id;
        if (pair[1] == p.id || pair[1] <= 0) pair[1] = s.challenger(v, a, p.id);
        return Json.o("activityWithPicks", s.withPicks(a, v), "button", "去PICK");
    }

    private Object deletePick(User v) throws ApiErr {
        Pick p = pick(r.l("pickId", 0));
        if (p.userId != v.id) throw new ApiErr(10707, "not the owner", "只能删除自己的作品");
        p.deleted = true;
        return 1;
    }

    // ---------------------------------------------------------------- uploads

    /**
     * STS credentials for the OSS client: target 1 profile photos, 2 pick content; the key must lie in the folder,
     * which is the token's own, so two uploads never share a key.
     */
    private Object stsToken(User v) {
        Store.Sts t = new Store.Sts();
        t.userId = v.id;
        t.folder = (r.i0("target", 2) == 1 ? "profile/" : "pick/") + v.id + "/" + s.rand(4);
        t.exp = now + 3600_000L;
        String token = s.rand(24);
        s.sts.put(token, t);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Json.o("accessKeyId", "STS." + s.rand(8), "accessKeySecret", s.rand(16), "bucket", Store.BUCKET,
                "expiration", iso.format(new Date(t.exp)), "folder", t.folder, "securityToken", token,
                "endPoint", s.base.substring(0, s.base.length() - 1), "host", s.base + Store.BUCKET + "/");
    }

    /** The registration photo upload (multipart): checks localCrc (CRC-64 of the file) and stores the file. */
    private Object uploadReg() throws ApiErr {
        BackendServer.Part f = null;
        for (BackendServer.Part part : r.files) if (f == null || "uploadFile".equals(part.name)) f = part;
        if (f == null || f.body.length == 0) throw new ApiErr(10708, "no uploadFile part", "上传失败，请重试");
        long crc = r.l("localCrc", -1);
        if (crc != -1 && crc != BackendServer.crc64(f.body)) throw new ApiErr(10709, "localCrc mismatch", "文件校验失败，请重试");
        String name = f.filename == null ? "upload.jpg" : f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "reg/" + s.rand(4) + "-" + name;
        String url = s.putFile("/" + Store.BUCKET + "/" + key, f.body);
        int[] info = Store.imageInfo(f.body);
        return Json.o("ossKey", key, "id", key, "big_color", info == null ? null : Store.hex(info[2]),
                "imageHeight", info == null ? 0 : info[1], "imageWidth", info == null ? 0 : info[0],
                "updateTime", Store.fmt("yyyy-MM-dd HH:mm:ss", now), "uploadModule", "reg", "content_url", url,
                "cover_url", url, "local_exif", r.p("localExif"));
    }

    // ---------------------------------------------------------------- sharing, reports, feedback, upgrade

    private JSONObject shareInfo(String title, String desc, String icon, String url) {
        return Json.o("cardTitle", title, "webUrl", url, "iconUrl", icon, "shareUrl", url, "timelineTitle", title + " | " + desc,
                "qqDesc", desc, "qqTitle", title, "wechatDesc", desc, "wechatTitle", title);
    }

    private String iconOf(Pick p) {
        return p.mediaType >= 10 ? s.users.get(p.userId).avatar : p.url;
    }

    /** Sharing a pick also ends the caller's run of picks on it (the forced-share counter starts again). */
    private Object sharePick(User v) throws ApiErr {
        Pick p = pick(r.l("pickId", 0));
        long[] st = s.streaks.get(v.id + ":" + p.activityId);
        if (st != null && st[0] == p.id) st[1] = 0;
        Activity a = s.activities.get(p.activityId);
        String owner = s.users.get(p.userId).nickName;
        String title = r.i("shareType", 0) == 10 ? "我连续PICK了" + owner + "的作品，你也来看看" : owner + "在「" + a.title + "」的作品";
        return shareInfo(title, "已获得 " + p.picked + " 个PICK", iconOf(p), s.base + "share/pick/" + p.id);
    }

    private Object shareActivity(User v) throws ApiErr {
        Activity a = activity(r.l("activityId", 0));
        String icon = a.bgPic;
        for (String id : r.all("pickIds")) {
            Pick p = s.picks.get(Long.parseLong(id));
            if (p != null && !p.deleted && p.activityId == a.id) {
                icon = iconOf(p);
                break;
            }
        }
        return shareInfo("「" + a.title + "」等你来PICK", a.desc, icon, s.base + "share/activity/" + a.id);
    }

    private Object shareRank(User v) throws ApiErr {
        Activity a = activity(r.l("activityId", 0));
        List<Pick> top = ranking(s, a);
        return shareInfo("「" + a.title + "」排行榜", top.isEmpty() ? a.desc : "第一名已获得 " + top.get(0).picked + " 个PICK",
                top.isEmpty() ? a.bgPic : iconOf(top.get(0)), s.base + "share/rank/" + a.id);
    }

    private static List<Pick> ranking(Store s, Activity a) {
        List<Pick> list = s.livePicks(a);
        list.sort((x, y) -> Integer.compare(y.picked, x.picked));
        return list;
    }

    private Object reasons(User v) {
        String[] names = r.i0("accusation_type", 0) == 1
                ? new String[]{"骚扰信息", "色情低俗", "广告营销", "虚假资料", "其他"}
                : new String[]{"色情低俗", "政治敏感", "抄袭盗用", "广告营销", "其他"};
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.length; i++) out.add(Json.o("name", names[i], "toast", "举报成功，我们会尽快处理", "type", i + 1));
        return out;
    }

    /** contentType 1 = a pick, 0 = a user. */
    private Object accuse(User v) throws ApiErr {
        long id = r.l("contentId", 0);
        int type = r.i("contentType", 1);
        if (type == 1) pick(id);
        else user(id);
        return s.reports.add(v.id + ">" + type + ":" + id) ? "举报成功，我们会尽快处理" : "你已经举报过了，我们会尽快处理";
    }

    private Object feedback(User v) throws ApiErr {
        String content = first(r.p("content"));
        if (content == null || content.trim().length() < 10) throw new ApiErr(10710, "content shorter than 10", "反馈内容至少10个字");
        s.feedback.add(new String[]{String.valueOf(v.id), content, r.p("contact")});
        return Json.o("toast", "感谢你的反馈，我们会尽快处理");
    }

    /** Answers the newer version (1.0.6, build 10006) when switched on and the caller is older, else the current one. */
    private Object upgrade() {
        String version = first(r.p("version"));
        boolean newer = s.upgradeType >= 0 && compareVersions(version == null ? "0" : version, "1.0.6") < 0;
        if (!newer) {
            return Json.o("buildNumber", 10005, "createTime", now, "md5", "", "tips", "已是最新版本", "title", "PICK 1.0.5",
                    "updateTime", now, "updateTipDisplay", 0, "updateType", 0, "url", "", "version", "1.0.5");
        }
        String path = "/download/pick_10006.apk";
        return Json.o("buildNumber", 10006, "createTime", now, "md5", BackendServer.md5Hex(s.files.get(path)),
                "tips", "1. 修复已知问题\n2. 体验优化", "title", "发现新版本 1.0.6", "updateTime", now,
                "updateTipDisplay", 1, "updateType", s.upgradeType, "url", s.base + path.substring(1), "version", "1.0.6");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- share pages (GET /share/{pick|activity|rank}/{id})

    static byte[] sharePage(Store s, String path) {
        String[] parts = path.split("/");
        if (parts.length != 4) return null;
        long id;
        try {
            id = Long.parseLong(parts[3]);
        } catch (NumberFormatException e) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        String title;
        if (parts[2].equals("pick")) {
            Pick p = s.picks.get(id);
            if (p == null || p.deleted) return null;
            Activity a = s.activities.get(p.activityId);
            title = s.users.get(p.userId).nickName + " · " + a.title;
            body.append(media(p)).append("<p>").append(p.picked).append(" 个PICK</p>");
        } else if (parts[2].equals("activity") || parts[2].equals("rank")) {
            Activity a = s.activities.get(id);
            if (a == null) return null;
            boolean rank = parts[2].equals("rank");
            title = a.title + (rank ? " 排行榜" : "");
            body.append("<p>").append(esc(a.desc)).append("</p><ol>");
            for (Pick p : rank ? ranking(s, a) : s.livePicks(a)) {
                body.append("<li>").append(media(p)).append(esc(s.users.get(p.userId).nickName)).append(" · ")
                        .append(p.picked).append(" 个PICK</li>");
            }
            body.append("</ol>");
        } else {
            return null;
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String media(Pick p) {
        return p.mediaType >= 10 ? "<audio controls src=\"" + esc(p.url) + "\"></audio>" : "<img src=\"" + esc(p.url) + "\" width=\"120\">";
    }

    private static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- geo / POI lookup (GET /cluster/location/v1/geo)

    // country, country code, province, province code, city, city code, area, area code, lat, lng, search type (1 China, 2 abroad)
    private static final Object[][] CITIES = {
            {"中国", "CN", "北京市", "110000", "北京市", "110100", "东城区", "110101", 39.9042, 116.4074, 1},
            {"中国", "CN", "上海市", "310000", "上海市", "310100", "黄浦区", "310101", 31.2304, 121.4737, 1},
            {"中国", "CN", "广东省", "440000", "广州市", "440100", "越秀区", "440104", 23.1291, 113.2644, 1},
            {"中国", "CN", "广东省", "440000", "深圳市", "440300", "福田区", "440304", 22.5431, 114.0579, 1},
            {"中国", "CN", "浙江省", "330000", "杭州市", "330100", "上城区", "330102", 30.2741, 120.1551, 1},
            {"中国", "CN", "四川省", "510000", "成都市", "510100", "锦江区", "510104", 30.5728, 104.0668, 1},
            {"日本", "JP", "东京都", "13", "东京", "13100", "港区", "13103", 35.6762, 139.6503, 2},
            {"美国", "US", "纽约州", "NY", "纽约", "NYC", "曼哈顿", "MN", 40.7128, -74.0060, 2},
            {"英国", "GB", "英格兰", "ENG", "伦敦", "LON", "威斯敏斯特", "WSM", 51.5074, -0.1278, 2},
    };

    // name, city index, lat, lng, street
    private static final Object[][] POIS = {
            {"天安门广场", 0, 39.9055, 116.3976, "东长安街"}, {"故宫博物院", 0, 39.9163, 116.3972, "景山前街4号"},
            {"王府井步行街", 0, 39.9110, 116.4108, "王府井大街"}, {"外滩", 1, 31.2400, 121.4900, "中山东一路"},
            {"东方明珠", 1, 31.2397, 121.4998, "世纪大道1号"}, {"人民广场", 1, 31.2317, 121.4726, "人民大道"},
            {"广州塔", 2, 23.1064, 113.3245, "阅江西路222号"}, {"北京路步行街", 2, 23.1255, 113.2690, "北京路"},
            {"世界之窗", 3, 22.5367, 113.9736, "深南大道9037号"}, {"深圳湾公园", 3, 22.5107, 113.9562, "滨海大道"},
            {"西湖", 4, 30.2590, 120.1388, "龙井路1号"}, {"灵隐寺", 4, 30.2406, 120.1015, "法云弄1号"},
            {"宽窄巷子", 5, 30.6697, 104.0577, "金河路口"}, {"春熙路", 5, 30.6550, 104.0810, "春熙路"},
            {"东京塔", 6, 35.6586, 139.7454, "芝公园4-2-8"}, {"浅草寺", 6, 35.7148, 139.7967, "浅草2-3-1"},
            {"时代广场", 7, 40.7580, -73.9855, "Broadway"}, {"中央公园", 7, 40.7829, -73.9654, "Central Park"},
            {"大本钟", 8, 51.5007, -0.1246, "Westminster"}, {"伦敦眼", 8, 51.5033, -0.1196, "Riverside Building"},
    };

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static double d(Object o) {
        return ((Number) o).doubleValue();
    }

    /** The whole body (BPOIInfoResponse): places nearest to lat/lng (or to the city in city_info), 10 a page. */
    static Object geo(Store s, Req r) {
        try {
            JSONObject cityInfo = parseJson(r.p("city_info"));
            int chn = r.i0("chn", cityInfo.getIntValue("search_type") == 2 ? 2 : 1);
            int page = Math.max(0, r.i0("next_page", 0));
            String latText = first(r.p("lat")), lngText = first(r.p("lng"));
            int city = -1;
            double lat, lng;
            if (latText != null && lngText != null) {
                lat = Double.parseDouble(latText);
                lng = Double.parseDouble(lngText);
            } else {
                for (int i = 0; i < CITIES.length; i++) if (CITIES[i][4].equals(cityInfo.getString("city"))) city = i;
                if (city < 0) throw new ApiErr(10002, "no lat/lng and unknown city_info", "定位失败");
                lat = d(CITIES[city][8]);
                lng = d(CITIES[city][9]);
            }
            if (city < 0) {
                double best = Double.MAX_VALUE;
                for (int i = 0; i < CITIES.length; i++) {
                    double km = distanceKm(lat, lng, d(CITIES[i][8]), d(CITIES[i][9]));
                    if (((Integer) CITIES[i][10]) == chn && km < best) {
                        best = km;
                        city = i;
                    }
                }
            }
            final double fLat = lat, fLng = lng;
            List<Object[]> places = new ArrayList<>();
            // Places come only from the fixed CITIES and POIS tables, nine cities and twenty
            // places, so every point is answered with the nearest of these rather than with the
            // real places around it that a map lookup service returns.
            for (Object[] p : POIS) if (((Integer) CITIES[(Integer) p[1]][10]) == chn) places.add(p);
            places.sort((x, y) -> Double.compare(distanceKm(fLat, fLng, d(x[2]), d(x[3])), distanceKm(fLat, fLng, d(y[2]), d(y[3]))));
            JSONArray results = new JSONArray();
            for (int i = page * 10; i < Math.min(places.size(), page * 10 + 10); i++) {
                Object[] p = places.get(i);
                Object[] c = CITIES[(Integer) p[1]];
                results.add(Json.o("address", c[4] + "" + c[6] + p[4], "area", c[6], "city", c[4], "name", p[0],
                        "province", c[2], "uid", "poi-" + java.util.Arrays.asList(POIS).indexOf(p),
                        "flag_icon", chn == 2 ? s.base + Store.BUCKET + "/seed/flag-" + c[1] + ".png" : null));
                if (chn == 2 && !s.files.containsKey("/" + Store.BUCKET + "/seed/flag-" + c[1] + ".png")) {
                    s.putFile("/" + Store.BUCKET + "/seed/flag-" + c[1] + ".png", Store.png(24, 16, c[1].hashCode() & 0xffffff));
                }
            }
            Object[] c = CITIES[city];
            Env e = Json.page(results, (page + 1) * 10 < places.size() ? page + 1 : -1, places.size());
            e.remove("result");
            e.put("results", results);
            e.put("attach_data", Json.o("country", c[0], "country_region_code", c[1], "province", c[2], "province_code", c[3],
                    "city", c[4], "city_code", c[5], "area", c[6], "area_code", c[7], "search_type", chn));
            return e;
        } catch (ApiErr e) {
            return Json.error(e.code, e.getMessage(), e.toast);
        } catch (NumberFormatException e) {
            return Json.error(10002, "bad number: " + e.getMessage(), "定位失败");
        }
    }
}
