// Stand-in for the app's backend (which can't be had here): a small in-memory HTTP server written
// from the app's RetrofitApi and data models; no real mail, payments or language model.
// Run: java stubs/backend/Backend.java [port]   (default 8080, listens on 127.0.0.1 only)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.*;
import java.util.stream.*;

public final class Backend {
    private static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final DateTimeFormatter PAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String UNAUTHORIZED = "Unauthorized (NotAuthorizedException)";
    private static final String CODE_MISMATCH =
            "Invalid verification code provided, please try again (CodeMismatchException)";
    private static final List<Map<String, Object>> PLANS = List.of(
            map("id", 1, "currency", "INR", "price", 99, "tokens", 1000),
            map("id", 2, "currency", "INR", "price", 499, "tokens", 6000),
            map("id", 3, "currency", "USD", "price", 10, "tokens", 12000));
    // Words skipped when picking a prompt's topic or key words.
    private static final Set<String> FILLER = Set.of("what", "how", "why", "who", "when", "where", "which",
            "is", "are", "do", "does", "can", "could", "explain", "describe", "write", "tell", "me", "about",
            "please", "the", "a", "an", "of", "on", "give", "i", "you", "my", "to", "for", "some");

    private static final class Account {
        String password, country, code;
        Account(String password, String country) { this.password = password; this.country = country; }
    }

    private record Reply(int status, String type, byte[] body) {}
    private record Route(String method, Pattern path, Handler handler) {}
    private interface Handler { Reply handle(Call c); }

    /** One request as the handlers see it; the JSON body is parsed on first use. */
    private static final class Call {
        Matcher match;
        String bearer, user, rawBody;
        Map<String, String> query;
        private Map<String, Object> body;

