/*
 * Stand-in for the game's account and payment backend, which this project can't have: a small HTTP
 * server on 127.0.0.1 that does the backend's work in memory (accounts, passwords, guests, tokens,
 * verification codes, Huawei bindings, nicknames, deletes, orders, pay results, logs, role info).
 * Every request is {"data": Base64(RSA blocks of the request JSON)}, decrypted with the private half
 * of the key pair whose public half is the SDK's rsaPublicKey setting, and its SIGN is checked
 * against the APPID and APPKEY this server is started with. Codes "sent by mail" are printed on the
 * console as "code for ACCOUNT: NNNNNN". See README, "Stand-ins".
 */
package com.taldador.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

public class BackendStub {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_APPID = "example-game";
    public static final String DEFAULT_APPKEY = "example-game-key";

    /** The private half of the key pair (PKCS#8, Base64); the public half is the SDK's rsaPublicKey. */
    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDIFBo8flREIxnoqj6ZvQgChDK4sw6b/75uGLCNFHsitPjrp41vItCcmG3GEtW9VxGDkdik3VTw3rdbWHL0m+D7olIotuI5IA7FLEmueGle9Qrns4WVKBCAotFo+KW5D2zUIUT7277cLlwx1cY5ig6QOFmBoj48OaQNPmvNV/Wh9jBB5oDNBkua8++RQyYo4DG8J26m7pZKSWzgs17l0nncXFRercPKbf0Ket0NXsmZvpt3Kucdqi0fDibeNxKUBJRSfIx7J5t2Zo/idPsdE99VuNnwsR1UjaKstWyhjlLwhJ+2OReQ4pQ5p7LboKUzmhmb/bDOx0ZFuW6VOm7/KWsXAgMBAAECgf8CFYjbGHXIP+qv1xYlLn2RiSRTct9ewKCQhQanHDosImEgE0ll3vb3//PPcbgdlh/t6ZcCy0tsjDqyDjnO/SYFeQC3a9rvaBC/UmFyGnmpLjmZhZqJSIw4ys64894bZLhoJ/CQBGSjO9hkrIAOxAwNdIjPe4vVFMSgtAXAyH8b22/uNngebPR5ZIb7dkoYnVQ67RUPWXKCjnTiv7bzCrpGun6JWGrkggqwG+VnrUgGbykrsEZGLNb45gI5LwgFcJnOl4HNVgkKO8V2HGbnFjsVew0OohRffCtCm7V4VzU+F7DH8scxTsLrODT6cZtAl487DP1DuF82hvKj7sJvB4ECgYEA4ub5VNIRohFUVo00KHKEh35u9064Ak7gqVqvQfWMep3ReAxAKdOeOy7j4Z4Q31r8TyOsXWtOig8wLE/NMxO9UsOXkvBKxqePhRwuTYa2c8HPfNJN66BSXlrhaJn2wenlxsJO/To+wSyPDHKAcXa/0iDJI4yoghASFdYJeGPUKm8CgYEA4byGzCUNkyg/dQUU6B+S2SU6eK7F4XsL+RJKeeelALLA4uHSAx32Dw0e6hhMBtoQckHzzUcwtOj/ztvxa9MLidxm07nscLUJKBGTzEdwmy+caXy2ER4HPMc2/ILWeQnFRRaUbM5oPU7sk2qoEOnMWICfbv4Bqp9X6Kqqk2+bPdkCgYAsyl2Doeg7LuKQJ1WZemmw+YNcLFzkj7+HjtAz3A38EnVMFlcAKrb8hdgULIi2HpbZ5HfdBRa+6BqhVKt0HrxrvxKHvgl0x5TsONDnGuWfWi3kPPuGvOIloBkI9gOg6dQi9S50jG/g4DPoyB2UyFU7XJ939gc5jYSUbOj3q/Uw3wKBgQCJESKAftc5Ta0KbyV8tP9D3vkcInOBMGfauyKB1wg33lKE8T3GKsEn7n2hA1PWrT5jQmy5bsrCbuA1SRPUtvdApJXDZheNcD+5FsM5vP9BG63L16/twOAAJa7bsM5t/GLOSqGhV8uvvmakNJUMgApWivNEP/PfGJYWbtrYX2JSMQKBgQCJQAw6TbI0XYa+hcmHw/3df0bSCk/heDjoDAJkc1Leo08WXy+/T06CnMdD792t8hdwtOARVy4aGthwfcZYspv2YcK5rGTuYEksTS2SZ12+WY2n5Okmb+t8XpHq5woxH1Q4YG8wdWFSqW0dxFGU8Dq7wTOIqlyr1GVqc20BXUXCyA==";

