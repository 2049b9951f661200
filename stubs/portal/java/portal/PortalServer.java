/*
 * Stand-in for the retailer portal, used by the tests and the start command. The real portal (a
 * server that commands customers' devices) is not rebuilt: this is a plain HTTP server on 127.0.0.1
 * that answers the app's paths from in-memory state seeded from stubs/portal/seed.json, and keeps
 * what the app sends.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {

    /** Paths whose callers judge the reply by its HTTP status alone. */
    private static final List<String> STATUS_PATHS = Arrays.asList(
            "set_lock_message", "send_ad", "warranty_keys", "create_customer", "delete_pending_customer");
    private static final Pattern BRANDED = Pattern.compile("dl/branded/(\\d+)/retailer-version\\.json");
    private static final Pattern APK = Pattern.compile("dl/(branded/\\d+/)?retailer\\.apk");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The seed data plus everything the app has sent (retailers, customers, OTPs, ...). */
    public final JsonObject state;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, String>> received = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private int uploads;

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    public PortalServer(int port) {
        try {
            state = JsonParser.parseString(new String(
                    Files.readAllBytes(Paths.get("stubs/portal/seed.json")), UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> f : state.remove("files").getAsJsonObject().entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        }
        state.add("otps", new JsonObject());
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The API base: Retrofit paths, brand_config and service_status resolve against it. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The self-update download base (RetailerSelfUpdate's "update_base"). */
    public String updateBase() {
        return base() + "dl";
    }

    /** The OTP last made for a phone, or null. */
    public synchronized String lastOtp(String phone) {
        JsonObject o = state.getAsJsonObject("otps").getAsJsonObject(phone);
        return o == null ? null : str(o, "otp");
    }

    /** The form (or query) fields of the last request on a path such as "create_customer", or null. */
    public synchronized Map<String, String> received(String path) {
        return received.get(path);
    }

    /** The live record of the retailer with this mobile, or null. */
    public synchronized JsonObject retailer(String mobile) {
        return find("retailers", "mobile", mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply = new Reply();
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            }
            synchronized (this) {
                received.put(path, form);
                answer(path, form, reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.status = 500;
            reply.type = "application/json; charset=utf-8";
            reply.body = GSON.toJson(obj("code", 500, "message", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private void answer(String path, Map<String, String> f, Reply reply) {
        if (files.containsKey(path) || APK.matcher(path).matches()) {
            byte[] bytes = files.containsKey(path) ? files.get(path) : apk();
            reply.type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                    : "application/vnd.android.package-archive";
            reply.body = bytes;
            return;
        }
        JsonElement json;
        Matcher branded = BRANDED.matcher(path);
        if (path.equals("dl/retailer-version.json")) {
            json = version("dl/");
        } else if (branded.matches() && brand(branded.group(1)) != null) {
            json = version("dl/branded/" + branded.group(1) + "/");
        } else {
            json = api(path, f);
        }
        if (json == null) {
            reply.status = 404;
            json = obj("code", 404, "message", "Not found");
        } else if (json.isJsonObject() && json.getAsJsonObject().has("code")) {
            int code = json.getAsJsonObject().get("code").getAsInt();
            if (code != 200 && STATUS_PATHS.contains(path)) reply.status = code == 406 ? 400 : code;
        }
        reply.body = GSON.toJson(json).getBytes(UTF_8);
    }

    private JsonElement api(String path, Map<String, String> f) {
        switch (path) {
            case "brand_config": {
                JsonObject b = brand(f.get("admin_id"));
                if (b == null) return obj("status", false, "message", "Unknown brand");
                b = b.deepCopy();
                b.addProperty("logo_url", url(str(b, "logo_url")));
                return obj("status", true, "data", b);
            }
            case "service_status":
                return state.get("service");
            case "finance_names":
                return obj("code", 200, "message", "", "data", state.get("finance_names"));
            case "banners": {
                JsonArray out = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("image_url", url(str(b, "image_url")));
                    out.add(b);
                }
                return out;
            }
            case "login_retailer": {
                JsonObject r = find("retailers", "mobile", f.get("phone"));
                if (r == null || str(r, "password").isEmpty() || !str(r, "password").equals(f.get("password"))) {
                    return obj("code", 406, "message", "Invalid phone or password");
                }
                keepDevice(r, f);
                newToken(r);
                JsonArray data = new JsonArray();
                data.add(login(r));
                return obj("code", 200, "message", "", "data", data);
            }
            case "request_otp": {
                String phone = f.getOrDefault("phone", "");
                if (!phone.matches("\\d{10}")) {
                    return obj("ok", false, "code", 406, "message", "Enter a valid 10-digit mobile number");
                }
                String otp = String.format("%06d", random.nextInt(1000000));
                state.getAsJsonObject("otps").add(phone,
                        obj("otp", otp, "expires", System.currentTimeMillis() + 5 * 60 * 1000));
                System.out.println("[portal] OTP for " + phone + ": " + otp);
                return obj("ok", true, "code", 200, "message", "OTP sent", "ttl", 30,
                        "is_new", find("retailers", "mobile", phone) == null);
            }
            case "verify_otp": {
                String phone = f.getOrDefault("phone", "");
                JsonObject o = state.getAsJsonObject("otps").getAsJsonObject(phone);
                if (o == null || !str(o, "otp").equals(f.get("otp"))
                        || o.get("expires").getAsLong() < System.currentTimeMillis()) {
                    return obj("ok", false, "code", 406, "message", "Wrong or expired OTP");
                }
                state.getAsJsonObject("otps").remove(phone);
                JsonObject r = find("retailers", "mobile", phone);
                boolean isNew = r == null;
                if (isNew && !bool(brand(f.get("admin_id")), "allow_signup")) return signUpOff();
                if (isNew) {
                    r = newRetailer();
                    r.addProperty("mobile", phone);
                    r.addProperty("referral_code", f.getOrDefault("referral_code", ""));
                }
                return signedIn(r, isNew, f);
            }
            case "google_auth": {
                String idToken = f.getOrDefault("id_token", "");
                if (idToken.isEmpty()) return obj("ok", false, "code", 406, "message", "Google sign-in failed");
                JsonObject r = find("retailers", "google_id_token", idToken);
                boolean isNew = r == null;
                if (isNew && !bool(brand(f.get("admin_id")), "allow_signup")) return signUpOff();
                if (isNew) {
                    r = newRetailer();
                    r.addProperty("google_id_token", idToken);
                }
                return signedIn(r, isNew, f);
            }
            case "get_profile": {
                JsonObject r = session(f, true);
                if (r == null) return unauthorized();
                if (!"active".equals(str(r, "status"))) return blocked(r);
                JsonArray data = new JsonArray();
                data.add(profile(r));
                return obj("code", 200, "message", "", "data", data);
            }
            case "update_profile": {
                JsonObject r = session(f, true);
                if (r == null) return unauthorized();
                if (f.containsKey("name")) {
                    String name = f.get("name").trim();
                    int space = name.indexOf(' ');
                    r.addProperty("first_name", space < 0 ? name : name.substring(0, space));
                    r.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
                }
                for (String key : new String[]{"shop_name", "email", "address", "upi_id"}) {
                    if (f.containsKey(key)) r.addProperty(key, f.get(key).trim());
                }
                return obj("code", 200, "message", "Profile updated");
            }
            case "set_password": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                String password = f.getOrDefault("password", "");
                if (password.length() < 6) return obj("code", 406, "message", "Use at least 6 characters");
                r.addProperty("password", password);
                return obj("code", 200, "message", "Password saved");
            }
            case "set_signature": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                if (f.getOrDefault("signature", "").isEmpty()) return obj("code", 406, "message", "No signature");
                r.addProperty("signature", f.get("signature"));
                return obj("code", 200, "message", "Signature saved");
            }
            case "update_profile_photo": {
                JsonObject r = byPhone(f);
                if (r == null) return unauthorized();
                try {
                    r.addProperty("profile_image", upload("profile_" + str(r, "id"), f.get("image")));
                } catch (IllegalArgumentException e) {
                    return obj("code", 406, "message", "Invalid image");
                }
                return obj("code", 200, "message", "Photo updated", "profile_image", url(str(r, "profile_image")));
            }
            case "upload_payment_qr": {
                JsonObject r = byPhone(f);
                if (r == null) return obj("status", false, "code", 401, "message", "Unauthorized retailer");
                try {
                    r.addProperty("payment_qr", upload("qr_" + str(r, "id"), f.get("image")));
                } catch (IllegalArgumentException e) {
                    return obj("status", false, "message", "Invalid image");
                }
                return obj("status", true, "message", "QR saved", "url", url(str(r, "payment_qr")));
            }
            case "clear_mpin": {
                JsonObject r = byPhone(f);
                if (r == null) return unauthorized();
                r.addProperty("mpin_cleared", true);
                return obj("code", 200, "message", "MPIN cleared");
            }
            case "update_retailer_data": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                if (!"active".equals(str(r, "status"))) return blocked(r);
                r.addProperty("fcm_token", f.getOrDefault("fcm_token", ""));
                r.addProperty("app_version", f.getOrDefault("app_version", ""));
                int lock = 0;
                int unlock = 0;
                for (JsonObject c : customers(r)) {
                    if (!bool(c, "enrolled")) continue;
                    if (bool(c, "locked")) lock++;
                    else unlock++;
                }
                JsonArray shop = new JsonArray();
                shop.add(profile(r));
                return obj("code", 200, "message", "", "shop", shop, "lock", lock, "unlock", unlock,
                        "all", lock + unlock, "key_dlc", num(r, "key_dlc"), "key_apple", num(r, "key_apple"),
                        "referral_enabled", bool(r, "referral_enabled"),
                        "ad_broadcast_enabled", bool(r, "ad_broadcast_enabled"));
            }
            case "all_users": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                String search = f.getOrDefault("search", "").trim();
                JsonArray users = new JsonArray();
                for (JsonObject c : customers(r)) {
                    if (str(c, "name").contains(search) || str(c, "mobile").contains(search)) users.add(c);
                }
                return obj("code", 200, "message", "", "user", users);
            }
            case "set_lock_message": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                r.addProperty("lock_message", f.getOrDefault("message", ""));
                return obj("code", 200, "message", str(r, "lock_message").isEmpty() ? "Cleared" : "Saved");
            }
            case "send_ad": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                String text = f.getOrDefault("text", "");
                String image = f.getOrDefault("image", "");
                String link = f.getOrDefault("link", "");
                if (text.isEmpty() && image.isEmpty() && link.isEmpty()) {
                    r.remove("ad");
                    return obj("code", 200, "message", "Ad cleared");
                }
                try {
                    image = image.isEmpty() ? "" : upload("ad_" + str(r, "id"), image);
                } catch (IllegalArgumentException e) {
                    return obj("code", 406, "message", "Invalid image");
                }
                r.add("ad", obj("text", text, "image_url", image, "link", link));
                return obj("code", 200, "message", "Ad sent");
            }
            case "warranty_keys": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                JsonObject balances = r.has("warranty_keys") ? r.getAsJsonObject("warranty_keys") : new JsonObject();
                JsonArray plans = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("warranty_plans")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    p.addProperty("balance", num(balances, str(p, "id")));
                    plans.add(p);
                }
                return obj("code", 200, "plans", plans);
            }
            case "emi_plans": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                return obj("code", 200, "plans", state.get("emi_plans"));
            }
            case "create_customer": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                if (f.getOrDefault("name", "").trim().isEmpty()) return obj("code", 406, "message", "Name is required");
                if (!f.getOrDefault("mobile", "").matches("[6-9]\\d{9}")) {
                    return obj("code", 406, "message", "Invalid mobile number");
                }
                if (!f.getOrDefault("imei", "").matches("(\\d{15})?")) {
                    return obj("code", 406, "message", "Invalid IMEI");
                }
                long id = 10000000;
                for (JsonElement e : state.getAsJsonArray("customers")) {
                    id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "id")));
                }
                JsonObject c = obj("id", String.valueOf(id + 1), "shop_id", num(r, "id"), "name", f.get("name").trim());
                for (String key : new String[]{"mobile", "imei", "mobile_amount", "down_payment", "processing_fee",
                        "number_of_emi", "emi_start_date"}) {
                    c.addProperty(key, f.getOrDefault(key, ""));
                }
                c.addProperty("finance_name_id", f.getOrDefault("finance_name_id", "0"));
                c.addProperty("amount_paid", "0");
                c.addProperty("is_deleted", "0");
                c.addProperty("enrolled", false);
                c.addProperty("locked", false);
                try {
                    String photo = f.getOrDefault("photo", "");
                    c.addProperty("photo", photo.isEmpty() ? "" : upload("customer_" + (id + 1), photo));
                } catch (IllegalArgumentException e) {
                    return obj("code", 406, "message", "Invalid photo");
                }
                state.getAsJsonArray("customers").add(c);
                r.addProperty("keys", Math.max(0, num(r, "keys") - 1));
                return obj("code", 200, "message", "Customer added", "id", str(c, "id"));
            }
            case "pending_customers": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                JsonArray data = new JsonArray();
                for (JsonObject c : customers(r)) {
                    if (bool(c, "enrolled")) continue;
                    data.add(obj("id", str(c, "id"), "name", str(c, "name"), "mobile", str(c, "mobile"),
                            "imei", str(c, "imei").isEmpty() ? null : str(c, "imei")));
                }
                return obj("code", 200, "data", data);
            }
            case "delete_pending_customer": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                for (JsonObject c : customers(r)) {
                    if (!bool(c, "enrolled") && str(c, "id").equals(f.get("customer_id"))) {
                        state.getAsJsonArray("customers").remove(c);
                        return obj("code", 200, "message", "Removed");
                    }
                }
                return obj("code", 404, "message", "Not found");
            }
            case "cibil_balance": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                return obj("ok", true, "balance", num(r, "cibil_credits"));
            }
            case "cibil_check": {
                JsonObject r = session(f, false);
                if (r == null) return unauthorized();
                int credits = num(r, "cibil_credits");
                String pan = f.getOrDefault("pan", "").toUpperCase();
                if (credits <= 0) return obj("ok", false, "balance", 0, "message", "No CIBIL credits left");
                if (!pan.matches("[A-Z]{5}\\d{4}[A-Z]")) {
                    return obj("ok", false, "balance", credits, "message", "Invalid PAN");
                }
                r.addProperty("cibil_credits", credits - 1);
                return obj("ok", true, "balance", credits - 1, "report", report(pan, f));
            }
            default:
                return null;
        }
    }

    /** A report made from the enquiry itself; the score and accounts follow from the PAN. */
    private JsonObject report(String pan, Map<String, String> f) {
        int h = 0;
        for (char c : pan.toCharArray()) h = h * 31 + c;
        int score = 300 + Math.floorMod(h, 601);
        String band = score >= 750 ? "Excellent" : score >= 700 ? "Good" : score >= 650 ? "Fair" : "Poor";
        int total = (pan.charAt(5) - '0') % 5;
        int active = Math.min(total, (pan.charAt(6) - '0') % 3);
        int overdue = score < 650 && active > 0 ? 1 : 0;
        JsonArray factors = new JsonArray();
        if (total == 0) factors.add("No credit history on file");
        if (overdue > 0) factors.add("An active account is overdue");
        if (active > 1) factors.add("Several active accounts");
        String age = "";
        try {
            LocalDate dob = LocalDate.parse(f.getOrDefault("dob", ""));
            age = String.valueOf(Period.between(dob, LocalDate.now()).getYears());
        } catch (RuntimeException ignored) {
        }
        JsonArray identity = new JsonArray();
        identity.add(obj("id", pan));
        JsonArray addresses = new JsonArray();
        addresses.add(obj("address", f.getOrDefault("address", ""), "city", "", "state", "",
                "pin", f.getOrDefault("pincode", "")));
        JsonArray phones = new JsonArray();
        phones.add(obj("number", f.getOrDefault("mobile", "")));
        JsonArray accounts = new JsonArray();
        JsonArray lenders = state.getAsJsonArray("finance_names");
        for (int i = 0; i < total; i++) {
            boolean late = i == 0 && overdue > 0;
            JsonArray history = new JsonArray();
            for (int m = 1; m <= 6; m++) {
                history.add(obj("key", String.format("%02d-25", m), "pay", late && m == 6 ? "030" : "000",
                        "asset", late && m == 6 ? "SMA" : "STD"));
            }
            accounts.add(obj("type", "Consumer Loan", "lender", str(lenders.get(i % lenders.size()).getAsJsonObject(),
                    "finance_name"), "number", "XXXX" + pan.substring(5, 9) + i,
                    "status", i >= active ? "Closed" : late ? "Overdue" : "Active", "sanction", (i + 2) * 10000 + "",
                    "balance", i >= active ? "0" : (i + 1) * 4000 + "", "emi", "2500", "termFreq", "Monthly",
                    "opened", "2024-0" + (i + 1) + "-01", "history", history));
        }
        return obj("score", score, "scoreType", "Stand-in score", "band", band, "bureauName", "Portal stand-in",
                "scoreComments", band + " credit standing", "scoringFactors", factors,
                "summary", obj("totalAccounts", total, "activeAccounts", active, "closedAccounts", total - active,
                        "overdueAccounts", overdue),
                "personal", obj("name", f.getOrDefault("name", ""), "dob", f.getOrDefault("dob", ""), "age", age),
                "identity", identity, "addresses", addresses, "phones", phones, "accounts", accounts);
    }

    private JsonElement version(String folder) {
        JsonObject v = state.getAsJsonObject("update").deepCopy();
        v.addProperty("url", base() + folder + "retailer.apk");
        return v;
    }

    /** The downloadable package: a zip with one note, as no real build is served. */
    private static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write("Package served by the portal stand-in.\n".getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private JsonObject signedIn(JsonObject r, boolean isNew, Map<String, String> f) {
        keepDevice(r, f);
        newToken(r);
        return obj("ok", true, "code", 200, "message", "", "is_new", isNew, "token", str(r, "login_token"),
                "retailer", login(r));
    }

    /** A new account the brand does not allow: nothing is stored and no retailer is sent. */
    private static JsonObject signUpOff() {
        return obj("ok", true, "code", 200, "is_new", true,
                "message", "Sign-up is disabled for this app. Please contact your provider to get an account.");
    }

    private static void keepDevice(JsonObject r, Map<String, String> f) {
        for (String key : new String[]{"admin_id", "device_label", "secret_key", "ssaid", "install_id"}) {
            if (f.containsKey(key)) r.addProperty(key, f.get(key));
        }
    }

    private void newToken(JsonObject r) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        r.addProperty("login_token", token.toString());
    }

    private JsonObject newRetailer() {
        int id = 0;
        for (JsonElement e : state.getAsJsonArray("retailers")) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        JsonObject r = obj("id", id + 1, "status", "active", "keys", 0, "key_dlc", 0, "key_apple", 0,
                "cibil_credits", 0);
        for (String key : new String[]{"first_name", "last_name", "mobile", "password", "shop_name", "email",
                "address", "upi_id", "profile_image", "login_token"}) {
            r.addProperty(key, "");
        }
        state.getAsJsonArray("retailers").add(r);
        return r;
    }

    private JsonObject login(JsonObject r) {
        JsonObject out = obj("id", num(r, "id"), "name", (str(r, "first_name") + " " + str(r, "last_name")).trim(),
                "mobile", str(r, "mobile"), "shop_name", str(r, "shop_name"),
                "profile_image", url(str(r, "profile_image")), "login_token", str(r, "login_token"));
        for (String flag : new String[]{"use_top_shortcut", "self_enrol_enabled", "running_phone_enabled",
                "pc_tool_enabled", "enrol_device_enabled", "dpc_bridge_enabled"}) {
            if (r.has(flag)) out.add(flag, r.get(flag));
        }
        return out;
    }

    private static JsonObject profile(JsonObject r) {
        return obj("first_name", str(r, "first_name"), "last_name", str(r, "last_name"),
                "shop_name", str(r, "shop_name"), "email", str(r, "email"), "address", str(r, "address"),
                "mobile", str(r, "mobile"), "upi_id", str(r, "upi_id"), "login_key", String.valueOf(num(r, "keys")));
    }

    private static JsonObject unauthorized() {
        return obj("code", 401, "message", "Unauthorized retailer");
    }

    private static JsonObject blocked(JsonObject r) {
        if ("rejected".equals(str(r, "status"))) return obj("code", 406, "message", "Registration rejected");
        String message = "pending".equals(str(r, "status")) ? "Awaiting approval" : "Account suspended";
        return obj("code", 403, "message", message);
    }

    /** The retailer named by shop_id whose login_token matches (or, where allowed, its mobile). */
    private JsonObject session(Map<String, String> f, boolean mobileToo) {
        JsonObject r = find("retailers", "id", f.get("shop_id"));
        String token = f.getOrDefault("login_token", "");
        if (r == null || token.isEmpty()) return null;
        return token.equals(str(r, "login_token")) || (mobileToo && token.equals(str(r, "mobile"))) ? r : null;
    }

    /** The retailer named by shop_id whose mobile is the given phone. */
    private JsonObject byPhone(Map<String, String> f) {
        JsonObject r = find("retailers", "id", f.get("shop_id"));
        String phone = f.getOrDefault("phone", "");
        return r != null && !phone.isEmpty() && phone.equals(str(r, "mobile")) ? r : null;
    }

    private JsonObject brand(String adminId) {
        return find("brands", "admin_id", adminId == null || adminId.isEmpty() ? "0" : adminId);
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> customers(JsonObject r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("customers")) {
            if (num(e.getAsJsonObject(), "shop_id") == num(r, "id")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Keeps an uploaded base64 image (a data: prefix is dropped) and gives its path under the base. */
    private String upload(String name, String base64) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64.substring(base64.indexOf(',') + 1));
        if (bytes.length == 0) throw new IllegalArgumentException("empty image");
        String path = "uploads/" + name + "_" + (++uploads) + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        files.put(path, bytes);
        return path;
    }

    private String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base() + path;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            fields.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return fields;
    }

    public static void main(String[] args) {
        PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        portal.start();
        System.out.println("[portal] API base: " + portal.base());
        System.out.println("[portal] update base: " + portal.updateBase());
    }
}