        @SuppressWarnings("unchecked")
        Map<String, Object> body() {
            if (body == null) {
                Object parsed = null;
                try { parsed = rawBody.isBlank() ? Map.of() : JsonReader.parse(rawBody); } catch (RuntimeException e) { /* below */ }
                if (!(parsed instanceof Map)) throw new ApiError(400, "Malformed JSON body");
                body = (Map<String, Object>) parsed;
            }
            return body;
        }
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;
        ApiError(int status, String message) { this(status, map("message", message, "status", false)); }
        ApiError(int status, Object body) { super(String.valueOf(body)); this.status = status; this.body = body; }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Account> users = new HashMap<>(), pending = new HashMap<>(); // by email
    private final Map<String, String> resetCodes = new HashMap<>(), lastCodes = new HashMap<>(); // email -> code
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(); // token -> email
    private final Map<String, Long> usedTokens = new HashMap<>(); // email -> tokens used by completions
    private final List<Map<String, Object>> exchanges = new ArrayList<>(), payments = new ArrayList<>();
    private long nextExchangeId = 1, nextPaymentId = 1;
    private HttpServer server;
    private ExecutorService executor;
    private final AtomicBoolean gatewayFails = new AtomicBoolean();
    private static final Reply GATEWAY_PAGE = new Reply(502, "text/html",
            "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8));

    private Backend() {
        route("POST", "/api/users/sign-up", this::signUp);
        route("POST", "/api/users/sign-up/confirm", this::confirmSignUp);
        route("POST", "/api/users/sign-in", this::signIn);
        route("POST", "/api/users/sign-in/resetPassword", this::resetPassword);
        route("POST", "/api/users/sign-in/resetPassword/confirm", this::confirmReset);
        route("POST", "/api/users/sign-in/refreshToken", this::refresh);
        route("GET", "/api/users/verifyAuth", c -> accessTokens.containsKey(c.bearer) ? empty(202) : unauthorized());
        route("GET", "/api/users/logout", c -> accessTokens.remove(c.bearer) != null ? empty(200) : unauthorized());
        route("POST", "/v1/completion", this::completion);
        route("GET", "/v1/history", this::history);
        route("GET", "/v1/examples/([^/]+)", this::examples);
        route("GET", "/v1/completion/([^/]+)/like", c -> vote(c, 1));
        route("GET", "/v1/completion/([^/]+)/dislike", c -> vote(c, -1));
        route("GET", "/v1/billing/plans", c -> json(200, PLANS));
        route("GET", "/v1/billing/balance", this::balance);
        route("GET", "/v1/billing/pay", this::pay);
        route("GET", "/v1/billing", c -> json(200, mine(payments, c).map(p -> pick(p, "id", "description",
                "currency", "price", "tokens", "paymentStatus", "createdDate", "lastModifiedDate")).toList()));
        route("GET", "/pay/([^/]+)", this::payPage);
    }

    // ---- public API for tests ----

    public static Backend start(int port) {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The next request gets what a gateway in front of the service sends when it fails: 502 and an HTML page. */
    public void failNextAtGateway() { gatewayFails.set(true); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last sign-up or reset code made for that email, or null. */
    public synchronized String codeFor(String email) { return email == null ? null : lastCodes.get(key(email)); }

    /** The only way a payment becomes paid (there is no HTTP path for it). */
    public synchronized void markPaid(int paymentId) {
        Map<String, Object> p = payments.stream().filter(x -> x.get("id").equals((long) paymentId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No payment " + paymentId));
        p.put("paymentStatus", "PAID");
        p.put("lastModifiedDate", PAY_TIME.format(nowUtc()));
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on http://127.0.0.1:" + b.port());
        System.out.flush();
    }

    // ---- dispatch ----

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = gatewayFails.getAndSet(false) ? GATEWAY_PAGE : dispatch(ex);
        } catch (ApiError e) {
            reply = json(e.status, e.body);
        } catch (RuntimeException e) {
            reply = json(500, map("message", "Internal error: " + e, "status", false));
        }
        try (ex) {
            if (reply.body.length == 0) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", reply.type);
                ex.sendResponseHeaders(reply.status, reply.body.length);
                ex.getResponseBody().write(reply.body);
            }
        }
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Call c = new Call();
        c.query = parseQuery(ex.getRequestURI().getRawQuery());
        c.bearer = bearer(ex.getRequestHeaders().getFirst("Authorization"));
        c.rawBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8); // read outside the lock
        Route hit = null;
        boolean knownPath = false;
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!m.matches()) continue;
            knownPath = true;
            if (r.method.equals(ex.getRequestMethod())) { hit = r; c.match = m; break; }
        }
        synchronized (this) {
            if (path.equals("/v1") || path.startsWith("/v1/")) {
                c.user = accessTokens.get(c.bearer);
                if (c.user == null) return unauthorized();
            }
            if (hit == null) throw knownPath ? new ApiError(405, "Method not allowed") : new ApiError(404, "Not found");
            return hit.handler.handle(c);
        }
    }

    // ---- users ----

    private Reply signUp(Call c) {
        String email = key(need(c, "email")), password = need(c, "password");
        if (users.containsKey(email))
            throw new ApiError(400, "An account with the given email already exists (UsernameExistsException)");
        Account a = new Account(password, opt(c, "country"));
        a.code = newCode(email, "sign-up");
        pending.put(email, a); // replaces an earlier pending sign-up and its code
        return ok("Verification code sent to " + email);
    }

    private Reply confirmSignUp(Call c) {
        String email = key(need(c, "email"));
        Account a = pending.get(email);
        if (a == null) throw new ApiError(400, "No pending sign-up for this email (UserNotFoundException)");
        if (!a.code.equals(opt(c, "confirmationCode").trim())) throw new ApiError(400, CODE_MISMATCH);
        users.put(email, pending.remove(email)); // with the password and country given at sign-up
        return json(200, tokens(email, null, "Sign-up confirmed"));
    }

    private Reply signIn(Call c) {
        String email = key(opt(c, "email"));
        Account a = users.get(email);
        if (a == null || !a.password.equals(opt(c, "password")))
            throw new ApiError(401, "Incorrect username or password (NotAuthorizedException)");
        return json(200, tokens(email, null, "Signed in"));
    }

    private Reply resetPassword(Call c) {
        String email = key(need(c, "email"));
        if (!users.containsKey(email)) throw new ApiError(404, "User not found (UserNotFoundException)");
        resetCodes.put(email, newCode(email, "reset"));
        return ok("Reset code sent to " + email);
    }

