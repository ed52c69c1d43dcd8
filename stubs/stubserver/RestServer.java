/*
 * STAND-IN for the app's REST server, which can't be had here. A small working replacement that
 * keeps accounts, views, messages, blocks, feedback and uploaded pictures in memory and answers the
 * calls that the app makes, as shared/API.md describes them. Every call is a POST of one JSON object
 * answered with JSON; uploaded pictures are served back by GET under pictures/.
 * On its own: see README.md; the start and the tests run it in-process on a free port.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestServer {
    private static final String[] ACCOUNT_FIELDS = {"id", "email", "accounttype", "loginpassword", "istemppassword",
            "firstname", "lastname", "birthday", "sex", "job", "aboutme", "picture", "picturesmall", "showflag",
            "latitude", "longitude", "address", "lastestlogintime", "logintoken"};
    private static final String[] PERSON_FIELDS = {"id", "picture", "firstname", "lastname", "sex", "job",
            "latitude", "longitude", "lastestlogintime", "aboutme", "address"};

    /** Setting: a login whose versionName header is older than this gets 304; "" lets every version in. */
    public String minimumVersion = "";

    private final HttpServer server;
    private final List<JSONObject> accounts = new ArrayList<>();
    private final List<JSONObject> views = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> blocks = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    public RestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        RestServer restServer = new RestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        restServer.start();
        System.out.println("Stub REST server at " + restServer.address());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Keeps the picture and gives its path under the server's address. */
    public synchronized String addPicture(byte[] bytes) {
        String name = "pictures/" + (pictures.size() + 1) + ".jpg";
        pictures.put("/" + name, bytes);
        return name;
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (exchange.getRequestMethod().equals("GET") && pictures.containsKey(path)) {
                send(exchange, 200, pictures.get(path), "image/jpeg");
                return;
            }
            String call = path.substring(path.lastIndexOf('/') + 1);
            if (!call.equals("loginWithFacebookOrGmailOrAssembleAccount.php") && !call.equals("createAccount.php")
                    && !call.equals("forgotPassword.php")) {
                JSONObject caller = account(exchange.getRequestHeaders().getFirst("accountid"));
                if (caller == null || !caller.getString("logintoken").equals(exchange.getRequestHeaders().getFirst("logintoken"))) {
                    send(exchange, 401, new byte[0], "application/json");
                    return;
                }
            }
            if (call.equals("uploadProfilePicture.php")) {
                String name = addPicture(filePart(body, exchange.getRequestHeaders().getFirst("Content-Type")));
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                send(exchange, 200, new JSONObject().put("awsUploadedPictureFullPathBig", host + name).toString());
                return;
            }
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            Object answer = answer(call, request, exchange.getRequestHeaders().getFirst("versionName"));
            if (answer instanceof Integer) {
                send(exchange, (Integer) answer, new byte[0], "application/json");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, new byte[0], "application/json");
        }
    }

    /** The answer to one call: a JSON object or array, or an HTTP status code without a body. */
    public synchronized Object answer(String call, JSONObject request, String versionName) throws JSONException {
        switch (call) {
            case "loginWithFacebookOrGmailOrAssembleAccount.php":
                return login(request, versionName);
            case "createAccount.php": {
                if (account(request.getString("email"), request.getString("accounttype")) != null) {
                    return 409;
                }
                JSONObject account = newAccount(request);
                account.put("loginpassword", request.getString("loginpassword"));
                return new JSONObject().put("id", account.getString("id"));
            }
            case "forgotPassword.php": {
                JSONObject account = null;
                for (JSONObject each : accounts) {
                    String type = each.getString("accounttype");
                    if (each.getString("email").equalsIgnoreCase(request.getString("email"))
                            && !type.equals("Facebook") && !type.equals("Gmail")) {
                        account = each;
                    }
                }
                if (account == null) {
                    return 404;
                }
                String password = UUID.randomUUID().toString().substring(0, 8);
                account.put("loginpassword", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
                account.put("istemppassword", "1");
                System.out.println("E-mail to " + account.getString("email") + ": your temporary password is " + password);
                return new JSONObject();
            }
            case "changePassword.php": {
                JSONObject account = account(request.getString("id"));
                account.put("loginpassword", request.getString("loginpassword"));
                account.put("istemppassword", "0");
                return new JSONObject();
            }
            case "updateProfile.php": {
                JSONObject account = account(request.getString("id"));
                age(request.getString("birthday")); // a birthday that does not parse refuses the update before anything is stored
                for (String field : new String[]{"firstname", "lastname", "birthday", "sex", "job", "aboutme", "picture"}) {
                    account.put(field, request.getString(field));
                }
                account.put("picturesmall", account.getString("picture"));
                return withAge(account);
            }
            case "updateLatestLoginTime.php":
                account(request.getString("id")).put("lastestlogintime", now());
                return new JSONObject();
            case "showDatingPeopleListForMainPage.php":
                return peoplePage(request);
            case "latestJoined.php": {
                JSONArray people = new JSONArray();
                for (int i = accounts.size() - 1; i >= 0 && people.length() < 100; i--) {
                    people.put(person(accounts.get(i), request));
                }
                return people;
            }
            case "anyUnreadMessage.php":
                return new JSONObject().put("anyUnreadMessage", anyUnread(messages, "toaccount_id", request.getString("id")));
            case "anyUnreadViewBy.php":
                return new JSONObject().put("anyUnreadViewBy", anyUnread(views, "myaccount_id", request.getString("id")));
            case "createViewedBy.php":
                views.add(new JSONObject().put("myaccount_id", request.getString("myaccount_id"))
                        .put("viewedbyaccount_id", request.getString("viewedbyaccount_id")).put("read", false));
                return new JSONObject();
            case "viewedBy.php": {
                JSONObject me = account(request.getString("id"));
                JSONArray people = new JSONArray();
                List<String> seen = new ArrayList<>();
                for (int i = views.size() - 1; i >= 0; i--) {
                    JSONObject view = views.get(i);
                    if (view.getString("myaccount_id").equals(me.getString("id"))) {
                        view.put("read", true);
                        if (!seen.contains(view.getString("viewedbyaccount_id"))) {
                            seen.add(view.getString("viewedbyaccount_id"));
                            people.put(person(account(view.getString("viewedbyaccount_id")), me));
                        }
                    }
                }
                return people;
            }
            case "sendMessage.php": {
                JSONObject message = new JSONObject();
                for (String field : new String[]{"fromaccount_id", "toaccount_id", "sms", "phonesentpicture", "giftpicture"}) {
                    message.put(field, request.getString(field));
                }
                message.put("sendtime", now());
                messages.add(message.put("read", false));
                return message;
            }
            case "contactedList.php": {
                JSONObject me = account(request.getString("id"));
                JSONArray people = new JSONArray();
                List<String> seen = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    JSONObject message = messages.get(i);
                    boolean toMe = message.getString("toaccount_id").equals(me.getString("id"));
                    String other = toMe ? message.getString("fromaccount_id") : message.getString("toaccount_id");
                    if (toMe) {
                        message.put("read", true);
                    }
                    if ((toMe || message.getString("fromaccount_id").equals(me.getString("id"))) && !seen.contains(other)) {
                        seen.add(other);
                        people.put(person(account(other), me).put("sms", message.getString("sms"))
                                .put("phonesentpicture", message.getString("phonesentpicture"))
                                .put("fromaccount_id", message.getString("fromaccount_id")));
                    }
                }
                return people;
            }
            case "yourblocklist.php": {
                JSONArray list = new JSONArray();
                for (JSONObject block : blocks) {
                    if (block.getString("fromid").equals(request.getString("id"))) {
                        list.put(block);
                    }
                }
                return list;
            }
            case "addto.php":
                if (blockIndex(request) < 0) {
                    blocks.add(new JSONObject().put("fromid", request.getString("fromid")).put("toid", request.getString("toid")));
                }
                return new JSONObject();
            case "removefrom.php": {
                int index = blockIndex(request);
                if (index >= 0) {
                    blocks.remove(index);
                }
                return new JSONObject();
            }
            case "addnewfeedback.php":
                feedback.add(new JSONObject().put("account_id", request.getString("account_id")).put("content", request.getString("content")));
                System.out.println("Feedback from account " + request.getString("account_id") + ": " + request.getString("content"));
                return new JSONObject();
            default:
                return 404;
        }
    }

    private Object login(JSONObject request, String versionName) throws JSONException {
        if (olderThan(versionName == null ? "" : versionName, minimumVersion)) {
            return 304;
        }
        String type = request.getString("accounttype");
        JSONObject account = account(request.getString("email"), type);
        if (type.equals("Facebook") || type.equals("Gmail")) {
            if (account == null) {
                account = newAccount(request);
                account.put("picture", request.getString("picture"));
                account.put("picturesmall", request.getString("picture"));
            }
        } else if (account == null || !account.getString("loginpassword").equals(request.getString("loginpassword"))) {
            return 401;
        }
        account.put("latitude", request.getString("latitude"));
        account.put("longitude", request.getString("longitude"));
        account.put("logintoken", UUID.randomUUID().toString());
        return withAge(account);
    }

    private JSONArray peoplePage(JSONObject request) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String keyword = request.getString("searchKeyword").toLowerCase(Locale.ROOT);
        for (JSONObject account : accounts) {
            if (account.getString("birthday").isEmpty()) {
                continue;
            }
            JSONObject person = person(account, request);
            int age = person.getInt("age");
            double distance = person.getDouble("distance");
            String sex = account.getString("sex");
            String name = (account.getString("firstname") + " " + account.getString("lastname")).toLowerCase(Locale.ROOT);
            if (age >= request.getInt("ageFrom") && age <= request.getInt("ageTo")
                    && distance >= request.getDouble("distanceFrom") && distance <= request.getDouble("distanceTo")
                    && (sex.equals("M") && request.getString("male").equals("yes") || sex.equals("F") && request.getString("female").equals("yes"))
                    && name.contains(keyword)) {
                found.add(person);
            }
        }
        Collections.shuffle(found, new Random(request.getInt("randomSortNumber")));
        JSONArray page = new JSONArray();
        int first = (request.getInt("pageNumber") - 1) * 10;
        for (int i = Math.max(first, 0); i < found.size() && i < first + 10; i++) {
            page.put(found.get(i));
        }
        return page;
    }

    /** A person as lists give one, with the distance in km from the latitude and longitude of "from". */
    private JSONObject person(JSONObject account, JSONObject from) throws JSONException {
        JSONObject person = new JSONObject();
        for (String field : PERSON_FIELDS) {
            person.put(field, account.getString(field));
        }
        person.put("age", age(account.getString("birthday")));
        double lat1 = Math.toRadians(number(from.optString("latitude"))), lat2 = Math.toRadians(number(account.getString("latitude")));
        double dLon = Math.toRadians(number(account.getString("longitude")) - number(from.optString("longitude")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return person.put("distance", String.format(Locale.ROOT, "%.1f", km));
    }

    private JSONObject newAccount(JSONObject request) throws JSONException {
        JSONObject account = new JSONObject();
        for (String field : ACCOUNT_FIELDS) {
            account.put(field, request.optString(field));
        }
        account.put("id", String.valueOf(accounts.size() + 1));
        account.put("istemppassword", "0");
        account.put("showflag", "1");
        accounts.add(account);
        return account;
    }

    private JSONObject withAge(JSONObject account) throws JSONException {
        JSONObject answer = new JSONObject(account.toString()).put("age", age(account.getString("birthday")));
        answer.remove("loginpassword");
        return answer;
    }

    public synchronized JSONObject account(String id) throws JSONException {
        for (JSONObject account : accounts) {
            if (account.getString("id").equals(id)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject account(String email, String type) throws JSONException {
        for (JSONObject account : accounts) {
            if (account.getString("email").equalsIgnoreCase(email) && account.getString("accounttype").equals(type)) {
                return account;
            }
        }
        return null;
    }

    private int blockIndex(JSONObject request) throws JSONException {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getString("fromid").equals(request.getString("fromid"))
                    && blocks.get(i).getString("toid").equals(request.getString("toid"))) {
                return i;
            }
        }
        return -1;
    }

    private static String anyUnread(List<JSONObject> list, String toField, String id) throws JSONException {
        for (JSONObject each : list) {
            if (each.getString(toField).equals(id) && !each.getBoolean("read")) {
                return "yes";
            }
        }
        return "no";
    }

    private static String age(String birthday) {
        return birthday.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
    }

    private static double number(String text) {
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static boolean olderThan(String version, String minimum) {
        String[] have = version.split("\\."), need = minimum.split("\\.");
        for (int i = 0; i < need.length && !minimum.isEmpty(); i++) {
            int h = i < have.length && !have[i].isEmpty() ? Integer.parseInt(have[i]) : 0;
            int n = Integer.parseInt(need[i]);
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** The bytes of the multipart part, the only one that the upload sends. */
    private static byte[] filePart(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
