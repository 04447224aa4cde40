// In-memory data of the stand-in backend (backend.BackendServer): users, sessions, topics, picks, relations, notifications, files, analytics events and the seed set; replaces the app server's database.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Store {

    static final String BUCKET = "pick-oss";

    static final class User {
        long id, createTime, lastSeen;
        String mobile, nickName, birthDay, country = "中国", province, city, district, avatar, background,
                bgColor = "#FFD54F", slogan, imToken, lastDevice;
        int gender, status, pickCount, bePicked, pushPicked, pushFriend;
        boolean newReg, banned, reverify;
        final List<Pic> pics = new ArrayList<>();
        final Map<Integer, String[]> thirdParty = new HashMap<>(); // platform -> {open key, nickname}
    }

    static final class Pic { long id; String key; int w, h; String color; }

    static final class Session { String access, refresh, device; long userId, accessExp, refreshExp; boolean kicked; }

    static final class SmsCode { String code; long exp; }

    /** kind 1 = register ticket (sms_reg), 2 = third-party bind ticket, 3 = third-party re-verify ticket. */
    static final class Ticket { int kind, platform; String mobile, openKey, openId, nickname; long userId, exp; }

    static final class Sts { long userId; String folder; long exp; }

    static final class Activity {
        long id, groupId, clusterId, start, end;
        int mediaType, type;
        String title, desc, bgPic, headerBg, bottomBg, contentName, contentAuthor, contentDesc, track, tips;
        boolean canPost = true;
        String canPostToast;
        final List<Long> children = new ArrayList<>();
    }

    static final class Pick {
        long id, activityId, userId, created, duration;
        int mediaType, w, h, picked, unpicked, operated;
        String url, color;
        boolean deleted;
        final LinkedHashSet<Long> pickers = new LinkedHashSet<>(), beaten = new LinkedHashSet<>();
    }

    static final class Cluster { long id; String title, subTitle, desc, color, pic; final List<Long> activityIds = new ArrayList<>(); }

    static final class Note { long id, to, from, pickId, time; int type, showed; String text; }

    final String base;
    final SecureRandom random = new SecureRandom();
    long nextUserId = 1001, nextPickId = 10001, nextNoteId = 1, nextPicId = 1;

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> byMobile = new HashMap<>();
    final Map<String, Long> byOpenKey = new HashMap<>();
    final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, SmsCode> codes = new HashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    final Map<String, Sts> sts = new HashMap<>();
    final Map<Long, Activity> activities = new LinkedHashMap<>();
    final Map<Long, Pick> picks = new LinkedHashMap<>();
    final Map<Long, Cluster> clusters = new LinkedHashMap<>();
    final Map<String, List<Long>> aggregations = new HashMap<>();
    final Set<String> applies = new HashSet<>(), friends = new HashSet<>();   // "from>to", "low:high"
    final Map<Long, LinkedHashSet<Long>> blocks = new HashMap<>();           // blocker -> blocked
    final List<Note> notes = new ArrayList<>();
    final Map<String, long[]> pairs = new HashMap<>();                        // "viewer:activity" -> two pick ids (0 = empty)
    final Map<String, Set<Long>> seen = new HashMap<>();
    final Map<String, Integer> votes = new HashMap<>();
    final Map<String, long[]> streaks = new HashMap<>();                      // "viewer:activity" -> {winner, count}
    final Map<String, Long> groupChild = new HashMap<>();
    final Set<String> reports = new HashSet<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();                        // decoded path -> bytes
    final List<JSONObject> events = new ArrayList<>();                        // analytics events the Sensors SDK sent
    long accessLife = 2 * 3600_000L, refreshLife = 30 * 24 * 3600_000L;
    int upgradeType = -1;
    boolean strictSignature;

    Store(String base) {
        this.base = base;
        seed();
    }

    static long now() { return System.currentTimeMillis(); }

    String rand(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- users, sessions, relations

    User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.status = 30;
        u.createTime = now();
        u.imToken = rand(16);
        users.put(u.id, u);
        if (mobile != null) byMobile.put(mobile, u.id);
        com.netease.nimlib.sdk.NimServer.register(String.valueOf(u.id), u.imToken);
        return u;
    }

    /** Name and avatar as the IM server shows them in conversation lists. */
    void syncIm(User u) {
        com.netease.nimlib.sdk.NimServer.setUserInfo(String.valueOf(u.id), u.nickName, u.avatar);
    }

    User userByMobile(String mobile) {
        Long id = byMobile.get(mobile);
        return id == null ? null : users.get(id);
    }

    Session newSession(User u, String device) {
        for (Session s : byAccess.values()) {
            if (s.userId == u.id && device != null && s.device != null && !device.equals(s.device)) s.kicked = true;
        }
        if (device != null) u.lastDevice = device;
        return issue(u.id, device);
    }

    /** New access and refresh tokens for a user on a device. */
    Session issue(long userId, String device) {
        Session s = new Session();
        s.userId = userId;
        s.device = device;
        s.access = rand(16);
        s.refresh = rand(16);
        s.accessExp = now() + accessLife;
        s.refreshExp = now() + refreshLife;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    static String pairKey(long a, long b) { return Math.min(a, b) + ":" + Math.max(a, b); }

    boolean isFriend(long a, long b) { return friends.contains(pairKey(a, b)); }

    boolean applied(long from, long to) { return applies.contains(from + ">" + to); }

    boolean blocked(long blocker, long blocked) {
        Set<Long> s = blocks.get(blocker);
        return s != null && s.contains(blocked);
    }

    JSONObject relationship(User viewer, User u) {
        int rel = 0;
        if (viewer != null && viewer.id != u.id) {
            if (isFriend(viewer.id, u.id)) rel = 50;
            else if (applied(viewer.id, u.id)) rel = 10;
            else if (applied(u.id, viewer.id)) rel = 20;
            else if (u.status == 30) rel = 30;
        }
        return Json.o("beblocked", viewer != null && blocked(u.id, viewer.id),
                "block", viewer != null && blocked(viewer.id, u.id), "relationship", rel);
    }

    void note(long to, int type, long from, long pickId, String text) {
        Note n = new Note();
        n.id = nextNoteId++;
        n.to = to;
        n.type = type;
        n.from = from;
        n.pickId = pickId;
        n.text = text;
        n.time = now();
        notes.add(n);
    }

    // ---------------------------------------------------------------- files and images

    String urlOf(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty() || keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://")) {
            return keyOrUrl;
        }
        String k = keyOrUrl.startsWith("/") ? keyOrUrl.substring(1) : keyOrUrl;
        return base + (k.startsWith(BUCKET + "/") ? k : BUCKET + "/" + k);
    }

    /** The stored bytes behind a URL of this server, or null. */
    byte[] fileAt(String url) {
        if (url == null || !url.startsWith(base)) return null;
        String path = "/" + url.substring(base.length());
        int q = path.indexOf('?');
        return files.get(q < 0 ? path : path.substring(0, q));
    }

    String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return base + path.substring(1);
    }

    static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** {width, height, average colour} of an image, or null when the bytes are not a readable image. */
    static int[] imageInfo(byte[] bytes) {
        if (bytes == null) return null;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null) return null;
            long r = 0, g = 0, b = 0, n = 0;
            int stepX = Math.max(1, img.getWidth() / 32), stepY = Math.max(1, img.getHeight() / 32);
            for (int y = 0; y < img.getHeight(); y += stepY) {
                for (int x = 0; x < img.getWidth(); x += stepX) {
                    int c = img.getRGB(x, y);
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
            return new int[]{img.getWidth(), img.getHeight(), (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n)};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static String hex(int rgb) { return String.format("#%06X", rgb & 0xffffff); }

    /** About one second of MPEG-1 layer III silence (32 kbit/s, 44.1 kHz, mono): frame headers and zeroed frames. */
    static byte[] silentMp3(int frames) {
        byte[] out = new byte[frames * 104];
        for (int i = 0; i < frames; i++) {
            out[i * 104] = (byte) 0xFF;
            out[i * 104 + 1] = (byte) 0xFB;
            out[i * 104 + 2] = (byte) 0x10;
            out[i * 104 + 3] = (byte) 0xC4;
        }
        return out;
    }

    // ---------------------------------------------------------------- views (JSON as the client reads it)

    static String fmt(String pattern, long ms) { return new SimpleDateFormat(pattern).format(new Date(ms)); }

    static int age(String birthDay) {
        if (birthDay == null || birthDay.length() < 10) return 0;
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthDay));
            Calendar n = Calendar.getInstance();
            int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    static String ago(long time) {
        long s = Math.max(0, (now() - time) / 1000);
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        return s / 86400 + "天前";
    }

    JSONObject user(User u, User viewer) {
        JSONArray pics = new JSONArray();
        for (Pic p : u.pics) {
            pics.add(Json.o("picKey", urlOf(p.key), "picWidth", p.w, "picColor", p.color, "picHeight", p.h, "id", p.id, "picStatus", 0));
        }
        return Json.o("id", u.id, "nickName", u.nickName, "age", age(u.birthDay), "birthDay", u.birthDay,
                "mobile", viewer == u ? u.mobile : null, "country", u.country, "province", u.province, "city", u.city,
                "district", u.district, "gender", u.gender, "userStatus", u.status, "newRegUser", u.newReg,
                "avatar", u.avatar, "avatar_middle", u.avatar, "avatar_small", u.avatar, "background", u.background,
                "backgroundColor", u.bgColor, "relationship", relationship(viewer, u), "accountType", 0,
                "pickCount", u.pickCount, "bePickedcount", u.bePicked, "createTime", u.createTime, "slogan", u.slogan,
                "pics", pics, "lastOnlineMsg", u.lastSeen > 0 ? ago(u.lastSeen) + "在线" : null, "showLocation", u.city != null);
    }

    int votesOf(User v, Activity a) {
        Integer n = v == null ? null : votes.get(v.id + ":" + a.id);
        return n == null ? 0 : n;
    }

    boolean hasPosted(User v, Activity a) {
        if (v == null) return false;
        for (Pick p : picks.values()) if (!p.deleted && p.activityId == a.id && p.userId == v.id) return true;
        return false;
    }

    List<Pick> livePicks(Activity a) {
        List<Pick> list = new ArrayList<>();
        for (Pick p : picks.values()) if (!p.deleted && p.activityId == a.id) list.add(p);
        return list;
    }

    boolean ended(Activity a) { return a.end > 0 && a.end < now(); }

    JSONObject activity(Activity a, User v) {
        int pickCount = 0;
        Set<Long> posters = new HashSet<>();
        List<Long> ids = a.children.isEmpty() ? java.util.Collections.singletonList(a.id) : a.children;
        for (Pick p : picks.values()) {
            if (!p.deleted && ids.contains(p.activityId)) {
                pickCount++;
                posters.add(p.userId);
            }
        }
        boolean posted = hasPosted(v, a);
        int votes = votesOf(v, a);
        boolean canPost = a.canPost && !ended(a) && a.children.isEmpty();
        String toast = a.canPostToast != null ? a.canPostToast : ended(a) ? "活动已结束" : null;
        return Json.o("id", a.id, "activityTitle", a.title, "activityDesc", a.desc, "mediaType", a.mediaType,
                "pickCount", pickCount, "participatorCount", posters.size(), "contentDesc", a.contentDesc,
                "contentName", a.contentName, "contentAuthor", a.contentAuthor, "mediaResourceUrl", a.track,
                "activityType", a.type, "endTimestamp", a.end, "countDown", a.end > 0 ? Math.max(0, a.end - now()) : 0,
                "bgPic", a.bgPic, "headerBg", a.headerBg, "bottomBg", a.bottomBg,
                "startTime", fmt("yyyy-MM-dd HH:mm", a.start), "endTime", a.end > 0 ? fmt("yyyy-MM-dd HH:mm", a.end) : null,
                "targetGender", 0, "canPost", canPost, "canPostToast", toast, "hasPosted", posted,
                "lastUpdateTime", fmt("yyyy-MM-dd HH:mm", lastUpdate(a)),
                "rankGotoAction", Json.route("webView", Json.o("url", base + "share/rank/" + a.id, "title", a.title + " 排行榜", "webColor", "#1E1E2A")),
                "ranKClickAble", posted || votes >= 3,
                "rankClickAbleTips", posted || votes >= 3 ? null : "再PICK " + (3 - votes) + " 次就能查看排行榜",
                "activityTips", a.tips);
    }

    long lastUpdate(Activity a) {
        long t = a.start;
        for (Pick p : picks.values()) if (p.activityId == a.id) t = Math.max(t, p.created);
        return t;
    }

    JSONObject pick(Pick p, User v) {
        JSONObject o = Json.o("pickId", p.id, "mediaType", p.mediaType,
                "userDetail", user(users.get(p.userId), v), "state", 0, "contentUrl", p.url,
                "beSelected", v != null && p.pickers.contains(v.id), "isShowShareLayout", false,
                "pickFlatCount", Json.o("pickId", p.id, "operatedCount", p.operated, "pickedCount", p.picked,
                        "unPickedCount", p.unpicked, "pickUsCount", p.pickers.size()));
        if (p.mediaType >= 10) o.put("audioInfo", Json.o("id", String.valueOf(p.id), "url", p.url, "duration", p.duration));
        else o.put("imageInfo", Json.o("width", p.w, "height", p.h, "color", p.color, "url", p.url));
        return o;
    }

    /** A pair slot as PickInfo: a real pick, or one of the client's marker ids. */
    JSONObject slot(long id, Activity a, User v) {
        if (id > 0) {
            Pick p = picks.get(id);
            if (p.deleted) return Json.o("pickId", -1404L, "realPickId", p.id, "msg", "该作品已被删除");
            return pick(p, v);
        }
        int live = livePicks(a).size();
        if (live == 0) return Json.o("pickId", -404L, "mediaType", -1, "msg", "还没有人参加，快来发布第一个吧");
        if (live == 1) return Json.o("pickId", -206L, "mediaType", -1, "msg", "只有一个作品，等等新的挑战者吧");
        return Json.o("pickId", -1L, "mediaType", -1, "msg", "你已经选出最牛x的了。登登登！！！");
    }

    /** The viewer's current two picks in an activity; empty slots are refilled from picks not shown yet. */
    long[] pair(User v, Activity a) {
        String k = v.id + ":" + a.id;
        long[] p = pairs.get(k);
        if (p == null) {
            p = new long[2];
            pairs.put(k, p);
        }
        for (int i = 0; i < 2; i++) if (p[i] <= 0) p[i] = challenger(v, a, p[1 - i]);
        return p;
    }

    long challenger(User v, Activity a, long keep) {
        String k = v.id + ":" + a.id;
        Set<Long> s = seen.get(k);
        if (s == null) seen.put(k, s = new HashSet<>());
        for (Pick p : livePicks(a)) {
            if (p.id != keep && !s.contains(p.id)) {
                s.add(p.id);
                return p.id;
            }
        }
        return 0;
    }

    /** An activity (a group shows the viewer's current sub-activity) with the viewer's two picks. */
    JSONObject withPicks(Activity a, User v) {
        Activity group = a.groupId > 0 ? activities.get(a.groupId) : null;
        if (!a.children.isEmpty()) {
            group = a;
            a = activities.get(currentChild(v, a));
        }
        long[] p = pair(v, a);
        JSONArray list = new JSONArray();
        list.add(slot(p[0], a, v));
        list.add(slot(p[1], a, v));
        return Json.o("picks", list, "activityInfo", activity(a, v), "groupInfo", group == null ? null : activity(group, v));
    }

    long currentChild(User v, Activity group) {
        Long c = groupChild.get(v.id + ":" + group.id);
        return c != null ? c : group.children.get(0);
    }

    JSONObject profilePick(Pick p, User v) {
        JSONArray pickers = new JSONArray();
        List<Long> ids = new ArrayList<>(p.pickers);
        for (int i = ids.size() - 1; i >= 0 && pickers.size() < 3; i--) pickers.add(user(users.get(ids.get(i)), v));
        return Json.o("activityInfo", activity(activities.get(p.activityId), v), "activityPick", pick(p, v),
                "selectedPickcount", p.picked, "defeatedCount", p.beaten.size(), "selectedUserList", pickers);
    }

    JSONObject notification(Note n, User v) {
        User from = users.get(n.from);
        Pick p = n.pickId > 0 ? picks.get(n.pickId) : null;
        return Json.o("notification_id", n.id, "action_type", n.type, "action_time", n.time,
                "author", from == null ? null : user(from, v), "user_info", from == null ? null : user(from, v),
                "contentDeleted", p != null && p.deleted, "replyDeleted", false, "showed", n.showed,
                "text", n.text, "pickDetail", p == null ? null : profilePick(p, v));
    }

    // ---------------------------------------------------------------- seed

    private User seedUser(String mobile, String name, int gender, String birthDay, String city, String province, int colour) {
        User u = newUser(mobile);
        u.status = 0;
        u.nickName = name;
        u.gender = gender;
        u.birthDay = birthDay;
        u.city = city;
        u.province = province;
        u.slogan = "我是" + name;
        u.bgColor = hex(colour);
        u.avatar = putFile("/" + BUCKET + "/seed/avatar-" + u.id + ".png", png(64, 64, colour));
        Pic pic = new Pic();
        pic.id = nextPicId++;
        pic.key = u.avatar;
        pic.w = 64;
        pic.h = 64;
        pic.color = hex(colour);
        u.pics.add(pic);
        syncIm(u);
        return u;
    }

    private Activity seedActivity(long id, String title, String desc, int mediaType, int type, int colour) {
        Activity a = new Activity();
        a.id = id;
        a.title = title;
        a.desc = desc;
        a.mediaType = mediaType;
        a.type = type;
        a.start = now() - 86400_000L * (10 - id);
        a.bgPic = putFile("/" + BUCKET + "/seed/activity-" + id + ".png", png(75, 40, colour));
        a.headerBg = a.bgPic;
        a.bottomBg = a.bgPic;
        activities.put(id, a);
        return a;
    }

    Pick addPick(Activity a, User u, int mediaType, String url, int w, int h, String color, long duration) {
        Pick p = new Pick();
        p.id = nextPickId++;
        p.activityId = a.id;
        p.userId = u.id;
        p.mediaType = mediaType;
        p.url = url;
        p.w = w;
        p.h = h;
        p.color = color;
        p.duration = duration;
        p.created = now();
        picks.put(p.id, p);
        return p;
    }

    private void seedPhoto(Activity a, User u, int colour) {
        String url = putFile("/" + BUCKET + "/seed/pick-" + nextPickId + ".png", png(60, 80, colour));
        addPick(a, u, 0, url, 60, 80, hex(colour), 0);
    }

    private void seed() {
        User xm = seedUser("+8613800000001", "小明", 1, "1995-03-12", "北京市", "北京市", 0x4FC3F7);
        User xh = seedUser("+8613800000002", "小红", 0, "1998-07-08", "上海市", "上海市", 0xF06292);
        User aj = seedUser("+8613800000003", "阿杰", 1, "1993-11-20", "广州市", "广东省", 0x81C784);
        User lily = seedUser("+8613800000004", "Lily", 0, "2000-01-30", "杭州市", "浙江省", 0xFFB74D);
        xh.thirdParty.put(1, new String[]{"1:wechat-1002", "小红的微信"});
        byOpenKey.put("1:wechat-1002", xh.id);

        Activity cats = seedActivity(1, "晒晒你的猫", "谁家的主子最可爱", 0, 0, 0x90A4AE);
        seedPhoto(cats, xh, 0xFFCC80);
        seedPhoto(cats, aj, 0xBCAAA4);
        seedPhoto(cats, lily, 0xE6EE9C);
        Activity outfit = seedActivity(2, "今日穿搭", "晒出你今天的OOTD", 0, 0, 0xCE93D8);
        seedPhoto(outfit, xm, 0x9FA8DA);
        seedPhoto(outfit, aj, 0x80CBC4);
        seedPhoto(outfit, lily, 0xF48FB1);
        Activity sunset = seedActivity(3, "限时：最美日落", "三天内拍下的日落", 1, 11, 0xFF8A65);
        sunset.end = now() + 3 * 86400_000L;
        seedPhoto(sunset, xh, 0xFF7043);
        seedPhoto(sunset, lily, 0xFFA726);
        Activity city = seedActivity(4, "城市风景", "你的城市什么样", 0, 5, 0x64B5F6);
        Activity bj = seedActivity(5, "北京", "北京的街头", 0, 21, 0x7986CB);
        Activity sh = seedActivity(6, "上海", "上海的街头", 0, 21, 0x4DB6AC);
        bj.groupId = city.id;
        sh.groupId = city.id;
        city.children.add(bj.id);
        city.children.add(sh.id);
        seedPhoto(bj, xm, 0x5C6BC0);
        seedPhoto(bj, aj, 0x3949AB);
        seedPhoto(sh, xh, 0x26A69A);
        seedPhoto(sh, lily, 0x00897B);
        Activity sing = seedActivity(7, "唱一句", "用一句歌词打动我", 10, 0, 0xAED581);
        sing.contentName = "小星星";
        sing.contentAuthor = "儿歌";
        sing.contentDesc = "一闪一闪亮晶晶";
        sing.track = putFile("/" + BUCKET + "/seed/track-7.mp3", silentMp3(380));
        addPick(sing, aj, 10, putFile("/" + BUCKET + "/seed/pick-" + nextPickId + ".mp3", silentMp3(76)), 0, 0, null, 2000);
        addPick(sing, lily, 10, putFile("/" + BUCKET + "/seed/pick-" + nextPickId + ".mp3", silentMp3(114)), 0, 0, null, 3000);
        // a popular topic: more entrants, each with their one photo (enough challengers for long winning streaks)
        for (int i = 1; i <= 8; i++) seedPhoto(cats, seedUser(null, "猫友" + i, i % 2, "1999-0" + i + "-01", "成都市", "四川省", 0x8D6E63 + i * 0x10), 0xA1887F + i * 0x0A0A);

        Cluster c = new Cluster();
        c.id = 1;
        c.title = "萌宠与日落";
        c.subTitle = "温柔的小事";
        c.desc = "猫和日落，都是治愈系";
        c.color = "#FFE0B2";
        c.pic = putFile("/" + BUCKET + "/seed/cluster-1.png", png(75, 40, 0xFFE0B2));
        c.activityIds.add(cats.id);
        c.activityIds.add(sunset.id);
        clusters.put(c.id, c);
        List<Long> featured = new ArrayList<>();
        featured.add(cats.id);
        featured.add(outfit.id);
        featured.add(sunset.id);
        aggregations.put("1", featured);
        for (int i = 1; i <= 3; i++) putFile("/" + BUCKET + "/seed/banner-" + i + ".png", png(75, 30, new int[]{0xEF9A9A, 0x9FA8DA, 0xA5D6A7}[i - 1]));

        byte[] apk = new byte[22];                      // an empty zip archive (end-of-central-directory record only)
        apk[0] = 'P';
        apk[1] = 'K';
        apk[2] = 5;
        apk[3] = 6;
        putFile("/download/pick_10006.apk", apk);

        friends.add(pairKey(xm.id, xh.id));
        com.netease.nimlib.sdk.NimServer.setFriends(String.valueOf(xm.id), String.valueOf(xh.id), true);
        applies.add(lily.id + ">" + xm.id);
        note(xm.id, 5, 0, 0, "欢迎来到PICK，选出你心中的最佳！");
        note(xm.id, 6, 0, 0, "本周精选话题已更新");
        note(xm.id, 1, lily.id, 0, "Lily 申请加你为好友");
        Pick mine = null;
        for (Pick p : picks.values()) if (p.userId == xm.id) { mine = p; break; }
        mine.picked++;
        mine.operated++;
        mine.pickers.add(xh.id);
        xm.bePicked++;
        xh.pickCount++;
        note(xm.id, 4, xh.id, mine.id, "小红 PICK了你的作品");
    }
}
