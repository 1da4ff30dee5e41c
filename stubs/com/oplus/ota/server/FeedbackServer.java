// Stand-in for the feedback server, which cannot be had: a small HTTPS server on this machine (JDK
// HttpsServer) with the self-signed certificate of feedback-server.p12 beside this file (for
// 127.0.0.1 and localhost, store password "changeit"; the build's test runs trust it). It answers
// the FAQ check of app.feedback.ui.SendRequestTask (FeedbackUrls.checkFaqPath) with {"data": true}
// when it holds FAQ for the language of the request's FB-LANGUAGE header, else {"data": false}.
// Languages are added with addFaqLanguage, or given after the port on the command line.
//
// Start (from the repository root): java -cp <classes> com.oplus.ota.server.FeedbackServer [port] [language ...]
// It prints the address to set as the setting com.oplus.ota.feedback_server_url (Settings.Global).
package com.oplus.ota.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FeedbackServer {
    /** The key store with the server's key and certificate, relative to the repository root. */
    public static final String KEY_STORE = "stubs/com/oplus/ota/server/feedback-server.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final Set<String> faqLanguages = ConcurrentHashMap.newKeySet();

    public FeedbackServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/feedback-app/faqcateType/checkFaqCateAndHotFaq", this::checkFaq);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to set as com.oplus.ota.feedback_server_url. */
    public String getUrl() {
        return "https://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The server holds FAQ for this language tag (as in the FB-LANGUAGE header, e.g. "en-US"). */
    public void addFaqLanguage(String language) {
        faqLanguages.add(language);
    }

    private void checkFaq(HttpExchange exchange) throws IOException {
        String language = exchange.getRequestHeaders().getFirst("FB-LANGUAGE");
        boolean held = language != null && faqLanguages.contains(language);
        byte[] body = ("{\"data\":" + held + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        FeedbackServer server = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        for (int i = 1; i < args.length; i++) {
            server.addFaqLanguage(args[i]);
        }
        server.start();
        System.out.println("com.oplus.ota.feedback_server_url=" + server.getUrl());
    }
}
