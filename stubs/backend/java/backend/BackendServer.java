// Stand-in for the app's backend: an HTTP server on 127.0.0.1 answering api.php (every action and
// the Retrofit calls), the status check, the ad images and the shop's pages from one Store.
package backend;

import backend.Store.Rec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class BackendServer {
    static final int PAGE_SIZE = 10;
    static final String NEEDS_USER = " resend_otp deleteaccount user_info savepref changephonenumber changeuseremail"
            + " savecontactdetails updateusertype clickactivead clickdeactivead markfavourite report_ads problem_post"
            + " addanswer addanswercomment job_post addjobcomment order_post add_post update_post ";
    static final String[] ITEM_KEYS = ("record_id seller_id category_id ad_type ad_title price description notify_me"
            + " mark_featured created_on modify_on views status lat lng seller_name city").split(" ");

    public final Store store;
    public final SmsOutbox sms = new SmsOutbox();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;

    private BackendServer() throws IOException {
        store = new Store();
    }

    /** Starts on 127.0.0.1 at this port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code texted to this phone, or null. */
    public String lastSms(String phone) {
        return sms.last(phone);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            Multipart.form(x.getRequestURI().getRawQuery(), p);
            Multipart.parse(x.getRequestHeaders().getFirst("Content-Type"), read(x.getRequestBody()), p, files);
            String file = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/api/api.php")) {
                Rec reply;
                synchronized (store) {
                    reply = dispatch(p, files);
                }
                boolean upload = "add_post".equals(p.get("action")) || "update_post".equals(p.get("action"));
                send(x, upload && reply.i("success") != 1 ? 400 : 200, "application/json; charset=utf-8", gson.toJson(reply));
            } else if (path.equals("/app-api.php")) {
                send(x, 200, "application/json; charset=utf-8", "{\"status\":0}");
            } else if ((path.startsWith("/images/ad_photos/") || path.startsWith("/admin/img/category_images/"))
                    && store.images.containsKey(file)) {
                x.getResponseHeaders().set("Content-Type", "image/jpeg");
                x.sendResponseHeaders(200, store.images.get(file).length);
                x.getResponseBody().write(store.images.get(file));
                x.close();
            } else if (path.equals("/") || path.equals("/details.php")) {
                String html = page(path, p);
                send(x, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "Not found" : html);
            } else {
                send(x, 404, "text/plain; charset=utf-8", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String page(String path, Map<String, String> p) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        synchronized (store) {
            if (path.equals("/")) {
                for (Rec ad : newest(store.ads))
                    if (ad.i("status") == 1)
                        b.append("<p><a href=\"/details.php?ad=").append(ad.get("record_id")).append("\">")
                                .append(esc(ad.s("ad_title"))).append("</a></p>");
            } else {
                Rec ad = Store.find(store.ads, "record_id", num(p, "ad"));
                if (ad == null) return null;
                b.append("<h1>").append(esc(ad.s("ad_title"))).append("</h1><p>").append(esc(ad.s("price")))
                        .append("</p><p>").append(esc(ad.s("description"))).append("</p>");
                for (Object f : (List<?>) ad.get("images")) b.append("<img src=\"/images/ad_photos/").append(f).append("\">");
            }
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String or(String first, String second) {
        return first.isEmpty() ? second : first;
    }

    private static Rec ok(Object... kv) {
        return new Rec().with("success", 1).with(kv);
    }

    private static Rec fail(String msg) {
        return new Rec().with("success", 0, "msg", msg);
    }

    private static List<Rec> newest(List<Rec> table) {
        List<Rec> l = new ArrayList<>(table);
        Collections.reverse(l);
        return l;
    }

    /** Adds a row with a new id under idKey, the time under timeKey and the named text parameters. */
    private Rec create(List<Rec> table, String idKey, String timeKey, Map<String, String> p, String... keys) {
        Rec r = new Rec().with(idKey, store.nextId(), timeKey, Store.now());
        for (String k : keys) r.put(k, str(p, k));
        table.add(r);
        return r;
    }

    /** The ad as a list item, newest first, for the ads that pass the test. */
    private List<Rec> items(Predicate<Rec> test) {
        List<Rec> l = new ArrayList<>();
        for (Rec ad : newest(store.ads)) if (test.test(ad)) l.add(item(ad));
        return l;
    }

    private static Rec item(Rec ad) {
        Rec m = new Rec();
        for (String k : ITEM_KEYS) m.put(k, ad.get(k));
        List<?> images = (List<?>) ad.get("images");
        return m.with("img", images.isEmpty() ? "0" : images.get(0));
    }

    private Rec favourite(int user, int ad) {
        for (Rec f : store.favourites) if (f.i("user_id") == user && f.i("ad_id") == ad) return f;
        return null;
    }

    private void sendOtp(Rec user) {
        if (user.s("otp").isEmpty()) user.put("otp", String.valueOf(1000 + random.nextInt(9000)));
        sms.send(user.s("phone"), user.s("otp"));
    }

    @SuppressWarnings("unchecked")
    private Rec dispatch(Map<String, String> p, Map<String, byte[]> files) {
        final Store st = store;
        final String a = str(p, "action");
        final int uid = num(p, "user_id");
        final Rec u = st.user(uid);
        if (u == null && NEEDS_USER.contains(" " + a + " ")) return fail("User not found");
        final String now = Store.now();
        Rec ad = Store.find(st.ads, "record_id", num(p, "ad_id"));
        switch (a) {
            case "user_login": {
                String name = str(p, "username");
                Rec v = st.userByPhone(name) != null ? st.userByPhone(name) : st.userByEmail(name);
                if (v == null) v = Store.find(st.users, "username", name);
                if (v == null || !v.s("password").equals(p.get("password"))) return fail("Invalid username or password");
                if (v.i("otp_status") != 1) {
                    sendOtp(v);
                    return fail("OTP not verified").with("user_id", v.get("id"));
                }
                v.with("device_id", num(p, "device_id"), "device_type", num(p, "device_type"));
                return ok("msg", "Login successful", "user_id", v.get("id"));
            }
            case "user_signup": {
                String phone = Store.norm(str(p, "phone")), email = str(p, "email"), pw = p.get("password");
                if (st.userByEmail(email) != null) return fail("Email already exist");
                if (st.userByPhone(phone) != null) return fail("Phone number already exist");
                if (phone.isEmpty() || pw == null || pw.isEmpty() || !pw.equals(p.get("c_password")))
                    return fail("Phone number and password are required");
                Rec v = new Rec().with("id", st.nextId(), "username", str(p, "username"), "email", email, "phone", phone,
                        "password", pw, "user_type", num(p, "usertype"), "device_id", num(p, "device_id"),
                        "device_type", num(p, "device_type"), "first_name", "", "last_name", "", "gender", "",
                        "picture", "", "created", now, "modified", now, "status", 1, "address", "", "locality", "",
                        "state", 0, "city", 0, "otp", "", "otp_status", 0, "alerts", 1, "notifications", 1, "newsletter", 0);
                st.users.add(v);
                sendOtp(v);
                return ok("msg", "Registered, OTP sent", "user_id", v.get("id"));
            }
            case "vrerifyregistrationotp": {
                Rec v = st.user(num(p, "verification"));
                if (v == null || v.s("otp").isEmpty() || !v.s("otp").equals(str(p, "otp_verify"))) return fail("Incorrect OTP!");
                v.with("otp", "", "otp_status", 1);
                return ok("msg", "OTP verified");
            }
            case "resend_otp":
                sendOtp(u);
                return ok("msg", "OTP sent", "otp", "");
            case "forgotpassword": {
                Rec v = st.userByPhone(str(p, "phone"));
                if (v == null) return fail("Phone number not found in database");
                v.put("reset_otp", String.valueOf(1000 + random.nextInt(9000)));
                sms.send(v.s("phone"), v.s("reset_otp"));
                return ok("msg", "OTP sent");
            }
            case "vrerifyforgotpasswordotp": {
                Rec v = st.userByPhone(str(p, "phone"));
                if (v == null || v.s("reset_otp").isEmpty() || !v.s("reset_otp").equals(str(p, "otp_verify")))
                    return fail("Incorrect OTP!");
                v.put("reset_otp", "");
                return ok("msg", "OTP verified", "user_id", v.get("id"));
            }
            case "changeuserpassword": {
                String pw = p.get("password");
                if (u == null || pw == null || pw.isEmpty() || !pw.equals(p.get("c_password"))) return fail("Password not changed");
                u.with("password", pw, "modified", now);
                return ok("msg", "Password changed");
            }
            case "user_logout":
                return ok("msg", "Logged out");
            case "deleteaccount":
                st.users.remove(u);
                st.ads.removeIf(r -> r.i("user_id") == uid);
                st.favourites.removeIf(r -> r.i("user_id") == uid || Store.find(st.ads, "record_id", r.get("ad_id")) == null);
                st.wanted.removeIf(r -> r.i("user_id") == uid);
                return ok("msg", "Account deleted");
            case "user_info": {
                Rec v = new Rec();
                v.putAll(u);
                v.remove("password");
                v.remove("reset_otp");
                return ok("all_ads", Collections.singletonList(v.with("otp", "")));
            }
            case "savepref":
                for (String k : new String[]{"newsletter", "notifications", "alerts"}) u.put(k, "true".equals(str(p, k)) ? 1 : 0);
                return ok("msg", "Saved");
            case "changephonenumber": {
                String phone = Store.norm(str(p, "phone"));
                Rec o = st.userByPhone(phone);
                if (phone.isEmpty() || o != null && o != u) return fail("Phone number already exist");
                u.with("phone", phone, "modified", now);
                return ok("msg", "Saved");
            }
            case "changeuseremail": {
                Rec o = st.userByEmail(str(p, "email"));
                if (o != null && o != u) return fail("Email already exist");
                u.with("email", str(p, "email"), "modified", now);
                return ok("msg", "Saved");
            }
            case "savecontactdetails":
                u.with("username", str(p, "name"), "state", num(p, "state"), "city", num(p, "city"),
                        "locality", str(p, "locality"), "modified", now);
                return ok("msg", "Saved");
            case "updateusertype":
                u.with("user_type", num(p, "usertype"), "modified", now);
                return ok("msg", "Saved");
            case "statecitylist":
                return ok("menu list", st.seed.get("states"));
            case "categorydata":
                return ok("menu list", st.seed.get("categories"));
            case "makepremiumads":
                return ok("make_premium", st.seed.get("packages"));
            case "getallfeaturedads":
                return ok("all_ads", items(r -> r.i("status") == 1 && r.i("mark_featured") == 1));
            case "search_result": {
                String term = str(p, "term").toLowerCase();
                return ok("all_ads", items(r -> r.i("status") == 1 && (r.s("ad_title").toLowerCase().contains(term)
                        || r.s("description").toLowerCase().contains(term))));
            }
            case "getallads": {
                int cat = num(p, "category_id"), page = Math.max(1, num(p, "page"));
                List<Rec> l = items(r -> r.i("status") == 1
                        && (cat == 0 || r.i("category_id") == cat || st.parentCategory(r.i("category_id")) == cat));
                List<Rec> results = l.subList(Math.min(l.size(), (page - 1) * PAGE_SIZE), Math.min(l.size(), page * PAGE_SIZE));
                return ok("page", page, "total_pages", (l.size() + PAGE_SIZE - 1) / PAGE_SIZE, "all_ads", results);
            }
            case "add_post":
            case "update_post": {
                if (a.equals("add_post"))
                    ad = new Rec().with("record_id", st.nextId(), "user_id", uid, "seller_id", uid, "notify_me", 0,
                            "mark_featured", 0, "views", 0, "status", 1, "created_on", now, "images", new ArrayList<String>());
                if (ad == null || ad.i("user_id") != uid || str(p, "title").isEmpty()) return fail("Ad not saved");
                if (a.equals("add_post")) st.ads.add(ad);
                ad.with("category_id", num(p, "category_id"), "ad_type", num(p, "adtype"), "ad_title", str(p, "title"),
                        "price", str(p, "price"), "description", str(p, "description"), "lat", dbl(p, "lat"),
                        "lng", dbl(p, "lng"), "city", str(p, "city"), "address", str(p, "address"),
                        "seller_name", or(u.s("username"), str(p, "name")),
                        "seller_phone", or(u.s("phone"), str(p, "mobileNumber")), "modify_on", now);
                if (num(p, "premiumOption") == 1) ad.put("mark_featured", 1);
                List<String> images = (List<String>) ad.get("images");
                if (!files.isEmpty()) {
                    for (String f : images) st.images.remove(f);
                    images.clear();
                }
                for (int k = 1; k <= 4; k++) {
                    if (!files.containsKey("image" + k)) continue;
                    String name = "ad" + ad.get("record_id") + "_" + st.nextId() + ".jpg";
                    st.images.put(name, files.get("image" + k));
                    images.add(name);
                }
                return ok("msg", "Ad saved", "ad_id", ad.get("record_id"));
            }
            case "ad_info": {
                if (ad == null) return fail("Ad not found");
                if (ad.i("user_id") != uid) ad.put("views", ad.i("views") + 1);
                Rec data = item(ad).with("user_id", ad.get("user_id"), "seller_phone", ad.get("seller_phone"),
                        "is_fav", favourite(uid, ad.i("record_id")) != null);
                return ok("ad_data", data, "ad_images", ad.get("images"));
            }
            case "userallads":
            case "userdeactiveads": {
                boolean active = a.equals("userallads");
                List<Rec> l = items(r -> r.i("user_id") == uid && (r.i("status") == 1) == active);
                return l.isEmpty() ? fail("No ads") : ok("all_ads", l);
            }
            case "clickactivead":
            case "clickdeactivead":
                if (ad == null || ad.i("user_id") != uid) return fail("Ad not found");
                ad.with("status", a.equals("clickactivead") ? 1 : 0, "modify_on", now);
                return ok("msg", "Done");
            case "markfavourite": {
                if (ad == null) return fail("Ad not found");
                Rec f = favourite(uid, ad.i("record_id"));
                if (str(p, "mark_status").equals("unmark")) st.favourites.remove(f);
                else if (!str(p, "mark_status").equals("mark")) return fail("Unknown mark_status");
                else if (f == null) create(st.favourites, "id", "created", p).with("user_id", uid, "ad_id", ad.get("record_id"));
                return ok("msg", "Done");
            }
            case "favouriteads": {
                List<Rec> l = new ArrayList<>();
                for (Rec f : newest(st.favourites)) {
                    Rec fa = Store.find(st.ads, "record_id", f.get("ad_id"));
                    if (f.i("user_id") == uid && fa != null) l.add(item(fa).with("record_id", f.get("id"), "ad_id", fa.get("record_id")));
                }
                return l.isEmpty() ? fail("No record found.") : ok("package_order", l);
            }
            case "report_ads":
                if (ad == null || str(p, "report_content").isEmpty()) return fail("Report not saved");
                create(st.reports, "id", "created", p, "reportads", "report_content").with("user_id", uid, "ad_id", ad.get("record_id"));
                return ok("msg", "Reported");
            case "contactus":
                for (String k : new String[]{"name", "email_id", "subject", "message"})
                    if (str(p, k).isEmpty()) return fail("Missing " + k);
                create(st.contacts, "id", "created", p, "name", "email_id", "subject", "message");
                return ok("msg", "Message sent");
            case "unread_chat_notifications": {
                int me = num(p, "receiver_id");
                Map<String, Rec> rows = new LinkedHashMap<>();
                for (Rec c : st.chats) {
                    int other = c.i("sender_id") == me ? c.i("receiver_id") : c.i("sender_id");
                    if (c.i("sender_id") != me && c.i("receiver_id") != me) continue;
                    Rec row = rows.get(c.i("ad_id") + "/" + other);
                    if (row == null) {
                        Rec o = st.user(other), ca = Store.find(st.ads, "record_id", c.get("ad_id"));
                        List<?> images = ca == null ? Collections.emptyList() : (List<?>) ca.get("images");
                        row = new Rec().with("chat_id", c.get("id"), "sender_id", c.get("sender_id"), "receiver_id", c.get("receiver_id"),
                                "ad_id", c.get("ad_id"), "unread_count", 0, "trash_status", 0, "favourite_status", 0, "favourite_status_sender", 0,
                                "block_status", 0, "trash_sender", 0, "trash_receiver", 0,
                                "sender_name", o == null ? "" : o.s("username"), "ad_title", ca == null ? "" : ca.s("ad_title"),
                                "ad_image", images.isEmpty() ? "0" : images.get(0));
                        rows.put(c.i("ad_id") + "/" + other, row);
                    }
                    row.with("reply_id", c.get("id"), "message", c.get("message"), "latest_message", c.get("message"),
                            "date", c.get("date"), "status", c.get("status"));
                    if (c.i("receiver_id") == me && c.i("status") == 0) row.put("unread_count", row.i("unread_count") + 1);
                }
                List<Rec> l = new ArrayList<>(rows.values());
                l.sort((r1, r2) -> r2.i("reply_id") - r1.i("reply_id"));
                return l.isEmpty() ? fail("No Chat").with("all_ads", l) : ok("all_ads", l);
            }
            case "chat": {
                int me = num(p, "sender_id"), other = num(p, "receiver_id");
                List<Rec> l = new ArrayList<>();
                for (Rec c : st.chats) {
                    if (c.i("ad_id") != num(p, "ad_id")) continue;
                    if (c.i("sender_id") == other && c.i("receiver_id") == me) c.put("status", 1);
                    else if (c.i("sender_id") != me || c.i("receiver_id") != other) continue;
                    l.add(c);
                }
                return ok("all_ads", l);
            }
            case "user_chat": {
                int from = num(p, "sender_id"), to = num(p, "receiver_id");
                if (st.user(from) == null || st.user(to) == null || from == to || str(p, "message").isEmpty())
                    return fail("Message not sent");
                create(st.chats, "id", "date", p, "message").with("sender_id", from, "receiver_id", to,
                        "ad_id", num(p, "ad_id"), "status", 0);
                return ok("msg", "Message sent");
            }
            case "getproblems":
                return ok("all_ads", newest(st.problems));
            case "problem_post":
                if (str(p, "title").isEmpty()) return fail("Problem not saved");
                create(st.problems, "id", "created_at", p, "title", "description")
                        .with("user_id", uid, "user_name", or(u.s("username"), str(p, "user_name")));
                return ok("msg", "Saved");
            case "getanswers": {
                List<Rec> l = new ArrayList<>();
                for (Rec r : st.answers) if (r.i("question_id") == num(p, "question_id")) l.add(r);
                return ok("all_ads", l);
            }
            case "addanswer": {
                if (Store.find(st.problems, "id", num(p, "question_id")) == null || str(p, "answer").isEmpty())
                    return fail("Answer not saved");
                Rec r = create(st.answers, "id", "created_at", p).with("question_id", num(p, "question_id"), "user_id", uid,
                        "user_name", or(u.s("username"), str(p, "user_name")), "description", str(p, "answer"),
                        "likes", "0", "dislikes", "0", "comments", new ArrayList<Rec>());
                return ok("msg", "Saved", "answer_id", r.get("id"), "time", r.get("created_at"));
            }
            case "addanswercomment": {
                Rec answer = Store.find(st.answers, "id", num(p, "answer_id"));
                if (answer == null || str(p, "comment").isEmpty()) return fail("Reply not saved");
                Rec r = create(st.replies, "id", "created_at", p).with("answer_id", answer.get("id"), "user_id", uid,
                        "user_name", or(u.s("username"), str(p, "user_name")), "description", str(p, "comment"));
                ((List<Rec>) answer.get("comments")).add(r);
                return ok("msg", "Saved", "comment_id", r.get("id"), "time", r.get("created_at"));
            }
            case "getjobs":
                return ok("all_ads", newest(st.jobs));
            case "job_post":
                if (str(p, "title").isEmpty()) return fail("Job not saved");
                create(st.jobs, "id", "created_at", p, "title", "category", "description", "lat_lon").with("user_id", uid,
                        "user_name", or(u.s("username"), str(p, "user_name")), "phone", or(u.s("phone"), str(p, "phone")),
                        "comments", 0);
                return ok("msg", "Saved");
            case "getjobcomments": {
                List<Rec> l = new ArrayList<>();
                for (Rec r : st.jobComments) if (r.i("app_id") == num(p, "job_id")) l.add(r);
                return ok("all_ads", l);
            }
            case "addjobcomment": {
                Rec job = Store.find(st.jobs, "id", num(p, "app_id"));
                if (job == null || str(p, "description").isEmpty()) return fail("Comment not saved");
                Rec r = create(st.jobComments, "id", "created_at", p, "description").with("app_id", job.get("id"),
                        "comment_user_id", uid, "comment_user_name", or(u.s("username"), str(p, "user_name")));
                job.put("comments", job.i("comments") + 1);
                return ok("msg", "Saved", "comment_id", r.get("id"), "time", r.get("created_at"));
            }
            case "order_post": {
                if (str(p, "title").isEmpty()) return fail("Request not saved");
                Rec r = create(st.wanted, "record_id", "created_on", p, "title").with("user_id", uid, "status", 1);
                r.put("modified_on", r.get("created_on"));
                return ok("msg", "Saved");
            }
            case "getallwantedads": {
                List<Rec> l = new ArrayList<>();
                for (Rec r : newest(st.wanted)) {
                    Rec o = st.user(r.i("user_id")) == null ? new Rec() : st.user(r.i("user_id"));
                    Rec w = new Rec();
                    w.putAll(r);
                    l.add(w.with("seller_contact", o.get("phone"), "offered_by", o.get("username"), "usertype", o.get("user_type")));
                }
                return ok("all_ads", l);
            }
            default:
                return fail("Unknown action");
        }
    }
}
