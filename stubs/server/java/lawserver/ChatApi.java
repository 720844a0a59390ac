/*
 * Backend stand-in: the IM cloud's part (/work/im-protocol.md: im/login, logout, send, poll, call, upload), the
 * message log the chat screen loads, conversations, contacts and their groups, case reports.
 */
package lawserver;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lawserver.LawServer.Req;
import lawserver.Store.Row;

import static lawserver.LawServer.GSON;
import static lawserver.LawServer.fail;
import static lawserver.LawServer.ok;

class ChatApi {

    static void register(LawServer s) {
        Store st = s.store;

        // ---- IM ----
        s.on("im/login", r -> {
            String pwd = st.imAccounts.get(r.p("user"));
            if (pwd == null) return fail("用户不存在");
            if (!pwd.equals(r.p("pwd"))) return fail("密码错误");
            return ok(null, "登录成功");
        });
        s.on("im/logout", r -> ok(null));
        s.on("im/send", r -> {
            Object o;
            try {
                o = Store.toJava(new JsonParser().parse(r.p("msg")));
            } catch (Exception e) {
                return fail("消息格式错误");
            }
            Row msg = o instanceof Row ? (Row) o : null;
            if (msg == null || msg.s("from").isEmpty() || msg.s("to").isEmpty()) return fail("消息格式错误");
            if (msg.s("msgId").isEmpty()) msg.put("msgId", st.nextId());
            if (msg.d("msgTime") == 0 || Double.isNaN(msg.d("msgTime"))) msg.put("msgTime", System.currentTimeMillis());
            else msg.put("msgTime", (long) msg.d("msgTime"));
            if (msg.s("chatType").isEmpty()) msg.put("chatType", "chat");
            if (!(msg.get("body") instanceof Row)) msg.put("body", new Row());
            st.msgLog.add(msg);
            queue(st, msg.s("to"), new Row("kind", "message", "message", msg));
            if (!msg.s("type").equals("CMD")) touchConversations(st, msg);
            return ok(new Row("msgId", msg.s("msgId"), "msgTime", msg.get("msgTime")));
        });
        s.on("im/poll", r -> {
            List<Object> q = st.imQueues.remove(r.p("user"));
            return ok(q == null ? new ArrayList<>() : q);
        });
        s.on("im/call", r -> {
            if (!r.p("action").matches("make|answer|reject|end")) return fail("action 错误");
            queue(st, r.p("to"), new Row("kind", "call", "action", r.p("action"), "from", r.p("from"), "to", r.p("to"),
                    "callType", r.p("callType").isEmpty() ? "voice" : r.p("callType"), "callId", r.p("callId")));
            return ok(null);
        });
        s.on("im/upload", r -> {
            LawServer.Upload u = r.files.get("file");
            if (u == null) return fail("没有文件");
            String name = u.fileName == null || u.fileName.isEmpty() ? "file" : u.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "upload/im/" + st.nextId() + "_" + name;
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            st.files.put(path, new Store.FileEntry(u.bytes, u.contentType != null && !u.contentType.startsWith("application/octet")
                    ? u.contentType : UserApi.contentType(ext)));
            return ok(new Row("url", "http://" + r.host + "/attorney/" + path));
        });

        // ---- message log the chat screen imports ----
        s.on("app/easemobMsgLog/auth/findLogList", r -> {
            String me = r.member.s("account"), peer = r.p("targetAccount");
            long before = r.p("timestamp").isEmpty() ? Long.MAX_VALUE : (long) Store.parseD(r.p("timestamp"));
            List<Row> list = new ArrayList<>();
            for (Row m : st.msgLog) {
                boolean pair = (m.s("from").equals(me) && m.s("to").equals(peer)) || (m.s("from").equals(peer) && m.s("to").equals(me));
                Row body = logBody(m);
                if (pair && body != null && m.d("msgTime") <= before) {
                    list.add(new Row("body", GSON.toJson(body), "to", m.s("to"), "from", m.s("from"),
                            "msgId", m.s("msgId"), "timestamp", String.valueOf((long) m.d("msgTime"))));
                }
            }
            Row page = Store.page(list, r);
            page.put("list", page.remove("listMap"));
            return ok(page);
        });

        // ---- who is calling ----
        s.on("app/user/getUserInfoByAccount.app", r -> {
            String target = r.p("targetAccount");
            Row l = st.lawyerByAccount(target), m = st.memberByAccount(target);
            if (l == null && m == null) return fail("用户不存在");
            Row who = l != null ? l : m;
            Row conv = conversation(st, r.p("account"), target);
            return ok(new Row("remarks", conv == null ? "" : conv.s("remarks"), "nickname", who.s("nickname"),
                    "headImg", who.s("headImg"), "account", target));
        });

        // ---- conversations (the member's list of chats) ----
        s.on("app/easemobConversation/auth/getConversationList", r -> {
            List<Row> list = new ArrayList<>();
            for (Row c : st.conversations) if (c.s("owner").equals(r.member.s("account"))) list.add(conversationOut(st, c));
            list.sort(Comparator.<Row>comparingInt(c -> -c.i("sticky")).thenComparing(c -> -c.d("updateMs")));
            for (Row c : list) c.remove("updateMs");
            return ok(new Row("listMap", list));
        });
        s.on("app/easemobConversation/auth/saveConversation", r -> {
            Object o;
            try {
                o = Store.toJava(new JsonParser().parse(r.p("data")));
            } catch (Exception e) {
                o = null;
            }
            if (o instanceof List && !((List<?>) o).isEmpty()) o = ((List<?>) o).get(0);
            Row d = o instanceof Row ? (Row) o : new Row("account", r.p("data"));
            String peer = !d.s("account").isEmpty() ? d.s("account") : !d.s("targetAccount").isEmpty() ? d.s("targetAccount") : d.s("userName");
            if (st.lawyerByAccount(peer) == null && st.memberByAccount(peer) == null) return fail("用户不存在");
            Row c = conversationFor(st, r.member.s("account"), peer);
            if (!d.s("remarks").isEmpty()) c.put("remarks", d.s("remarks"));
            return ok(c.s("id"), "保存成功");
        });
        s.on("app/easemobConversation/auth/getConversationInfo", r -> {
            Row c = ownConversation(st, r);
            if (c == null) return fail("会话不存在");
            c.put("unReadNum", 0);
            return ok(null, "成功");
        });
        s.on("app/easemobConversation/auth/deleteConversation", r -> {
            Row c = ownConversation(st, r);
            if (c == null) return fail("会话不存在");
            st.conversations.remove(c);
            return ok(null, "删除成功");
        });
        s.on("app/easemobConversation/auth/updateConversation", r -> {
            Row c = ownConversation(st, r);
            if (c == null) return fail("会话不存在");
            if (r.has("sticky")) c.put("sticky", Store.parseInt(r.p("sticky"), 0));
            if (r.has("unReadNum")) c.put("unReadNum", Store.parseInt(r.p("unReadNum"), 0));
            if (r.has("remarks")) c.put("remarks", r.p("remarks"));
            if (r.has("msg")) c.put("msg", r.p("msg"));
            if (r.has("updateTime")) c.put("updateTime", r.p("updateTime"));
            return ok(null, "修改成功");
        });
        s.on("app/user/auth/findSession.app", r -> {
            List<Row> msgs = ContentApi.messagesOf(st, r.member);
            int convUnread = 0;
            for (Row c : st.conversations) if (c.s("owner").equals(r.member.s("account"))) convUnread += c.i("unReadNum");
            Row b = st.broadcasts.isEmpty() ? null : st.broadcasts.get(st.broadcasts.size() - 1);
            return ok(new Row("broadcast", b == null ? null : b.pick("title", "publishTime"),
                    "message", msgs.isEmpty() ? null : msgs.get(0).pick("title", "createTime", "content"),
                    "unReadNum", ContentApi.unread(st, r.member), "conversationUnReadNum", convUnread));
        });

        // ---- contacts (lawyers the member added) and their groups ----
        s.on("app/infoTeamApi/auth/changeInfoTeam.app", r -> {
            String lawyerId = r.has("attorneyUserId") ? r.p("attorneyUserId") : r.p("userId");
            if (st.lawyer(lawyerId) == null) return fail("律师不存在");
            String teamId = r.p("typeId");
            if (!teamId.isEmpty() && team(st, r.member, teamId) == null) return fail("分组不存在");
            Row c = contact(st, r.member, lawyerId);
            if (c == null) {
                c = new Row("id", st.nextId(), "memberId", r.member.s("id"), "attorneyUserId", lawyerId, "teamId", "", "userRemark", "",
                        "createTime", Store.now());
                st.infoTeams.add(c);
            }
            if (r.has("userRemark")) c.put("userRemark", r.p("userRemark"));
            if (r.has("typeId")) c.put("teamId", teamId);
            return ok(c.s("id"), "保存成功");
        });
        s.on("app/infoTeamApi/auth/findInfoTeamList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (Row c : st.infoTeams) if (c.s("memberId").equals(r.member.s("id"))) list.add(contactOut(st, c));
            return ok(Store.page(list, r));
        });
        s.on("app/infoTeamApi/auth/findUserList.app", r -> {
            String key = r.p("content"), type = r.p("type");
            List<Row> list = new ArrayList<>();
            for (Row l : st.lawyers) {
                Row c = contact(st, r.member, l.s("userId"));
                if (!type.isEmpty() && !type.equals("all") && (c == null || !c.s("teamId").equals(type))) continue;
                String text = l.s("nickname") + l.s("realName") + l.s("account") + st.officeName(l.s("officeUserId"))
                        + (c == null ? "" : c.s("userRemark"));
                if (key.isEmpty() || text.contains(key)) {
                    list.add(OfficeApi.lawyerRow(l).with("account", l.s("account"), "officeName", st.officeName(l.s("officeUserId")),
                            "infoTeamId", c == null ? "" : c.s("id"), "userRemark", c == null ? "" : c.s("userRemark")));
                }
            }
            return ok(Store.page(list, r));
        });
        s.on("app/infoTeamApi/auth/deleteInfoTeam.app", r -> {
            Row c = Store.find(st.infoTeams, "id", r.p("infoTeamId"));
            if (c == null || !c.s("memberId").equals(r.member.s("id"))) return fail("联系人不存在");
            st.infoTeams.remove(c);
            return ok(null, "删除成功");
        });
        s.on("app/teamApi/auth/changeTeam.app", r -> {
            if (r.p("name").isEmpty()) return fail("请输入分组名称");
            Row t = r.p("id").isEmpty() ? null : team(st, r.member, r.p("id"));
            if (!r.p("id").isEmpty() && t == null) return fail("分组不存在");
            if (t == null) {
                t = new Row("id", st.nextId(), "memberId", r.member.s("id"));
                st.teams.add(t);
            }
            t.put("name", r.p("name"));
            return ok(t.s("id"), "保存成功");
        });
        s.on("app/teamApi/auth/findTeamList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (Row t : Store.where(st.teams, "memberId", r.member.s("id"))) {
                int n = 0;
                for (Row c : st.infoTeams) if (c.s("teamId").equals(t.s("id"))) n++;
                list.add(new Row("id", t.s("id"), "name", t.s("name"), "num", n));
            }
            return ok(new Row("listMap", list));
        });
        s.on("app/teamApi/auth/deleteTeam.app", r -> {
            Row t = team(st, r.member, r.p("teamId"));
            if (t == null) return fail("分组不存在");
            st.teams.remove(t);
            for (Row c : st.infoTeams) if (c.s("teamId").equals(t.s("id"))) c.put("teamId", "");
            return ok(null, "删除成功");
        });

        // ---- case report from the chat: a member privilege ----
        s.on("app/reportLogApi/auth/saveReportLog.app", r -> {
            Row l = st.lawyerByAccount(r.p("account"));
            if (l == null) return fail("律师不存在");
            if (st.activeVip(r.member) == null) return fail("3", "会员特权建议购买！");
            st.reportLogs.add(new Row("id", st.nextId(), "memberId", r.member.s("id"), "attorneyUserId", l.s("userId"),
                    "consultWay", r.p("consultWay"), "selectType", r.p("selectType"), "createTime", Store.now()));
            return ok(new Row("offer", "我已提交报案申请，请" + l.s("nickname") + "尽快与我联系。"), "报案成功");
        });
    }

    private static void queue(Store st, String user, Row event) {
        st.imQueues.computeIfAbsent(user, k -> new ArrayList<>()).add(event);
    }

    /** The ChildBody JSON the chat screen rebuilds messages from; null for kinds it does not import. */
    private static Row logBody(Row m) {
        Row b = m.get("body") instanceof Row ? (Row) m.get("body") : new Row();
        String url = b.s("remoteUrl"), len = String.valueOf(Store.parseInt(b.s("length"), 0));
        switch (m.s("type")) {
            case "TXT":
                return new Row("type", "txt", "msg", b.s("text"));
            case "IMAGE":
                return new Row("type", "img", "url", url, "secret", "", "filename", b.s("fileName"), "length", "0", "file_length", "0");
            case "VOICE":
                return new Row("type", "audio", "url", url, "secret", "", "filename", b.s("fileName"), "length", len, "file_length", "0");
            case "VIDEO":
                return new Row("type", "video", "url", url, "secret", "", "filename", b.s("fileName"), "length", len,
                        "file_length", "0", "thumb", b.s("thumbnailUrl"), "thumb_secret", "");
            default:
                return null;
        }
    }

    private static void touchConversations(Store st, Row msg) {
        Row body = logBody(msg);
        String text = body == null ? "" : body.s("type").equals("txt") ? body.s("msg")
                : body.s("type").equals("img") ? "[图片]" : body.s("type").equals("audio") ? "[语音]" : "[视频]";
        Row a = conversationFor(st, msg.s("from"), msg.s("to")), b = conversationFor(st, msg.s("to"), msg.s("from"));
        for (Row c : new Row[]{a, b}) {
            c.put("msg", text);
            c.put("updateTime", Store.now());
            c.put("updateMs", msg.d("msgTime"));
        }
        b.put("unReadNum", b.i("unReadNum") + 1);
    }

    static Row conversation(Store st, String owner, String peer) {
        for (Row c : st.conversations) if (c.s("owner").equals(owner) && c.s("account").equals(peer)) return c;
        return null;
    }

    private static Row conversationFor(Store st, String owner, String peer) {
        Row c = conversation(st, owner, peer);
        if (c == null) {
            c = new Row("id", st.nextId(), "owner", owner, "account", peer, "remarks", "", "sticky", 0, "unReadNum", 0,
                    "msg", "", "updateTime", Store.now(), "updateMs", (double) System.currentTimeMillis());
            st.conversations.add(c);
        }
        return c;
    }

    private static Row ownConversation(Store st, Req r) {
        Row c = Store.find(st.conversations, "id", r.p("id"));
        return c != null && c.s("owner").equals(r.member.s("account")) ? c : null;
    }

    private static Row conversationOut(Store st, Row c) {
        Row l = st.lawyerByAccount(c.s("account")), m = st.memberByAccount(c.s("account"));
        Row who = l != null ? l : m != null ? m : new Row();
        return c.pick("id", "account", "remarks", "sticky", "unReadNum", "msg", "updateTime", "updateMs")
                .with("nickname", who.s("nickname"), "headImg", who.s("headImg"), "userType", l != null ? "attorney" : "member",
                        "vipName", m != null ? st.vipName(m) : "");
    }

    static Row contact(Store st, Row m, String lawyerId) {
        if (m == null) return null;
        for (Row c : st.infoTeams) if (c.s("memberId").equals(m.s("id")) && c.s("attorneyUserId").equals(lawyerId)) return c;
        return null;
    }

    private static Row team(Store st, Row m, String id) {
        Row t = Store.find(st.teams, "id", id);
        return t != null && t.s("memberId").equals(m.s("id")) ? t : null;
    }

    private static Row contactOut(Store st, Row c) {
        Row l = st.lawyer(c.s("attorneyUserId"));
        Row t = Store.find(st.teams, "id", c.s("teamId"));
        return OfficeApi.lawyerRow(l).with("id", c.s("id"), "account", l.s("account"), "nickname", l.s("nickname"),
                "userRemark", c.s("userRemark"), "teamId", c.s("teamId"), "teamName", t == null ? "默认分组" : t.s("name"),
                "officeName", st.officeName(l.s("officeUserId")));
    }
}
