/*
 * Stand-in for the shop backend, which can't be had here: a small working replacement over plain
 * HTTP on port 80 (http://shop.partner.example/api/..., the host resolved through stubs/hosts).
 * It reads the multipart requests of the app's HTTPPostAsyncTask* classes and answers from the data
 * in stubs/shop: codes.json (voucher codes) and projects/<id>/ (project.json and the art folder
 * android/, zipped on request). Uploaded photos are stored in a temporary folder; card charges go
 * to the payment provider's stand-in. Every request is recorded in `received`.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Shop {

    public static final int PORT = 80;
    static final File DATA = new File("stubs/shop");

    /**
     * Every request received, oldest first: "request" holds its name (voucher, upload, ...), the
     * other keys its text fields, and each file part its stored file's path. Kept in the system
     * properties, like the server, so that each Robolectric sandbox sees the same ones.
     */
    public static final List<Map<String, String>> received = PaymentProvider.shared("standin.Shop.received",
            Collections.synchronizedList(new ArrayList<Map<String, String>>()));
    private static final Map<String, String> transactions = PaymentProvider.shared("standin.Shop.transactions",
            Collections.synchronizedMap(new LinkedHashMap<String, String>()));
    private static final String[] BILLING = {"email", "first_name", "last_name", "street", "zip", "city"};
    private static final String[] SHIPPING = {"first_name", "last_name", "street", "zip", "city", "quantity"};

    public static synchronized void start() {
        if (System.getProperties().get("standin.Shop.server") != null)
            return;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(PORT), 0);
            final File uploads = Files.createTempDirectory("shop-uploads").toFile();
            server.createContext("/api/", exchange -> handle(exchange, uploads));
            server.start();
            System.getProperties().put("standin.Shop.server", server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The latest record of the named request, or null. */
    public static Map<String, String> last(String request) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--)
                if (request.equals(received.get(i).get("request")))
                    return received.get(i);
        }
        return null;
    }

    private static void handle(HttpExchange exchange, File uploads) throws IOException {
        String request = exchange.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("request", request);
        byte[] reply;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            Map<String, byte[]> files = parseMultipart(exchange, fields);
            if (exchange.getRequestHeaders().getFirst("X-API-KEY") == null) {
                status = 401;
                reply = error("missing X-API-KEY");
            } else if (request.equals("picturezip") && art(fields.get("id")) != null) {
                reply = zip(art(fields.get("id")));
                type = "application/zip";
            } else {
                reply = answer(request, fields, files, uploads).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = error(e.toString());
        }
        received.add(fields);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JSONObject answer(String request, Map<String, String> fields, Map<String, byte[]> files, File uploads)
            throws IOException, JSONException {
        String id = fields.get("id");
        switch (request) {
            case "voucher": {
                JSONObject codes = new JSONObject(read(new File(DATA, "codes.json")));
                if (id == null || !codes.has(id))
                    return new JSONObject().put("error", "unknown voucher code: " + id);
                return new JSONObject().put("requested_code", id).put("details", codes.getJSONObject(id));
            }
            case "project": {
                File project = id == null ? null : new File(DATA, "projects/" + new File(id).getName() + "/project.json");
                if (project == null || !project.isFile())
                    return new JSONObject().put("error", "unknown project: " + id);
                return new JSONObject().put("requested_project", id).put("details", new JSONObject(read(project)));
            }
            case "picturezip":
                return new JSONObject().put("error", "no art for project: " + id);
            case "upload": {
                String missing = missing(fields, "customer_id", "device_id", "project_id");
                if (missing != null)
                    return new JSONObject().put("error", "missing " + missing);
                if (files.isEmpty())
                    return new JSONObject().put("error", "no photos received");
                File folder = new File(uploads, new File(fields.get("project_id")).getName());
                folder.mkdirs();
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    File stored = new File(folder, file.getKey() + ".png");
                    Files.write(stored.toPath(), file.getValue());
                    fields.put(file.getKey(), stored.getPath());
                }
                return new JSONObject().put("success", files.size() + " photos stored for order " + fields.get("project_id"));
            }
            case "address": {
                String missing = missing(fields, "customer_id", "device_id", "project_id", "total_amount");
                for (String key : BILLING)
                    missing = missing != null ? missing : missing(fields, "billing_address[" + key + "]");
                int addresses = 0, copies = 0;
                for (; fields.containsKey("shipping_address[" + addresses + "][first_name]"); addresses++) {
                    for (String key : SHIPPING)
                        missing = missing != null ? missing : missing(fields, "shipping_address[" + addresses + "][" + key + "]");
                    if (missing == null)
                        copies += Integer.parseInt(fields.get("shipping_address[" + addresses + "][quantity]"));
                }
                if (missing == null && addresses == 0)
                    missing = "shipping_address[0]";
                if (missing != null)
                    return new JSONObject().put("error", "missing " + missing);
                if (!fields.get("billing_address[email]").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return new JSONObject().put("error", "invalid e-mail address");
                return new JSONObject().put("success", copies + " copies to " + addresses + " addresses for order "
                        + fields.get("project_id") + ", total " + fields.get("total_amount"));
            }
            case "charge": {
                String missing = missing(fields, "project_id", "belvivio_token", "amount");
                if (missing != null)
                    return new JSONObject().put("error", "missing " + missing);
                if (!fields.get("amount").matches("\\d+") || Integer.parseInt(fields.get("amount")) <= 0)
                    return new JSONObject().put("error", "invalid amount " + fields.get("amount"));
                String transaction = PaymentProvider.charge(fields.get("belvivio_token"), Integer.parseInt(fields.get("amount")));
                if (transaction == null)
                    return new JSONObject().put("error", "declined by the payment provider");
                transactions.put(transaction, fields.get("belvivio_token"));
                return new JSONObject().put("success", transaction);
            }
            case "payment": {
                String missing = missing(fields, "customer_id", "device_id", "project_id", "payment_info");
                if (missing != null)
                    return new JSONObject().put("error", "missing " + missing);
                JSONObject info = new JSONObject(fields.get("payment_info"));
                // A card payment is reported with the transaction that this shop's charge issued.
                if (info.optString("name").equals("Belvivio-Transaction")
                        && !info.optString("token_id").equals(transactions.get(info.optString("transaction_id"))))
                    return new JSONObject().put("error", "unknown transaction " + info.optString("transaction_id"));
                return new JSONObject().put("success", "payment of order " + fields.get("project_id") + " recorded");
            }
            default:
                return new JSONObject().put("error", "unknown request " + request);
        }
    }

    private static String missing(Map<String, String> fields, String... keys) {
        for (String key : keys)
            if (fields.get(key) == null || fields.get(key).trim().isEmpty())
                return key;
        return null;
    }

    private static File art(String id) {
        File folder = id == null ? null : new File(DATA, "projects/" + new File(id).getName() + "/android");
        return folder != null && folder.isDirectory() ? folder : null;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry("android/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Puts the text parts into fields and returns the file parts by name. */
    private static Map<String, byte[]> parseMultipart(HttpExchange exchange, Map<String, String> fields) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!contentType.startsWith("multipart/form-data") || !boundary.find())
            return files;
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next)
                break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename="))
                    files.put(name.group(1), content);
                else
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return files;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] error(String message) {
        return ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8);
    }
}