    private Reply confirmReset(Call c) {
        String email = key(opt(c, "email")), code = resetCodes.get(email);
        if (!users.containsKey(email) || code == null)
            throw new ApiError(400, "Invalid code provided, please request a code again (ExpiredCodeException)");
        if (!code.equals(opt(c, "confirmationCode").trim())) throw new ApiError(400, CODE_MISMATCH);
        users.get(email).password = need(c, "password");
        resetCodes.remove(email);
        Map<String, Object> body = tokens(email, null, "Password reset");
        body.remove("tokenType");
        return json(200, body);
    }

    private Reply refresh(Call c) {
        String refreshToken = opt(c, "refreshToken"), email = refreshTokens.get(refreshToken);
        if (email == null) throw new ApiError(401, "Invalid refresh token (NotAuthorizedException)");
        String old = bearer(opt(c, "accessToken"));
        if (old != null && email.equals(accessTokens.get(old))) accessTokens.remove(old);
        return json(202, tokens(email, refreshToken, "Token refreshed"));
    }

    /** Issues a new access token (and a new refresh token unless one is given) and makes the tokens body. */
    private Map<String, Object> tokens(String email, String refresh, String message) {
        String access = token();
        accessTokens.put(access, email);
        if (refresh == null) refreshTokens.put(refresh = token(), email);
        return map("accessToken", access, "refreshToken", refresh, "idToken", token(), "tokenType", "Bearer",
                "expiresIn", 3600, "message", message, "status", true);
    }

