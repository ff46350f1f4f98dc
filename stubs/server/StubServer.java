/*
 * Stand-in for the outside servers the app talks to: the game's SDK server (sdk.game.example /v3/...),
 * the hot-update server (update-server.example /hotupdate/...) and the anti-addiction check server
 * (sdk.gamehub.example /v1/game/checkonline). It speaks the protocol of the SDK client (net/utils/ZwHttpUtil,
 * net/api/*, utils/AESCBCUtils and Md5Utils).
 *
 * JDK only, no build step:  java stubs/server/StubServer.java <keystore.p12>   (run from the repo root;
 * the keystore's password is "changeit"). Listens on 127.0.0.1:443 (TLS) and 127.0.0.1:80, same handlers
 * on both. Data files: stubs/server/init.json (app/init data), stubs/server/game/ (the hot-update game;
 * game/version.txt holds the default version). Everything else lives in memory.
 *
 * Paths of the stand-in's own (GET, any host, both ports), for runs and tests:
 *   /stub/reset                          forget accounts, orders, SMS codes, received requests and config
 *   /stub/config?k=v&...                 set config values (an empty value removes the key); replies the config
 *   /stub/sms?phone=&code_type=          the last SMS code sent for that phone and type (404 if none)
 *   /stub/pay?orderid=                   mark that order paid
 *   /stub/received?path=message/logs     JSON array of the parameter maps received on that path, in order
 *   /stub/account?username=&password=[&phone=][&age=]   create an account (age > 0 = real-named); replies its user_id
 * Config keys: init_code (200), any InitData field of init.json, cert (api/init1 text; blank = empty), status (1),
 *   pay_type (2), pay_need_idcard (0), online_state (0), online_msg, version (game/version.txt or 1.0.0),
 *   open_bind (0), count_open (0), remained_ts (0), night_open_sign_out (0), check_ts (60), msg, force_bind (0),
 *   fail (/v3 endpoints or hot-update files, "version.json" and "zip", comma-separated, whose requests get the
 *   connection closed with no reply), missing (hot-update files answered 404), zip_bytes (the zip cut to its
 *   first n bytes), plain_reply (1: encrypted replies are Base64 of the plain JSON instead).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static final String AES_KEY = "fenledor2024zwsk";
    static final String AES_IV = "zwsdk-iv-1234567";
    static final String MD5_KEY = "YOUR_MD5_KEY";
    static final String PASSWORD = "changeit";
    static final String PAGE_BASE = "https://sdk.game.example/v3/";
    static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));
    static final String DEFAULT_MSG = "根据国家相关规定，未成年人仅可在规定时段进入游戏。";
    static final String CERT = "-----BEGIN CERTIFICATE-----\nU1RBTkQtSU4gTVNBIENFUlRJRklDQVRFIGZvciBjb20ucmVudmFkb3IubXViYW8=\n-----END CERTIFICATE-----";

    /** postText endpoints: encrypted body and encrypted reply. */
    static final List<String> TEXT_ENDPOINTS = Arrays.asList("app/init", "api/init1", "message/logs", "message/sms",
            "message/sendPay", "account/login", "account/phonelogin", "account/quick", "account/reg", "account/phoneReg",
            "account/forgotPwd", "account/editpwd", "account/bindPhone", "account/bindIdcard", "order/create");

    static class Account {
        String username, password, phone, userId, accessToken, sdkToken;
        int age;
        boolean realNamed;
    }

    static class Order {
        String orderid, ext, userId;
        int payType;
        boolean paid;
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>(); // by username
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, String> smsCodes = new LinkedHashMap<>(); // "phone|code_type" -> code
    static final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    static final Map<String, String> config = new LinkedHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static int nextUserId = 10001;
    static int nextOrder = 1;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/StubServer.java <keystore.p12>");
            System.exit(2);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    StubServer.handle(ex);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    sendPlain(ex, 500, "stub error: " + e);
                } finally {
                    ex.close();
                }
            }
        };
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stub server listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http), data in " + DIR);
    }

    // ---------------------------------------------------------------- routing

    static synchronized void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        System.out.println(method + " " + (host == null ? "" : host) + ex.getRequestURI());

        if (path.startsWith("/stub/")) {
            admin(ex, path.substring(6), parseQuery(query));
        } else if (path.equals("/v1/game/checkonline") && method.equals("GET")) {
            Map<String, String> params = parseQuery(query);
            record("v1/game/checkonline", params);
            if (!signOk(params)) System.out.println("  warning: checkonline sign mismatch");
            int state = cfgInt("online_state", 0);
            String msg = cfg("online_msg", state == 1 ? "您今日的游戏时间已用完，请注意休息。" : state == 2 ? "请先完成实名认证后再进入游戏。" : "");
            sendJson(ex, map("code", 200, "data", map("state", state, "msg", msg)));
        } else if (path.equals("/hotupdate/version.json") && method.equals("GET")) {
            hotUpdate(ex, "version.json", "text/plain; charset=utf-8", version().getBytes(UTF_8));
        } else if (path.equals("/hotupdate/files/game" + version() + ".zip") && method.equals("GET")) {
            byte[] zip = gameZip();
            hotUpdate(ex, "zip", "application/zip", Arrays.copyOf(zip, Math.min(cfgInt("zip_bytes", zip.length), zip.length)));
        } else if (path.startsWith("/v3/") && method.equals("GET")
                && (path.equals("/v3/pay/page") || path.startsWith("/v3/page/"))) {
            page(ex, path.substring(4), parseQuery(query));
        } else if (path.startsWith("/v3/") && method.equals("POST")) {
            v3(ex, path.substring(4), readBody(ex));
        } else {
            sendPlain(ex, 404, "not found: " + path);
        }
    }

    static void v3(HttpExchange ex, String ep, String body) throws Exception {
        if (Arrays.asList(cfg("fail", "").split(",")).contains(ep)) {
            System.out.println("  closed with no reply");
        } else if (TEXT_ENDPOINTS.contains(ep)) {
            Map<String, String> params;
            try {
                params = decodeText(body);
            } catch (Exception e) {
                System.out.println("  cannot decode body: " + e);
                sendText(ex, error(400, "请求数据有误"));
                return;
            }
            record(ep, params);
            sendText(ex, textEndpoint(ep, params));
        } else if (ep.equals("user/channelfixlogin") || ep.equals("channel/order") || ep.equals("order/check")) {
            Map<String, String> params = parseQuery(body);
            record(ep, params);
            Map<String, Object> reply;
            if (!signOk(params)) {
                reply = map("code", 403, "message", "sign error");
            } else if (ep.equals("user/channelfixlogin")) {
                reply = map("code", 200, "data", map("status", cfgInt("status", 1)));
            } else if (ep.equals("channel/order")) {
                reply = createOrder(params);
            } else {
                Order order = orders.get(params.get("orderid"));
                reply = order == null ? map("code", 404, "message", "订单不存在")
                        : order.paid ? map("code", 200, "message", "已支付", "data", orderData(order))
                        : map("code", 202, "message", "未支付", "data", orderData(order));
            }
            if (ep.equals("order/check")) sendText(ex, reply);
            else sendJson(ex, reply);
        } else {
            sendPlain(ex, 404, "not found: /v3/" + ep);
        }
    }

    // ---------------------------------------------------------------- postText endpoints

    static Map<String, Object> textEndpoint(String ep, Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        switch (ep) {
            case "app/init": {
                Map<String, Object> data = initData();
                return map("code", cfgInt("init_code", 200), "message", "ok", "data", data);
            }
            case "api/init1":
                return map("code", 200, "message", "ok", "data", map("content", cfg("cert", CERT).trim()));
            case "message/logs":
            case "message/sendPay":
                System.out.println("  " + ep + ": " + json(p));
                return map("code", 200, "message", "ok");
            case "message/sms": {
                if (empty(phone) || empty(p.get("code_type"))) return error(400, "手机号不能为空");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone + "|" + p.get("code_type"), code);
                System.out.println("  SMS code for " + phone + " (" + p.get("code_type") + "): " + code);
                return map("code", 200, "message", "验证码已发送");
            }
            case "account/reg": {
                if (empty(p.get("username")) || empty(p.get("password"))) return error(400, "用户名和密码不能为空");
                if (findAccount(p.get("username")) != null) return error(409, "用户名已存在");
                return userReply("注册成功", newAccount(p.get("username"), p.get("password"), null));
            }
            case "account/phoneReg": {
                if (!codeOk(phone, p.get("code_type"), p.get("code"))) return error(400, "验证码错误");
                if (empty(p.get("password"))) return error(400, "密码不能为空");
                if (byPhone(phone) != null || accounts.containsKey(phone)) return error(409, "该手机号已注册");
                return userReply("注册成功", newAccount(phone, p.get("password"), phone));
            }
            case "account/login": {
                Account a = findAccount(p.get("username"));
                if (a == null) return error(404, "账号不存在");
                if (!a.password.equals(p.get("password"))) return error(401, "密码错误");
                return userReply("登录成功", a);
            }
            case "account/phonelogin": {
                if (!codeOk(phone, "loginphone", p.get("code"))) return error(400, "验证码错误");
                Account a = byPhone(phone);
                if (a == null) a = newAccount(accounts.containsKey(phone) ? "p" + phone : phone, randomText(8), phone);
                return userReply("登录成功", a);
            }
            case "account/quick": {
                String name;
                do {
                    name = "zw" + String.format("%06d", random.nextInt(1000000));
                } while (accounts.containsKey(name));
                Account a = newAccount(name, randomText(8), null);
                System.out.println("  guest account " + a.username + " / " + a.password);
                Map<String, Object> data = userData(a);
                data.put("password", a.password);
                return map("code", 200, "msg", "游客账号：" + a.username + "，密码：" + a.password, "data", data);
            }
            case "account/forgotPwd": {
                if (!codeOk(phone, "findpwd", p.get("code"))) return error(400, "验证码错误");
                Account a = byPhone(phone);
                if (a == null) return error(404, "该手机号未绑定账号");
                if (empty(p.get("password")) || !p.get("password").equals(p.get("confirm_password"))) {
                    return error(400, "两次输入的密码不一致");
                }
                a.password = p.get("password");
                return map("code", 200, "message", "密码已重置");
            }
            case "account/editpwd": {
                Account a = findAccount(p.get("username"));
                if (a == null) return error(404, "账号不存在");
                if (!a.password.equals(p.get("password"))) return error(401, "原密码错误");
                if (empty(p.get("new_password")) || !p.get("new_password").equals(p.get("confirm_password"))) {
                    return error(400, "两次输入的密码不一致");
                }
                a.password = p.get("new_password");
                return map("code", 200, "message", "密码修改成功");
            }
            case "account/bindPhone": {
                Account a = byId(p.get("user_id"));
                if (a == null) return error(404, "账号不存在");
                if (!codeOk(phone, "bindphone", p.get("code"))) return error(400, "验证码错误");
                Account other = byPhone(phone);
                if (other != null && other != a) return error(409, "该手机号已绑定其他账号");
                a.phone = phone;
                return userReply("绑定成功", a);
            }
            case "account/bindIdcard": {
                Account a = byId(p.get("user_id"));
                if (a == null) return error(404, "账号不存在");
                LocalDate birth = birthDate(p.get("idcard"));
                if (empty(p.get("real_name")) || birth == null) return error(400, "身份证号码有误");
                a.age = Period.between(birth, LocalDate.now()).getYears();
                a.realNamed = true;
                return userReply("实名认证成功", a);
            }
            case "order/create":
                return createOrder(p);
            default:
                return error(404, "未知接口");
        }
    }

    static Map<String, Object> createOrder(Map<String, String> p) {
        Account a = byId(p.get("user_id"));
        if (cfgInt("pay_need_idcard", 0) == 1 && (a == null || !a.realNamed)) {
            return map("code", 400, "message", "请先完成实名认证");
        }
        Order o = new Order();
        o.orderid = "ZW" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
        o.ext = p.get("extension") == null ? "" : p.get("extension");
        o.userId = p.get("user_id");
        o.payType = cfgInt("pay_type", 2);
        orders.put(o.orderid, o);
        System.out.println("  order " + o.orderid + " for user " + o.userId + ", money " + p.get("money"));
        return map("code", 200, "message", "ok", "data", orderData(o));
    }

    static Map<String, Object> orderData(Order o) {
        return map("orderid", o.orderid, "ext", o.ext, "pay_type", o.payType,
                "pay_url", PAGE_BASE + "pay/page?orderid=" + o.orderid);
    }

    static Map<String, Object> initData() throws IOException {
        Map<String, Object> data = readFlatJson(new File(DIR, "init.json"));
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String v = config.get(e.getKey());
            if (v != null) {
                e.setValue(e.getValue() instanceof Number && v.matches("-?\\d+") ? (Object) Long.parseLong(v) : v);
            }
        }
        return data;
    }

    // ---------------------------------------------------------------- accounts

    static Account newAccount(String username, String password, String phone) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.phone = phone;
        a.userId = String.valueOf(nextUserId++);
        a.accessToken = randomHex();
        a.sdkToken = randomHex();
        accounts.put(username, a);
        return a;
    }

    /** By username, or by a bound phone given as the username. */
    static Account findAccount(String name) {
        if (empty(name)) return null;
        Account a = accounts.get(name);
        return a != null ? a : byPhone(name);
    }

    static Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!empty(phone) && phone.equals(a.phone)) return a;
        }
        return null;
    }

    static Account byId(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) return a;
        }
        return null;
    }

    static Map<String, Object> userReply(String msg, Account a) {
        return map("code", 200, "msg", msg, "data", userData(a));
    }

    static Map<String, Object> userData(Account a) {
        return map("user_id", a.userId, "username", a.username, "access_token", a.accessToken,
                "sdk_token", a.sdkToken, "age", a.age, "count_open", cfgInt("count_open", 0),
                "remained_ts", cfgInt("remained_ts", 0), "night_open_sign_out", cfgInt("night_open_sign_out", 0),
                "check_ts", cfgInt("check_ts", 60), "msg", cfg("msg", DEFAULT_MSG), "force_bind", cfgInt("force_bind", 0),
                "open_bind", cfgInt("open_bind", 0), "is_bind_phone", empty(a.phone) ? 0 : 1,
                "is_idcard_check", a.realNamed ? 1 : 0);
    }

    static boolean codeOk(String phone, String type, String code) {
        return !empty(code) && code.equals(smsCodes.get(phone + "|" + type));
    }

    /** 18-character mainland ID: 17 digits then a digit or X; the birth date YYYYMMDD at positions 7-14. */
    static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return d.getYear() < 1900 || d.isAfter(LocalDate.now()) ? null : d;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- admin paths, pages, hot update

    static void admin(HttpExchange ex, String name, Map<String, String> q) throws Exception {
        String text;
        switch (name) {
            case "reset":
                accounts.clear();
                orders.clear();
                smsCodes.clear();
                received.clear();
                config.clear();
                nextOrder = 1;
                text = "ok";
                break;
            case "config":
                for (Map.Entry<String, String> e : q.entrySet()) {
                    if (e.getValue().isEmpty()) config.remove(e.getKey());
                    else config.put(e.getKey(), e.getValue());
                }
                sendJson(ex, new LinkedHashMap<String, Object>(config));
                return;
            case "sms":
                text = smsCodes.get(q.get("phone") + "|" + q.get("code_type"));
                break;
            case "pay": {
                Order o = orders.get(q.get("orderid"));
                if (o != null) o.paid = true;
                text = o == null ? null : "ok";
                break;
            }
            case "received": {
                List<Map<String, String>> list = received.get(q.get("path"));
                sendJson(ex, list == null ? new ArrayList<Object>() : list);
                return;
            }
            case "account": {
                if (empty(q.get("username")) || empty(q.get("password")) || findAccount(q.get("username")) != null) {
                    sendPlain(ex, 409, "username missing or taken");
                    return;
                }
                Account a = newAccount(q.get("username"), q.get("password"), empty(q.get("phone")) ? null : q.get("phone"));
                a.age = q.get("age") == null ? 0 : Integer.parseInt(q.get("age"));
                a.realNamed = a.age > 0;
                text = a.userId;
                break;
            }
            default:
                text = null;
        }
        sendPlain(ex, text == null ? 404 : 200, text == null ? "not found" : text);
    }

    static void page(HttpExchange ex, String page, Map<String, String> q) throws IOException {
        String title = page.equals("pay/page") ? "支付页面（测试服务）" : "页面 " + escapeHtml(page.substring(5)) + "（测试服务）";
        String detail = page.equals("pay/page")
                ? "订单 " + escapeHtml(q.get("orderid")) + "：" + (orders.containsKey(q.get("orderid"))
                        && orders.get(q.get("orderid")).paid ? "已支付" : "未支付")
                : "这是测试服务提供的占位页面：/v3/" + escapeHtml(page);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + detail + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    /** A hot-update file ("version.json" or "zip"), unless config fail or missing names it. */
    static void hotUpdate(HttpExchange ex, String name, String type, byte[] body) throws IOException {
        if (Arrays.asList(cfg("fail", "").split(",")).contains(name)) {
            System.out.println("  closed with no reply");
        } else if (Arrays.asList(cfg("missing", "").split(",")).contains(name)) {
            sendPlain(ex, 404, "not found: " + name);
        } else {
            send(ex, 200, type, body);
        }
    }

    static String version() throws IOException {
        File f = new File(DIR, "game/version.txt");
        String fallback = f.isFile() ? new String(Files.readAllBytes(f.toPath()), UTF_8).trim() : "1.0.0";
        return cfg("version", fallback.isEmpty() ? "1.0.0" : fallback);
    }

    /** The game folder (without version.txt) as a zip, paths relative to the folder. */
    static byte[] gameZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, new File(DIR, "game"), "");
        }
        return bytes.toByteArray();
    }

    static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, f, prefix + f.getName() + "/");
            } else if (!(prefix.isEmpty() && f.getName().equals("version.txt"))) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    // ---------------------------------------------------------------- wire format

    static Cipher aes(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(AES_KEY.getBytes(US_ASCII), "AES"),
                new IvParameterSpec(AES_IV.getBytes(US_ASCII)));
        return c;
    }

    /** URL-safe Base64 -> AES Base64 text -> AES decrypt -> k=v&k=v. */
    static Map<String, String> decodeText(String body) throws Exception {
        String aesText = new String(Base64.getUrlDecoder().decode(body.trim()), US_ASCII);
        byte[] plain = aes(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(aesText));
        return parseQuery(new String(plain, UTF_8));
    }

    /** JSON -> AES encrypt -> Base64 -> Base64 of those ASCII bytes. */
    static String encodeReply(String json) throws Exception {
        byte[] cipher = aes(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(UTF_8));
        String aesText = Base64.getEncoder().encodeToString(cipher);
        return Base64.getEncoder().encodeToString(aesText.getBytes(US_ASCII));
    }

    /** Md5Utils.sgin: params sorted by key, empty names/values skipped, URL-encoded, "&"-joined, plus the key. */
    static boolean signOk(Map<String, String> params) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getKey().equals("sign") || empty(e.getKey()) || empty(e.getValue())) continue;
            if (b.length() > 0) b.append('&');
            b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((b + MD5_KEY).getBytes(UTF_8)));
        return params.get("sign") != null && md5.equals(params.get("sign").trim());
    }

    static Map<String, String> parseQuery(String text) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    static void sendText(HttpExchange ex, Map<String, Object> reply) throws Exception {
        String json = json(reply);
        System.out.println("  -> " + json);
        String text = cfgInt("plain_reply", 0) == 1 ? Base64.getEncoder().encodeToString(json.getBytes(UTF_8)) : encodeReply(json);
        send(ex, 200, "text/plain; charset=utf-8", text.getBytes(US_ASCII));
    }

    static void sendJson(HttpExchange ex, Object reply) throws IOException {
        String json = json(reply);
        System.out.println("  -> " + json);
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    static void sendPlain(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(UTF_8));
    }

    /** Always sends Content-Length (the hot-update client divides by it). */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void record(String path, Map<String, String> params) {
        if (!received.containsKey(path)) received.put(path, new ArrayList<Map<String, String>>());
        received.get(path).add(params);
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> error(int code, String text) {
        return map("code", code, "msg", text, "message", text);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String cfg(String key, String fallback) {
        return config.getOrDefault(key, fallback);
    }

    static int cfgInt(String key, int fallback) {
        return config.containsKey(key) ? Integer.parseInt(config.get(key).trim()) : fallback;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    static String escapeHtml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            b.append('[');
            for (Object item : (List<?>) o) {
                b.append(b.length() > 1 ? "," : "").append(json(item));
            }
            return b.append(']').toString();
        }
        b.append('"');
        for (char c : o.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    static final Pattern JSON_MEMBER = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+|true|false|null)");

    /** Reads a flat JSON object of strings, integers, booleans and nulls (enough for init.json). */
    static Map<String, Object> readFlatJson(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), UTF_8);
        Map<String, Object> out = new LinkedHashMap<>();
        Matcher m = JSON_MEMBER.matcher(text);
        while (m.find()) {
            String raw = m.group(2);
            Object value = m.group(3) != null ? unescape(m.group(3)) : raw.equals("null") ? null
                    : raw.equals("true") || raw.equals("false") ? (Object) Boolean.valueOf(raw) : (Object) Long.parseLong(raw);
            out.put(unescape(m.group(1)), value);
        }
        return out;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                b.append(c);
                continue;
            }
            char n = s.charAt(++i);
            if (n == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
            }
        }
        return b.toString();
    }
}
