/*
 * Stand-in for the SDK's server, which can't be had here: a small HTTP server on the loopback
 * address that keeps accounts, third-party bindings, orders and events in memory while it runs.
 * It never calls a URL it is given (such as the pay notify URL) and calls no other machine.
 *
 * Settings (java.util.Properties, the SDK's settings file): LW_SECRET_KEY, LW_GAME_ID, and the
 * port of the first entry of LW_HOSTS.
 *   java -cp target/classes sdkserver.SdkServer src/main/assets/lwsdk_config.properties
 *
 * Every request but getPoint carries game_id, timestamp and sign (MD5 hex of the parameters other
 * than sign, sorted by key, joined as k=v with &, followed by the secret key); a bad sign gets
 * code 4, another game_id code 2. Parameters come as a form body (POST) or the query string.
 * Every answer is {"code":N,"msg":"...","data":...}.
 *   /sdk/init                         -> data {game_id}
 *   /user/register  account password email  -> 501, 502, 511; data as login
 *   /user/login     account password  -> 509, 503; data {uid, passport, token, nickname, review, fb_private}
 *   /user/guest                       -> data {user, pass, email}: a new name and password, not registered
 *   /user/thirdLogin login_type (2 partner_uid | 6 IdToken) partner_name -> data as login
 *                                        plus login_type, partner_uid; password set only when created
 *   /user/fbLogin   uid partner_uid    -> 509 unless bound to each other; data as thirdLogin
 *   /user/forgetPassword account email -> 1 match, 513 no email bound, 507 other email, 509
 *   /pay/order      uid product_id price cp_bill role_id role_name server_id server_name ... -> data {orderid, product_id, partner}
 *   /pay/googleVerify purchase_data signature -> 1 paid now, 424 already paid, 418 unknown order
 *                                        (purchase_data: orderId productId purchaseToken developerPayload{uid, orderid, serverid};
 *                                        the payload's orderid is the order's id or its uid's cp_bill)
 *   /pay/orderStatus orderids (comma-separated) -> data [{status, orderid, currency, money, area, channel, partner}]
 *   /event/log      event value extra uid role_id server_id
 *   GET /home/customer/getPoint?uid=  (unsigned) -> data {count}
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * The SDK server stand-in: start(settings) listens on 127.0.0.1 at the port of LW_HOSTS' first
 * entry; stop() ends it.
 */
public class SdkServer {

    static final int SUCCESS = 1, MISSINGPAR = 2, SIGNFAIL = 4, SYSTEMERROR = 5, PRODUCTIDNOTEXIST = 417, ORDERIDNOEXIST = 418,
            ORDERANDPRODUCTDIFF = 419, PAYTOKENFAIL = 422, GOOGLEORDERIDEXIST = 424, ACCOUNTFORMATERROR = 501,
            PWFORMATERROR = 502, ACCOUNTORPWERROR = 503, NOTBINDEMAIL = 507, ACCOUNTNOEXISTS = 509,
            ACCOUNTEXIST = 511, ACCOUNTNOBIND = 513;

    /** One account; partner is "type:id" of its Facebook or Google binding, or null. */
    static class Account {
        String uid, account, password, email = "", token = "", nickname = "", partner;
    }

    static class Order {
        String orderid, uid, cpBill, productId, price, roleId, roleName, serverId, serverName, googleOrderId = "";
        boolean paid;
    }

