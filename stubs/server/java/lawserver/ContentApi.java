/*
 * Backend stand-in: articles and their types, comments and replies, likes, favourites, announcements and
 * system messages.
 */
package lawserver;

import java.util.ArrayList;
import java.util.List;

import lawserver.LawServer.Req;
import lawserver.Store.Row;

import static lawserver.LawServer.fail;
import static lawserver.LawServer.ok;

class ContentApi {

    static final String DYNAMIC = "动态";

    static void register(LawServer s) {
        Store st = s.store;

        s.on("app/attorneyApi/findAttorneyArticlePrivilege.app", r -> {
            Row o = st.officeByUserId(r.p("userId"));
            Row l = o == null ? st.lawyer(r.p("userId")) : null;
            String per = o != null ? o.s("articlePrivilege") : l != null ? l.s("articlePrivilege") : "";
            return ok(new Row("isPrivilege", "1".equals(per) ? "1" : "0"));
        });
        s.on("app/articleApi/findArticleTypeList.app", r -> ok(new Row("types", st.config.s("articleTypes"))));
        s.on("app/articleApi/findArticleList.app", r -> {
            String type = r.p("type"), office = r.p("officeUserId"), key = r.p("content");
            List<Row> list = new ArrayList<>();
            for (int i = st.articles.size() - 1; i >= 0; i--) {
                Row a = st.articles.get(i);
                if (!type.isEmpty() && !a.s("type").equals(type)) continue;
                // an office's own news ("动态") is listed for that office only
                if (a.s("type").equals(DYNAMIC) && !office.isEmpty() && !a.s("officeUserId").equals(office)) continue;
                if (!key.isEmpty() && !(a.s("title") + a.s("detail")).contains(key)) continue;
                list.add(articleRow(st, a).with("id", a.s("id")));
            }
            return ok(Store.page(list, r));
        });
        s.on("app/articleApi/findArticleDetail.app", r -> {
            Row a = Store.find(st.articles, "id", r.p("id"));
            if (a == null) return fail("文章不存在");
            String way = r.p("browseType").isEmpty() ? "inner" : r.p("browseType");
            String k = "browseNum" + Character.toUpperCase(way.charAt(0)) + way.substring(1);
            if (a.containsKey(k)) a.put(k, a.i(k) + 1);
            String me = r.member == null ? null : r.member.s("id");
            boolean collected = me != null && collect(st, me, a.s("id")) != null;
            Row map = articleRow(st, a).with("id", a.s("id"), "createTime", a.s("createTime"), "detail", a.s("detail"),
                    "isCollect", collected ? 1 : 0, "isDoLike", me != null && st.likes.contains(me + "|article|" + a.s("id")) ? 1 : 0,
                    "likeDoNum", a.i("likeDoNum"));
            return ok(new Row("map", map));
        });

        // ---- comments ----
        s.on("app/commentApi/findArticleCommentList.app", r -> {
            Row a = Store.find(st.articles, "id", r.p("articleId"));
            if (a == null) return fail("文章不存在");
            boolean replies = r.p("type").equals("1");
            List<Row> list = new ArrayList<>();
            for (int i = st.comments.size() - 1; i >= 0; i--) {
                Row c = st.comments.get(i);
                if (!c.s("articleId").equals(a.s("id"))) continue;
                if (replies ? !c.s("parentId").equals(r.p("commentId")) : !c.s("parentId").isEmpty()) continue;
                list.add(commentRow(st, a, c, r.member));
            }
            Row page = Store.page(list, r.has("pageIndex") ? r : pageAll(list.size()));
            return ok(page);
        });
        s.on("app/commentApi/auth/saveComment.app", r -> {
            Row a = Store.find(st.articles, "id", r.p("articleId"));
            if (a == null) return fail("文章不存在");
            if (r.p("content").isEmpty()) return fail("请输入评论内容");
            Row parent = Store.find(st.comments, "commentId", r.p("commentId"));
            if (!r.p("commentId").isEmpty() && parent == null) return fail("评论不存在");
            String parentId = parent == null ? "" : parent.s("parentId").isEmpty() ? parent.s("commentId") : parent.s("parentId");
            st.comments.add(new Row("commentId", st.nextId(), "articleId", a.s("id"), "parentId", parentId,
                    "userId", r.member.s("id"), "userType", "member", "content", r.p("content"), "createTime", Store.now(), "likeDoNum", 0));
            if (parent != null && !parent.s("userId").equals(r.member.s("id")) && parent.s("userType").equals("member")) {
                st.messages.add(new Row("id", st.nextId(), "memberId", parent.s("userId"), "title", "评论回复",
                        "content", r.member.s("nickname") + "回复了你的评论：" + r.p("content"), "createTime", Store.now()));
            }
            return ok(null, parent == null ? "评论成功" : "回复成功");
        });
        s.on("app/commentApi/auth/deleteComment.app", r -> {
            Row c = Store.find(st.comments, "commentId", r.p("commentId"));
            if (c == null) return fail("评论不存在");
            if (!c.s("userId").equals(r.member.s("id")) || !c.s("userType").equals("member")) return fail("只能删除自己的评论");
            st.comments.removeIf(x -> x == c || x.s("parentId").equals(c.s("commentId")));
            return ok(null, "删除成功");
        });
        s.on("app/commentApi/auth/findAttorneyMyCommentList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (int i = st.comments.size() - 1; i >= 0; i--) {
                Row c = st.comments.get(i);
                if (!c.s("parentId").isEmpty() || !c.s("userId").equals(r.member.s("id")) || !c.s("userType").equals("member")) continue;
                Row a = Store.find(st.articles, "id", c.s("articleId"));
                if (a == null) continue;
                List<Row> sons = new ArrayList<>();
                for (Row x : st.comments) {
                    if (x.s("parentId").equals(c.s("commentId"))) {
                        sons.add(new Row("id", x.s("commentId"), "type", isAuthor(a, x) ? "author" : "user", "content", x.s("content")));
                    }
                }
                list.add(new Row("id", c.s("commentId"), "articleId", a.s("id"), "headImg", r.member.s("headImg"),
                        "userName", r.member.s("nickname"), "createTime", c.s("createTime"), "content", c.s("content"),
                        "title", a.s("title"), "articleType", a.s("type"), "likeDoNum", c.i("likeDoNum"),
                        "browseNumInner", a.i("browseNumInner"), "browseNumOut", a.i("browseNumOut"),
                        "browseNumView", a.i("browseNumView"), "sonModuleList", sons));
            }
            return ok(Store.page(list, r));
        });

        // ---- likes and favourites ----
        s.on("app/likeDoApi/auth/likeDo.app", r -> {
            String type = r.p("type");
            Row target = type.equals("article") ? Store.find(st.articles, "id", r.p("objId"))
                    : type.equals("comment") ? Store.find(st.comments, "commentId", r.p("objId")) : null;
            if (target == null) return fail("点赞对象不存在");
            String key = r.member.s("id") + "|" + type + "|" + r.p("objId");
            boolean on = st.likes.add(key);
            if (!on) st.likes.remove(key);
            target.put("likeDoNum", Math.max(0, target.i("likeDoNum") + (on ? 1 : -1)));
            return ok(on ? "1" : "0", on ? "点赞成功" : "已取消点赞");
        });
        s.on("app/collectApi/auth/changeCollect.app", r -> {
            Row a = Store.find(st.articles, "id", r.p("objId"));
            if (a == null) return fail("文章不存在");
            Row c = collect(st, r.member.s("id"), a.s("id"));
            if (c != null) {
                st.collects.remove(c);
                return ok("0", "已取消收藏");
            }
            st.collects.add(new Row("memberId", r.member.s("id"), "articleId", a.s("id"), "createTime", Store.now()));
            return ok("1", "收藏成功");
        });
        s.on("app/collectApi/auth/findCollectList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (int i = st.collects.size() - 1; i >= 0; i--) {
                Row c = st.collects.get(i);
                Row a = Store.find(st.articles, "id", c.s("articleId"));
                if (a != null && c.s("memberId").equals(r.member.s("id"))) list.add(articleRow(st, a).with("articleId", a.s("id")));
            }
            return ok(Store.page(list, r));
        });

        // ---- announcements and system messages ----
        s.on("app/broadcastApi/auth/findBroadcastList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (int i = st.broadcasts.size() - 1; i >= 0; i--) list.add(st.broadcasts.get(i).pick("id", "publishTime", "img", "title", "content"));
            return ok(Store.page(list, r));
        });
        s.on("app/messageApi/auth/findMessageList.app", r -> {
            List<Row> list = new ArrayList<>();
            for (Row m : messagesOf(st, r.member)) {
                list.add(m.pick("id", "title", "createTime", "content"));
            }
            Row page = Store.page(list, r);
            for (Object o : (List<?>) page.get("listMap")) st.readMessages.add(r.member.s("id") + "|" + ((Row) o).s("id"));
            return ok(page);
        });
    }

    /** System messages for the member (everyone's and their own), newest first. */
    static List<Row> messagesOf(Store st, Row m) {
        List<Row> out = new ArrayList<>();
        for (int i = st.messages.size() - 1; i >= 0; i--) {
            Row x = st.messages.get(i);
            if (x.s("memberId").isEmpty() || x.s("memberId").equals(m.s("id"))) out.add(x);
        }
        return out;
    }

    static int unread(Store st, Row m) {
        int n = 0;
        for (Row x : messagesOf(st, m)) if (!st.readMessages.contains(m.s("id") + "|" + x.s("id"))) n++;
        return n;
    }

    private static Req pageAll(int n) {
        Req all = new Req();
        all.params.put("pageSize", String.valueOf(Math.max(1, n)));
        return all;
    }

    private static Row collect(Store st, String memberId, String articleId) {
        for (Row c : st.collects) if (c.s("memberId").equals(memberId) && c.s("articleId").equals(articleId)) return c;
        return null;
    }

    private static Row articleRow(Store st, Row a) {
        return new Row("imgs", a.s("imgs"), "title", a.s("title"), "type", a.s("type"), "officeName", st.officeName(a.s("officeUserId")),
                "browseNumOut", a.i("browseNumOut"), "browseNumView", a.i("browseNumView"), "browseNumInner", a.i("browseNumInner"),
                "imgRule", a.s("imgRule").isEmpty() ? "no" : a.s("imgRule"));
    }

    private static boolean isAuthor(Row article, Row c) {
        return c.s("userType").equals("attorney") && c.s("userId").equals(article.s("authorUserId"));
    }

    private static Row commentRow(Store st, Row a, Row c, Row me) {
        boolean lawyer = c.s("userType").equals("attorney");
        Row who = lawyer ? st.lawyer(c.s("userId")) : Store.find(st.members, "id", c.s("userId"));
        if (who == null) who = new Row();
        return new Row("commentId", c.s("commentId"), "commentUserId", c.s("userId"), "headImg", who.s("headImg"),
                "userName", who.s("nickname"), "userType", lawyer ? "attorney" : "member", "type", isAuthor(a, c) ? "author" : "user",
                "authPosition", "原作者", "commentPosition", lawyer ? who.s("position") : "",
                "vipName", lawyer ? "" : st.vipName(who), "content", c.s("content"), "createTime", c.s("createTime"),
                "likeDoNum", c.i("likeDoNum"),
                "curUserLikeDoNum", me != null && st.likes.contains(me.s("id") + "|comment|" + c.s("commentId")) ? 1 : 0);
    }
}
