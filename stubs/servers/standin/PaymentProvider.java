/*
 * Plain stand-in for the payment provider, a billing service that can't be had here: the token
 * bridge and the mobile API that the payment SDK (com.belvivio.android) calls, over HTTPS on port
 * 443 for every host name the SDK uses (all resolved to this machine through stubs/hosts). Its key
 * and certificate are in stubs/provider.p12; stubs/provider-trust.p12 holds the certificate alone
 * and is the test JVM's trust store (pom.xml, surefire). It keeps in memory what it hands out and
 * answers from it: devices, tokens, payments, transactions, preauthorizations and each device's
 * safe store. It answers unpaid: every payment is declined until a test sets `paid`.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the token bridge and REST calls from one HTTPS server, which start() creates once per
 * JVM; a system property marks it as running, so every sandbox shares one server. handle merges
 * the query and form body into one field map, then works under the state lock: an empty path goes
 * to bridge, whose JSON is wrapped in mobileSDK(...), and any other path goes to api, where a
 * Refused becomes its status and body. Records are stored as JSON text under "kind:id", and open
 * strips the keys that start with "_" before any reply. API calls other than device registration
 * need a device first registered through POST merchants/{id}/device, because credentials checks
 * it. A bridge token becomes a payment on first use, and charge lets the shop pay in-process with
 * such a token. paid() reads the flag by reflection from each loaded copy of the class.
 */
public final class PaymentProvider {

    /** Set by tests alone: while it is false, every payment is declined. */
    public static volatile boolean paid = false;

    public static final int PORT = 443;
    static final String KEYSTORE = "stubs/provider.p12", PASSWORD = "standin";
    /** The bridge's return code of a declined payment; the SDK reports it as BridgeError.UNKNOWN. */
    static final String DECLINED = "800.100.151";

    /**
     * What the provider issued, by "kind:id", as JSON text. Kept in the system properties, like the
     * server, so that every Robolectric sandbox (each loads this class anew) sees the same.
     */
    private static final Map<String, String> state = shared("standin.PaymentProvider.state",
            Collections.synchronizedMap(new LinkedHashMap<String, String>()));
    /** This class as each sandbox loaded it: `paid` counts when a test set it in any of them. */
    private static final List<Class<?>> loaded = shared("standin.PaymentProvider.classes",
            new CopyOnWriteArrayList<Class<?>>());
    private static final SecureRandom random = new SecureRandom();

