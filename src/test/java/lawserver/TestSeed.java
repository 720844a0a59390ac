package lawserver;

import lawserver.Store.Row;

/** For the job tests: data the platform's back office would add, put straight into the server stand-in's store. */
public final class TestSeed {

    private TestSeed() {
    }

    /** Adds n plain articles of the type (titles "<title> 1".."<title> n", oldest first). */
    public static void articles(LawServer s, String type, String title, int n) {
        // Each article takes the store's lock on its own, so another holder of the lock may see
        // the first ones before the rest.
        for (int i = 1; i <= n; i++) {
            article(s, type, title + " " + i, "no", "");
        }
    }

    /** Adds one article of the type with its image rule and images (paths joined by commas). */
    public static void article(LawServer s, String type, String title, String imgRule, String imgs) {
        // Every change here holds the store's lock, so it does not interleave with other code that
        // locks the store.
        synchronized (s.store) {
            s.store.articles.add(new Row("id", s.store.nextId(), "type", type, "title", title, "officeUserId", "",
                    "authorUserId", "", "imgRule", imgRule, "imgs", imgs, "createTime", Store.now(), "browseNumOut", 0,
                    "browseNumView", 0, "browseNumInner", 0, "likeDoNum", 0, "detail", "<p>" + title + "</p>"));
        }
    }

    /** Adds one of the office's cases of the type with its image rule and images, as the office would publish it. */
    public static void project(LawServer s, String officeUserId, String type, String title, String imgRule, String imgs) {
        synchronized (s.store) {
            s.store.projects.add(new Row("id", s.store.nextId(), "officeUserId", officeUserId, "title", title,
                    "type", type, "imgRule", imgRule, "imgs", imgs, "startTime", "2023-01-01", "name", "法院",
                    "attorneyOneName", "", "attorneyTwoName", "", "browseNum", 0, "detail", "<p>" + title + "</p>"));
        }
    }

    /** Adds n cards members can buy (names "<name> 1".."<name> n"), after the seeded ones. */
    public static void vipCards(LawServer s, String name, int n) {
        synchronized (s.store) {
            for (int i = 1; i <= n; i++) {
                // Every card costs 99 with timeNum 30 and is buyable (isBuy "1"), and it is
                // appended after the cards already there.
                s.store.vips.add(new Row("id", s.store.nextId(), "name", name + " " + i, "price", "99", "timeNum", "30", "isBuy", "1",
                        "img", "", "content", name, "writeField", "[]"));
            }
        }
    }

    /** Sets an article's image rule and its comma-separated image paths, as the back office edits them. */
    public static void images(LawServer s, String articleId, String imgRule, String imgs) {
        synchronized (s.store) {
            Row a = Store.find(s.store.articles, "id", articleId);
            a.put("imgRule", imgRule);
            a.put("imgs", imgs);
        }
    }

    /** Adds the article author's (a lawyer's) reply under the comment, as the lawyers' app would. */
    public static void authorReply(LawServer s, String commentId, String content) {
        synchronized (s.store) {
            Row c = Store.find(s.store.comments, "commentId", commentId);
            Row a = Store.find(s.store.articles, "id", c.s("articleId"));
            // The reply's parentId is the comment and its user the article's author, typed
            // attorney, so it shows as the lawyer's answer under that comment.
            s.store.comments.add(new Row("commentId", s.store.nextId(), "articleId", a.s("id"), "parentId", commentId,
                    "userId", a.s("authorUserId"), "userType", "attorney", "content", content, "createTime", Store.now(), "likeDoNum", 0));
        }
    }

    /** Adds n law offices in the city, named "<name> 1".."<name> n", a little north of the given point and farther each. */
    public static void offices(LawServer s, String polis, String name, int n, double lat, double lon) {
        synchronized (s.store) {
            for (int i = 1; i <= n; i++) {
                String id = s.store.nextId();
                // The office's officeId and officeUserId are the same new id.
                s.store.offices.add(new Row("officeId", id, "officeUserId", id, "officeName", name + " " + i, "logo", "",
                        "business", "合同纠纷", "cityAddress", polis, "address", polis, "polis", polis,
                        "lat", String.valueOf(lat + i * 0.01), "lon", String.valueOf(lon), "avgScores", "4.0", "detail", ""));
            }
        }
    }

    /** Adds n cases of the type to the office ("<title> 1".."<title> n"), with the image rule and image paths given. */
    public static void cases(LawServer s, String officeUserId, String type, String title, int n, String imgRule, String imgs) {
        // Each case takes the store's lock on its own, through project.
        for (int i = 1; i <= n; i++) {
            project(s, officeUserId, type, title + " " + i, imgRule, imgs);
        }
    }

    /** The lawyer's fields of practice as the lawyers' app saves them ("" when they remove them all). */
    public static void lawyerSkills(LawServer s, String userId, String goodSkill) {
        synchronized (s.store) {
            // An empty goodSkill stands for a lawyer with no fields of practice.
            s.store.lawyer(userId).put("goodSkill", goodSkill);
        }
    }

    /** Adds an honour without pictures to the office. */
    public static void honourWithoutPictures(LawServer s, String officeUserId, String name) {
        synchronized (s.store) {
            // The honour row has only a date and a name, with no picture entry.
            s.store.officeByUserId(officeUserId).list("honours").add(new Row("doTime", "2024-01-01", "name", name));
        }
    }
}