    private final HttpServer http;
    private final String secretKey;
    private final String gameId;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> accountsByUid = new HashMap<String, Account>();
    private final Map<String, Account> bindings = new HashMap<String, Account>();
    private final Set<String> issuedNames = new HashSet<String>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Set<String> googleOrderIds = new HashSet<String>();
    private final List<String> events = new ArrayList<String>();
    private final List<Map<String, String>> eventDetails = new ArrayList<Map<String, String>>();
    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    private SdkServer(Properties settings) throws IOException {
        secretKey = settings.getProperty("LW_SECRET_KEY", "");
        gameId = settings.getProperty("LW_GAME_ID", "");
        String firstHost = settings.getProperty("LW_HOSTS", "http://127.0.0.1:18600").split("\\|")[0].trim();
        int port = URI.create(firstHost).getPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port < 0 ? 80 : port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static SdkServer start(Properties settings) throws IOException {
        SdkServer server = new SdkServer(settings);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The names of the events recorded so far, oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    /** The parameters (without sign) of each event recorded so far. */
    public synchronized List<Map<String, String>> eventDetails() {
        return new ArrayList<Map<String, String>>(eventDetails);
    }

    /** A customer-service message for uid, counted as unread by getPoint. */
    public synchronized void addCustomerMessage(String uid) {
        Integer n = unread.get(uid);
        unread.put(uid, n == null ? 1 : n + 1);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: SdkServer <settings.properties>");
            System.exit(1);
        }
        Properties settings = new Properties();
        Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(args[0])), StandardCharsets.UTF_8);
        try {
            settings.load(reader);
        } finally {
            reader.close();
        }
        SdkServer server = start(settings);
        System.out.println("SDK server stand-in listening on http://127.0.0.1:" + server.port());
    }

    // ---------------------------------------------------------------- requests

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/home/customer/getPoint")) {
                body = getPoint(p);
            } else if (!sign(p).equals(p.get("sign"))) {
                body = answer(SIGNFAIL, "sign error", null);
            } else if (!gameId.equals(p.get("game_id"))) {
                body = answer(MISSINGPAR, "unknown game_id", null);
            } else {
                body = route(path, p);
                if (body == null) {
                    status = 404;
                    body = answer(MISSINGPAR, "no such path: " + path, null);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = answer(SYSTEMERROR, "server error: " + e, null);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized String route(String path, Map<String, String> p) {
        if (path.equals("/sdk/init")) {
            return answer(SUCCESS, "ok", obj("game_id", gameId));
        } else if (path.equals("/user/register")) {
            return register(p);
        } else if (path.equals("/user/login")) {
            return login(p);
        } else if (path.equals("/user/guest")) {
            String name = newName("guest");
            issuedNames.add(name);
            return answer(SUCCESS, "ok", obj("user", name, "pass", randomText(10), "email", ""));
        } else if (path.equals("/user/thirdLogin")) {
            return thirdLogin(p);
        } else if (path.equals("/user/fbLogin")) {
            Account a = bindings.get("2:" + get(p, "partner_uid"));
            if (a == null || !a.uid.equals(get(p, "uid"))) {
                return answer(ACCOUNTNOEXISTS, "no account bound", null);
            }
            return thirdAnswer(a, "2", get(p, "partner_uid"), "");
        } else if (path.equals("/user/forgetPassword")) {
            Account a = accounts.get(get(p, "account"));
            if (a == null) {
                return answer(ACCOUNTNOEXISTS, "no account", null);
            } else if (a.email.isEmpty()) {
                return answer(ACCOUNTNOBIND, "no email bound", null);
            } else if (!a.email.equalsIgnoreCase(get(p, "email"))) {
                return answer(NOTBINDEMAIL, "email not bound to this account", null);
            }
            return answer(SUCCESS, "password sent to the email", null);
        } else if (path.equals("/pay/order")) {
            return order(p);
        } else if (path.equals("/pay/googleVerify")) {
            return googleVerify(p);
        } else if (path.equals("/pay/orderStatus")) {
            List<Object> list = new ArrayList<Object>();
            for (String id : get(p, "orderids").split(",")) {
                Order o = orders.get(id.trim());
                if (o != null) {
                    list.add(obj("status", o.paid ? 1 : 0, "orderid", o.orderid, "currency", "USD", "money", o.price,
                            "area", o.serverId, "channel", "google", "partner", 1));
                }
            }
            return answer(SUCCESS, "ok", list);
        } else if (path.equals("/event/log")) {
            Map<String, String> detail = new TreeMap<String, String>(p);
            detail.remove("sign");
            events.add(get(p, "event"));
            eventDetails.add(detail);
            return answer(SUCCESS, "ok", null);
        }
        return null;
    }

    private String register(Map<String, String> p) {
        String name = get(p, "account"), password = get(p, "password");
        if (name.length() < 6 || name.length() > 18) {
            return answer(ACCOUNTFORMATERROR, "account must have 6-18 characters", null);
        } else if (password.length() < 6 || password.length() > 16) {
            return answer(PWFORMATERROR, "password must have 6-16 characters", null);
        } else if (accounts.containsKey(name)) {
            return answer(ACCOUNTEXIST, "account exists", null);
        }
        Account a = newAccount(name, password, name);
        a.email = get(p, "email");
        return answer(SUCCESS, "ok", userData(a, ""));
    }

    private String login(Map<String, String> p) {
        Account a = accounts.get(get(p, "account"));
        if (a == null) {
            return answer(ACCOUNTNOEXISTS, "no account", null);
        } else if (!a.password.equals(get(p, "password"))) {
            return answer(ACCOUNTORPWERROR, "wrong password", null);
        }
        a.token = randomText(32);
        return answer(SUCCESS, "ok", userData(a, ""));
    }

    private String thirdLogin(Map<String, String> p) {
        String type = get(p, "login_type");
        String partnerId;
        String nickname = get(p, "partner_name");
        if (type.equals("2")) {
            partnerId = get(p, "partner_uid");
        } else if (type.equals("6")) {
            // The id token's subject; the token can't be checked with Google from here.
            Map<String, Object> claims = jwtClaims(get(p, "IdToken"));
            partnerId = claims != null && claims.get("sub") != null ? (String) claims.get("sub") : get(p, "IdToken");
            if (nickname.isEmpty() && claims != null && claims.get("name") instanceof String) {
                nickname = (String) claims.get("name");
            }
        } else {
            return answer(MISSINGPAR, "unknown login_type", null);
        }
        if (partnerId.isEmpty()) {
            return answer(MISSINGPAR, "missing partner id", null);
        }
        Account a = bindings.get(type + ":" + partnerId);
        String password = "";
        if (a == null) {
            String name = newName(type.equals("2") ? "fb" : "gg");
            password = randomText(10);
            a = newAccount(name, password, nickname.isEmpty() ? name : nickname);
            a.partner = type + ":" + partnerId;
            bindings.put(a.partner, a);
        }
        return thirdAnswer(a, type, partnerId, password);
    }

    private String thirdAnswer(Account a, String type, String partnerId, String password) {
        a.token = randomText(32);
        Map<String, Object> data = userData(a, password);
        data.put("login_type", type);
        data.put("partner_uid", partnerId);
        return answer(SUCCESS, "ok", data);
    }

    private String order(Map<String, String> p) {
        if (!accountsByUid.containsKey(get(p, "uid"))) {
            return answer(ACCOUNTNOEXISTS, "no account", null);
        } else if (get(p, "product_id").isEmpty()) {
            return answer(PRODUCTIDNOTEXIST, "missing product_id", null);
        }
        Order o = new Order();
        o.orderid = gameId + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        o.uid = get(p, "uid");
        o.cpBill = get(p, "cp_bill");
        o.productId = get(p, "product_id");
        o.price = get(p, "price");
        o.roleId = get(p, "role_id");
        o.roleName = get(p, "role_name");
        o.serverId = get(p, "server_id");
        o.serverName = get(p, "server_name");
        orders.put(o.orderid, o);
        return answer(SUCCESS, "ok", obj("orderid", o.orderid, "product_id", o.productId, "partner", 1));
    }

    private String googleVerify(Map<String, String> p) {
        Map<String, Object> purchase = parseObject(get(p, "purchase_data"));
        if (purchase == null) {
            return answer(MISSINGPAR, "purchase_data is not a JSON object", null);
        }
        Map<String, Object> payload = parseObject(str(purchase, "developerPayload"));
        Order o = orders.get(str(payload, "orderid"));
        for (Order each : orders.values()) {
            if (o == null && each.uid.equals(str(payload, "uid")) && each.cpBill.equals(str(payload, "orderid"))) {
                o = each;
            }
        }
        String googleOrderId = str(purchase, "orderId");
        if (o == null) {
            return answer(ORDERIDNOEXIST, "unknown order", null);
        } else if (o.paid || googleOrderIds.contains(googleOrderId)) {
            return answer(GOOGLEORDERIDEXIST, "already paid", obj("orderid", o.orderid, "google_orderid", o.googleOrderId));
        } else if (!o.productId.equals(str(purchase, "productId"))) {
            return answer(ORDERANDPRODUCTDIFF, "product does not match the order", null);
        } else if (str(purchase, "purchaseToken").isEmpty() || googleOrderId.isEmpty()) {
            return answer(PAYTOKENFAIL, "missing purchase token or order id", null);
        }
        o.paid = true;
        o.googleOrderId = googleOrderId;
        googleOrderIds.add(googleOrderId);
        return answer(SUCCESS, "ok", obj("orderid", o.orderid, "google_orderid", googleOrderId));
    }

    private synchronized String getPoint(Map<String, String> p) {
        if (!accountsByUid.containsKey(get(p, "uid"))) {
            return answer(ACCOUNTNOEXISTS, "no account", null);
        }
        Integer n = unread.get(get(p, "uid"));
        return answer(SUCCESS, "ok", obj("count", n == null ? 0 : n));
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String name, String password, String nickname) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = name;
        a.password = password;
        a.nickname = nickname;
        a.token = randomText(32);
        accounts.put(name, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    /** A name of prefix and nine digits that no account has and no guest was given. */
    private String newName(String prefix) {
        String name;
        do {
            name = prefix + (100000000 + random.nextInt(900000000));
        } while (issuedNames.contains(name) || accounts.containsKey(name));
        return name;
    }

    private static Map<String, Object> userData(Account a, String password) {
        return obj("uid", a.uid, "passport", a.account, "password", password, "token", a.token,
                "nickname", a.nickname, "review", "0", "fb_private", "");
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The sign the client computes: see the top comment. */
    private String sign(Map<String, String> p) {
        List<String> keys = new ArrayList<String>(p.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (!k.equals("sign")) {
                sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(p.get(k));
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + secretKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : v.toString();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return p;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** The claims of a JWT (its middle part), or null when it is not one. */
    private static Map<String, Object> jwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            return parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String answer(int code, String msg, Object data) {
        return toJson(obj("code", code, "msg", msg, "data", data == null ? obj() : data));
    }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.toString();
    }

    /** The object in text (values: String (numbers as written), Boolean, null, Map, List), or null when it is not one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) {
        try {
            JsonReader r = new JsonReader(text);
            Object v = r.value();
            r.skipSpace();
            return v instanceof Map && r.pos == text.length() ? (Map<String, Object>) v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A small JSON reader: enough for the purchase data, its payload and an id token's claims. */
    static class JsonReader {
        final String s;
        int pos;

        JsonReader(String s) {
            this.s = s;
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        char next() {
            skipSpace();
            return s.charAt(pos);
        }

        void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + pos);
            }
            pos++;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                pos++;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                if (next() == '}') {
                    pos++;
                    return m;
                }
                do {
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (comma());
                expect('}');
                return m;
            } else if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<Object>();
                if (next() == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                } while (comma());
                expect(']');
                return list;
            } else if (c == '"') {
                return string();
            }
            int start = pos;
            while (pos < s.length() && "{}[],: \t\r\n\"".indexOf(s.charAt(pos)) < 0) {
                pos++;
            }
            String word = s.substring(start, pos);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            } else if (word.equals("null")) {
                return null;
            }
            Double.parseDouble(word);
            // Numbers are kept as written, so ids and times read back unchanged.
            return word;
        }

        boolean comma() {
            if (next() == ',') {
                pos++;
                return true;
            }
            return false;
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                } else if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(pos++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }
    }
}
