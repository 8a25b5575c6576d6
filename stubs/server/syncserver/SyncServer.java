/*
 * Stand-in for the sync and account server, which can't be had here: a small HTTP server on this
 * machine's loopback for the REST calls the app makes (api/v1/...). It keeps what each account
 * sends and answers from what it holds; no canned answers. Sign-in is a plain stand-in: any
 * "Authorization: ApiKey user:key" header is that user's account until the key logs out, after
 * which the key gets 401. Billing is not served: every account is unpaid (no subscription, no pro
 * mode). Start it with: java stubs/server/syncserver/SyncServer.java [port]
 * (default 8765, the app's default sync.server.url); tests start it in-process on a free port.
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SyncServer implements AutoCloseable {

    /** What the server holds for one account. */
    public static final class Account {
        public final List<String> surveys = new ArrayList<>();
        public final Map<String, String> devices = new LinkedHashMap<>();
        public final byte[] salt = new byte[16];
        public int id;
        public String settings;
        public String bulk = "{}";
        public String personalKeySet;
        public String teamKey;
        public int emailConfirmations;
        public int promoEmails;
        public long promoSentAt;
        public String lastSeen;
        /** Paid only when test code sets it; the stand-in never sells a plan. */
        public boolean proMode;
        public String encryptionSchema = "v3";
        /** The team the account belongs to, as the team JSON the account endpoint answers with. */
        public String team;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private final HttpServer http;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Set<String> loggedOut = ConcurrentHashMap.newKeySet();

    public SyncServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/v1/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The account of a user, opened on first use as a sign-in does. */
    public Account account(String user) {
        return accounts.computeIfAbsent(user, u -> {
            Account created = new Account();
            new SecureRandom().nextBytes(created.salt);
            created.id = accounts.size() + 1;
            return created;
        });
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("ApiKey ") || !auth.contains(":") || loggedOut.contains(auth)) {
            send(ex, 401, "{\"detail\":\"Invalid API key.\"}");
            return;
        }
        String user = auth.substring(7, auth.indexOf(':'));
        Account account = account(user);
        account.lastSeen = TIME.format(Instant.now());
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring("/api/v1/".length());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        switch (route) {
            case "POST survey/" -> { account.surveys.add(body); send(ex, 201, null); }
            case "POST logout/" -> { loggedOut.add(auth); send(ex, 204, null); }
            case "POST quick-import-promo/" -> {
                // One promo e-mail a minute: a repeat inside the minute is throttled for the rest of it.
                long wait = account.promoSentAt + 60_000 - System.currentTimeMillis();
                if (wait > 0) {
                    ex.getResponseHeaders().set("Retry-After", String.valueOf((wait + 999) / 1000));
                    send(ex, 429, "{\"error_message\":\"Promo e-mail already sent.\"}");
                    return;
                }
                account.promoSentAt = System.currentTimeMillis();
                account.promoEmails++;
                send(ex, 204, null);
            }
            case "POST email-confirmation/" -> { account.emailConfirmations++; send(ex, 204, null); }
            case "PUT settings/" -> { account.settings = body; send(ex, 204, null); }
            case "GET settings/" -> send(ex, account.settings == null ? 404 : 200,
                    account.settings == null ? "{\"detail\":\"No settings saved.\"}" : account.settings);
            case "PUT device/" -> {
                Matcher name = NAME.matcher(body);
                if (!body.trim().startsWith("{") || !name.find()) {
                    send(ex, 400, "{\"detail\":\"A device needs a name.\"}");
                    return;
                }
                account.devices.put(name.group(1), "{\"latest_activity\":\"" + account.lastSeen + "\"," + body.trim().substring(1));
                send(ex, 204, null);
            }
            case "GET account/" -> send(ex, 200, "{\"account\":{\"email\":\"" + user + "\",\"user_id\":" + account.id
                    + ",\"pro_mode\":" + account.proMode + ",\"team\":" + (account.team != null)
                    + ",\"feature_toggles\":{\"encryption_schema\":\"" + account.encryptionSchema + "\"}}"
                    + (account.team == null ? "" : ",\"team\":" + account.team)
                    + ",\"teams\":[" + (account.team == null ? "" : account.team) + "]}");
            case "GET bulk/" -> send(ex, 200, account.bulk);
            case "POST bulk/" -> { account.bulk = body; send(ex, 200, account.bulk); }
            case "GET srp/salt/" -> send(ex, 200, "{\"salt\":\"" + Base64.getEncoder().encodeToString(account.salt)
                    + "\",\"identifier\":\"" + user + "\"}");
            case "GET stale/devices/" -> send(ex, 200, page(new ArrayList<>(account.devices.values()), query));
            case "GET stale/members/" -> {
                List<String> members = new ArrayList<>();
                accounts.forEach((name, other) -> {
                    if (other != account) members.add("{\"email\":\"" + name + "\",\"latest_activity\":\"" + other.lastSeen + "\"}");
                });
                send(ex, 200, page(members, query));
            }
            case "POST keys/personal/" -> { account.personalKeySet = body; send(ex, 201, null); }
            case "GET keys/personal/" -> send(ex, account.personalKeySet == null ? 404 : 200,
                    account.personalKeySet == null ? "{\"detail\":\"No key set.\"}" : account.personalKeySet);
            case "POST keys/team/" -> { account.teamKey = body; send(ex, 201, null); }
            case "GET keys/team/" -> send(ex, account.teamKey == null ? 404 : 200,
                    account.teamKey == null ? "{\"detail\":\"No team key.\"}" : account.teamKey);
            default -> send(ex, 404, "{\"detail\":\"Not found.\"}");
        }
    }

    private static String page(List<String> items, Map<String, String> query) {
        int offset = Math.min(items.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(items.size())));
        return "{\"objects\":[" + String.join(",", items.subList(offset, Math.min(items.size(), offset + limit))) + "]}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("sync server stand-in at " + server.url());
    }
}
