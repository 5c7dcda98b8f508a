// Stand-in for the app's backend: start-up (cover ad, version check, install/entry reports),
// account (SMS codes, login, registration), markets and cities, my info and address, withdrawal
// password and bank card, messages and upload tokens.
package backend;

import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.Backend.Page;
import backend.State.Agent;
import backend.State.Bank;
import backend.State.City;
import backend.State.Market;
import backend.State.Message;
import backend.State.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static backend.State.m;

/**
 * Registers request handlers, keyed by path, that read parameters from each request and read or
 * change the shared State held in s, rejecting bad input by throwing Fail with a user-facing
 * message. Registration depends on call order: captcha/register issues a code, user/registerCheck
 * checks it and records the phone in verifiedPhones, and user/register or user/registertemp then
 * creates the user and drops the phone from that set, so a second registration needs a new check.
 * Login, registerCheck and user/checkSms remove the phone's entry from smsCodes once checkSms
 * returns, so a code cannot be reused after it is accepted.
 */
final class UserApi {
    private final State s;
    /** Phones whose registration code was checked (user/registerCheck) and not yet used. */
    private final Set<String> verifiedPhones = new HashSet<>();

    UserApi(State s) {
        this.s = s;
    }

    void register(Map<String, Handler> r) {
        // ---- start
        r.put("system/clientCover/cover", q -> m("valid", s.cover.valid, "imageUrl", s.img(s.cover.imageUrl),
                "targetType", s.cover.targetType, "targetValue", s.cover.targetValue));
        r.put("init/info", q -> {
            int clientVersion = q.i("versionCode");
            boolean behind = clientVersion < s.version.versionCode;
            String url = s.version.downloadUrl == null ? s.baseUrl + "/download/caigou.apk"
                    : s.version.downloadUrl.startsWith("/") ? s.baseUrl + s.version.downloadUrl : s.version.downloadUrl;
            return m("updateType", behind ? s.version.updateType : 0, "versionCode", Math.max(clientVersion, s.version.versionCode),
                    "versionName", s.version.versionName, "downloadUrl", url);
        });
        r.put("user/firstEntry", q -> {
            s.firstEntries.add(q.p);
            State.log("first install reported by device " + q.s("device_id", "?"));
            return null;
        });
        r.put("user/entry", q -> {
            User u = s.user(q.i("user_id"));
            if (u != null) u.entries.add(State.now() + " " + q.s("device_model", "") + " " + q.s("client_version", ""));
            return null;
        });

        // ---- SMS codes and login
        r.put("captcha/create", q -> {
            s.issueSms(q.s("phone"), "login");
            return null;
        });
        r.put("user/login", q -> {
            String phone = q.s("phone");
            User u = s.userByPhone(phone);
            if (u == null) throw new Fail("该手机号未注册，请先注册");
            s.checkSms(phone, q.s("checkCode"));
            s.smsCodes.remove(phone);
            return s.userJson(u);
        });
        r.put("captcha/register", q -> {
            if (s.userByPhone(q.s("phone")) != null) throw new Fail("该手机号已注册，请直接登录");
            s.issueSms(q.s("phone"), "register");
            return null;
        });
        r.put("user/registerCheck", q -> {
            String phone = q.s("phone");
            if (s.userByPhone(phone) != null) throw new Fail("该手机号已注册，请直接登录");
            s.checkSms(phone, q.s("checkCode"));
            s.smsCodes.remove(phone);
            verifiedPhones.add(phone);
            return null;
        });
        r.put("user/findAgentUser", q -> {
            int district = q.i("districtId");
            List<Object> out = new ArrayList<>();
            for (Agent a : s.agents) if (a.districtId == district) out.add(agentJson(a));
            if (out.isEmpty()) // none in the district: the agents of the same city
                for (Agent a : s.agents) if (a.districtId / 100 == district / 100) out.add(agentJson(a));
            return out;
        });
        Handler register = q -> {
            String phone = q.s("phone");
            if (phone == null) throw new Fail("缺少手机号");
            if (s.userByPhone(phone) != null) throw new Fail("该手机号已注册，请直接登录");
            if (!verifiedPhones.contains(phone)) throw new Fail("请先验证手机号");
            String name = q.s("name");
            if (name == null || name.trim().isEmpty()) throw new Fail("请填写姓名");
            if (q.s("address") == null) throw new Fail("请填写详细地址");
            verifiedPhones.remove(phone);
            User u = s.createUser(phone, name.trim(), q.has("provinceId") ? q.i("provinceId") : 440000,
                    q.has("cityId") ? q.i("cityId") : 440300, q.has("districtId") ? q.i("districtId") : 440305, q.s("address"));
            State.log("registered user " + u.userId + " " + phone);
            return s.userJson(u);
        };
        r.put("user/registertemp", register);
        r.put("user/register", register);
        r.put("user/agentInfo", q -> s.userJson(s.needUser(q.i("userId"))));
        r.put("user/addEasemob", q -> m("username", "user_" + q.i("userId"), "password", "standin"));

        // ---- markets
        r.put("user/nearMarket", q -> s.markets.isEmpty() ? null : marketJson(s.markets.get(0)));
        r.put("user/selectMarket", q -> {
            int city = q.i("cityId");
            List<Object> out = new ArrayList<>();
            for (Market mk : s.markets) if (city == 0 || mk.cityId == city) out.add(marketJson(mk));
            return out;
        });
        r.put("user/getCityList", q -> {
            List<Object> out = new ArrayList<>();
            for (City c : s.cities) {
                boolean hasMarket = false;
                for (Market mk : s.markets) if (mk.cityId == c.id) hasMarket = true;
                if (hasMarket) out.add(m("id", c.id, "name", c.name));
            }
            return out;
        });

        // ---- my info and address
        r.put("user/registerDetail", q -> {
            User u = s.needUser(q.i("userId"));
            Agent a = s.agent(u.agentUserId);
            return m("userName", u.name, "address", u.address, "provinceId", u.provinceId, "provinceName", s.regionName(u.provinceId),
                    "cityId", u.cityId, "cityName", s.regionName(u.cityId), "districtId", u.districtId, "districtName", s.regionName(u.districtId),
                    "agentUserId", u.agentUserId, "agentUserName", a == null ? "" : a.agentUserName, "agentUserPhone", a == null ? "" : a.agentUserPhone);
        });
        r.put("user/registerEdit", q -> {
            User u = s.needUser(q.i("userId"));
            if (q.has("name")) u.name = q.s("name");
            editRegion(u, q);
            if (q.i("agentUserId") > 0) {
                Agent a = s.agent(q.i("agentUserId"));
                if (a == null) throw new Fail("配送点不存在");
                u.agentUserId = a.agentUserId;
                u.agentShopId = a.agentShopId;
            }
            return null;
        });
        r.put("user/address/findDefaults", q -> {
            User u = s.needUser(q.i("userId"));
            if (u.address == null) throw new Fail("请先填写收货地址");
            return s.addressOf(u);
        });
        r.put("user/address/findOne", q -> {
            User u = s.needUser(q.i("userId"));
            Map<String, Object> a = m("id", u.userId, "receiptName", u.name, "receiptPhone", u.phone, "provinceId", u.provinceId,
                    "provinceName", s.regionName(u.provinceId), "cityId", u.cityId, "cityName", s.regionName(u.cityId),
                    "districtId", u.districtId, "districtName", s.regionName(u.districtId), "address", u.address);
            return a;
        });
        r.put("user/address/editAddress", q -> {
            editRegion(s.needUser(q.i("userId")), q);
            return null;
        });
        r.put("user/modify", q -> {
            User u = s.needUser(q.i("userId"));
            String name = q.s("name");
            if (name == null || name.trim().isEmpty()) throw new Fail("昵称不能为空");
            u.name = name.trim();
            return null;
        });
        r.put("user/uploadHead", q -> {
            User u = s.needUser(q.i("userId"));
            if (q.has("head")) u.head = q.s("head");
            return null;
        });

        // ---- withdrawal password and bank card
        r.put("user/checkSetPayPwd", q -> m("hasPwd", s.needUser(q.i("userId")).payPwd != null ? 1 : 0));
        r.put("user/setPayPwd", q -> {
            User u = s.needUser(q.i("userId"));
            String pwd = q.s("payPwd");
            if (pwd == null || !pwd.matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
            u.payPwd = pwd;
            return null;
        });
        r.put("user/checkPayPwd", q -> {
            User u = s.needUser(q.i("userId"));
            if (u.payPwd == null) throw new Fail("尚未设置支付密码");
            if (!u.payPwd.equals(q.s("payPwd"))) throw new Fail("支付密码错误");
            return null;
        });
        r.put("captcha/retrievePayPwd", q -> {
            User u = s.needUser(q.i("userId"));
            if (!u.phone.equals(q.s("phone"))) throw new Fail("手机号与账号绑定的手机号不一致");
            s.issueSms(u.phone, "pay password");
            return null;
        });
        r.put("user/checkSms", q -> {
            s.checkSms(q.s("phone"), q.s("checkCode"));
            s.smsCodes.remove(q.s("phone"));
            return null;
        });
        r.put("user/findUserBank", q -> {
            User u = s.needUser(q.i("userId"));
            List<Object> out = new ArrayList<>();
            if (u.bank != null) out.add(m("bankNo", u.bank.bankNo, "bankName", u.bank.bankName, "bankUserName", u.bank.bankUserName));
            return out;
        });
        r.put("user/editUserBank", q -> {
            User u = s.needUser(q.i("userId"));
            String no = q.s("bankNo", "").replace(" ", "");
            if (!no.matches("\\d{12,19}")) throw new Fail("银行卡号格式不正确");
            if (!q.has("bankName")) throw new Fail("请填写开户银行");
            if (!q.has("bankUserName")) throw new Fail("请填写持卡人姓名");
            Bank b = new Bank();
            b.bankNo = no;
            b.bankName = q.s("bankName");
            b.bankUserName = q.s("bankUserName");
            u.bank = b;
            return new ArrayList<>();
        });

        // ---- messages
        r.put("userMessage/list", q -> {
            int userId = q.i("userId");
            String type = q.s("type");
            List<Object> out = new ArrayList<>();
            for (int i = s.messages.size() - 1; i >= 0; i--) {
                Message msg = s.messages.get(i);
                if (msg.userId != userId || (type != null && !type.equals(msg.type))) continue;
                out.add(m("id", msg.id, "messageId", msg.id, "type", msg.type, "title", msg.title, "content", msg.content,
                        "createdTime", msg.createdTime, "hasRead", msg.read ? 1 : 0));
            }
            return Page.of(out, q.i("pageNo"), q.has("pageSize") ? q.i("pageSize") : 10);
        });
        r.put("userMessage/count", q -> {
            int userId = q.i("userId");
            int system = 0, cash = 0, service = 0, order = 0;
            Map<String, String> latest = new HashMap<>(); // type → newest createdTime
            for (Message msg : s.messages) {
                if (msg.userId != userId) continue;
                if (msg.createdTime.compareTo(latest.getOrDefault(msg.type, "")) > 0) latest.put(msg.type, msg.createdTime);
                if (msg.read) continue;
                switch (msg.type) {
                    case "system": system++; break;
                    case "cash": cash++; break;
                    case "service": service++; break;
                    case "order": order++; break;
                    default: break;
                }
            }
            return m("system", system, "cash", cash, "service", service, "order", order, "systemTime", latest.get("system"),
                    "cashTime", latest.get("cash"), "servicerTime", latest.get("service"), "orderTime", latest.get("order"));
        });
        r.put("userMessage/readAll", q -> {
            int userId = q.i("userId");
            String type = q.s("type");
            for (Message msg : s.messages) if (msg.userId == userId && (type == null || type.equals(msg.type))) msg.read = true;
            return null;
        });
        r.put("userMessage/delete", q -> {
            int id = q.need("id");
            if (!s.messages.removeIf(msg -> msg.id == id)) throw new Fail("消息不存在");
            return null;
        });

        // ---- upload tokens (the objects are then PUT to this server, see Backend.putUpload)
        r.put("oss/imageListToken", q -> {
            int n = Math.max(1, q.i("amount"));
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < n; i++) list.add(uploadSlot(q.i("userId"), i));
            return m("bucket", "caigou", "endpoint", s.baseUrl, "date", httpDate(), "list", list);
        });
        r.put("oss/imageToken", q -> {
            Map<String, Object> slot = uploadSlot(q.i("userId"), 0);
            slot.put("bucket", "caigou");
            slot.put("endpoint", s.baseUrl);
            slot.put("date", httpDate());
            return slot;
        });
    }

    private Map<String, Object> uploadSlot(int userId, int i) {
        String uri = "upload/" + userId + "/" + System.currentTimeMillis() + "_" + s.newId() + "_" + i + ".jpg";
        return m("uri", uri, "credential", "OSS standin:" + Integer.toHexString(uri.hashCode()), "url", s.img(uri));
    }

    private static String httpDate() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    private void editRegion(User u, Backend.Req q) {
        if (q.i("provinceId") > 0) u.provinceId = q.i("provinceId");
        if (q.i("cityId") > 0) u.cityId = q.i("cityId");
        if (q.i("districtId") > 0) u.districtId = q.i("districtId");
        if (q.has("address")) u.address = q.s("address");
    }

    private Map<String, Object> agentJson(Agent a) {
        return m("agentUserId", a.agentUserId, "agentUserName", a.agentUserName, "agentUserPhone", a.agentUserPhone,
                "agentShopId", a.agentShopId, "districtId", a.districtId);
    }

    private Map<String, Object> marketJson(Market mk) {
        return m("marketId", mk.marketId, "cityId", mk.cityId, "name", mk.name, "address", mk.address, "logo", s.img(mk.logo),
                "agentShopId", s.agentShopOfMarket(mk.marketId));
    }
}
