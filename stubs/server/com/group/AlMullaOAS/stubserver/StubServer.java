/*
 * Stand-in for the app's REST server and its KNET payment gateway, which can't be had here.
 * Plain JDK HttpServer + Gson, bound to the loopback address. It serves /api/... (BASE_URL),
 * /pay/... (PAYBASE_URL), /receipt/<batchNo> (DOWNLOAD_URL), /dashboard/<sDate>/<eDate>/<cusref>
 * and the PDF and PNG files it links to. State lives in memory, seeded from stubs/server/data.
 * The gateway answers unpaid ("NOT CAPTURED"); only a test may subclass this class and override
 * gatewayStatus to reach the CAPTURED branch. OTPs it "sends" are written to stdout.
 */
package com.group.AlMullaOAS.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final String STEP_CODES = "PAIC";
    private static final String[] STEPS = {"Registered", "Engineer assigned", "In progress", "Completed"};
    private static final String[] STEP_DESC = {"We have received your request.", "An engineer has been assigned.",
            "The engineer is working on it.", "The job is done."};
    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Path dataDir;
    private final JsonObject db = new JsonObject();
    private final Map<String, String> lastBodies = new HashMap<>();
    private HttpServer http;

    public StubServer() {
        this.dataDir = Paths.get("stubs", "server", "data");
        reset();
    }

    /** Drops every change and loads the seed data again (tests start each job from it). */
    public synchronized void reset() {
        for (String k : new ArrayList<>(db.keySet())) db.remove(k);
        lastBodies.clear();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path p : files) {
                JsonObject part = gson.fromJson(new String(Files.readAllBytes(p), StandardCharsets.UTF_8), JsonObject.class);
                for (Map.Entry<String, JsonElement> e : part.entrySet()) db.add(e.getKey(), e.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Seed data not readable in " + dataDir.toAbsolutePath(), e);
        }
        for (String k : new String[]{"orders", "batches", "surveys"}) if (!db.has(k)) db.add(k, new JsonArray());
        for (JsonObject u : all("users")) {
            if (!"1".equals(s(u, "phone_validate"))) newOtp(u, "mobile");
            if (!"1".equals(s(u, "email_validate"))) newOtp(u, "email");
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new StubServer().start(port);
        System.out.println("[stub] stand-in server on http://127.0.0.1:" + port + "/api/ - stop it with Ctrl-C");
    }

    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    // ---- test-facing accessors (live objects; lock on the server when changing them) ----

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    /** A collection's live records: users, customers, machines, orders, requests, contracts, quotations,
     *  invoices, receipts, batches, notifications, surveyCalls, surveys, calls, ... */
    public synchronized List<JsonObject> state(String collection) {
        return all(collection);
    }

    public synchronized JsonObject user(String mobile) {
        return find("users", "mobile_number", mobile);
    }

    /** The last OTP "sent" to that user: kind is "mobile", "email" or "reset"; null if none is pending. */
    public synchronized String otp(String mobile, String kind) {
        JsonObject u = user(mobile);
        return u == null || !u.has("otp") ? null : s(u.getAsJsonObject("otp"), kind);
    }

    public synchronized String token(String mobile) {
        JsonObject u = user(mobile);
        return u == null ? null : s(u, "token");
    }

    /** Logs the user in as auth/login would and returns that answer as JSON (for a stored "LoginInfo"). */
    public synchronized String login(String mobile) {
        return gson.toJson(loginAnswer(user(mobile), "Logged in."));
    }

    public synchronized List<String> topics(String mobile) {
        List<String> out = new ArrayList<>();
        JsonObject u = user(mobile);
        if (u != null && u.has("subscribed")) for (JsonElement e : u.getAsJsonArray("subscribed")) out.add(e.getAsString());
        return out;
    }

    /** Body (or query for a GET) of the last request to a path such as "api/toner/order". */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    /** The gateway's answer for a batch. The stand-in never takes payment; a test may override this. */
    protected String gatewayStatus(JsonObject batch) {
        // Always the same answer, so every batch ends unpaid: makeKNETPay redirects to
        // knet_error.jsp and completePayment never writes a receipt. A real KNET gateway answers
        // CAPTURED for a card payment that succeeds. Only a subclass that overrides this method
        // reaches the paid branch.
        return "NOT CAPTURED";
    }

    // ---- HTTP plumbing ----

    private static final class Req {
        String method, path, body, token = "", host;
        final Map<String, List<String>> params = new HashMap<>();

        /** The last non-empty value of a field ("" if none): scan-machine sends a bare machinesrno first. */
        String p(String key) {
            List<String> v = params.get(key);
            if (v != null) for (int i = v.size() - 1; i >= 0; i--) if (!v.get(i).isEmpty()) return v.get(i);
            return "";
        }
    }

    private static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(r.body, r.params);
            synchronized (this) {
                lastBodies.put(r.path.substring(1), r.method.equals("GET") ? String.valueOf(ex.getRequestURI().getRawQuery()) : r.body);
                resp = route(r);
            }
            String text = resp.type.contains("json") ? " " + new String(resp.body, StandardCharsets.UTF_8) : "";
            System.out.println("[stub] " + r.method + " " + ex.getRequestURI() + " -> " + resp.code + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        if (resp.location != null) ex.getResponseHeaders().set("Location", resp.location);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Resp route(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/api/")) {
            JsonObject answer;
            try {
                answer = api(path.substring(5), r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = st("0", "The request could not be read.");
            }
            return answer == null ? page(404, "Not found", "<p>Unknown endpoint.</p>") : json(answer);
        }
        if (path.startsWith("/pay/")) return pay(path.substring(5), r);
        if (path.startsWith("/dashboard/")) return dashboard(path.substring(11).split("/"), r);
        if (path.startsWith("/receipt/")) return receipt(path.substring(9));
        if (path.startsWith("/files/")) return file(path.substring(7));
        return page(404, "Not found", "<p>Nothing here.</p>");
    }

    // ---- app endpoints (BASE_URL) ----

    private JsonObject api(String ep, Req r) {
        switch (ep) {
            case "auth/login": {
                JsonObject u = find("users", "mobile_number", r.p("mobile_number"));
                if (r.p("mobile_number").isEmpty() || r.p("password").isEmpty()) return st("0", "Please enter your mobile number and password.");
                if (u == null || !r.p("password").equals(s(u, "password"))) return st("0", "Invalid mobile number or password.");
                u.addProperty("last_login_date", now("yyyy-MM-dd HH:mm:ss"));
                return loginAnswer(u, "Logged in successfully.");
            }
            case "auth/register":
                return register(r);
            case "reset-password-otp": {
                JsonObject u = find("users", "mobile_number", r.p("mobile_number"));
                if (u == null) return st("0", "This mobile number is not registered.");
                newOtp(u, "reset");
                return st("1", "An OTP has been sent to your mobile number.");
            }
            case "reset-password": {
                JsonObject u = find("users", "mobile_number", r.p("mobile_number"));
                if (u == null) return st("0", "This mobile number is not registered.");
                if (!otpMatches(u, "reset", r.p("otp"))) return st("0", "The OTP is not valid.");
                String err = passwordError(r);
                if (err != null) return st("0", err);
                u.addProperty("password", r.p("password"));
                u.getAsJsonObject("otp").remove("reset");
                return st("1", "Your password has been reset. Please log in.");
            }
            case "scan-machine": {
                JsonObject m = find("machines", "machinesrno", r.p("machinesrno"));
                if (m == null) return st("0", "No machine was found for this code.");
                JsonObject c = customer(s(m, "cusref"));
                return o("status", "1", "message", "Machine found.", "data", o("machinesrno", s(m, "machinesrno"),
                        "cusnam", s(c, "cusnam"), "cusref", s(c, "cusref"), "email", s(c, "email"),
                        "register_ref", s(c, "register_ref"), "modlcd", s(m, "modlcd"), "name", s(c, "name")));
            }
        }
        JsonObject u = r.token.isEmpty() ? null : find("users", "token", r.token);
        if (u == null) return st("4", SESSION_EXPIRED);
        JsonObject c = customer(s(u, "cusref"));
        String cusref = s(u, "cusref");
        JsonObject gate = verified(u) ? null : ve(st("2", "Please verify your mobile number and email address first."), u);
        switch (ep) {
            case "users/details": {
                String year = now("yyyy");
                JsonArray topics = new JsonArray();
                topics.add("oas_all");
                topics.add("oas_" + cusref);
                return ve(o("status", "1", "message", "", "first_error", "", "data", o("id", s(u, "id"), "name", s(u, "name"),
                        "cusref", cusref, "last_login_date", s(u, "last_login_date"), "email", s(u, "email"),
                        "mobile_number", s(u, "mobile_number"), "phone_validate", s(u, "phone_validate"),
                        "email_validate", s(u, "email_validate"), "created_at", s(u, "created_at"),
                        "updated_at", s(u, "updated_at"), "topics", topics, "status", "1",
                        "sDate", year + "-01-01", "eDate", now("yyyy-MM-dd"))), u);
            }
            case "users/edit-profile": {
                String name = r.p("name").trim(), email = r.p("email").trim(), mobile = r.p("mobile_number").trim();
                String err = name.isEmpty() ? "Please enter your name." : !validEmail(email) ? "Please enter a valid email address."
                        : mobile.length() < 8 ? "Please enter a valid mobile number."
                        : takenBy("mobile_number", mobile, u) ? "The mobile number has already been taken."
                        : takenBy("email", email, u) ? "The email has already been taken." : null;
                if (err != null) return ve(o("status", "0", "message", err, "first_error", err), u);
                u.addProperty("name", name);
                changeContact(u, "email", email);
                changeContact(u, "mobile_number", mobile);
                u.addProperty("updated_at", now("yyyy-MM-dd HH:mm:ss"));
                return ve(o("status", "1", "message", verified(u) ? "Your profile has been updated."
                        : "Your profile has been updated. Please verify your new details.", "first_error", ""), u);
            }
            case "users/change-password": {
                String err = passwordError(r);
                if (err != null) return ve(st("0", err), u);
                u.addProperty("password", r.p("password"));
                return ve(st("1", "Your password has been changed."), u);
            }
            case "change-mobile-number":
            case "change-email": {
                boolean mob = ep.equals("change-mobile-number");
                String v = (mob ? r.p("mobile_number") : r.p("email")).trim();
                if (mob ? v.length() < 8 : !validEmail(v)) return ve(st("0", mob ? "Please enter a valid mobile number." : "Please enter a valid email address."), u);
                if (takenBy(mob ? "mobile_number" : "email", v, u)) return ve(st("0", mob ? "The mobile number has already been taken." : "The email has already been taken."), u);
                u.addProperty(mob ? "mobile_number" : "email", v);
                u.addProperty(mob ? "phone_validate" : "email_validate", "0");
                newOtp(u, mob ? "mobile" : "email");
                return ve(st("1", "An OTP has been sent to " + v + "."), u);
            }
            case "resend-mobile-otp":
            case "resend-email-otp": {
                boolean mob = ep.equals("resend-mobile-otp");
                if ("1".equals(s(u, mob ? "phone_validate" : "email_validate"))) return ve(st("0", mob ? "Your mobile number is already verified." : "Your email address is already verified."), u);
                newOtp(u, mob ? "mobile" : "email");
                return ve(st("1", "A new OTP has been sent."), u);
            }
            case "validate-mobile-email":
            case "validate-mobile": {
                String type = ep.equals("validate-mobile") ? "1" : r.p("type");
                String mobileOtp = ep.equals("validate-mobile") ? r.p("otp") : r.p("mobile_otp");
                boolean ph = type.equals("1") || type.equals("3"), em = type.equals("2") || type.equals("3");
                if (!ph && !em) return ve(st("0", "Unknown verification type."), u);
                if (ph && !otpMatches(u, "mobile", mobileOtp)) return ve(st("0", "The mobile OTP is not valid."), u);
                if (em && !otpMatches(u, "email", r.p("email_otp"))) return ve(st("0", "The email OTP is not valid."), u);
                if (ph) verify(u, "mobile", "phone_validate");
                if (em) verify(u, "email", "email_validate");
                return ve(st("1", "Verified successfully."), u);
            }
            case "users/subscribe-customer": {
                JsonObject b = body(r);
                JsonElement t = b.has("topic") ? b.get("topic") : b.get("topics");
                if (t == null || !t.isJsonArray() || t.getAsJsonArray().size() == 0) return st("0", "There are no topics to subscribe to.");
                if (!u.has("subscribed")) u.add("subscribed", new JsonArray());
                for (JsonElement e : t.getAsJsonArray()) if (!u.getAsJsonArray("subscribed").contains(e)) u.getAsJsonArray("subscribed").add(e);
                return st("1", "Subscribed.");
            }
            case "is-active-review-service": {
                if (gate != null) return gate;
                JsonObject open = null;
                for (JsonObject q : newestFirst(all("requests"), "created")) if (s(u, "id").equals(s(q, "user")) && isOpen(q)) {
                    open = q;
                    break;
                }
                JsonObject call = find("surveyCalls", "cusref", cusref, "done", "false");
                return o("status", "1", "message", "", "version", "1.0", "current_time", now("dd-MM-yyyy HH:mm:ss"),
                        "service", open == null ? null : o("svr_id", s(open, "svr_id"), "divcod", s(machine(s(open, "machinesrno")), "divcod"),
                                "machinesrno", s(open, "machinesrno"), "status", statusLabel(s(open, "db_status"))),
                        "review", call == null ? null : pick(call, "calnum", "untnum", "divcod"));
            }
            case "users/scan-machine": {
                JsonArray list = new JsonArray();
                for (JsonElement e : u.getAsJsonArray("machines")) list.add(machineRow(machine(e.getAsString())));
                String n = String.valueOf(list.size());
                return ve(o("status", "1", "message", "", "current_page", "1", "last_page", "1", "per_page", "50",
                        "from", list.size() == 0 ? "0" : "1", "to", n, "totalRecord", n, "data", list), u);
            }
            case "users/register-device": {
                if (gate != null) return gate;
                JsonObject m = machine(r.p("machinesrno"));
                if (m == null || !cusref.equals(s(m, "cusref"))) return ve(st("0", "This machine is not registered to your company."), u);
                if (u.getAsJsonArray("machines").contains(new JsonPrimitive(s(m, "machinesrno")))) return ve(st("3", "This machine is already in your list."), u);
                u.getAsJsonArray("machines").add(s(m, "machinesrno"));
                return ve(st("1", "The machine has been added to your list."), u);
            }
            case "service-request/allow-for-new-request": {
                JsonObject m = machine(r.p("machinesrno"));
                if (m == null || !cusref.equals(s(m, "cusref"))) return ve(st("0", "This machine is not registered to your company."), u);
                if (openRequest(s(m, "machinesrno")) != null) return ve(st("3", "A service request is already open for this machine."), u);
                return ve(o("status", "1", "message", "", "data", machineRow(m)), u);
            }
            case "toner/details": {
                JsonObject m = userMachine(u, "untnum", r.p("unitnumber"));
                JsonArray parts = m == null || !db.getAsJsonObject("toners").has(s(m, "modlcd")) ? null : db.getAsJsonObject("toners").getAsJsonArray(s(m, "modlcd"));
                if (parts == null) return ve(st("0", m == null ? "Machine not found in your list." : "No toner is available for this machine."), u);
                String disc = c.has("discount") ? s(c, "discount") : "0";
                return ve(o("status", "1", "message", "", "discount", Double.parseDouble(disc) > 0 ? disc + "% discount on toner orders" : null,
                        "discount_amount", disc, "tonerDetails", parts.deepCopy(), "machine", o("untdes", s(m, "untdes"),
                                "machinesrno", s(m, "machinesrno"), "modelcode", s(m, "modlcd"), "unitnumber", s(m, "untnum"))), u);
            }
            case "toner/order":
                return gate != null ? gate : ve(tonerOrder(u, c, body(r)), u);
            case "users/my-order": {
                JsonArray list = new JsonArray();
                for (JsonObject ord : newestFirst(all("orders"), "created")) if (s(u, "id").equals(s(ord, "user"))) list.add(ord.deepCopy());
                return ve(o("status", "1", "message", "", "data", list), u);
            }
            case "quotation/details": {
                JsonObject q = find("quotations", "machinesrno", r.p("machinesrno"), "cusref", cusref, "state", "open");
                if (q == null) return ve(st("0", "There is no quotation for this machine."), u);
                return ve(o("status", "1", "message", "", "data", base(r) + "files/quotation_" + s(q, "quotationNo") + ".pdf"), u);
            }
            case "quotation/accept":
            case "quotation/decline": {
                if (gate != null) return gate;
                JsonObject q = find("quotations", "machinesrno", r.p("machinesrno"), "cusref", cusref, "state", "open");
                return ve(decide(q, ep.endsWith("accept"), r, u, "quotation"), u);
            }
            case "contract/decline-text":
            case "quotation/decline-text":
                return list("declineReasons");
            case "users/my-accepted-quotation": {
                JsonArray list = new JsonArray();
                for (JsonObject q : all("quotations")) if (cusref.equals(s(q, "cusref")) && "accepted".equals(s(q, "state"))) {
                    JsonObject m = machine(s(q, "machinesrno"));
                    list.add(o("quotationNo", s(q, "quotationNo"), "conType", s(q, "conType"), "untnum", s(m, "untnum"),
                            "modlcd", s(m, "modlcd"), "calnum", s(q, "calnum"), "untdes", s(m, "untdes"), "docdat", s(q, "docdat")));
                }
                return ve(o("status", "1", "message", "", "data", list), u);
            }
            case "users/my-contract":
            case "users/my-accepted-contract": {
                String state = ep.equals("users/my-contract") ? "open" : "accepted";
                JsonArray list = new JsonArray();
                for (JsonObject k : all("contracts")) if (cusref.equals(s(k, "cusref")) && state.equals(s(k, "state")))
                    list.add(pick(k, "conref", "divcod", "revnum", "contyp_desc", "period", "revdat", "conbgn", "conend"));
                return ve(o("status", "1", "message", "", "data", list), u);
            }
            case "contract/details": {
                JsonObject k = find("contracts", "conref", r.p("conref"), "revnum", r.p("revnum"), "divcod", r.p("divcod"), "cusref", cusref);
                if (k == null) return ve(st("0", "Contract not found."), u);
                return ve(o("status", "1", "message", "", "data_link", base(r) + "files/contract_" + s(k, "conref") + "_" + s(k, "revnum") + ".pdf"), u);
            }
            case "contract/accept":
            case "contract/decline": {
                if (gate != null) return gate;
                JsonObject k = find("contracts", "conref", r.p("conref"), "revnum", r.p("revnum"), "divcod", r.p("divcod"), "cusref", cusref, "state", "open");
                return ve(decide(k, ep.endsWith("accept"), r, u, "contract"), u);
            }
            case "users/coupon":
                return list("coupons");
            case "service-request/service-request-text":
                return list("serviceOptions");
            case "service-request/review-text":
                return list("reviewTexts");
            case "service-request/place-request": {
                if (gate != null) return gate;
                JsonObject m = machine(r.p("machinesrno"));
                if (m == null || !cusref.equals(s(m, "cusref"))) return ve(st("0", "This machine is not registered to your company."), u);
                if (openRequest(s(m, "machinesrno")) != null) return ve(st("3", "A service request is already open for this machine."), u);
                if (r.p("problem").trim().isEmpty()) return ve(st("0", "Please choose a problem."), u);
                JsonObject q = o("svr_id", next("requests", "svr_id", 9000), "user", s(u, "id"), "cusref", cusref,
                        "machinesrno", s(m, "machinesrno"), "problem_desc", r.p("problem"), "db_status", "P", "calnum", "",
                        "created", now("yyyy-MM-dd HH:mm:ss"));
                q.addProperty("reviewed", false);
                db.getAsJsonArray("requests").add(q);
                return ve(st("1", "Your service request " + s(q, "svr_id") + " has been registered."), u);
            }
            case "service-request/status": {
                JsonObject q = find("requests", "svr_id", r.p("svr_id"), "cusref", cusref);
                JsonObject m = q == null ? null : machine(s(q, "machinesrno"));
                if (m == null || (!r.p("divcode").isEmpty() && !r.p("divcode").equals(s(m, "divcod")))) return ve(st("0", "Service request not found."), u);
                String code = s(q, "db_status");
                JsonArray steps = new JsonArray();
                int at = STEP_CODES.indexOf(code);
                for (int i = 0; i < STEPS.length && (!code.equals("X") || i == 0); i++)
                    steps.add(step(r, STEPS[i], STEP_DESC[i], i <= Math.max(at, 0)));
                if (code.equals("X")) steps.add(step(r, "Cancelled", "You cancelled this request.", true));
                JsonObject call = find("surveyCalls", "calnum", s(q, "calnum"));
                boolean review = code.equals("C") && !q.get("reviewed").getAsBoolean() && (call == null || !call.get("done").getAsBoolean());
                return ve(o("status", "1", "message", "", "data", o("problem_desc", s(q, "problem_desc"), "status", statusLabel(code),
                        "modlcd", s(m, "modlcd"), "db_status", code, "machinesrno", s(m, "machinesrno"), "divcod", s(m, "divcod"),
                        "untnum", s(m, "untnum"), "svr_id", s(q, "svr_id"), "statusCode", String.valueOf(at), "allowReview", String.valueOf(review),
                        "call", o("untnum", s(m, "untnum"), "mchnum", s(m, "machinesrno"), "divcod", s(m, "divcod"),
                                "calnum", s(q, "calnum"), "cusreg_id", s(u, "id"), "cusref", cusref), "allStatus", steps)), u);
            }
            case "service-request/cancel-request": {
                if (gate != null) return gate;
                JsonObject q = find("requests", "svr_id", r.p("svr_id"), "cusref", cusref);
                if (q == null) return ve(st("0", "Service request not found."), u);
                if (!"P".equals(s(q, "db_status"))) return ve(st("3", "This request can no longer be cancelled."), u);
                q.addProperty("db_status", "X");
                return ve(st("1", "Your service request has been cancelled."), u);
            }
            case "service-request/history": {
                JsonArray list = new JsonArray();
                for (JsonObject q : newestFirst(all("requests"), "created")) if (s(u, "id").equals(s(q, "user"))) {
                    JsonObject m = machine(s(q, "machinesrno"));
                    list.add(o("modlcd", s(m, "modlcd"), "machinesrno", s(m, "machinesrno"), "untnum", s(m, "untnum"),
                            "problem_desc", s(q, "problem_desc"), "status", statusLabel(s(q, "db_status")), "svr_id", s(q, "svr_id"), "divcod", s(m, "divcod")));
                }
                return ve(o("status", "1", "message", "", "data", list), u);
            }
            case "service-request/review-submit": {
                if (gate != null) return gate;
                JsonObject q = find("requests", "svr_id", r.p("svr_id"), "cusref", cusref);
                if (q == null) return ve(st("0", "Service request not found."), u);
                if (!"C".equals(s(q, "db_status")) || q.get("reviewed").getAsBoolean()) return ve(st("3", "This request cannot be rated now."), u);
                if (number(r.p("rating")) <= 0) return ve(st("0", "Please choose a rating."), u);
                q.addProperty("reviewed", true);
                q.addProperty("rating", r.p("rating"));
                q.addProperty("comment", r.p("comment"));
                q.add("options", gson.toJsonTree(r.params.containsKey("options[]") ? r.params.get("options[]") : Collections.emptyList()));
                return ve(st("1", "Thank you for your review."), u);
            }
            case "users/get-survey-calls": {
                JsonArray list = new JsonArray();
                for (JsonObject k : all("surveyCalls")) if (cusref.equals(s(k, "cusref")) && !k.get("done").getAsBoolean()) {
                    JsonObject row = pick(k, "calnum", "untnum", "mchnum", "divcod", "cusref");
                    row.addProperty("cusreg_id", s(u, "id"));
                    list.add(row);
                }
                return o("status", "1", "message", "", "data", list);
            }
            case "get-survey-qus": {
                JsonObject k = find("surveyCalls", "calnum", s(body(r), "calnum"), "cusref", cusref);
                if (k == null) return st("0", "Survey call not found.");
                boolean open = !k.get("done").getAsBoolean();
                return o("status", "1", "message", "", "surveyAllowed", open ? 1 : 0,
                        "alert", open ? "" : "You have already answered the survey for this call.", "data", db.getAsJsonArray("surveyQuestions").deepCopy());
            }
            case "add-survey":
                return addSurvey(u, body(r));
            case "users/get-inapp-notifications": {
                JsonArray list = new JsonArray();
                for (JsonObject n : newestFirst(all("notifications"), "cre_date")) if (cusref.equals(s(n, "cusref"))) list.add(n.deepCopy());
                return o("status", "1", "message", "", "data", list);
            }
            case "users/receive-notification": {
                JsonObject b = body(r);
                JsonObject n = find("notifications", "id", s(b, "id"), "cusref", cusref);
                if (n == null) return st("0", "Notification not found.");
                n.addProperty("status", s(b, "status") == null ? "R" : s(b, "status"));
                return st("1", "Updated.");
            }
            case "gps/my-call": {
                JsonArray list = new JsonArray();
                for (JsonObject k : all("calls")) if (cusref.equals(s(k, "cusref"))) list.add(pick(k, "calnum", "untnum", "modlcd", "startTravelTm"));
                return o("status", "1", "message", "", "data", list);
            }
            case "gps/getlatlong": {
                JsonObject k = find("calls", "calnum", r.p("call_no"), "cusref", cusref);
                if (k == null) return st("0", "Call not found.");
                if (s(k, "startTravelTm") == null) return st("0", "The engineer has not started travelling yet.");
                JsonArray list = new JsonArray();
                list.add(pick(k, "calnum", "untnum", "modlcd", "startTravelTm", "lat", "lng", "engineer"));
                return o("status", "1", "message", "", "data", list);
            }
            case "invoice/list": {
                String type = r.p("inv_type");
                if (!type.matches("[012]")) return ve(st("0", "Unknown invoice type."), u);
                JsonArray list = new JsonArray();
                for (JsonObject i : all("invoices"))
                    if (cusref.equals(s(i, "cusref")) && !i.get("paid").getAsBoolean() && (type.equals("0") || type.equals(s(i, "inv_type")))) {
                        JsonObject row = pick(i, "inv_docno", "inv_date", "inv_amt", "inv_desc", "inv_type");
                        row.addProperty("cusname", s(c, "cusnam"));
                        list.add(row);
                    }
                return ve(o("status", "1", "message", "", "data", list), u);
            }
            case "invoice/invoicehistory": {
                JsonArray list = new JsonArray();
                for (JsonObject k : newestFirst(all("receipts"), "rct_docno")) if (cusref.equals(s(k, "cusref"))) list.add(k.deepCopy());
                return ve(o("status", "1", "message", "", "data", list), u);
            }
            case "invoice/termsdata":
                return list("terms");
        }
        return null;
    }

    private JsonObject register(Req r) {
        String name = r.p("name").trim(), mobile = r.p("mobile_number").trim(), email = r.p("email").trim();
        if (name.isEmpty()) return st("0", "Please enter your name.");
        if (mobile.length() < 8) return st("0", "Please enter a valid mobile number.");
        if (!validEmail(email)) return st("0", "Please enter a valid email address.");
        String err = passwordError(r);
        if (err != null) return st("0", err);
        JsonObject m = machine(r.p("machine_number"));
        JsonObject c = m == null ? null : customer(s(m, "cusref"));
        if (c == null || !r.p("cusref").equals(s(c, "register_ref"))) return st("0", "Please scan a machine of your company to register.");
        if (find("users", "mobile_number", mobile) != null) return st("0", "The mobile number has already been taken.");
        if (find("users", "email", email) != null) return st("0", "The email has already been taken.");
        String time = now("yyyy-MM-dd HH:mm:ss");
        JsonObject u = o("id", next("users", "id", 0), "name", name, "mobile_number", mobile, "email", email,
                "password", r.p("password"), "cusref", s(c, "cusref"), "phone_validate", "0", "email_validate", "0",
                "created_at", time, "updated_at", time, "last_login_date", time);
        u.add("machines", new JsonArray());
        u.getAsJsonArray("machines").add(s(m, "machinesrno"));
        db.getAsJsonArray("users").add(u);
        newOtp(u, "mobile");
        newOtp(u, "email");
        return loginAnswer(u, "You are registered. Please verify your mobile number and email address.");
    }

    private JsonObject loginAnswer(JsonObject u, String message) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        u.addProperty("token", token.toString());
        return o("status", "1", "message", message, "token", token.toString(), "cusref", s(u, "cusref"),
                "user", o("name", s(u, "name"), "email", s(u, "email"), "phone", s(u, "mobile_number"), "cusRef", s(u, "cusref")));
    }

    private JsonObject tonerOrder(JsonObject u, JsonObject c, JsonObject b) {
        JsonObject m = userMachine(u, "untnum", s(b, "unit_number"));
        if (m == null) return st("0", "Machine not found in your list.");
        JsonArray parts = db.getAsJsonObject("toners").getAsJsonArray(s(m, "modlcd"));
        JsonArray lines = new JsonArray(), shown = new JsonArray();
        double subtotal = 0;
        JsonElement details = b.get("toner_details");
        if (details != null && details.isJsonArray()) for (JsonElement e : details.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            if (s(line, "partno") == null) continue;
            JsonObject part = null;
            if (parts != null) for (JsonElement p : parts) if (s(line, "partno").equals(s(p.getAsJsonObject(), "partno"))) part = p.getAsJsonObject();
            if (part == null) return st("0", "This toner is not available for this machine.");
            int qty = (int) number(s(line, "qnty"));
            if (qty <= 0 || qty != number(s(line, "qnty"))) return st("0", "Please choose a valid quantity.");
            subtotal += qty * Double.parseDouble(s(part, "price"));
            lines.add(o("partno", s(part, "partno"), "clscod", s(part, "clscod"), "price", s(part, "price"), "qty", String.valueOf(qty)));
            shown.add(o("color_code", s(part, "color_code"), "hax_code", s(part, "hax_code"), "qty", String.valueOf(qty)));
        }
        if (lines.size() == 0) return st("0", "Please choose at least one toner.");
        double discount = subtotal * number(c.has("discount") ? s(c, "discount") : "0") / 100;
        Date d = new Date();
        JsonObject ord = o("id", next("orders", "id", 100), "user", s(u, "id"), "cusref", s(u, "cusref"), "currencyCode", "KWD",
                "subtotal", money(subtotal), "discount", money(discount), "total", money(subtotal - discount),
                "orderDate", fmt("dd-MM-yyyy", d), "orderTime", fmt("hh:mm a", d), "created", fmt("yyyy-MM-dd HH:mm:ss", d),
                "machineDetails", o("machinesrno", s(m, "machinesrno"), "unitnumber", s(m, "untnum"), "modelcode", s(m, "modlcd")),
                "tonerDetails", shown, "lines", lines);
        db.getAsJsonArray("orders").add(ord);
        return st("1", "Your order has been placed.");
    }

    private JsonObject decide(JsonObject doc, boolean accept, Req r, JsonObject u, String what) {
        if (doc == null) return st("0", "There is no open " + what + " to " + (accept ? "accept." : "decline."));
        if (accept && r.p("signature").isEmpty()) return st("0", "Please sign to accept the " + what + ".");
        if (!accept && r.p("reason").isEmpty() && r.p("comment").trim().isEmpty()) return st("0", "Please choose a reason.");
        doc.addProperty("state", accept ? "accepted" : "declined");
        doc.addProperty("decided_by", s(u, "id"));
        doc.addProperty("decided_at", now("yyyy-MM-dd HH:mm:ss"));
        if (accept) doc.addProperty("signature", r.p("signature"));
        else {
            doc.addProperty("reason", r.p("reason"));
            doc.addProperty("comment", r.p("comment"));
        }
        return st("1", "The " + what + " has been " + (accept ? "accepted." : "declined."));
    }

    private JsonObject addSurvey(JsonObject u, JsonObject b) {
        JsonObject k = find("surveyCalls", "calnum", s(b, "calnum"), "cusref", s(u, "cusref"));
        if (k == null) return st("0", "Survey call not found.");
        if (k.get("done").getAsBoolean()) return st("3", "You have already answered the survey for this call.");
        JsonElement ans = b.get("ans");
        if (ans == null || !ans.isJsonArray() || ans.getAsJsonArray().size() == 0) return st("0", "Please answer the questions.");
        for (JsonElement e : ans.getAsJsonArray()) {
            JsonObject q = null;
            for (JsonElement x : db.getAsJsonArray("surveyQuestions")) if (x.getAsJsonObject().get("lno").getAsString().equals(s(e.getAsJsonObject(), "qus_no"))) q = x.getAsJsonObject();
            double pt = number(s(e.getAsJsonObject(), "rated_point"));
            if (q == null || pt < 1 || pt > number(s(q, "totpnt"))) return st("0", "Please rate every question.");
        }
        k.addProperty("done", true);
        JsonObject survey = b.deepCopy();
        survey.addProperty("user", s(u, "id"));
        survey.addProperty("created", now("yyyy-MM-dd HH:mm:ss"));
        db.getAsJsonArray("surveys").add(survey);
        return st("1", "Thank you for your feedback.");
    }

    // ---- payment gateway (PAYBASE_URL) ----

    private Resp pay(String ep, Req r) {
        switch (ep) {
            case "processPayment":
                return json(processPayment(body(r)));
            case "completePayment":
                return json(completePayment(body(r)));
            case "makeKNETPay": {
                JsonObject b = find("batches", "trackId", r.p("trackId"), "batchNo", r.p("batchNo"));
                if (b == null) return page(404, "Payment not found", "<p>This payment is unknown.</p>");
                // No card page is shown here. The request goes straight from the gatewayStatus
                // answer to a 302 redirect to the result page, whereas the real KNET gateway first
                // has the customer enter card details.
                String status = gatewayStatus(b);
                boolean paid = "CAPTURED".equals(status);
                b.addProperty("result", status);
                b.addProperty("transactionId", digits(15));
                b.addProperty("paymentId", digits(15));
                b.addProperty("referenceId", digits(12));
                b.addProperty("approvalNo", paid ? digits(6) : "");
                String target = base(r) + "pay/" + (paid ? "knet_success.jsp" : "knet_error.jsp") + "?trackId=" + enc(s(b, "trackId"))
                        + "&transactionId=" + s(b, "transactionId") + "&referenceId=" + s(b, "referenceId") + "&approvalNo=" + s(b, "approvalNo")
                        + "&paymentId=" + s(b, "paymentId") + "&status=" + enc(status) + "&knetAmount=" + s(b, "amount");
                Resp resp = page(302, "KNET", "<p><a href=\"" + esc(target) + "\">Continue</a></p>");
                resp.location = target;
                return resp;
            }
            case "knet_success.jsp":
            case "knet_error.jsp": {
                boolean ok = ep.equals("knet_success.jsp");
                return page(200, ok ? "Payment captured" : "Payment not completed", "<p>Status: " + esc(r.p("status")) + "</p><p>Amount: KWD "
                        + esc(r.p("knetAmount")) + "</p><p>Track id: " + esc(r.p("trackId")) + "</p><p>Payment id: " + esc(r.p("paymentId")) + "</p>");
            }
        }
        return page(404, "Not found", "<p>Unknown payment page.</p>");
    }

    private JsonObject processPayment(JsonObject b) {
        JsonElement list = b.get("invoiceDtlsList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return payError("Please choose at least one invoice.");
        String cusref = s(b, "customerRef");
        JsonArray invoices = new JsonArray();
        double sum = 0;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject i = find("invoices", "inv_docno", s(e.getAsJsonObject(), "sourceDocNo"));
            if (i == null || i.get("paid").getAsBoolean() || (cusref != null && !cusref.equals(s(i, "cusref"))) || invoices.contains(i.get("inv_docno")))
                return payError("Invoice " + s(e.getAsJsonObject(), "sourceDocNo") + " cannot be paid.");
            cusref = s(i, "cusref");
            invoices.add(s(i, "inv_docno"));
            sum += Double.parseDouble(s(i, "inv_amt"));
        }
        if (s(b, "totalAmount") != null && Math.abs(number(s(b, "totalAmount")) - sum) > 0.0005) return payError("The amount does not match the invoices.");
        int batchNo = 0;
        for (JsonObject k : all("receipts")) batchNo = Math.max(batchNo, (int) number(s(k, "batch_no")));
        for (JsonObject k : all("batches")) batchNo = Math.max(batchNo, (int) number(s(k, "batchNo")));
        JsonObject batch = o("trackId", digits(10), "batchNo", String.valueOf(batchNo + 1), "batchFyr", now("yyyy"),
                "cusref", cusref, "amount", money(sum), "invoices", invoices, "result", "OPEN", "created", now("yyyy-MM-dd HH:mm:ss"));
        db.getAsJsonArray("batches").add(batch);
        return o("responseCode", 0, "responseMessage", "Payment batch opened.", "batchNo", s(batch, "batchNo"),
                "batchFyr", s(batch, "batchFyr"), "trackId", s(batch, "trackId"));
    }

    private JsonObject payError(String message) {
        return o("responseCode", 1, "responseMessage", message);
    }

    private JsonObject completePayment(JsonObject req) {
        JsonObject b = find("batches", "trackId", s(req, "trackId"));
        if (b == null || (s(req, "batchNo") != null && !s(req, "batchNo").equals(s(b, "batchNo"))))
            return o("status", "NOT FOUND", "knetAmount", "0.000", "transactionId", s(req, "transactionId"), "batchFyr", s(req, "batchFyr"));
        JsonObject answer = o("transactionId", s(b, "transactionId"), "approvalNo", s(b, "approvalNo"), "batchFyr", s(b, "batchFyr"),
                "paymentId", s(b, "paymentId"), "knetAmount", s(b, "amount"), "receiptNo", "");
        boolean captured = "CAPTURED".equals(s(b, "result")) && s(b, "transactionId").equals(s(req, "transactionId"));
        if (!captured) {
            answer.addProperty("status", "CAPTURED".equals(s(b, "result")) ? "INVALID" : "OPEN".equals(s(b, "result")) ? "NOT CAPTURED" : s(b, "result"));
            return answer;
        }
        if (s(b, "receiptNo") == null) {
            JsonObject c = customer(s(b, "cusref"));
            StringBuilder desc = new StringBuilder();
            for (JsonElement e : b.getAsJsonArray("invoices")) {
                find("invoices", "inv_docno", e.getAsString()).addProperty("paid", true);
                desc.append(desc.length() == 0 ? "" : ", ").append(e.getAsString());
            }
            b.addProperty("receiptNo", "RCT" + next("receipts", "rct_docno", 2000));
            db.getAsJsonArray("receipts").add(o("cusref", s(b, "cusref"), "cusname", s(c, "cusnam"), "rct_docno", s(b, "receiptNo"),
                    "transaction_id", s(b, "transactionId"), "receipt_date", now("yyyy-MM-dd hh:mm:ss"), "approval_no", s(b, "approvalNo"),
                    "result_code", "CAPTURED", "pay_id", s(b, "paymentId"), "pay_amt", s(b, "amount"), "batch_no", s(b, "batchNo"),
                    "batch_fyr", s(b, "batchFyr"), "inv_desc", desc.toString()));
        }
        answer.addProperty("status", "CAPTURED");
        answer.addProperty("receiptNo", s(b, "receiptNo"));
        return answer;
    }

    // ---- pages and files ----

    private Resp receipt(String batchNo) {
        JsonObject k = find("receipts", "batch_no", batchNo);
        if (k == null) return page(404, "Receipt not found", "<p>There is no paid batch " + esc(batchNo) + ".</p>");
        StringBuilder rows = new StringBuilder("<table>");
        for (String key : new String[]{"rct_docno", "receipt_date", "cusname", "inv_desc", "transaction_id", "pay_id", "approval_no", "result_code", "batch_no", "batch_fyr"})
            rows.append("<tr><th>").append(key).append("</th><td>").append(esc(s(k, key))).append("</td></tr>");
        rows.append("<tr><th>Amount</th><td>KWD ").append(esc(s(k, "pay_amt"))).append("</td></tr></table>");
        return page(200, "Receipt " + s(k, "rct_docno"), rows.toString());
    }

    private Resp dashboard(String[] p, Req r) {
        JsonObject c = p.length == 3 ? customer(p[2]) : null;
        if (c == null) return page(404, "Not found", "<p>Unknown customer.</p>");
        String from = p[0], to = p[1] + "~";
        if (!p[0].matches("\\d{4}-\\d{2}-\\d{2}") || !p[1].matches("\\d{4}-\\d{2}-\\d{2}")) return page(400, "Bad dates", "<p>Dates must be yyyy-MM-dd.</p>");
        String cusref = s(c, "cusref");
        int machines = 0, requests = 0, open = 0, orders = 0, unpaid = 0;
        double spent = 0, due = 0, paid = 0;
        for (JsonObject m : all("machines")) if (cusref.equals(s(m, "cusref"))) machines++;
        for (JsonObject q : all("requests")) if (cusref.equals(s(q, "cusref")) && inRange(s(q, "created"), from, to)) {
            requests++;
            if (isOpen(q)) open++;
        }
        for (JsonObject o : all("orders")) if (cusref.equals(s(o, "cusref")) && inRange(s(o, "created"), from, to)) {
            orders++;
            spent += number(s(o, "total"));
        }
        for (JsonObject i : all("invoices")) if (cusref.equals(s(i, "cusref")) && !i.get("paid").getAsBoolean()) {
            unpaid++;
            due += number(s(i, "inv_amt"));
        }
        for (JsonObject k : all("receipts")) if (cusref.equals(s(k, "cusref")) && "CAPTURED".equals(s(k, "result_code")) && inRange(s(k, "receipt_date"), from, to)) paid += number(s(k, "pay_amt"));
        return page(200, "Dashboard - " + s(c, "cusnam"), "<p>" + esc(p[0]) + " to " + esc(p[1]) + "</p><table>"
                + "<tr><th>Machines</th><td>" + machines + "</td></tr>"
                + "<tr><th>Service requests</th><td>" + requests + " (" + open + " open)</td></tr>"
                + "<tr><th>Toner orders</th><td>" + orders + ", KWD " + money(spent) + "</td></tr>"
                + "<tr><th>Unpaid invoices</th><td>" + unpaid + ", KWD " + money(due) + "</td></tr>"
                + "<tr><th>Payments</th><td>KWD " + money(paid) + "</td></tr></table>"
                + "<p><a href=\"" + base(r) + "files/report_" + esc(cusref) + ".pdf\">Download the report (PDF)</a></p>");
    }

    private Resp file(String name) throws IOException {
        Matcher m;
        boolean known = name.equals("step_done.png") || name.equals("step_todo.png")
                || ((m = Pattern.compile("contract_(.+)_(.+)\\.pdf").matcher(name)).matches() && find("contracts", "conref", m.group(1), "revnum", m.group(2)) != null)
                || ((m = Pattern.compile("quotation_(.+)\\.pdf").matcher(name)).matches() && find("quotations", "quotationNo", m.group(1)) != null)
                || ((m = Pattern.compile("report_(.+)\\.pdf").matcher(name)).matches() && customer(m.group(1)) != null);
        if (!known) return page(404, "Not found", "<p>No such file.</p>");
        boolean pdf = name.endsWith(".pdf");
        return new Resp(200, pdf ? "application/pdf" : "image/png", Files.readAllBytes(dataDir.resolve(pdf ? "document.pdf" : name)));
    }

    // ---- helpers ----

    private JsonObject step(Req r, String status, String desc, boolean active) {
        return o("status", status, "description", desc, "isActive", active ? "1" : "0",
                "image", base(r) + "files/" + (active ? "step_done.png" : "step_todo.png"));
    }

    private static String statusLabel(String code) {
        int i = STEP_CODES.indexOf(code);
        return i >= 0 ? (i == 0 ? "Pending" : STEPS[i]) : "Cancelled";
    }

    private static boolean isOpen(JsonObject request) {
        return "PAI".contains(s(request, "db_status"));
    }

    private JsonObject openRequest(String serial) {
        for (JsonObject q : all("requests")) if (serial.equals(s(q, "machinesrno")) && isOpen(q)) return q;
        return null;
    }

    private JsonObject machineRow(JsonObject m) {
        JsonObject row = m.deepCopy();
        JsonObject c = customer(s(m, "cusref"));
        row.addProperty("cusnam", s(c, "cusnam"));
        row.addProperty("email", s(c, "email"));
        return row;
    }

    private JsonObject userMachine(JsonObject u, String key, String value) {
        for (JsonElement e : u.getAsJsonArray("machines")) {
            JsonObject m = machine(e.getAsString());
            if (m != null && value != null && value.equals(s(m, key))) return m;
        }
        return null;
    }

    private JsonObject machine(String serial) {
        return find("machines", "machinesrno", serial);
    }

    private JsonObject customer(String cusref) {
        return find("customers", "cusref", cusref);
    }

    private static boolean verified(JsonObject u) {
        return "1".equals(s(u, "phone_validate")) && "1".equals(s(u, "email_validate"));
    }

    /** Adds the verification envelope of user u to an answer. */
    private static JsonObject ve(JsonObject answer, JsonObject u) {
        answer.addProperty("mobile_number", s(u, "mobile_number"));
        answer.addProperty("email", s(u, "email"));
        answer.addProperty("phone_validation_required", String.valueOf(!"1".equals(s(u, "phone_validate"))));
        answer.addProperty("email_validation_required", String.valueOf(!"1".equals(s(u, "email_validate"))));
        return answer;
    }

    private void newOtp(JsonObject u, String kind) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        if (!u.has("otp")) u.add("otp", new JsonObject());
        u.getAsJsonObject("otp").addProperty(kind, otp);
        // The code is only printed to stdout, and no SMS or e-mail leaves this process, although
        // the answers say an OTP "has been sent". A test gets the code through otp(mobile, kind)
        // instead.
        System.out.println("[stub] " + (kind.equals("email") ? "e-mail to " + s(u, "email") : "SMS to " + s(u, "mobile_number"))
                + ": your " + (kind.equals("reset") ? "password reset" : "verification") + " code is " + otp);
    }

    private static boolean otpMatches(JsonObject u, String kind, String given) {
        String otp = u.has("otp") ? s(u.getAsJsonObject("otp"), kind) : null;
        return otp != null && otp.equals(given);
    }

    private static void verify(JsonObject u, String kind, String flag) {
        u.addProperty(flag, "1");
        u.getAsJsonObject("otp").remove(kind);
    }

    /** Sets a user's email or mobile; a changed one becomes unverified and gets a new OTP. */
    private void changeContact(JsonObject u, String key, String value) {
        if (value.equals(s(u, key))) return;
        u.addProperty(key, value);
        boolean mob = key.equals("mobile_number");
        u.addProperty(mob ? "phone_validate" : "email_validate", "0");
        newOtp(u, mob ? "mobile" : "email");
    }

    private boolean takenBy(String key, String value, JsonObject self) {
        JsonObject other = find("users", key, value);
        return other != null && other != self;
    }

    private static String passwordError(Req r) {
        if (r.p("password").length() < 6) return "The password must be at least 6 characters.";
        if (!r.p("password").equals(r.p("password_confirmation"))) return "The password confirmation does not match.";
        return null;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JsonObject list(String collection) {
        return o("status", "1", "message", "", "data", db.getAsJsonArray(collection).deepCopy());
    }

    private List<JsonObject> all(String collection) {
        List<JsonObject> out = new ArrayList<>();
        if (db.has(collection) && db.get(collection).isJsonArray()) for (JsonElement e : db.getAsJsonArray(collection)) out.add(e.getAsJsonObject());
        return out;
    }

    /** First record whose keys equal the given values (pairs: key, value, ...). */
    private JsonObject find(String collection, String... kv) {
        outer:
        for (JsonObject x : all(collection)) {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] == null || !kv[i + 1].equals(s(x, kv[i]))) continue outer;
            return x;
        }
        return null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, String key) {
        Collections.sort(list, (a, b) -> String.valueOf(s(b, key)).compareTo(String.valueOf(s(a, key))));
        return list;
    }

    /** The next number after the largest digits found in that key (at least start + 1). */
    private String next(String collection, String key, int start) {
        int max = start;
        for (JsonObject x : all(collection)) {
            String digits = String.valueOf(s(x, key)).replaceAll("\\D", "");
            if (!digits.isEmpty()) max = Math.max(max, Integer.parseInt(digits));
        }
        return String.valueOf(max + 1);
    }

    private static boolean inRange(String date, String from, String to) {
        return date != null && date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
    }

    private static JsonObject body(Req r) {
        JsonObject b = r.body.trim().isEmpty() ? null : new Gson().fromJson(r.body, JsonObject.class);
        return b == null ? new JsonObject() : b;
    }

    private String base(Req r) {
        return "http://" + (r.host != null ? r.host : "127.0.0.1:" + port()) + "/";
    }

    private static JsonObject st(String status, String message) {
        return o("status", status, "message", message);
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (src.has(k)) out.add(k, src.get(k).deepCopy());
        return out;
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    private static String s(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    private static String now(String pattern) {
        return fmt(pattern, new Date());
    }

    private static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder().append(1 + random.nextInt(9));
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    private Resp json(JsonObject o) {
        return new Resp(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp page(int code, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
        return new Resp(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String raw, Map<String, List<String>> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(k)) into.put(k, new ArrayList<String>());
            into.get(k).add(v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
