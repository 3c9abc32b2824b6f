// Stand-in for the app's backend: the in-memory store, with the reference data read from
// stubs/backend/seed.json (relative to the working directory).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {
    /** One row; its keys are the JSON keys the app reads. */
    public static class Rec extends LinkedHashMap<String, Object> {
        public Rec with(Object... kv) {
            for (int k = 0; k < kv.length; k += 2) put((String) kv[k], kv[k + 1]);
            return this;
        }

        public int i(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).intValue() : 0;
        }

        public String s(String key) {
            Object v = get(key);
            return v == null ? "" : v.toString();
        }
    }

    /** categories (with sub_categories), states (with cities) and packages. */
    public final JsonObject seed;
    public final List<Rec> users = new ArrayList<>(), ads = new ArrayList<>(), favourites = new ArrayList<>(),
            reports = new ArrayList<>(), chats = new ArrayList<>(), problems = new ArrayList<>(),
            answers = new ArrayList<>(), replies = new ArrayList<>(), jobs = new ArrayList<>(),
            jobComments = new ArrayList<>(), wanted = new ArrayList<>(), contacts = new ArrayList<>();
    /** Uploaded ad images by file name. */
    public final Map<String, byte[]> images = new HashMap<>();
    private int lastId;

    public Store() throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream("stubs/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, JsonObject.class);
        }
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    public static Rec find(List<Rec> table, String key, Object value) {
        for (Rec r : table) if (value.equals(r.get(key))) return r;
        return null;
    }

    public Rec user(int id) {
        return find(users, "id", id);
    }

    public Rec userByPhone(String phone) {
        return norm(phone).isEmpty() ? null : find(users, "phone", norm(phone));
    }

    public Rec userByEmail(String email) {
        for (Rec r : users) if (!email.isEmpty() && email.equalsIgnoreCase(r.s("email"))) return r;
        return null;
    }

    /** The top-level category holding this sub-category id, or 0. */
    public int parentCategory(int id) {
        for (JsonElement c : seed.getAsJsonArray("categories"))
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub_categories"))
                if (sub.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject().get("id").getAsInt();
        return 0;
    }

    /** Phone numbers are kept as the app sends them ("00" and the country code first), without spaces or dashes. */
    public static String norm(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s-]", "");
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
