/*
 * Backend stand-in: members — SMS code, login, third-party login/bind, profile and avatar, addresses and adviser
 * office, membership (VIP), feedback, constant texts, app version.
 */
package lawserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lawserver.LawServer.Req;
import lawserver.Store.Row;

import static lawserver.LawServer.fail;
import static lawserver.LawServer.ok;

class UserApi {

    private static final Random RND = new Random();
    /** What UserVerify.SecurityCode hashes after phone + token: the project name the app passes. */
    static final String PROJECT = "attorney";

    static void register(LawServer s) {
        Store st = s.store;

        // ---- SMS code: token, then the code for MD5(phone + token + "attorney") ----
        s.on("app/user/getCurSysTimestamp.app", r -> {
            if (r.p("phone").isEmpty()) return fail("请输入手机号");
            String t = System.currentTimeMillis() + "" + (1000 + RND.nextInt(9000));
            st.timeTokens.put(r.p("phone"), t);
            return ok(t);
        });
        s.on("app/user/member/getMsgCode2.app", r -> {
            String phone = r.p("phone"), t = st.timeTokens.remove(phone);
            if (t == null || !md5(phone + t + PROJECT).equalsIgnoreCase(r.p("secret"))) return fail("校验失败，请重新获取验证码");
            return ok(new Row("code", issueCode(st, phone, r.p("type"))), "验证码已发送");
        });
        s.on("app/user/member/getMsgCode.app", r -> {   // the older form without a secret (not called by the app)
            if (r.p("phone").isEmpty()) return fail("请输入手机号");
            return ok(new Row("code", issueCode(st, r.p("phone"), r.p("type"))), "验证码已发送");
        });

        // ---- login ----
        s.on("app/user/member/login.app", r -> {
            String phone = r.p("phone");
            if (!checkCode(st, phone, r.p("msgCode"))) return fail("验证码错误或已过期");
            if (st.lawyerByAccount(phone) != null) return fail("该手机号为律师账号，请使用律师端登录");
            Row m = memberFor(st, phone, r);
            return ok(loginData(st, m, st.login(m)), "登录成功");
        });
        s.on("app/user/thirdLogin.app", r -> {
            String type = r.p("thirdType"), id = r.p("thirdId");
            if (type.isEmpty() || id.isEmpty()) return fail("参数错误");
            Row m = Store.find(st.members, type + "Id", id);
            if (m == null) return fail("3", "该账号未绑定手机号，请先绑定");
            return ok(loginData(st, m, st.login(m)), "登录成功");
        });
        s.on("app/user/thirdBind.app", r -> {
            String type = r.p("thirdType"), id = r.p("thirdId"), phone = r.p("phone");
            if (!type.matches("qq|wechat|alipay") || id.isEmpty()) return fail("参数错误");
            Row m = r.member;
            String token = r.token;
            if (m == null) {                               // not logged in: the phone's SMS code proves the owner
                if (!checkCode(st, phone, r.p("msgCode"))) return fail("验证码错误或已过期");
                if (st.lawyerByAccount(phone) != null) return fail("该手机号为律师账号，请使用律师端登录");
                m = memberFor(st, phone, r);
                token = null;
            }
            Row other = Store.find(st.members, type + "Id", id);
            if (other != null && other != m) return fail("该第三方账号已绑定其他手机号");
            if (!m.s(type + "Id").isEmpty() && !m.s(type + "Id").equals(id)) return fail("该手机号已绑定其他账号");
            m.put(type + "Id", id);
            return ok(loginData(st, m, token == null ? st.login(m) : token), "绑定成功");
        });
        s.on("app/user/getAuthInfo.app", r -> ok(new Row("authInfo",
                "apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"
                        + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000"
                        + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + st.nextId() + "&sign=stand-in")));
        s.on("app/user/auth/updateFristLoginLonLat.app", r -> {
            r.member.put("firstLat", r.p("lat"));
            r.member.put("firstLon", r.p("lon"));
            assignNearest(st, r.member, r.p("lat"), r.p("lon"));
            return ok(null);
        });
        s.on("app/user/loginCount.app", r -> {
            st.loginLogs.add(new Row("userId", r.p("userId"), "userType", r.p("userType"),
                    "officeUserId", r.p("officeUserId"), "time", System.currentTimeMillis()));
            return ok(null);
        });
        s.on("app/user/exitLogin.app", r -> {
            if (r.token != null) st.tokens.remove(r.token);
            return ok(null, "已退出登录");
        });
        s.on("app/user/auth/findBindState.app", r -> ok(new Row("qq", bound(r.member, "qq"),
                "alipay", bound(r.member, "alipay"), "wechat", bound(r.member, "wechat"))));

        // ---- profile ----
        s.on("app/user/auth/findUserMy.app", r -> {
            Row m = r.member;
            Row user = new Row("headImg", m.s("headImg"), "nickname", m.s("nickname"), "vipName", st.vipName(m));
            return ok(new Row("isHideVip", st.config.s("isHideVip"), "unReadNum", ContentApi.unread(st, m),
                    "aplicationImg", st.config.s("aplicationImg"), "user", user));
        });
        s.on("app/user/auth/findUserInfo.app", r -> ok(r.member.pick("headImg", "nickname", "sex", "birthday", "realName", "idCard")));
        s.on("app/user/auth/updateUserInfo.app", r -> {
            Row m = r.member;
            LawServer.Upload u = r.files.get("headImgFile");
            if (u != null) {
                String ext = u.fileName != null && u.fileName.contains(".") ? u.fileName.substring(u.fileName.lastIndexOf('.')) : ".jpg";
                String path = "upload/head/" + m.s("id") + "_" + System.currentTimeMillis() + ext;
                st.files.put(path, new Store.FileEntry(u.bytes, contentType(ext)));
                m.put("headImg", path);
                return ok(path, "头像上传成功");
            }
            if (r.has("nickname") && r.p("nickname").isEmpty()) return fail("昵称不能为空");
            boolean any = false;
            for (String k : new String[]{"nickname", "realName", "idCard", "birthday"}) {
                if (r.has(k)) {
                    m.put(k, r.p(k));
                    any = true;
                }
            }
            if (r.has("sex")) {
                if (!r.p("sex").matches("[01]")) return fail("性别参数错误");
                m.put("sex", Integer.parseInt(r.p("sex")));
                any = true;
            }
            return any ? ok(null, "修改成功") : fail("没有要修改的内容");
        });
        s.on("app/user/auth/findUserInfoAndVip.app", r -> {
            Row m = r.member, log = pendingInfoLog(st, m);
            return ok(new Row("realName", m.s("realName"), "idCard", m.s("idCard"),
                    "writeField", log == null ? "[]" : log.s("writeField"), "vipLogId", log == null ? "" : log.s("id")));
        });
        s.on("app/user/auth/updateUserInfoAndVip.app", r -> {
            Row m = r.member;
            if (r.p("realName").isEmpty() || r.p("idCard").isEmpty()) return fail("请填写姓名和身份证号");
            if (r.p("homeAddress").isEmpty()) return fail("请填写家庭地址");
            Row log = Store.find(st.vipLogs, "id", r.p("vipLogId"));
            if (!r.p("vipLogId").isEmpty() && (log == null || !log.s("memberId").equals(m.s("id")))) return fail("会员记录不存在");
            if (log != null && !"paid".equals(log.s("state"))) return fail("该会员订单尚未支付");
            m.put("realName", r.p("realName"));
            m.put("idCard", r.p("idCard"));
            setAddressText(st, m, "home", r.p("homeCity"), r.p("homeAddress"));
            if (!r.p("companyAddress").isEmpty()) setAddressText(st, m, "company", r.p("companyCity"), r.p("companyAddress"));
            if (log != null) log.put("writeFieldValue", r.has("writeFieldValue") ? r.p("writeFieldValue") : "[]");
            return ok(null, "信息保存成功");
        });

        // ---- addresses and adviser office ----
        s.on("app/userAttorneyApi/auth/findMyAddressList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (String type : new String[]{"home", "company"}) {
                Row a = st.address(r.member, type);
                list.add(a == null ? new Row("id", "", "type", type, "isSet", 0, "city", "", "address", "", "lat", "", "lon", "",
                        "polis", "", "upAttorney", "", "officeId", "") : addressOut(a));
            }
            return ok(new Row("listMap", list));
        });
        s.on("app/userAttorneyApi/auth/changeAddress.app", r -> {
            String type = r.p("type");
            if (!type.equals("home") && !type.equals("company")) return fail("地址类型错误");
            if (r.p("address").isEmpty()) return fail("请选择地址");
            Row a = st.address(r.member, type);
            if (!r.p("id").isEmpty() && (a == null || !a.s("id").equals(r.p("id")))) return fail("地址不存在");
            if (a == null) {
                a = new Row("id", st.nextId(), "memberId", r.member.s("id"), "type", type, "upAttorney", "", "officeId", "");
                st.addresses.add(a);
            }
            for (String k : new String[]{"address", "lat", "lon", "polis", "city"}) a.put(k, r.p(k));
            if (st.officeByUserId(a.s("upAttorney")) == null) {
                Row o = st.nearestOffice(Store.parseD(r.p("lat")), Store.parseD(r.p("lon")));
                a.put("upAttorney", o == null ? "" : o.s("officeUserId"));
                a.put("officeId", o == null ? "" : o.s("officeId"));
            }
            return ok(new Row("addressId", a.s("id"), "officeUserId", a.s("upAttorney"), "officeId", a.s("officeId")), "保存成功");
        });
        s.on("app/userAttorneyApi/auth/setOffice.app", r -> {
            Row o = st.officeByUserId(r.p("upAttorney"));
            if (o == null) return fail("律所不存在");
            String type = r.p("type");
            if (type.equals("home") || type.equals("company")) {
                Row a = st.address(r.member, type);
                if (a == null) return fail("请先设置" + (type.equals("home") ? "家庭" : "公司") + "地址");
                a.put("upAttorney", o.s("officeUserId"));
                a.put("officeId", o.s("officeId"));
            } else {
                r.member.put("officeUserId", o.s("officeUserId"));
                r.member.put("officeId", o.s("officeId"));
            }
            return ok(new Row("officeId", o.s("officeId"), "officeUserId", o.s("officeUserId")), "设置成功");
        });

        // ---- membership ----
        s.on("app/user/auth/findUserVip.app", r -> ok(new Row("map", vipMap(st, r.member))));
        s.on("app/vipLogApi/auth/findUserVip.app", r -> {
            Row map = vipMap(st, r.member);
            return ok(new Row("isVip", map == null ? "0" : "1", "map", map));
        });
        s.on("app/vipApi/auth/findVipList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (Row v : st.vips) list.add(v.pick("id", "isBuy", "img", "name", "price", "timeNum", "content", "writeField"));
            return ok(Store.page(list, r));
        });
        s.on("app/vipLogApi/auth/buyVip.app", r -> {
            Row v = Store.find(st.vips, "id", r.p("vipId"));
            String way = r.p("payWay");
            if (v == null) return fail("会员卡不存在");
            if (!"1".equals(v.s("isBuy"))) return fail("该会员卡暂不可购买");
            if (!way.equals("alipay") && !way.equals("wechat")) return fail("请选择支付方式");
            Row log = new Row("id", st.nextId(), "memberId", r.member.s("id"), "vipId", v.s("id"), "name", v.s("name"),
                    "price", v.s("price"), "timeNum", v.s("timeNum"), "writeField", v.s("writeField"), "payWay", way,
                    "state", "unpaid", "createTime", Store.now(), "startTime", "", "endTime", "", "endMs", 0.0, "writeFieldValue", null);
            st.vipLogs.add(log);
            Object pay;
            if (way.equals("alipay")) {
                pay = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&version=1.0"
                        + "&biz_content={\"out_trade_no\":\"" + log.s("id") + "\",\"total_amount\":\"" + v.s("price")
                        + "\",\"subject\":\"" + v.s("name") + "\"}&sign=stand-in";
            } else {
                pay = new Row("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + log.s("id"),
                        "package", "Sign=WXPay", "noncestr", Long.toHexString(RND.nextLong()),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in");
            }
            return ok(new Row("vipLogId", log.s("id"), "payParams", pay), "订单已创建");
        });
        s.on("app/vipLogApi/auth/findVipLogList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (int i = st.vipLogs.size() - 1; i >= 0; i--) {
                Row l = st.vipLogs.get(i);
                if (l.s("memberId").equals(r.member.s("id")) && "paid".equals(l.s("state"))) {
                    list.add(l.pick("id", "name", "price", "timeNum", "startTime", "endTime", "writeField", "writeFieldValue"));
                }
            }
            return ok(Store.page(list, r));
        });

        // ---- feedback, texts, version ----
        s.on("app/feedbackApi/auth/saveFeedback.app", r -> {
            if (r.p("content").isEmpty()) return fail("请输入反馈内容");
            st.feedbacks.add(new Row("id", st.nextId(), "memberId", r.member.s("id"), "content", r.p("content"), "createTime", Store.now()));
            return ok(null, "感谢您的反馈");
        });
        s.on("app/codeApi/findCode.app", r -> {
            Row codes = (Row) st.config.get("codes");
            String key = r.p("codeKey").isEmpty() ? r.p("type") : r.p("codeKey");
            if (!codes.containsKey(key)) return fail("没有该参数");
            return ok(new Row("codeKey", key, "codeValue", codes.s(key)));
        });
        s.on("app/codeApi/checkUpdate.app", r -> {
            Row v = (Row) st.config.get("version");
            boolean newer = compareVersion(v.s("new_version"), r.p("version")) > 0;
            Row out = new Row("resultState", "1", "msg", newer ? "有新版本" : "已是最新版本", "update", newer ? "Yes" : "No");
            out.putAll(v);
            return out;
        });
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static String issueCode(Store st, String phone, String type) {
        String code = String.valueOf(100000 + RND.nextInt(900000));
        st.smsCodes.put(phone, new Row("code", code, "type", type, "time", System.currentTimeMillis()));
        System.err.println("SMS to " + phone + ": code " + code);
        return code;
    }

    /** The code is good for 10 minutes and one use. */
    private static boolean checkCode(Store st, String phone, String code) {
        Row c = st.smsCodes.get(phone);
        if (c == null || code.isEmpty() || !c.s("code").equals(code)) return false;
        st.smsCodes.remove(phone);
        return System.currentTimeMillis() - (long) c.d("time") < 10 * 60 * 1000;
    }

    /** Finds or creates the member with this phone as account. */
    private static Row memberFor(Store st, String phone, Req r) {
        Row m = st.memberByAccount(phone);
        if (m == null) {
            m = new Row("id", st.nextId(), "account", phone, "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                    "headImg", "", "sex", 0, "birthday", "", "realName", "", "idCard", "", "officeUserId", "", "officeId", "",
                    "officeUserType", "location", "qqId", "", "wechatId", "", "alipayId", "", "createTime", Store.now());
            st.members.add(m);
            assignNearest(st, m, r.p("lat"), r.p("lon"));
        }
        return m;
    }

    /** A member without an adviser office gets the one nearest to the position. */
    private static void assignNearest(Store st, Row m, String lat, String lon) {
        if (st.officeByUserId(m.s("officeUserId")) != null) return;
        Row o = st.nearestOffice(Store.parseD(lat), Store.parseD(lon));
        if (o != null) {
            m.put("officeUserId", o.s("officeUserId"));
            m.put("officeId", o.s("officeId"));
        }
    }

    private static Row loginData(Store st, Row m, String token) {
        List<Row> list = new ArrayList<>();
        for (Row a : st.addresses) {
            if (a.s("memberId").equals(m.s("id"))) list.add(a.pick("id", "type", "address", "upAttorney", "officeId", "lat", "lon", "polis", "city"));
        }
        return new Row("id", m.s("id"), "token", token, "account", m.s("account"), "nickname", m.s("nickname"),
                "headImg", m.s("headImg"), "vipName", st.vipName(m), "officeUserId", m.s("officeUserId"),
                "officeId", m.s("officeId"), "officeUserType", m.s("officeUserType"), "listMap", list);
    }

    private static String bound(Row m, String type) {
        return m.s(type + "Id").isEmpty() ? "0" : "1";
    }

    static Row addressOut(Row a) {
        return a.pick("id", "type", "city", "address", "lat", "lon", "polis", "upAttorney", "officeId").with("isSet", 1);
    }

    private static void setAddressText(Store st, Row m, String type, String city, String address) {
        Row a = st.address(m, type);
        if (a == null) {
            a = new Row("id", st.nextId(), "memberId", m.s("id"), "type", type, "lat", "", "lon", "", "polis", "",
                    "upAttorney", "", "officeId", "");
            st.addresses.add(a);
        }
        a.put("city", city);
        a.put("address", address);
    }

    /** A paid purchase whose extra fields (writeField) the member has not filled in yet. */
    static Row pendingInfoLog(Store st, Row m) {
        for (int i = st.vipLogs.size() - 1; i >= 0; i--) {
            Row l = st.vipLogs.get(i);
            if (l.s("memberId").equals(m.s("id")) && "paid".equals(l.s("state")) && l.get("writeFieldValue") == null) return l;
        }
        return null;
    }

    private static Row vipMap(Store st, Row m) {
        Row l = st.activeVip(m);
        if (l == null) return null;
        Row card = Store.find(st.vips, "id", l.s("vipId"));
        return new Row("headImg", m.s("headImg"), "vipName", l.s("name"), "endTime", l.s("endTime"),
                "content", card == null ? "" : card.s("content"));
    }

    static String contentType(String ext) {
        ext = ext.toLowerCase();
        if (ext.endsWith("png")) return "image/png";
        if (ext.endsWith("jpg") || ext.endsWith("jpeg")) return "image/jpeg";
        if (ext.endsWith("gif")) return "image/gif";
        if (ext.endsWith("mp4")) return "video/mp4";
        if (ext.endsWith("amr")) return "audio/amr";
        return "application/octet-stream";
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Store.parseInt(x[i], 0) : 0, q = i < y.length ? Store.parseInt(y[i], 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