    private String newCode(String email, String kind) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(email, code);
        System.out.println(kind + " code for " + email + ": " + code); // stands in for the mail
        System.out.flush();
        return code;
    }

    private static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    // ---- chat ----

    private Reply completion(Call c) {
        String prompt = opt(c, "prompt"), type = opt(c, "promptType").trim();
        if (prompt.isBlank()) throw new ApiError(400,
                map("message", "Prompt must not be empty", "errorCode", "EMPTY_PROMPT", "error", "Bad Request"));
        type = type.isEmpty() ? "QA" : type;
        String text = reply(prompt, type);
        exchanges.add(map("id", nextExchangeId, "query", prompt, "response", text, "userId", c.user,
                "createdTime", CHAT_TIME.format(nowUtc()), "promptType", type, "likeDislike", 0));
        usedTokens.merge(c.user, (long) (words(prompt) + words(text)), Long::sum);
        Map<String, Object> choice = map("text", text, "index", 0, "logprobs", null, "finish_reason", "stop");
        return json(200, map("id", nextExchangeId++, "choices", List.of(choice)));
    }

    private Reply history(Call c) {
        List<Map<String, Object>> list = new ArrayList<>(mine(exchanges, c).toList());
        if ("desc".equalsIgnoreCase(c.query.get("sortBy"))) Collections.reverse(list);
        int size = positiveInt(c.query.get("pageSize")); // anything but a positive integer is ignored
        return json(200, list.stream().limit(size > 0 ? size : Long.MAX_VALUE)
                .map(e -> pick(e, "query", "response", "userId", "createdTime")).toList());
    }

    private Reply examples(Call c) {
        return json(200, mine(exchanges, c).filter(e -> e.get("promptType").equals(c.match.group(1))).map(e -> {
            Map<String, Object> m = pick(e, "id", "query", "response", "userId", "createdTime", "likeDislike");
            m.put("example", true);
            return m;
        }).toList());
    }

    private Reply vote(Call c, int value) {
        byId(exchanges, positiveInt(c.match.group(1)), "Completion").put("likeDislike", value);
        return empty(200);
    }

    /** The language model can't be had: a short per-type transformation of the prompt's own text. */
    static String reply(String prompt, String type) {
        String text = prompt.trim().replaceAll("\\s+", " ");
        List<String> sentences = List.of(text.split("(?<=[.!?])\\s+"));
        String topic = topic(sentences.get(0));
        int n = sentences.size();
        return switch (type.toUpperCase(Locale.ROOT)) {
            case "GRAMMERCORRECTION" -> sentences.stream().map(Backend::sentence).collect(Collectors.joining(" "));
            case "TLDR" -> "TL;DR: " + (words(sentences.get(0)) <= 20 ? sentence(sentences.get(0))
                    : String.join(" ", Arrays.copyOf(text.split(" "), 20)) + " ...");
            case "STUDYNOTES" -> sentences.stream().map(s -> "- " + sentence(s)).collect(Collectors.joining("\n"));
            case "INTERVIEWQUESTIONS" -> "1. What is " + topic + ", and why does it matter?\n"
                    + "2. How would you explain " + topic + " to someone new to it?\n"
                    + "3. Describe a problem you solved that involved " + topic + ".";
            case "ESSAY" -> "Outline: " + capitalise(topic) + "\n1. Introduction: why " + topic + " matters\n"
                    + IntStream.range(0, n).mapToObj(i -> (i + 2) + ". " + sentence(sentences.get(i)) + "\n")
                            .collect(Collectors.joining())
                    + (n + 2) + ". Conclusion: what to take away about " + topic;
            case "ADCOPY" -> "Meet " + topic + "! " + sentence(text) + " Don't miss out - try it today.";
            case "EMAIL" -> "Subject: " + capitalise(topic) + "\n\nHello,\n\n" + sentence(text) + "\n\nBest regards";
            case "LANGUAGETRANSLATE" -> "Translation (no language model here, so the text comes back as given):\n" + text;
            default -> {
                List<String> keys = Arrays.stream(text.split(" ")).map(Backend::bare)
                        .filter(w -> w.length() > 3 && !FILLER.contains(w.toLowerCase(Locale.ROOT)))
                        .distinct().limit(5).toList();
                yield "Here is what I can tell about \"" + text + "\": it is about "
                        + (keys.isEmpty() ? topic : String.join(", ", keys)) + ", asked in " + words(text) + " words.";
            }
        };
    }

    /** Up to six leading words of a sentence, after skipping question words and fillers. */
    private static String topic(String text) {
        List<String> words = Arrays.stream(text.split(" ")).map(Backend::bare).filter(w -> !w.isEmpty()).toList();
        int start = 0;
        while (start < words.size() && FILLER.contains(words.get(start).toLowerCase(Locale.ROOT))) start++;
        if (start == words.size()) start = 0;
        String t = String.join(" ", words.subList(start, Math.min(words.size(), start + 6)));
        return t.isEmpty() ? text : t;
    }

    private static String bare(String word) { return word.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", ""); }
    private static int words(String s) { return s.isBlank() ? 0 : s.trim().split("\\s+").length; }

    private static String capitalise(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String sentence(String s) {
        s = capitalise(s.trim());
        return s.isEmpty() || ".!?".indexOf(s.charAt(s.length() - 1)) >= 0 ? s : s + ".";
    }

    // ---- billing ----

    private Reply balance(Call c) {
        long paid = mine(payments, c).filter(p -> "PAID".equals(p.get("paymentStatus")))
                .mapToLong(p -> (Integer) p.get("tokens")).sum();
        long used = usedTokens.getOrDefault(c.user, 0L);
        return json(200, map("paidTokens", paid, "usedTokens", used, "remainingTokens", Math.max(0, paid - used)));
    }

    private Reply pay(Call c) {
        int planId = positiveInt(c.query.get("plandID"));
        Map<String, Object> plan = PLANS.stream().filter(p -> p.get("id").equals(planId)).findFirst()
                .orElseThrow(() -> new ApiError(404, "Plan not found"));
        long id = nextPaymentId++;
        String now = PAY_TIME.format(nowUtc());
        payments.add(map("id", id, "description", plan.get("tokens") + " tokens for " + plan.get("currency") + " "
                + plan.get("price"), "currency", plan.get("currency"), "price", plan.get("price"), "tokens",
                plan.get("tokens"), "paymentStatus", "UNPAID", "createdDate", now, "lastModifiedDate", now,
                "userId", c.user));
        return json(200, map("url", "http://127.0.0.1:" + port() + "/pay/" + id,
                "notes", "Payment " + id + " is unpaid: this stand-in takes no payments"));
    }

    private Reply payPage(Call c) {
        Map<String, Object> p = byId(payments, positiveInt(c.match.group(1)), "Payment");
        String html = "<!DOCTYPE html><html><head><title>Payment " + p.get("id") + "</title></head><body><p>Payment "
                + p.get("id") + ": " + p.get("description") + " - " + p.get("paymentStatus")
                + " (this stand-in takes no payments)</p></body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(String message) { return json(200, map("message", message, "status", true)); }
    private static Reply empty(int status) { return new Reply(status, null, new byte[0]); }
    private static Reply unauthorized() { throw new ApiError(401, UNAUTHORIZED); }
    private static LocalDateTime nowUtc() { return LocalDateTime.now(ZoneOffset.UTC).withNano(0); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, from.get(k));
        return m;
    }

    /** The signed-in user's records, oldest first. */
    private static Stream<Map<String, Object>> mine(List<Map<String, Object>> list, Call c) {
        return list.stream().filter(x -> c.user.equals(x.get("userId")));
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, long id, String what) {
        return list.stream().filter(x -> x.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, what + " not found"));
    }

    private static String key(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    /** A body field as a string ("" when absent or null). */
    private static String opt(Call c, String name) {
        Object v = c.body().get(name);
        return v == null ? "" : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : v.toString();
    }

    private static String need(Call c, String name) {
        String v = opt(c, name);
        if (v.isBlank()) throw new ApiError(400, name + " is required");
        return v;
    }

    private static String bearer(String header) {
        if (header == null || header.isBlank()) return null;
        header = header.trim();
        return header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header;
    }

    /** A positive int, or -1 for anything else. */
    private static int positiveInt(String s) {
        return s != null && s.trim().matches("0*[1-9]\\d{0,8}") ? Integer.parseInt(s.trim()) : -1;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Minimal JSON writer for maps, collections, strings, numbers, booleans and null. */
    static String toJson(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v instanceof Map<?, ?> m) return m.entrySet().stream()
                .map(e -> quote(String.valueOf(e.getKey())) + ":" + toJson(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
        if (v instanceof Collection<?> list) return list.stream().map(Backend::toJson)
                .collect(Collectors.joining(",", "[", "]"));
        return quote(v.toString());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"', '\\' -> sb.append('\\').append(ch);
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }

    /** Minimal JSON reader: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class JsonReader {
        private final String s;
        private int i;

        private JsonReader(String s) { this.s = s; }

        static Object parse(String s) {
            JsonReader r = new JsonReader(s);
            Object v = r.value();
            if (r.peek() != 0) throw r.fail();
            return v;
        }

        /** The next non-blank char, not consumed; 0 at the end. */
        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        private boolean take(char ch) {
            if (peek() != ch) return false;
            i++;
            return true;
        }

        private Object value() {
            if (take('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (take('}')) return m;
                do {
                    String k = string();
                    if (!take(':')) throw fail();
                    m.put(k, value());
                } while (take(','));
                if (!take('}')) throw fail();
                return m;
            }
            if (take('[')) {
                List<Object> list = new ArrayList<>();
                if (take(']')) return list;
                do list.add(value()); while (take(','));
                if (!take(']')) throw fail();
                return list;
            }
            if (peek() == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(start, i); // an empty or odd number makes parseDouble throw
            return t.matches("-?\\d{1,18}") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        }

        private String string() {
            if (!take('"')) throw fail();
            StringBuilder sb = new StringBuilder();
            for (char ch = s.charAt(i++); ch != '"'; ch = s.charAt(i++)) { // running off the end throws: malformed
                if (ch != '\\') { sb.append(ch); continue; }
                char esc = s.charAt(i++);
                int k = "nrtbf".indexOf(esc);
                if (esc == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : esc);
            }
            return sb.toString();
        }

        private IllegalArgumentException fail() { return new IllegalArgumentException("Malformed JSON at " + i); }
    }
}
