/*
 * Backend stand-in: the home page, law offices (nearby, detail, recommendation), lawyers and their cards,
 * cases, reception staff, consultation logs and their rating.
 */
package lawserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lawserver.LawServer.Req;
import lawserver.Store.Row;

import static lawserver.LawServer.fail;
import static lawserver.LawServer.ok;

class OfficeApi {

    static void register(LawServer s) {
        Store st = s.store;

        s.on("app/user/findUserHome.app", r -> {
            Row m = r.member;
            double lat = Store.parseD(r.p("lat")), lon = Store.parseD(r.p("lon"));
            String slot = r.p("upType");
            if (m != null && !slot.isEmpty()) m.put("officeUserType", slot);
            Row o = st.officeByUserId(r.p("officeUserId"));
            if (o == null && m != null) o = st.adviser(m, slot.isEmpty() ? m.s("officeUserType") : slot);
            if (o == null) o = st.nearestOffice(lat, lon);
            if (o == null && !st.offices.isEmpty()) o = st.offices.get(0);
            Row office = null;
            List<Row> team = new ArrayList<>(), cases = new ArrayList<>();
            if (o != null) {
                office = o.pick("officeId", "officeUserId", "officeName", "logo", "business", "cityAddress", "address", "lat", "lon")
                        .with("distance", Store.fmtKm(Store.km(o, lat, lon)));
                for (Row l : Store.where(st.lawyers, "officeUserId", o.s("officeUserId"))) team.add(lawyerRow(l));
                for (Row p : Store.where(st.projects, "officeUserId", o.s("officeUserId"))) {
                    if (cases.size() < 4) cases.add(projectRow(st, p));
                }
            }
            List<Row> logs = new ArrayList<>();
            if (m != null) {
                for (Row c : mine(st, m)) if (logs.size() < 3) logs.add(consultRow(c));
            }
            List<Row> ads = new ArrayList<>();
            for (Row a : st.adverts) ads.add(a.pick("type", "content", "img"));
            return ok(new Row("isPerfect", m != null && UserApi.pendingInfoLog(st, m) != null ? "1" : "0",
                    "isShowAdvertis", ads.isEmpty() ? "0" : "1", "consultLogs", logs, "officeMap", office,
                    "advertis", ads, "officeAttorneys", team, "officeProjects", cases));
        });

        s.on("app/attorneyOfficeApi/findNearbyOfficeList.app", r -> {
            final double lat = Store.parseD(r.p("lat")), lon = Store.parseD(r.p("lon"));
            String polis = r.p("polis"), key = r.p("content"), order = r.p("orderBy");
            List<Row> list = new ArrayList<>();
            for (Row o : st.offices) {
                if (!polis.isEmpty() && !o.s("polis").equals(polis)) continue;
                if (!key.isEmpty() && !(o.s("officeName") + o.s("address") + o.s("business")).contains(key)) continue;
                double km = Store.km(o, lat, lon);
                list.add(o.pick("officeId", "officeUserId", "logo", "officeName", "avgScores", "lat", "lon", "address", "business")
                        .with("distance", Store.fmtKm(km), "km", Double.isNaN(km) ? Double.MAX_VALUE : km,
                                "attorneyNum", String.valueOf(Store.where(st.lawyers, "officeUserId", o.s("officeUserId")).size()),
                                "projectNum", String.valueOf(Store.where(st.projects, "officeUserId", o.s("officeUserId")).size())));
            }
            Comparator<Row> byKm = Comparator.comparingDouble(x -> x.d("km"));
            Comparator<Row> byScore = Comparator.comparingDouble(x -> -x.d("avgScores"));
            if (order.equals("comment")) list.sort(byScore.thenComparing(byKm));
            else if (order.equals("synthesize")) list.sort(Comparator.<Row>comparingInt(x -> -(x.i("attorneyNum") + x.i("projectNum")))
                    .thenComparing(byScore).thenComparing(byKm));
            else list.sort(byKm);
            for (Row x : list) x.remove("km");
            return ok(Store.page(list, r));
        });

        s.on("app/attorneyOfficeApi/auth/findNewOfficeRecommend.app", r -> {
            String type = r.p("type");
            double lat = Store.parseD(r.p("lat")), lon = Store.parseD(r.p("lon"));
            Row a = st.address(r.member, type);
            if (a != null && !Double.isNaN(a.d("lat"))) {   // home/company: measured from that address
                lat = a.d("lat");
                lon = a.d("lon");
            }
            Row cur = st.adviser(r.member, type), near = st.nearestOffice(lat, lon);
            Row map = null;
            if (near != null && near != cur && (cur == null || Store.km(near, lat, lon) < Store.km(cur, lat, lon))) {
                map = new Row("userId", near.s("officeUserId"), "officeName", near.s("officeName"),
                        "distance", Store.fmtKm(Store.km(near, lat, lon)));
            }
            return ok(new Row("map", map));
        });

        s.on("app/attorneyOfficeApi/findOfficeDetail.app", r -> {
            Row o = st.officeByUserId(r.p("officeUserId"));
            if (o == null) return fail("律所不存在");
            StringBuilder heads = new StringBuilder();
            for (Row l : Store.where(st.lawyers, "officeUserId", o.s("officeUserId"))) {
                if (heads.length() > 0) heads.append(',');
                heads.append(l.s("headImg"));
            }
            Row map = o.pick("officeId", "officeUserId", "officeName", "logo", "environmentImg", "business", "detail",
                    "address", "cityAddress", "avgScores").with("headImgs", heads.toString());
            return ok(new Row("map", map, "listMap", o.list("honours")));
        });

        s.on("app/attorneyApi/findOfficeAttorneyList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (Row l : Store.where(st.lawyers, "officeUserId", r.p("officeUserId"))) list.add(lawyerRow(l).with("goodSkill", l.s("goodSkill")));
            return ok(Store.page(list, r));
        });

