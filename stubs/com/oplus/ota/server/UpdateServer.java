// Stand-in for the update server, which cannot be had: a small HTTP server on this machine that
// speaks the protocol of ota.query.RequestBuilder / ota.query.ResponseParser. Requests carry a
// JSON body {"params": <encrypted>} and a protectedKey header; the server opens the session key
// with its RSA private key (RSA/OAEP, SHA-1, MGF1), decrypts the params (AES/GCM, 12-byte IV in
// front, Base64), and answers {"responseCode": ..., "body": <answer encrypted with the same
// session key>}. It keeps its own list of packages and answers an update query by comparing the
// otaVersion header of the request with them: the newest package newer than the device's version
// is offered, otherwise "no update". The check-down query (/checkDown/) is answered from the same
// list (is the held version, and each of its opex packages, still offered). The recruit queries
// (/recruit/checkV2, /recruit/systemUpdateCard, /recruit/extension: plain JSON, no encryption) are
// answered from the recruits added with addRecruit; the shelf (SOTA) queries from the shelf versions
// added with addShelf. Every request is recorded (getReceived), the
// feedback reports (/feedback/, /pushFeedback, ...) with their decrypted params.
//
// Start: java -cp <classes>:<gson jar> com.oplus.ota.server.UpdateServer [port] [packages.json]
// Package files added with addFile are served under /files/<name> with GET, honouring a
// "Range: bytes=a-b" request header (206 with the part asked for); each range asked is recorded.
// The enterprise query (GET /upgrade/getResource?upgradeCode=...) is answered, unencrypted, with
// the package added for that code with addEnterprisePackage, or code 10401 for an unknown code.
// It prints the address and public key to set as the settings com.oplus.ota.server_url and
// com.oplus.ota.server_pubkey (Settings.Global), which ServerConfig reads.
package com.oplus.ota.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UpdateServer {
    private volatile boolean questionnaireEnabled;
    /** One request the server received: its path, headers of interest and decrypted params. */
    public static final class Received {
        public final String path;
        public final String otaVersion;
        public final JsonObject params;

        Received(String path, String otaVersion, JsonObject params) {
            this.path = path;
            this.otaVersion = otaVersion;
            this.params = params;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer server;
    private final PrivateKey privateKey;
    private final String publicKey;
    private final List<JsonObject> packages = Collections.synchronizedList(new ArrayList<>());
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> recruits = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> shelves = Collections.synchronizedList(new ArrayList<>());
    private final java.util.Map<String, JsonObject> enterprisePackages = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private volatile int chunkDelayMs;

    public UpdateServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        privateKey = keyPair.getPrivate();
        publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/files/", this::serveFile);
        server.createContext("/upgrade/", this::serveEnterprise);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to set as com.oplus.ota.server_url. */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The Base64 X.509 public key to set as com.oplus.ota.server_pubkey. */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Adds a package to the list. Required: "otaVersion"; the other fields of the update answer
     * (versionName, androidVersion, colorOSVersion, securityPatch, description, components, ...)
     * are sent as given.
     */
    public void addPackage(JsonObject pkg) {
        if (!pkg.has("otaVersion")) {
            throw new IllegalArgumentException("package without otaVersion");
        }
        packages.add(pkg);
    }

    /** Whether the questionnaire query (/checkStatus/) answers that a questionnaire is open. */
    public void setQuestionnaireEnabled(boolean enabled) {
        questionnaireEnabled = enabled;
    }

    public void clearPackages() {
        packages.clear();
    }

    /** Serves data under /files/name; returns its address. */
    public String addFile(String name, byte[] data) {
        files.put(name, data);
        return getUrl() + "/files/" + name;
    }

    /** Slows file answers: a pause of this many ms after each 4 KiB sent (0: none). */
    public void setChunkDelayMs(int delayMs) {
        chunkDelayMs = delayMs;
    }

    /** The ranges asked for the files, as "name bytes=a-b" ("name all" without a range). */
    public List<String> getRanges() {
        synchronized (ranges) {
            return new ArrayList<>(ranges);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(name);
        if (data == null) {
            send(exchange, 404, "{\"responseCode\":404}");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(name + " " + (range == null ? "all" : range.trim()));
        long from = 0;
        long to = data.length - 1;
        int status = 200;
        if (range != null && range.trim().startsWith("bytes=")) {
            String[] parts = range.trim().substring("bytes=".length()).split("-", -1);
            from = Long.parseLong(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(parts[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long pos = from; pos <= to; pos += 4096) {
                out.write(data, (int) pos, (int) Math.min(4096, to - pos + 1));
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client stopped reading (a paused download): nothing more to send
        }
    }

    /**
     * Adds the enterprise package answered to an upgrade code on GET /upgrade/getResource
     * (app.upgrade.UpgradeRequestThread): its "data" fields (packageUrl, packageSize, packageMd5,
     * version, createTime, rollbackAble, orderName, upgradeString, privacyPolicy, ...) as given.
     */
    public void addEnterprisePackage(String upgradeCode, JsonObject data) {
        enterprisePackages.put(upgradeCode, data);
    }

    /**
     * The enterprise query: a known upgrade code is answered with code 10200 and its package, an
     * unknown one with 10401 (code not valid). The query parameters are recorded as the params.
     */
    private void serveEnterprise(HttpExchange exchange) throws IOException {
        JsonObject query = new JsonObject();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.addProperty(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        received.add(new Received(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("otaVersion"), query));
        JsonObject data = query.has("upgradeCode") ? enterprisePackages.get(query.get("upgradeCode").getAsString()) : null;
        JsonObject answer = new JsonObject();
        if (data == null) {
            answer.addProperty("code", 10401);
            answer.addProperty("msg", "upgrade code not valid");
        } else {
            answer.addProperty("code", 10200);
            answer.add("data", data);
        }
        send(exchange, 200, answer.toString());
    }

    public List<Received> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject request = JsonParser.parseString(readAll(exchange.getRequestBody())).getAsJsonObject();
            String protectedKey = exchange.getRequestHeaders().getFirst("protectedKey");
            if (protectedKey == null || !request.has("params")) {
                // The unencrypted recruit queries: answered from the recruits the server holds.
                received.add(new Received(path, request.has("otaVersion") ? request.get("otaVersion").getAsString() : null, request));
                send(exchange, 200, recruitAnswer(path, request).toString());
                return;
            }
            SecretKey key = openSessionKey(protectedKey);
            JsonObject params = JsonParser.parseString(decrypt(key, request.get("params").getAsString())).getAsJsonObject();
            String otaVersion = exchange.getRequestHeaders().getFirst("otaVersion");
            received.add(new Received(path, otaVersion, params));
            JsonObject answer = new JsonObject();
            if (path.startsWith("/update/")) {
                JsonObject pkg = newestAbove(otaVersion);
                JsonObject shelf = pkg == null ? newestShelfAnswer(params) : null;
                if (shelf != null) {
                    answer.addProperty("responseCode", 200);
                    answer.addProperty("body", encrypt(key, shelf.toString()));
                } else if (pkg == null) {
                    answer.addProperty("responseCode", 304);
                    answer.addProperty("errMsg", "no modify");
                    answer.addProperty("body", encrypt(key, "{}"));
                } else {
                    answer.addProperty("responseCode", 200);
                    answer.addProperty("body", encrypt(key, updateAnswer(pkg, params).toString()));
                }
            } else if (path.startsWith("/description/")) {
                // The notes of the version the request names: the device's own, or the new one
                // it holds ready to install.
                JsonObject pkg = named(otaVersion);
                JsonObject description = new JsonObject();
                if (pkg != null && pkg.has("description")) {
                    JsonObject desc = pkg.getAsJsonObject("description");
                    description.add("url", desc.get("url"));
                    description.add("panelUrl", desc.get("panelUrl"));
                    description.add("firstTitle", desc.get("firstTitle"));
                    description.add("timestampH5", pkg.get("timestampH5"));
                    description.add("versionTypeH5", pkg.get("versionTypeH5"));
                }
                answer.addProperty("responseCode", 200);
                answer.addProperty("body", encrypt(key, description.toString()));
            } else if (path.startsWith("/checkStatus/")) {
                JsonObject status = new JsonObject();
                status.addProperty("questionnaireEnable", questionnaireEnabled);
                answer.addProperty("responseCode", 200);
                answer.addProperty("body", encrypt(key, status.toString()));
            } else if (path.startsWith("/sotaUpdate/")) {
                // An empty shelf answer means no update.
                JsonObject shelf = sotaUpdateAnswer(params);
                answer.addProperty("responseCode", shelf.size() == 0 ? 304 : 200);
                answer.addProperty("body", encrypt(key, shelf.toString()));
            } else if (path.startsWith("/checkDown/")) {
                answer.addProperty("responseCode", 200);
                answer.addProperty("body", encrypt(key, checkDownAnswer(params).toString()));
            } else {
                // Feedback queries: received (see getReceived) and acknowledged.
                answer.addProperty("responseCode", 200);
                answer.addProperty("body", encrypt(key, "{}"));
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 400, "{\"responseCode\":400,\"errMsg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /**
     * Adds a recruit (a beta programme) with the device's appointment in it: "recruitAid",
     * "recruitType" (up_outer, internal_beta, ...), "status" (not_appointment, reviewing, pass, ...),
     * "activityTitle", "updateTime", and, for its notice, "noticeTitle", "noticeContent" and
     * "recruitEndTime" (ms). An optional "model" limits it to that device model.
     */
    public void addRecruit(JsonObject recruit) {
        if (!recruit.has("recruitAid")) {
            throw new IllegalArgumentException("recruit without recruitAid");
        }
        recruits.add(recruit);
    }

    public void clearRecruits() {
        recruits.clear();
    }

    /**
     * The recruit queries: /recruit/checkV2 lists the recruits for the device's model with its
     * appointment in each; /recruit/systemUpdateCard gives the appointment of the latest updated
     * one ("{}" when there is none); /recruit/extension gives the notice of the open recruit that
     * ends last (no body when none is open).
     */
    private JsonObject recruitAnswer(String path, JsonObject request) {
        String model = request.has("model") ? request.get("model").getAsString() : "";
        List<JsonObject> mine = new ArrayList<>();
        synchronized (recruits) {
            for (JsonObject r : recruits) {
                if (!r.has("model") || r.get("model").getAsString().equals(model)) {
                    mine.add(r);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", 200);
        if (path.startsWith("/recruit/checkV2")) {
            JsonArray list = new JsonArray();
            for (JsonObject r : mine) {
                JsonObject item = new JsonObject();
                item.add("recruitType", r.get("recruitType"));
                item.add("updateTime", r.get("updateTime"));
                JsonObject appointment = new JsonObject();
                appointment.add("status", r.get("status"));
                item.add("appointment", appointment);
                JsonObject info = new JsonObject();
                info.add("id", r.get("recruitAid"));
                info.add("activityTitle", r.get("activityTitle"));
                item.add("activitiesInfo", info);
                list.add(item);
            }
            answer.add("body", list);
        } else if (path.startsWith("/recruit/systemUpdateCard")) {
            JsonObject latest = null;
            for (JsonObject r : mine) {
                if (latest == null || text(r, "updateTime").compareTo(text(latest, "updateTime")) > 0) {
                    latest = r;
                }
            }
            JsonObject card = new JsonObject();
            if (latest != null) {
                card.add("recruitAid", latest.get("recruitAid"));
                JsonObject appointment = new JsonObject();
                appointment.add("status", latest.get("status"));
                card.addProperty("appointment", appointment.toString());
            }
            answer.addProperty("body", card.toString());
        } else if (path.startsWith("/recruit/extension")) {
            JsonObject open = null;
            for (JsonObject r : mine) {
                long end = r.has("recruitEndTime") ? r.get("recruitEndTime").getAsLong() : 0L;
                if (end > System.currentTimeMillis() && (open == null || end > open.get("recruitEndTime").getAsLong())) {
                    open = r;
                }
            }
            if (open != null) {
                JsonObject notice = new JsonObject();
                notice.add("recruitAid", open.get("recruitAid"));
                notice.add("noticeTitle", open.get("noticeTitle"));
                notice.add("noticeContent", open.get("noticeContent"));
                notice.add("recruitEndTime", open.get("recruitEndTime"));
                answer.add("body", notice);
            }
        } else {
            answer.addProperty("responseCode", 404);
            answer.addProperty("errMsg", "unknown recruit query");
        }
        return answer;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    /**
     * The check-down query: whether the version the device holds (its id among "ids") is still
     * offered ("OTA" false when no package of the list has that id), and for each opex package it
     * holds, code "0" when the package of that id still offers it ("opex" of the package:
     * {"opexPackage": [{"businessCode", "info": {"versionCode"}}]}), else "1" (withdrawn).
     */
    private JsonObject checkDownAnswer(JsonObject params) {
        JsonObject held = null;
        JsonArray ids = params.has("ids") ? params.getAsJsonArray("ids") : new JsonArray();
        synchronized (packages) {
            for (JsonObject pkg : packages) {
                String id = pkg.has("id") ? pkg.get("id").getAsString() : pkg.get("otaVersion").getAsString();
                for (JsonElement wanted : ids) {
                    if (wanted.isJsonPrimitive() && wanted.getAsString().equals(id)) {
                        held = pkg;
                    }
                }
            }
        }
        java.util.Set<String> offered = new java.util.HashSet<>();
        if (held != null && held.has("opex")) {
            JsonElement opex = held.get("opex");
            JsonObject opexJson = opex.isJsonPrimitive() ? JsonParser.parseString(opex.getAsString()).getAsJsonObject() : opex.getAsJsonObject();
            for (JsonElement e : opexJson.getAsJsonArray("opexPackage")) {
                JsonObject o = e.getAsJsonObject();
                offered.add(text(o, "businessCode") + "_" + text(o.getAsJsonObject("info"), "versionCode"));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("OTA", held != null);
        JsonArray opexResults = new JsonArray();
        if (params.has("opexPackage")) {
            for (JsonElement e : params.getAsJsonArray("opexPackage")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.add("businessCode", o.get("businessCode"));
                r.add("versionCode", o.get("versionCode"));
                r.addProperty("code", offered.contains(text(o, "businessCode") + "_" + text(o, "versionCode")) ? "0" : "1");
                opexResults.add(r);
            }
        }
        body.add("opex", opexResults);
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        return answer;
    }

    /**
     * Adds a shelf (SOTA) version: "sotaVersion" (required), "sotaName", "sotaVersionPath" (array
     * of versions), "url", "panel", "isNightUpdate", "multiInstall", "versionTypeH5", and "apk": its
     * apps, each with "moduleName", "moduleVersion" (version code) and the fields of its package
     * (type, size, md5, sizeAll, md5All, url, manualUrl) as given.
     */
    public void addShelf(JsonObject shelf) {
        if (!shelf.has("sotaVersion")) {
            throw new IllegalArgumentException("shelf without sotaVersion");
        }
        shelves.add(shelf);
    }

    /**
     * For an update query that finds no newer system package: the newest shelf version above the
     * device's ("sota" of the request; "new" when none is installed) with its app list, or null
     * when there is none.
     */
    private JsonObject newestShelfAnswer(JsonObject params) {
        String device = params.has("sota") ? params.getAsJsonObject("sota").get("sotaVersion").getAsString() : "new";
        JsonObject best = null;
        synchronized (shelves) {
            for (JsonObject shelf : shelves) {
                String version = shelf.get("sotaVersion").getAsString();
                if (("new".equals(device) || compareVersions(version, device) > 0)
                        && (best == null || compareVersions(version, best.get("sotaVersion").getAsString()) > 0)) {
                    best = shelf;
                }
            }
        }
        if (best == null) {
            return null;
        }
        JsonObject sota = best.deepCopy();
        JsonArray apps = new JsonArray();
        for (JsonElement app : best.getAsJsonArray("apk")) {
            JsonObject entry = new JsonObject();
            entry.add("moduleName", app.getAsJsonObject().get("moduleName"));
            entry.add("moduleVersion", app.getAsJsonObject().get("moduleVersion"));
            entry.add("sotaVersion", best.get("sotaVersion"));
            apps.add(entry);
        }
        sota.remove("apk");
        JsonObject moduleMap = new JsonObject();
        moduleMap.add("apk", apps);
        sota.add("moduleMap", moduleMap);
        JsonObject answer = new JsonObject();
        answer.add("sota", sota);
        return answer;
    }

    /**
     * A shelf query (/sotaUpdate/): for each asked app ("sau" of moduleMap), the app of that shelf
     * version when its version code is above the asked one; empty (no update) when none is.
     */
    private JsonObject sotaUpdateAnswer(JsonObject params) {
        JsonArray offered = new JsonArray();
        long total = 0;
        JsonObject found = null;
        JsonObject asked = params.getAsJsonObject("moduleMap");
        for (JsonElement element : asked != null && asked.has("sau") ? asked.getAsJsonArray("sau") : new JsonArray()) {
            JsonObject app = element.getAsJsonObject();
            synchronized (shelves) {
                for (JsonObject shelf : shelves) {
                    if (!shelf.get("sotaVersion").getAsString().equals(app.get("sotaVersion").getAsString())) {
                        continue;
                    }
                    for (JsonElement have : shelf.getAsJsonArray("apk")) {
                        JsonObject module = have.getAsJsonObject();
                        if (module.get("moduleName").equals(app.get("moduleName"))
                                && module.get("moduleVersion").getAsLong() > app.get("moduleVersion").getAsLong()) {
                            JsonObject entry = module.deepCopy();
                            entry.add("sotaName", shelf.get("sotaName"));
                            entry.add("sotaVersion", shelf.get("sotaVersion"));
                            entry.add("moduleRequestVersion", app.get("moduleVersion"));
                            offered.add(entry);
                            total += module.has("size") ? module.get("size").getAsLong() : 0;
                            found = shelf;
                        }
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (found != null) {
            JsonObject moduleMap = new JsonObject();
            moduleMap.add("apk", offered);
            answer.add("moduleMap", moduleMap);
            answer.addProperty("size", total);
            for (String name : new String[]{"multiInstall", "versionTypeH5"}) {
                if (found.has(name)) {
                    answer.addProperty(name, found.get(name).isJsonPrimitive() ? found.get(name).getAsString() : found.get(name).toString());
                }
            }
        }
        return answer;
    }

    private JsonObject named(String version) {
        synchronized (packages) {
            for (JsonObject pkg : packages) {
                if (pkg.get("otaVersion").getAsString().equals(version)) {
                    return pkg;
                }
            }
        }
        return null;
    }

    private JsonObject newestAbove(String deviceVersion) {
        JsonObject best = null;
        synchronized (packages) {
            for (JsonObject pkg : packages) {
                String version = pkg.get("otaVersion").getAsString();
                if (deviceVersion != null && compareVersions(version, deviceVersion) <= 0) {
                    continue;
                }
                if (best == null || compareVersions(version, best.get("otaVersion").getAsString()) > 0) {
                    best = pkg;
                }
            }
        }
        return best;
    }

    /**
     * The package as the update answer: its own fields, with the security patches the device sent
     * where the package names none, and an id when it has none.
     */
    private static JsonObject updateAnswer(JsonObject pkg, JsonObject params) {
        JsonObject answer = pkg.deepCopy();
        if (!answer.has("securityPatch") && params.has("securityPatch")) {
            answer.add("securityPatch", params.get("securityPatch"));
        }
        if (!answer.has("securityPatchVendor") && params.has("securityPatchVendor")) {
            answer.add("securityPatchVendor", params.get("securityPatchVendor"));
        }
        if (!answer.has("id")) {
            answer.addProperty("id", answer.get("otaVersion").getAsString());
        }
        return answer;
    }

    /**
     * Compares versions by their runs of digits as numbers and their other runs as text, so
     * "X_11.A.9" is older than "X_11.A.10".
     */
    public static int compareVersions(String a, String b) {
        List<String> pa = runs(a);
        List<String> pb = runs(b);
        for (int i = 0; i < Math.min(pa.size(), pb.size()); i++) {
            String x = pa.get(i);
            String y = pb.get(i);
            int c;
            if (Character.isDigit(x.charAt(0)) && Character.isDigit(y.charAt(0))) {
                c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(pa.size(), pb.size());
    }

    private static List<String> runs(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            int j = i;
            boolean digit = Character.isDigit(s.charAt(i));
            while (j < s.length() && Character.isDigit(s.charAt(j)) == digit) {
                j++;
            }
            out.add(s.substring(i, j));
            i = j;
        }
        return out;
    }

    private SecretKey openSessionKey(String protectedKey) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String keyText = new String(rsa.doFinal(Base64.getDecoder().decode(protectedKey)), StandardCharsets.UTF_8);
        return new SecretKeySpec(Base64.getDecoder().decode(keyText), "AES");
    }

    private static String decrypt(SecretKey key, String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
        return new String(aes.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static String encrypt(SecretKey key, String text) throws Exception {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] body = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        UpdateServer server = new UpdateServer(port);
        if (args.length > 1) {
            JsonElement list = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            JsonArray array = list.isJsonArray() ? list.getAsJsonArray() : list.getAsJsonObject().getAsJsonArray("packages");
            for (JsonElement element : array) {
                server.addPackage(element.getAsJsonObject());
            }
        }
        server.start();
        System.out.println("com.oplus.ota.server_url=" + server.getUrl());
        System.out.println("com.oplus.ota.server_pubkey=" + server.getPublicKey());
    }
}