    static {
        loaded.add(PaymentProvider.class);
    }

    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get("standin.PaymentProvider.server") != null)
                return;
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(KEYSTORE)) {
                    keys.load(in, PASSWORD.toCharArray());
                }
                // the JVM's first TLS provider: under Robolectric that is Conscrypt, which breaks the JDK's own
                KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managers.init(keys, PASSWORD.toCharArray());
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(managers.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress(PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "payment-provider");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.createContext("/", PaymentProvider::handle);
                server.start();
                System.getProperties().put("standin.PaymentProvider.server", server);
            } catch (IOException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException("payment provider stand-in: " + e, e);
            }
        }
    }

    /**
     * The card charge of the shop: a new transaction id when paid and the token was issued here,
     * otherwise null.
     */
    public static String charge(String token, int amountCents) {
        synchronized (state) {
            try {
                JSONObject account = token == null || state.get("token:" + token) == null ? null
                        : new JSONObject(state.get("token:" + token));
                if (account == null)
                    return null;
                Map<String, String> fields = new LinkedHashMap<>();
                fields.put("token", token);
                fields.put("amount", String.valueOf(amountCents));
                fields.put("currency", "EUR");
                return pay("transaction", account.getString("_merchant"), fields).getString("id");
            } catch (Refused | JSONException e) {
                return null;
            }
        }
    }

    private static boolean paid() {
        for (Class<?> type : loaded) {
            try {
                if (type.getField("paid").getBoolean(null))
                    return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
            fields.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (state) {
                if (path.isEmpty())
                    reply = "mobileSDK(" + bridge(fields) + ")";
                else
                    reply = api(exchange.getRequestMethod(), path.split("/"), fields,
                            exchange.getRequestHeaders().getFirst("Authorization")).toString();
            }
        } catch (Refused e) {
            status = e.status;
            reply = e.body;
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The token bridge: checks the account data, then issues a token, unless unpaid. */
    private static JSONObject bridge(Map<String, String> fields) throws JSONException {
        String code = check(fields), token = null;
        if (code == null && !paid())
            code = DECLINED;
        if (code == null) {
            String number = fields.containsKey("account.iban") ? fields.get("account.iban") : fields.get("account.number");
            boolean card = fields.containsKey("account.verification");
            token = "tok_" + hex();
            state.put("token:" + token, new JSONObject().put("_merchant", fields.get("channel.id"))
                    .put("type", card ? "creditcard" : "debit").put("card_type", card ? brand(number) : null)
                    .put("last4", number.substring(number.length() - 4))
                    .put("expire_month", fields.get("account.expiry.month"))
                    .put("expire_year", fields.get("account.expiry.year")).toString());
            code = "000.100.112";
        }
        JSONObject transaction = new JSONObject().put("mode", fields.get("transaction.mode"))
                .put("channel", fields.get("channel.id"))
                .put("processing", new JSONObject().put("result", token != null ? "ACK" : "NOK")
                        .put("return", new JSONObject().put("code", code))
                        .put("timestamp", String.valueOf(System.currentTimeMillis())));
        if (token != null)
            transaction.put("identification", new JSONObject().put("uniqueId", token));
        return new JSONObject().put("transaction", transaction);
    }

    /** The bridge's return code of the first wrong account field, or null. */
    private static String check(Map<String, String> f) {
        String number = f.get("account.number");
        if (f.containsKey("account.verification")) {
            if (number == null || !number.matches("\\d{12,19}") || !luhn(number))
                return "100.100.101";
            String month = String.valueOf(f.get("account.expiry.month")), year = String.valueOf(f.get("account.expiry.year"));
            if (!month.matches("0?[1-9]|1[0-2]"))
                return "100.100.201";
            if (!year.matches("\\d\\d|20\\d\\d"))
                return "100.100.301";
            if (YearMonth.of(2000 + Integer.parseInt(year) % 100, Integer.parseInt(month)).isBefore(YearMonth.now()))
                return "100.100.303";
            if (!f.get("account.verification").matches("\\d{3,4}"))
                return "100.100.601";
            return null;
        }
        String iban = f.containsKey("account.iban") ? f.get("account.iban") : number;
        if (iban == null || !iban.matches("[A-Z]{2}\\d\\d[A-Z0-9]{10,30}")
                || new java.math.BigInteger((iban.substring(4) + iban.substring(0, 4)).chars()
                        .mapToObj(c -> String.valueOf(Character.getNumericValue(c))).reduce("", String::concat))
                        .mod(java.math.BigInteger.valueOf(97)).intValue() != 1)
            return "100.100.101";
        if (f.get("account.holder") == null || f.get("account.holder").trim().isEmpty())
            return "100.100.401";
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        return number.startsWith("4") ? "visa" : number.matches("5[1-5].*|2[2-7].*") ? "mastercard"
                : number.matches("3[47].*") ? "amex" : "unknown";
    }

    private static JSONObject api(String method, String[] path, Map<String, String> fields, String authorization)
            throws JSONException, Refused {
        String resource = path[0], id = path.length > 1 ? path[1] : null;
        if (resource.equals("merchants") && path.length >= 3 && path[2].equals("device")) {
            if (path.length == 3 && method.equals("POST")) {
                String key = hex();
                JSONObject device = new JSONObject().put("id", "dev_" + key.substring(0, 8)).put("device_key", key);
                state.put("device:" + id + ":" + key, device.toString());
                return device;
            }
            if (path.length == 4 && method.equals("GET"))
                return find("device:" + id + ":" + path[3], null);
        }
        String[] user = credentials(authorization);
        String merchant = user[0];
        if ((resource.equals("transactions") || resource.equals("preauthorizations")) && path.length <= 3) {
            String kind = resource.substring(0, resource.length() - 1);
            if (path.length == 1 && method.equals("POST"))
                return data(pay(kind, merchant, fields));
            if (path.length == 1 && method.equals("GET"))
                return data(list(kind, merchant, false));
            if (path.length == 2 && method.equals("GET"))
                return data(id.equals("non-consumed") ? list(kind, merchant, true) : open(find(kind + ":" + id, merchant)));
            if (path.length == 3 && path[2].equals("consume") && method.equals("GET")) {
                JSONObject record = find(kind + ":" + id, merchant);
                if (!record.optBoolean("_consumable"))
                    throw new Refused(400, "{\"error\":\"" + id + " is not consumable\"}");
                state.put(kind + ":" + id, record.put("_consumed", true).toString());
                return data(open(record));
            }
        }
        if (resource.equals("payments") && path.length <= 2)
            return data(safeStore(method, id, merchant, user[0] + ":" + user[1], fields));
        throw new Refused(404, "{\"error\":\"no such request: " + method + " /" + String.join("/", path) + "\"}");
    }

    /** A transaction, or a preauthorization as the transaction that holds it, from a token or a payment. */
    private static JSONObject pay(String kind, String merchant, Map<String, String> fields) throws JSONException, Refused {
        JSONObject payment = fields.get("payment") != null ? find("payment:" + fields.get("payment"), merchant)
                : payment(fields.get("token"), merchant);
        String amount = String.valueOf(fields.get("amount")), currency = String.valueOf(fields.get("currency"));
        if (!amount.matches("[1-9]\\d{0,8}") || !currency.matches("[A-Z]{3}"))
            throw new Refused(400, "{\"error\":\"invalid amount or currency: " + amount + " " + currency + "\"}");
        if (!paid())
            throw new Refused(402, "{\"error\":\"declined\",\"response_code\":50102}");
        long now = System.currentTimeMillis();
        JSONObject transaction = new JSONObject().put("id", "tran_" + hex()).put("amount", amount)
                .put("origin_amount", Integer.parseInt(amount)).put("currency", currency)
                .put("description", fields.get("description")).put("status", "closed").put("response_code", 20000)
                .put("livemode", false).put("created_at", now).put("updated_at", now).put("payment", open(payment))
                .put("_merchant", merchant).put("_consumable", "true".equals(fields.get("consumable")));
        if (kind.equals("preauthorization")) {
            JSONObject preauthorization = new JSONObject(transaction.toString()).put("id", "preauth_" + hex());
            preauthorization.remove("origin_amount");
            preauthorization.remove("response_code");
            state.put("preauthorization:" + preauthorization.getString("id"), preauthorization.toString());
            transaction.put("status", "preauth").put("preauthorization", open(preauthorization)).put("_consumable", false);
        }
        state.put("transaction:" + transaction.getString("id"), transaction.toString());
        return transaction;
    }

    /** The payment of a token that this provider issued to the merchant, made on first use. */
    private static JSONObject payment(String token, String merchant) throws JSONException, Refused {
        JSONObject account = find("token:" + token, merchant);
        if (account.has("_payment"))
            return find("payment:" + account.getString("_payment"), merchant);
        long now = System.currentTimeMillis();
        JSONObject payment = new JSONObject(account.toString()).put("id", "pay_" + hex())
                .put("created_at", now).put("updated_at", now);
        state.put("payment:" + payment.getString("id"), payment.toString());
        state.put("token:" + token, account.put("_payment", payment.getString("id")).toString());
        return payment;
    }

    /** The device's safe store of payments, locked with the password of its first save. */
    private static Object safeStore(String method, String id, String merchant, String device, Map<String, String> fields)
            throws JSONException, Refused {
        String key = "store:" + device;
        JSONObject store = new JSONObject(state.containsKey(key) ? state.get(key) : "{\"payments\":[]}");
        JSONArray ids = store.getJSONArray("payments");
        if ("any".equals(id) && method.equals("GET"))
            return new JSONObject().put("exists", ids.length() > 0);
        if (id == null && method.equals("DELETE")) {
            state.remove(key);
            return new JSONObject().put("success", true);
        }
        String password = fields.get("token");
        if (store.optBoolean("blocked"))
            throw new Refused(403, "{\"error\":\"safe store blocked\",\"blocked\":true}");
        if (store.has("password") && !store.getString("password").equals(password)) {
            int attempts = store.optInt("attempts") + 1;
            state.put(key, store.put("attempts", attempts).put("blocked", attempts >= 3).toString());
            throw new Refused(403, new JSONObject().put("error", "incorrect password").put("blocked", attempts >= 3).toString());
        }
        store.put("attempts", 0);
        if (id == null && method.equals("POST")) {
            JSONObject payment = find("payment:" + fields.get("id"), merchant);
            if (!store.has("password"))
                store.put("password", password);
            if (!ids.toString().contains(JSONObject.quote(payment.getString("id"))))
                ids.put(payment.getString("id"));
            state.put(key, store.toString());
            return open(payment);
        }
        if (id == null && method.equals("GET")) {
            JSONArray payments = new JSONArray();
            for (int i = 0; i < ids.length(); i++)
                payments.put(open(find("payment:" + ids.getString(i), merchant)));
            return payments;
        }
        for (int i = 0; method.equals("DELETE") && i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                ids.remove(i);
                state.put(key, store.toString());
                return open(find("payment:" + id, merchant));
            }
        }
        throw new Refused(404, "{\"error\":\"no payment " + id + " in the safe store\"}");
    }

    private static JSONArray list(String kind, String merchant, boolean notConsumed) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> entry : state.entrySet()) {
            JSONObject record = new JSONObject(entry.getValue());
            if (entry.getKey().startsWith(kind + ":") && merchant.equals(record.optString("_merchant"))
                    && (!notConsumed || record.optBoolean("_consumable") && !record.optBoolean("_consumed")))
                list.put(open(record));
        }
        return list;
    }

    /** The record under key, if it exists and (unless merchant is null) belongs to the merchant. */
    private static JSONObject find(String key, String merchant) throws JSONException, Refused {
        String record = state.get(key);
        if (record == null || merchant != null && !merchant.equals(new JSONObject(record).optString("_merchant")))
            throw new Refused(404, "{\"error\":\"not found: " + key + "\"}");
        return new JSONObject(record);
    }

    /** The record as the API shows it, without the provider's own keys (those starting with "_"). */
    private static JSONObject open(JSONObject record) throws JSONException {
        JSONObject shown = new JSONObject(record.toString());
        for (Iterator<String> names = record.keys(); names.hasNext();) {
            String name = names.next();
            if (name.startsWith("_"))
                shown.remove(name);
        }
        return shown;
    }

    private static JSONObject data(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    /** Basic authentication: the merchant's public key and a device registered for it. */
    private static String[] credentials(String authorization) throws Refused {
        String[] user = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (user.length != 2 || !state.containsKey("device:" + user[0] + ":" + user[1]))
            throw new Refused(401, "{\"error\":\"unknown merchant or device\"}");
        return user;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static String hex() {
        return String.format("%016x", random.nextLong());
    }

    /** The value kept under key in the system properties, which every Robolectric sandbox sees. */
    @SuppressWarnings("unchecked")
    static <T> T shared(String key, T value) {
        synchronized (System.getProperties()) {
            Object old = System.getProperties().get(key);
            if (old != null)
                return (T) old;
            System.getProperties().put(key, value);
            return value;
        }
    }

    /** An error reply: its HTTP status and JSON body. */
    private static final class Refused extends Exception {
        final int status;
        final String body;

        Refused(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }
}