        s.on("app/attorneyProjectApi/findOfficeProjectTypesList.app", r -> {
            Set<String> types = new LinkedHashSet<>();
            for (String t : st.config.s("caseTypes").split(",")) {
                for (Row p : Store.where(st.projects, "officeUserId", r.p("officeUserId"))) if (p.s("type").equals(t)) types.add(t);
            }
            return ok(new Row("types", String.join(",", types.isEmpty() ? java.util.Arrays.asList(st.config.s("caseTypes").split(",")) : types)));
        });

        s.on("app/attorneyProjectApi/findOfficeProjectList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (Row p : Store.where(st.projects, "officeUserId", r.p("officeUserId"))) {
                if (r.p("type").isEmpty() || p.s("type").equals(r.p("type"))) list.add(projectRow(st, p));
            }
            return ok(Store.page(list, r));
        });

        s.on("app/attorneyProjectApi/findOfficeProjectDetail.app", r -> {
            Row p = Store.find(st.projects, "id", r.p("id"));
            if (p == null) return fail("案例不存在");
            p.put("browseNum", p.i("browseNum") + 1);
            return ok(new Row("map", p.pick("id", "title", "type", "startTime", "name", "attorneyOneName", "attorneyTwoName",
                    "detail", "imgs", "browseNum").with("officeName", st.officeName(p.s("officeUserId")))));
        });

        // ---- lawyers ----
        s.on("app/attorneyApi/findAttorneyCardInfo.app", r -> {
            Row l = st.lawyer(r.p("userId"));
            if (l == null) return fail("律师不存在");
            l.put("browseNum", l.i("browseNum") + 1);
            List<Row> cases = new ArrayList<>();
            for (Row p : st.projects) if (p.list("attorneyUserIds").contains(l.s("userId"))) cases.add(projectRow(st, p));
            Row map = l.pick("userId", "account", "nickname", "realName", "headImg", "position", "workAge", "workNum",
                    "goodSkill", "intro", "browseNum").with("officeName", st.officeName(l.s("officeUserId")));
            return ok(new Row("map", map, "isAwards", flag(l, "awards"), "isSuccess", flag(l, "successes"),
                    "isRecord", flag(l, "records"), "isEducation", flag(l, "educations"),
                    "attorneyAwards", l.list("awards"), "attorneyProjects", cases));
        });
        s.on("app/attorneySuccessApi/findAttorneySuccessList.app", r -> lawyerList(st, r, "successes"));
        s.on("app/attorneyRecordApi/findAttorneyRecordList.app", r -> lawyerList(st, r, "records"));
        s.on("app/attorneyEducationApi/findAttorneyEducationList.app", r -> lawyerList(st, r, "educations"));

        // ---- reception staff and consultations ----
        s.on("app/officeConstantAttorneyApi/auth/findOfficeTypeReceptionMan.app", r -> {
            Row o = st.officeById(r.p("officeId"));
            if (o == null) return fail("请先选择顾问律所");
            Row rec = null;
            for (Row x : Store.where(st.receptions, "officeId", o.s("officeId"))) {
                if (x.s("typeName").equals(r.p("typeName"))) rec = x;
                if (rec == null && x.s("typeName").equals("默认")) rec = x;
            }
            Row l = rec == null ? null : st.lawyer(rec.s("attorneyUserId"));
            if (l == null) return fail("该律所暂无接待人员");
            Row conv = ChatApi.conversation(st, r.member.s("account"), l.s("account"));   // the name the member gave the chat
            return ok(new Row("receiveAttorneyId", rec.s("id"), "attorneyUserId", l.s("userId"), "account", l.s("account"),
                    "remarks", conv == null ? "" : conv.s("remarks"), "nickname", l.s("nickname"),
                    "vipName", "", "headImg", l.s("headImg")));
        });
        s.on("app/consultLogApi/auth/saveConsultLog.app", r -> {
            Row l = st.lawyerByAccount(r.p("account"));
            if (l == null) return fail("律师不存在");
            Row c = new Row("consultLogId", st.nextId(), "memberId", r.member.s("id"), "attorneyUserId", l.s("userId"),
                    "account", l.s("account"), "attorneyHeadImg", l.s("headImg"), "attorneyName", l.s("nickname"),
                    "consultType", r.p("consultType"), "consultWay", r.p("consultWay"), "way", r.p("way"),
                    "clientType", st.activeVip(r.member) != null ? "vip" : "consul", "offer", "", "sysOffer", "", "sumup", "",
                    "createTime", Store.now(), "evaluateTime", "", "evaluateContent", "", "scores", 0, "state", 0);
            st.consultLogs.add(c);
            return ok(c.s("consultLogId"), "保存成功");
        });
        s.on("app/consultLogApi/auth/findConsultLogByUserList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (Row c : mine(st, r.member)) list.add(consultRow(c));
            return ok(Store.page(list, r));
        });
        s.on("app/consultLogApi/auth/findConsultLogDetail.app", r -> {
            Row c = Store.find(st.consultLogs, "consultLogId", r.p("consultLogId"));
            if (c == null || !c.s("memberId").equals(r.member.s("id"))) return fail("咨询记录不存在");
            return ok(new Row("map", c.pick("consultLogId", "attorneyHeadImg", "attorneyName", "account", "clientType",
                    "consultType", "createTime", "sumup", "offer", "sysOffer", "evaluateContent", "evaluateTime", "state")
                    .with("scores", c.i("state") == 3 ? c.s("scores") : "")));
        });
        s.on("app/consultLogApi/auth/evaluateConsultLog.app", r -> {
            Row c = Store.find(st.consultLogs, "consultLogId", r.p("id"));
            if (c == null || !c.s("memberId").equals(r.member.s("id"))) return fail("咨询记录不存在");
            if (c.i("state") == 3) return fail("已评价过");
            int score = Store.parseInt(r.p("scores"), -1);
            if (score < 0 || score > 5) return fail("请选择评分");
            c.put("scores", score);
            c.put("evaluateContent", r.p("evaluateContent"));
            c.put("evaluateTime", Store.now());
            c.put("state", 3);
            Row l = st.lawyer(c.s("attorneyUserId"));
            Row o = l == null ? null : st.officeByUserId(l.s("officeUserId"));
            if (o != null) {                               // the office's average takes the new score in
                int n = o.i("scoreNum");
                double avg = (o.d("avgScores") * n + score) / (n + 1);
                o.put("scoreNum", n + 1);
                o.put("avgScores", String.format("%.1f", avg));
            }
            return ok(null, "评价成功");
        });

        // ---- the lawyer side's own calls (in Contens; the member app does not call them) ----
        s.on("app/attorneyApi/auth/findAttorneyInfo.app", r -> ok(r.member.pick("id", "account", "nickname", "headImg", "sex",
                "birthday", "realName", "idCard")));
        s.on("app/attorneyApi/auth/changeAttorney.app", r -> {
            for (String k : new String[]{"nickname", "realName", "birthday", "headImg"}) if (r.has(k)) r.member.put(k, r.p(k));
            return ok(null, "修改成功");
        });
        s.on("app/attorneyApi/auth/changeAuthInfo.app", r -> {
            if (r.p("idCard").isEmpty()) return fail("请填写身份证号");
            r.member.put("idCard", r.p("idCard"));
            return ok(null, "修改成功");
        });
        s.on("app/attorneyApi/auth/findCountAttorneyOffice.app", r -> {
            int n = 0;
            for (Row x : st.loginLogs) if (x.s("officeUserId").equals(r.member.s("officeUserId"))) n++;
            return ok(new Row("loginNum", n, "memberNum", st.members.size(), "consultNum", st.consultLogs.size()));
        });
        s.on("app/constantApi/findAllConstantList.app", r -> {
            String names = r.p("type").equals("field") ? st.config.s("caseTypes") : st.config.s("articleTypes");
            List<Row> list = new ArrayList<>();
            for (String n : names.split(",")) list.add(new Row("name", n));
            return ok(new Row("comments", list));
        });
    }

    private static Object lawyerList(Store st, Req r, String key) {
        Row l = st.lawyer(r.p("userId"));
        if (l == null) return fail("律师不存在");
        return ok(Store.page(l.list(key), r));
    }

    private static int flag(Row l, String key) {
        return l.list(key).isEmpty() ? 0 : 1;
    }

    static Row lawyerRow(Row l) {
        return new Row("userId", l.s("userId"), "headImg", l.s("headImg"), "attorneyName", l.s("nickname"), "position", l.s("position"));
    }

    static Row projectRow(Store st, Row p) {
        return p.pick("id", "imgs", "title", "type", "imgRule", "browseNum").with("officeName", st.officeName(p.s("officeUserId")));
    }

    /** The member's consultations, newest first. */
    private static List<Row> mine(Store st, Row m) {
        List<Row> out = new ArrayList<>();
        for (int i = st.consultLogs.size() - 1; i >= 0; i--) {
            if (st.consultLogs.get(i).s("memberId").equals(m.s("id"))) out.add(st.consultLogs.get(i));
        }
        return out;
    }

    private static Row consultRow(Row c) {
        return c.pick("consultLogId", "attorneyHeadImg", "attorneyName", "account", "consultType", "consultWay", "offer",
                "sysOffer", "sumup", "createTime", "evaluateTime", "evaluateContent", "scores", "state");
    }
}