    /** A player's account. A guest's account name is "guest-" and its user id. */
    private static class Account {
        String userId;
        String uniqueId = UUID.randomUUID().toString();
        String account;
        String password = "";
        String name;
        String type;
        String token = "";
        String registTime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static class Order {
        String userId;
        boolean paid;
    }

    /** A refused request: its code and msg go back to the SDK. */
    private static class Refused extends Exception {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Endpoint {
        JSONObject handle(JSONObject request) throws Refused, JSONException;
    }

    private final String appId;
    private final String appKey;
    private final PrintStream console;
    private final HttpServer server;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> huaweiBindings = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> userLogs = new ArrayList<>();
    private final List<String> gameInfo = new ArrayList<>();
    private int nextUserId = 100001;

    public BackendStub(int port, String appId, String appKey, PrintStream console) throws IOException, GeneralSecurityException {
        this.appId = appId;
        this.appKey = appKey;
        this.console = console;
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/";
        JSONObject info = reply("200", "ok");
        try {
            info.put("guestBtnIsCanShow", true).put("huaweiBtnIsCanShow", true).put("fbBtnIsCanShow", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        serve("interfaceInfo", request -> info);
        Map<String, Endpoint> endpoints = new TreeMap<>();
        endpoints.put("loginFuncName", this::login);
        endpoints.put("registerFuncName", this::register);
        endpoints.put("guestFuncName", this::guest);
        endpoints.put("autologinFuncName", this::autoLogin);
        endpoints.put("huaweiLoginFuncName", this::huaweiLogin);
        endpoints.put("forceBindFuncName", request -> sendCode(request.getString("account")));
        endpoints.put("submitForceBindEmailFuncName", this::forceBind);
        endpoints.put("forgetPasswordFuncName", request -> sendCode(known(request.getString("account")).account));
        endpoints.put("submitForgetPasswordFuncName", this::setPassword);
        endpoints.put("modifyPasswordFuncName", request -> sendCode(known(request.getString("account")).account));
        endpoints.put("submitModifyPasswordFuncName", this::setPassword);
        endpoints.put("bindFuncName", request -> sendCode(free(request.getString("account"))));
        endpoints.put("submitBindFuncName", this::bind);
        endpoints.put("logoutFuncName", this::logout);
        endpoints.put("clearAccountFuncName", this::clearAccount);
        endpoints.put("modifyNickNameFuncName", this::modifyNickName);
        endpoints.put("pOrderFuncName", this::order);
        endpoints.put("payCallbackFuncName", this::payCallback);
        endpoints.put("updateUserLogsFuncName", request -> store(userLogs, request));
        endpoints.put("updateGameInfoFuncName", request -> store(gameInfo, request));
        for (Map.Entry<String, Endpoint> endpoint : endpoints.entrySet()) {
            String path = endpoint.getKey().replace("FuncName", "");
            serve(path, endpoint.getValue());
            try {
                info.put(endpoint.getKey(), base + path);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String appId = args.length > 1 ? args[1] : DEFAULT_APPID;
        String appKey = args.length > 2 ? args[2] : DEFAULT_APPKEY;
        BackendStub backend = new BackendStub(port, appId, appKey, System.out);
        backend.start();
        System.out.println("backend stand-in on " + backend.rootUrl() + " for APPID " + appId);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/interfaceInfo";
    }

    private void serve(String path, Endpoint endpoint) {
        server.createContext("/sdk/" + path, exchange -> {
            JSONObject reply;
            synchronized (this) {
                reply = answer(exchange, endpoint);
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private JSONObject answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        try {
            JSONObject request = decrypt(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!sign(request).equals(request.optString("SIGN"))) {
                throw new Refused("401", "bad SIGN");
            }
            return endpoint.handle(request);
        } catch (Refused refused) {
            return reply(refused.code, refused.getMessage());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return reply("400", "undecryptable request");
        } catch (JSONException e) {
            return reply("400", "malformed request");
        }
    }

    private static JSONObject reply(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject decrypt(String body) throws JSONException, GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(new JSONObject(body).getString("data"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        int blockSize = 256;
        for (int offset = 0; offset < data.length; offset += blockSize) {
            byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            plain.write(block, 0, block.length);
        }
        return new JSONObject(new String(plain.toByteArray(), StandardCharsets.UTF_8));
    }

    /** SHA-256 of APPID, the sorted "key=value" pairs joined by "&" (all but SIGN, version and meta_type), and APPKEY. */
    private String sign(JSONObject request) throws GeneralSecurityException {
        TreeMap<String, String> fields = new TreeMap<>();
        for (java.util.Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("SIGN") && !key.equals("version") && !key.equals("meta_type")) {
                fields.put(key, request.optString(key));
            }
        }
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            pairs.append(pairs.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((appId + pairs + appKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String decode64(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private Account newAccount(String account, String type) {
        Account created = new Account();
        created.userId = String.valueOf(nextUserId++);
        created.account = account == null ? "guest-" + created.userId : account;
        created.name = created.account;
        created.type = type;
        accounts.put(created.account, created);
        return created;
    }

    private Account known(String account) throws Refused {
        Account found = accounts.get(account);
        if (found == null) {
            throw new Refused("404", "unknown account");
        }
        return found;
    }

    private Account byUserId(String userId) throws Refused {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        throw new Refused("404", "unknown account");
    }

    /** The login reply; a new access token unless the login replays the saved one. */
    private JSONObject loggedIn(Account account, String type, boolean newToken) throws JSONException {
        if (newToken) {
            account.token = UUID.randomUUID().toString().replace("-", "");
        }
        return reply("200", "login success")
                .put("user_id", account.userId).put("unique_id", account.uniqueId)
                .put("account", account.account).put("name", account.name).put("online", "1")
                .put("access_token", account.token).put("regist_time", account.registTime).put("type", type)
                .put("logintime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("activation_code", "GIFT-" + account.userId).put("activation_config", "Starter pack")
                .put("activation_status", "1");
    }

    private JSONObject login(JSONObject request) throws Refused, JSONException {
        Account account = known(request.getString("account"));
        if (account.password.isEmpty() || !account.password.equals(request.getString("password"))) {
            throw new Refused("403", "wrong password");
        }
        return loggedIn(account, "2", true);
    }

    private JSONObject register(JSONObject request) throws Refused, JSONException {
        String name = request.getString("account");
        Account account = newAccount(free(name), "2");
        account.password = request.getString("password");
        return loggedIn(account, "2", true);
    }

    private JSONObject guest(JSONObject request) throws JSONException {
        String phone = request.optString("phone_md5_code");
        Account account = guests.get(phone);
        if (account == null || !accounts.containsValue(account)) {
            account = newAccount(null, "1");
            guests.put(phone, account);
        }
        return loggedIn(account, "1", true);
    }

    private JSONObject autoLogin(JSONObject request) throws Refused, JSONException {
        Account account = known(request.getString("account"));
        if (account.token.isEmpty() || !account.token.equals(request.getString("access_token"))) {
            throw new Refused("401", "bad token");
        }
        return loggedIn(account, account.type, false);
    }

    private JSONObject huaweiLogin(JSONObject request) throws JSONException {
        Account account = huaweiBindings.get(decode64(request.getString("token")));
        if (account == null || !accounts.containsValue(account)) {
            return reply("505", "bind an e-mail to this Huawei ID").put("type", "6");
        }
        return loggedIn(account, "6", true);
    }

    private String free(String account) throws Refused {
        if (accounts.containsKey(account)) {
            throw new Refused("409", "account taken");
        }
        return account;
    }

    private JSONObject sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        console.println("code for " + account + ": " + code);
        return reply("200", "a code was sent to " + account);
    }

    private void useCode(String account, String code) throws Refused {
        if (code.isEmpty() || !code.equals(codes.get(account))) {
            throw new Refused("403", "wrong or unused code");
        }
        codes.remove(account);
    }

    private JSONObject setPassword(JSONObject request) throws Refused, JSONException {
        Account account = known(request.getString("account"));
        useCode(account.account, request.getString("code"));
        account.password = request.getString("password");
        account.token = "";
        return reply("200", "password changed");
    }

    private JSONObject forceBind(JSONObject request) throws Refused, JSONException {
        String email = request.getString("account");
        useCode(email, request.getString("code"));
        Account account = accounts.get(email);
        if (account == null) {
            account = newAccount(email, "6");
            account.name = decode64(request.getString("name"));
        }
        huaweiBindings.put(decode64(request.getString("token")), account);
        return loggedIn(account, "6", true);
    }

    /** Turns the device's guest account into an e-mail account. */
    private JSONObject bind(JSONObject request) throws Refused, JSONException {
        String email = request.getString("account");
        useCode(email, request.getString("code"));
        Account account = guests.remove(request.optString("phone_md5_code"));
        if (account == null || !accounts.containsValue(account)) {
            throw new Refused("404", "no guest account on this device");
        }
        accounts.remove(account.account);
        account.account = email;
        account.password = request.getString("password");
        account.type = "2";
        account.token = "";
        accounts.put(email, account);
        return reply("200", "e-mail bound").put("account", email);
    }

    private JSONObject logout(JSONObject request) throws Refused, JSONException {
        byUserId(request.getString("user_id")).token = "";
        return reply("200", "logged out");
    }

    private JSONObject clearAccount(JSONObject request) throws Refused, JSONException {
        Account account = byUserId(request.getString("user_id"));
        accounts.remove(account.account);
        return reply("200", "account deleted");
    }

    private JSONObject modifyNickName(JSONObject request) throws Refused, JSONException {
        Account account = byUserId(request.getString("user_id"));
        try {
            account.name = URLDecoder.decode(request.getString("nickname"), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return reply("200", "nickname changed").put("name", account.name);
    }

    private JSONObject order(JSONObject request) throws Refused, JSONException {
        String userId = byUserId(request.getString("user_id")).userId;
        String oid = request.getString("order_sign");
        if (orders.containsKey(oid)) {
            throw new Refused("409", "order already placed");
        }
        Order order = new Order();
        order.userId = userId;
        orders.put(oid, order);
        return reply("200", "order placed").put("order_sign", oid)
                .put("product_id", decode64(request.getString("product_id")));
    }

    private JSONObject payCallback(JSONObject request) throws Refused, JSONException {
        String oid = request.getString("sdk_order_id");
        Order order = orders.get(oid);
        if (order == null || !order.userId.equals(request.getString("user_id"))) {
            throw new Refused("404", "unknown order");
        }
        if (order.paid) {
            throw new Refused("409", "order already paid");
        }
        order.paid = true;
        return reply("200", "payment recorded").put("sdk_order_id", oid);
    }

    private JSONObject store(List<String> into, JSONObject request) throws JSONException {
        into.add(decode64(request.getString("Logs")));
        return reply("200", "stored");
    }
}
