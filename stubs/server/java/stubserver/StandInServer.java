/*
 * Stand-in for the school's web service (the ILIT student service) that the app reaches through
 * URLType.PROD ("http://localhost:18765/ilit/"). A small JDK HTTP server on this machine:
 * - POST /ilit/<MethodName> with a JSON body answers {"Status":200,"Content":...,"Error":null} or
 *   {"Status":<code>,"Content":null,"Error":{"ErrorCode","ErrorTechDescription","ErrorUserDescription"}},
 *   computed from the request and the state kept in memory while it runs (nothing is written to disk).
 * - GET /ilit/content/<path> serves the file <data>/content/<path>, or, for "<folder>.zip", that folder
 *   zipped at request time (app zip, grade zips, on-demand item and book zips).
 * - POST /ilit/SetClassStatus exists only here: tests and tries set the class status in the teacher's place.
 * Seed data (users, districts, classes, grades) is read from <data>/seed.json at start, the item ids of the
 * TOC from the seeded grade_items.js and library js. <data> = system property "ilit.server.data"
 * (default "stubs/server/data"). Port: args[0], else system property "ilit.server.port", else 18765.
 * Answers are compact JSON ("/" left unescaped, ' and % written as JSON escapes of those characters),
 * as the app pastes some of them into javascript:Cb('...').
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

    public static final int DEFAULT_PORT = 18765;
    static final String PREFIX = "/ilit/";
    static final String[] STATUS_KEYS = { "CurrentAction", "CurrentActionData", "CurrentUnit", "CurrentWeek", "CurrentLessonID",
            "CurrentRATABookID", "MediaType", "MediaFullUrl", "MediaID", "ItemID", "BuzzID" };

    interface Handler {
        Object run(Req r) throws Exception;
    }

    /** A failure answered as the error envelope. */
    static class Fail extends Exception {
        final int status;
        final String code;

        Fail(int status, String code, String userText) {
            super(userText);
            this.status = status;
            this.code = code;
        }
    }

    static class Req {
        JSONObject body;
        String base, token, user, cls;

        String s(String key) {
            return body.optString(key, "");
        }
    }

    private final HttpServer server;
    private final File data;
    private final JSONObject seed;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Long> tokens = new HashMap<String, Long>(); // token -> expiry ms, 0 once logged out
    private final Map<String, String> tokenUser = new HashMap<String, String>();
    private final Map<String, Integer> toc = new LinkedHashMap<String, Integer>(); // CMS item id -> service item id
    private final Map<String, JSONArray> gradeItems = new HashMap<String, JSONArray>(); // ProductGradeID -> grade_items.js items
    private final Map<String, JSONArray> gradeBooks = new HashMap<String, JSONArray>(); // ProductGradeID -> library js books
    private final Map<String, JSONArray> buzzes = new HashMap<String, JSONArray>();
    private final Map<String, JSONObject> scribbles = new HashMap<String, JSONObject>();
    private final Set<String> reservations = new LinkedHashSet<String>(); // oral fluency test instances
    private int nextId = 7001;
    private long revision = 0;

    // Stored state, per user (key "<UserID>|<ItemID>" where two ids are needed); tests may read it.
    public final Map<String, JSONObject> notes = new LinkedHashMap<String, JSONObject>();
    public final Map<String, String> settings = new HashMap<String, String>();
    public final Map<String, JSONObject> progress = new LinkedHashMap<String, JSONObject>();
    public final Map<String, JSONObject> reviews = new LinkedHashMap<String, JSONObject>();
    public final Map<String, Set<String>> reserved = new HashMap<String, Set<String>>();
    public final Map<String, String> currentBook = new HashMap<String, String>();
    public final Map<String, JSONObject> attempts = new LinkedHashMap<String, JSONObject>(); // IAID -> attempt
    public final Map<String, JSONObject> inventory = new HashMap<String, JSONObject>();
    public final Map<String, byte[]> audio = new HashMap<String, byte[]>(); // file name -> bytes
    public final Map<String, String> surveyAnswers = new HashMap<String, String>();
    public final Map<String, JSONObject> classStatus = new HashMap<String, JSONObject>(); // ClassID -> status
    public final List<JSONObject> logs = new ArrayList<JSONObject>();
    public final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>(); // path after /ilit/ -> times asked

    private StandInServer(int port) throws Exception {
        data = new File(System.getProperty("ilit.server.data", "stubs/server/data"));
        seed = new JSONObject(read(new File(data, "seed.json")));
        JSONArray grades = seed.getJSONArray("Grades");
        int serv = 10001;
        for (int i = 0; i < grades.length(); i++) {
            JSONObject g = grades.getJSONObject(i);
            String pc = g.getString("ProductCode"), gc = g.getString("GradeCode");
            JSONArray items = js(zipDir(g, "JsonZipURL") + "/content/" + pc + "/curriculum/" + gc + "/grade_items.js").getJSONArray("item");
            JSONArray books = js(zipDir(g, "LibraryJsonZipURL") + "/content/" + pc + "/library/" + gc + "_library.js").getJSONArray("book");
            gradeItems.put(g.getString("ProductGradeID"), items);
            gradeBooks.put(g.getString("ProductGradeID"), books);
            for (JSONArray list : new JSONArray[] { items, books }) {
                for (int k = 0; k < list.length(); k++) {
                    if (!toc.containsKey(list.getJSONObject(k).getString("ItemID"))) toc.put(list.getJSONObject(k).getString("ItemID"), serv++);
                }
            }
        }
        addHandlers();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, ex -> handle(ex));
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new RuntimeException("Stand-in server did not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ilit.server.port", DEFAULT_PORT);
        start(port);
        System.out.println("Stand-in service running at http://localhost:" + port + PREFIX);
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        requests.merge(path, 1, Integer::sum);
        String type = "application/json; charset=utf-8";
        byte[] out;
        int code = 200;
        if (path.startsWith("content/")) {
            out = content(path.substring("content/".length()));
            type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".html") ? "text/html" : path.endsWith(".pdf") ? "application/pdf"
                    : path.endsWith(".png") ? "image/png" : "application/octet-stream";
            if (out == null) {
                out = ("Not found: " + path).getBytes("UTF-8");
                code = 404;
                type = "text/plain";
            }
        } else {
            out = answer(path, new String(readAll(ex.getRequestBody()), "UTF-8"), "http://" + ex.getRequestHeaders().getFirst("Host") + PREFIX)
                    .getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private String answer(String method, String text, String base) {
        JSONObject env = new JSONObject();
        try {
            try {
                Handler h = handlers.get(method);
                if (h == null) throw new Fail(404, "S1004", "This service is not available.");
                Req r = new Req();
                r.body = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
                r.base = base;
                r.token = r.s("TokenID");
                Long expiry = tokens.get(r.token);
                boolean open = method.equals("GetServiceTokenID") || method.equals("SetClassStatus");
                // SetBulkLog is taken from any token this server issued: the app sends its last logs after Logout.
                if (!open && (expiry == null || (expiry < System.currentTimeMillis() && !method.equals("SetBulkLog"))))
                    throw new Fail(401, "U1065", "Your session has expired. Please log in again.");
                r.user = r.s("CallerUserID").length() > 0 ? r.s("CallerUserID") : String.valueOf(tokenUser.get(r.token));
                r.cls = r.s("CallerClassID");
                Object content = h.run(r);
                env.put("Status", 200).put("Content", content == null ? JSONObject.NULL : content).put("Error", JSONObject.NULL);
            } catch (Fail f) {
                env.put("Status", f.status).put("Content", JSONObject.NULL).put("Error", error(f.code, method + " " + f.code, f.getMessage()));
            } catch (Exception e) {
                env.put("Status", 500).put("Content", JSONObject.NULL)
                        .put("Error", error("S1000", method + " " + e.getClass().getSimpleName(), "The request could not be processed."));
            }
        } catch (Exception never) {
            return "{\"Status\":500,\"Content\":null,\"Error\":null}";
        }
        return env.toString().replace("\\/", "/").replace("'", "\\u0027").replace("%", "\\u0025");
    }

    private static JSONObject error(String code, String tech, String user) throws Exception {
        return new JSONObject().put("ErrorCode", code).put("ErrorTechDescription", tech).put("ErrorUserDescription", user);
    }

    private void on(String method, Handler h) {
        handlers.put(method, h);
    }

    // ---- endpoints ----

    private void addHandlers() {
        // session
        on("GetServiceTokenID", r -> {
            Long old = tokens.get(r.token);
            String t = old != null && old > System.currentTimeMillis() ? r.token : UUID.randomUUID().toString();
            long expiry = System.currentTimeMillis() + seed.optLong("TokenMinutes", 480) * 60000;
            tokens.put(t, expiry);
            return new JSONObject().put("TokenID", t).put("ExpiryDate", date(expiry));
        });
        on("GetDistrictList", r -> seed.getJSONArray("Districts"));
        on("ValidateLogin", r -> {
            JSONObject u = find(seed.getJSONArray("Users"), "LoginName", r.s("LoginName"));
            if (u == null) throw new Fail(404, "U1001", "We could not find that user name. Please check it and try again.");
            if (!u.getString("Password").equals(r.s("Password"))) throw new Fail(401, "U1002", "The password is not correct. Please try again.");
            tokenUser.put(r.token, u.getString("UserID"));
            // The role is checked by the app: an instructor gets back UserRole "I".
            JSONObject p = copy(seed.getJSONObject("Person"));
            for (String k : new String[] { "UserID", "UserRole", "UserFullName", "DistrictID" }) p.put(k, u.getString(k));
            p.put("AppZipUrl", r.base + "content/" + seed.getString("AppZip"));
            JSONArray classes = new JSONArray();
            JSONObject c = find(seed.getJSONArray("Classes"), "ClassID", u.optString("ClassID"));
            if (c != null) {
                c = copy(c);
                c.remove("Settings");
                classes.put(c);
            }
            return p.put("ClassInfo", classes);
        });
        on("Logout", r -> {
            tokens.put(r.token, 0L);
            return new JSONObject().put("TokenID", r.token).put("LoggedOut", true);
        });
        on("SetBulkLog", r -> {
            Object details = r.body.opt("LogDetails");
            JSONArray entries = details instanceof JSONArray ? (JSONArray) details : new JSONArray(String.valueOf(details));
            for (int i = 0; i < entries.length(); i++) logs.add(entries.getJSONObject(i));
            return new JSONObject().put("Received", entries.length()).put("Total", logs.size());
        });

        // catalog
        on("ListOfAvailableCacheForProductGrades", r -> {
            JSONArray list = new JSONArray();
            JSONArray grades = seed.getJSONArray("Grades");
            for (int i = 0; i < grades.length(); i++) {
                JSONObject g = grades.getJSONObject(i);
                list.put(new JSONObject().put("ProductGradeID", g.getString("ProductGradeID")).put("GradeCode", g.getString("GradeCode"))
                        .put("RevisionNumber", g.getString("RevisionNumber")).put("ContentBaseURL", r.base + "content/"));
            }
            return new JSONObject().put("ProductGradeItems", list);
        });
        on("GetGradeInfoInDetail", r -> {
            JSONObject g = copy(grade(r.s("ProductGradeID")));
            String content = r.base + "content/";
            return g.put("ContentBaseURL", content).put("assignmentPath", content + g.getString("ProductCode") + "/curriculum")
                    .put("libraryPath", content + g.getString("ProductCode") + "/library");
        });
        on("GetTOCItems", r -> {
            grade(r.s("ProductGradeID"));
            Set<String> ids = new LinkedHashSet<String>();
            for (JSONArray items : new JSONArray[] { gradeItems.get(r.s("ProductGradeID")), gradeBooks.get(r.s("ProductGradeID")) })
                for (int i = 0; i < items.length(); i++) ids.add(items.getJSONObject(i).getString("ItemID"));
            JSONArray list = new JSONArray();
            for (String cms : ids) list.put(new JSONObject().put("CMSItemID", cms).put("ItemID", toc.get(cms)));
            return list;
        });

        // class, teacher's side
        on("GetClassStatus", r -> status(r.cls));
        on("SetClassStatus", r -> {
            String cid = r.body.optString("ClassID", seed.getJSONArray("Classes").getJSONObject(0).getString("ClassID"));
            JSONObject st = defaultStatus(cid);
            for (String k : STATUS_KEYS) if (r.body.has(k)) st.put(k, String.valueOf(r.body.get(k)));
            classStatus.put(cid, st);
            if (r.body.has("Scribbles")) scribbles.put(cid, r.body.getJSONObject("Scribbles"));
            if (st.getString("CurrentAction").equals("BZ")) {
                JSONObject buzz = new JSONObject(URLDecoder.decode(new JSONObject(st.getString("CurrentActionData")).getString("QuestionInfo"), "UTF-8"));
                JSONArray list = buzzes.containsKey(cid) ? buzzes.get(cid) : new JSONArray();
                if (find(list, "BuzzID", buzz.optString("BuzzID")) == null) list.put(buzz.put("SentAt", date(System.currentTimeMillis())));
                buzzes.put(cid, list);
            }
            return st;
        });
        on("GetProjectionData", r -> {
            JSONObject st = status(r.cls), g = grade(cls(r.cls).getString("ProductGradeID"));
            String media = st.getString("MediaFullUrl");
            if ((st.getString("MediaType").equals("image") || st.getString("MediaType").equals("video")) && media.length() > 0)
                st.put("MediaFullUrl", r.base + "content/" + g.getString("ProductCode") + "/curriculum/" + g.getString("GradeCode") + "/projection/" + media);
            return st;
        });
        on("GetBuzzCmtDetails", r -> buzzes.containsKey(r.cls) ? buzzes.get(r.cls) : new JSONArray());
        on("GetScribbleData", r -> {
            JSONArray list = new JSONArray();
            JSONObject all = scribbles.containsKey(r.cls) ? scribbles.get(r.cls) : new JSONObject();
            for (String id : csv(r.s("ScribbleIDs"))) if (all.has(id)) list.put(new JSONObject().put("ScribbleID", id).put("ScribbleData", all.get(id)));
            return list;
        });
        on("GetClassSettings", r -> copy(cls(r.cls).optJSONObject("Settings")).put("ClassID", r.cls));
        on("GetCurrentWeekForClass", r -> {
            JSONObject st = status(r.cls);
            return new JSONObject().put("CurrentUnit", st.getString("CurrentUnit")).put("CurrentWeek", st.getString("CurrentWeek"))
                    .put("ClassStartDate", cls(r.cls).getString("ClassStartDate"));
        });
        on("SaveSurveyAnswer", r -> {
            if (r.s("ItemID").length() == 0 || r.s("Answer").length() == 0) throw new Fail(400, "V1001", "Please choose an answer.");
            surveyAnswers.put(r.user + "|" + r.s("ItemID"), r.s("Answer"));
            return new JSONObject().put("ItemID", r.s("ItemID")).put("Answer", r.s("Answer"));
        });

        // settings and user
        on("SaveUserSettings", r -> {
            settings.put(r.user, r.s("PersonalSettings"));
            return new JSONObject().put("PersonalSettings", r.s("PersonalSettings"));
        });
        on("GetUserSettings", r -> new JSONObject().put("PersonalSettings", settings.containsKey(r.user) ? settings.get(r.user) : ""));
        on("GetUserLevel", r -> {
            JSONObject u = user(r.user);
            return new JSONObject().put("StudentID", r.user).put("LexileLevel", u.optString("LexileLevel")).put("ReadingLevel", u.optString("ReadingLevel"));
        });

        // notes
        on("SaveNote", r -> {
            String id = r.s("NoteID");
            if (id.length() == 0) id = String.valueOf(nextId++);
            else note(r, id);
            JSONObject n = new JSONObject().put("NoteID", id).put("UserID", r.user).put("LastModified", date(System.currentTimeMillis()));
            for (String k : new String[] { "NoteType", "NoteTitle", "NoteText", "NoteRefID", "RefUnitNumber", "RefOtherData", "ShortNoteText" }) n.put(k, r.s(k));
            notes.put(id, n);
            return n;
        });
        on("GetNoteList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject n : notes.values()) {
                if (n.getString("UserID").equals(r.user) && (r.s("NoteType").length() == 0 || n.getString("NoteType").equals(r.s("NoteType")))
                        && (r.s("NoteRefID").length() == 0 || n.getString("NoteRefID").equals(r.s("NoteRefID")))) list.put(n);
            }
            return list;
        });
        on("GetNoteInfo", r -> note(r, r.s("NoteID")));
        on("DeleteNote", r -> {
            note(r, r.s("NoteID"));
            notes.remove(r.s("NoteID"));
            return new JSONObject().put("NoteID", r.s("NoteID"));
        });

        // library
        on("SaveLibraryProgress", r -> {
            String sid = r.s("StudentID").length() > 0 ? r.s("StudentID") : r.user;
            JSONObject p = new JSONObject().put("ItemID", book(r)).put("StudentID", sid).put("ClassID", r.cls)
                    .put("ProgressDataSummary", r.s("ProgressDataSummary")).put("ProgressDataDetails", r.s("ProgressDataDetails"))
                    .put("TotalNumberOfWordsRead", r.body.optInt("TotalNumberOfWordsRead", 0))
                    .put("TotalNumberOfSecondsSpent", r.body.optInt("TotalNumberOfSecondsSpent", 0)).put("BookLexileLevel", r.s("BookLexileLevel"))
                    .put("LastUpdated", date(System.currentTimeMillis()));
            progress.put(sid + "|" + r.s("ItemID"), p);
            return p;
        });
        on("GetLibraryProgress", r -> {
            String sid = r.s("StudentID").length() > 0 ? r.s("StudentID") : r.user;
            JSONArray list = new JSONArray();
            for (JSONObject p : progress.values())
                if (p.getString("StudentID").equals(sid) && (r.s("ItemID").length() == 0 || p.getString("ItemID").equals(r.s("ItemID")))) list.put(p);
            return list;
        });
        on("GetLibraryProgressForClass", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : progress.values())
                if (p.getString("ClassID").equals(r.cls) && (r.s("ItemID").length() == 0 || p.getString("ItemID").equals(r.s("ItemID")))) list.put(p);
            return list;
        });
        on("GetLibraryProgressSummary", r -> {
            JSONArray done = new JSONArray();
            int words = 0, secs = 0, started = 0;
            for (JSONObject p : progress.values()) {
                if (!p.getString("StudentID").equals(r.user)) continue;
                started++;
                words += p.getInt("TotalNumberOfWordsRead");
                secs += p.getInt("TotalNumberOfSecondsSpent");
                if (completed(p)) done.put(p.getString("ItemID"));
            }
            return new JSONObject().put("BookCompletedItemIDs", done).put("NumberOfBooksStarted", started).put("TotalNumberOfWordsRead", words)
                    .put("TotalNumberOfSecondsSpent", secs);
        });
        on("GetIWTTotalWordCount", r -> {
            int words = 0;
            for (JSONObject p : progress.values()) if (p.getString("StudentID").equals(r.user)) words += p.getInt("TotalNumberOfWordsRead");
            return new JSONObject().put("TotalWordCount", words);
        });
        on("GetRecommendedBooks", r -> {
            // Books of the class's grade the student has not completed, nearest to the student's Lexile level first.
            final int level = user(r.user).optInt("LexileLevel", 0);
            JSONArray books = gradeBooks.get(cls(r.cls).getString("ProductGradeID"));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < books.length(); i++) {
                JSONObject b = books.getJSONObject(i), p = progress.get(r.user + "|" + toc.get(b.getString("ItemID")));
                if (p == null || !completed(p)) list.add(new JSONObject().put("ItemID", String.valueOf(toc.get(b.getString("ItemID"))))
                        .put("BookTitle", b.optString("BookTitle")).put("LexileLevel", b.optString("LexileLevel")));
            }
            list.sort((a, b) -> Math.abs(a.optInt("LexileLevel") - level) - Math.abs(b.optInt("LexileLevel") - level));
            return new JSONArray(list);
        });
        on("SetCurrentBookForStudent", r -> {
            currentBook.put(r.user, book(r));
            return new JSONObject().put("ItemID", r.s("ItemID"));
        });
        on("GetCurrentBookForStudent", r -> new JSONObject().put("ItemID", currentBook.containsKey(r.user) ? currentBook.get(r.user) : ""));
        on("ReserveOrUnreserveBook", r -> {
            String a = r.s("Action").toLowerCase();
            Set<String> set = reserved.containsKey(r.user) ? reserved.get(r.user) : new LinkedHashSet<String>();
            reserved.put(r.user, set);
            boolean off = a.startsWith("un") || a.equals("0") || a.equals("false");
            if (off) set.remove(book(r));
            else set.add(book(r));
            return new JSONObject().put("ItemID", r.s("ItemID")).put("Reserved", !off).put("ReservedItemIDs", new JSONArray(set));
        });
        on("GetListOfReservedBooks", r -> new JSONArray(reserved.containsKey(r.user) ? reserved.get(r.user) : new LinkedHashSet<String>()));
        on("SaveBookReviewFeedback", r -> {
            JSONObject f = new JSONObject().put("ItemID", book(r)).put("StudentID", r.user).put("Rating", r.s("Rating"))
                    .put("Comments", r.s("Comments")).put("CSVFeedbackTags", r.s("CSVFeedbackTags")).put("LastUpdated", date(System.currentTimeMillis()));
            reviews.put(r.user + "|" + r.s("ItemID"), f);
            return f;
        });
        on("GetBookReviewFeedback", r -> {
            JSONArray list = new JSONArray();
            for (String id : csv(r.s("ItemIDs"))) if (reviews.containsKey(r.user + "|" + id)) list.put(reviews.get(r.user + "|" + id));
            return list;
        });
        on("GetUserFeedbackforAllBooks", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject f : reviews.values()) if (f.getString("StudentID").equals(r.user)) list.put(f);
            return list;
        });
        on("SaveInterestInventory", r -> {
            JSONObject inv = new JSONObject().put("StudentID", r.user).put("SurveyResponseJSON", r.s("SurveyResponseJSON"))
                    .put("StudentInterestInventoryJSON", r.s("StudentInterestInventoryJSON")).put("InventoryTerm", r.s("InventoryTerm"));
            inventory.put(r.user + "|" + r.s("InventoryTerm"), inv);
            return inv;
        });

        // attempts and gradebook
        on("CheckAndAssignGradeableItems", r -> {
            // Every gradeable, not deleted item of the class's grade gets an "assigned" attempt for a student who has none.
            JSONArray assigned = new JSONArray(), items = gradeItems.get(cls(r.cls).getString("ProductGradeID"));
            for (int i = 0; i < items.length() && user(r.user).getString("UserRole").equals("S"); i++) {
                JSONObject it = items.getJSONObject(i);
                String serv = String.valueOf(toc.get(it.getString("ItemID")));
                if (it.optBoolean("ItemGradeable") && !it.optBoolean("IsDeleted") && attempt(r, serv) == null) {
                    newAttempt(r, serv, it.optInt("MaxScore"));
                    assigned.put(serv);
                }
            }
            return new JSONObject().put("AssignedItemIDs", assigned);
        });
        on("SaveAttemptDataForGradeableItem", r -> {
            JSONObject a = attempts.get(r.s("ItemAttemptID"));
            if (a == null && r.s("ItemID").length() == 0) throw new Fail(404, "A1001", "This assignment could not be found.");
            if (a == null) a = attempt(r, r.s("ItemID"));
            if (a == null) a = newAttempt(r, r.s("ItemID"), 0);
            if (!a.getString("SID").equals(r.user)) throw new Fail(403, "A1003", "This assignment belongs to another student.");
            boolean done = r.s("ItemCompleted").equals("1") || r.s("ItemCompleted").equalsIgnoreCase("true");
            a.put("ICS", done ? "completed" : "in progress").put("ARID", ++revision).put("IAD", r.s("StudentAttemptData"))
                    .put("IADS", r.s("StudentAttemptSummary")).put("SS", r.s("SystemScore")).put("FS", r.s("FinalScore"))
                    .put("ISS", r.s("IsStudentScored")).put("OFD", r.s("OralFluencyData"));
            if (r.s("MaxScore").length() > 0) a.put("MS", r.s("MaxScore"));
            return new JSONObject().put("ItemAttemptID", a.getString("IAID")).put("ItemID", a.getString("AIID")).put("ARID", a.getLong("ARID"))
                    .put("ItemState", a.getString("ICS"));
        });
        on("GetAttemptDataForGradeableItem", r -> {
            JSONObject a = attempts.get(r.s("ItemAttemptID"));
            if (a == null || !a.getString("SID").equals(r.user)) throw new Fail(404, "A1002", "This attempt could not be found.");
            return new JSONObject().put("ItemAttemptID", a.getString("IAID")).put("ItemID", a.getString("AIID")).put("ItemState", a.getString("ICS"))
                    .put("StudentAttemptData", a.getString("IAD")).put("StudentAttemptSummary", a.getString("IADS"))
                    .put("SystemScore", a.getString("SS")).put("FinalScore", a.getString("FS")).put("MaxScore", a.getString("MS"))
                    .put("ItemCompleted", a.getString("ICS").equals("completed")).put("OralFluencyData", a.getString("OFD"))
                    .put("ARID", a.getLong("ARID"));
        });
        on("GetGradebookForStudent", r -> {
            // DELTA with a revision: only attempts changed after it; MaxRevisionNumber is over all the student's attempts.
            long since = !r.s("DataRangeType").equals("FULL") && r.s("MaxAttemptRevisionID").matches("\\d+") ? Long.parseLong(r.s("MaxAttemptRevisionID")) : -1;
            long max = 0;
            JSONArray list = new JSONArray();
            for (JSONObject a : attempts.values()) {
                if (!a.getString("SID").equals(r.user) || !a.getString("CID").equals(r.cls)) continue;
                max = Math.max(max, a.getLong("ARID"));
                if (a.getLong("ARID") > since) list.put(new JSONObject().put("IAID", a.getString("IAID")).put("AIID", a.getString("AIID"))
                        .put("ARID", a.getLong("ARID")).put("ICS", a.getString("ICS")).put("SS", a.getString("SS")).put("FS", a.getString("FS")));
            }
            return new JSONObject().put("MaxRevisionNumber", String.valueOf(max)).put("GradeBookData", list);
        });
        on("GetGradebookAttemptDataForStudApp", r -> {
            JSONArray list = new JSONArray();
            for (String id : csv(r.s("ItemAttemptIDs")))
                if (attempts.containsKey(id) && attempts.get(id).getString("SID").equals(r.user)) list.put(attempts.get(id));
            return list;
        });

        // uploads
        on("SaveAudio", r -> {
            if (r.s("FileName").length() == 0) throw new Fail(400, "F1001", "The recording has no file name.");
            byte[] bytes = Base64.getDecoder().decode(r.s("FileData"));
            audio.put(r.s("FileName"), bytes);
            return new JSONObject().put("FileName", r.s("FileName")).put("Size", bytes.length);
        });

        // Scoring services: plain stand-ins. The score is computed from the words and sentences of the
        // text received (tags removed), not by any real essay or reading scorer.
        for (String m : new String[] { "GetEssayFeedbackRequest", "GetEssayRequest", "GetScoreSummaryRequest", "GetScoreSummaryFeedBackRequest",
                "GetParagraphFeedbackRequest" }) {
            on(m, r -> {
                String text = r.s("StudentResponse").replaceAll("<[^>]*>", " ").trim();
                int words = text.length() == 0 ? 0 : text.split("\\s+").length, sentences = text.split("[.!?]+\\s*").length;
                if (text.length() == 0) sentences = 0;
                int score = Math.min(4, (words + 24) / 25);
                String feedback = words < 25 ? "Add more detail: your response has " + words + " words."
                        : sentences < 3 ? "Try to write more complete sentences." : "Good work: your response is well developed.";
                return new JSONObject().put("ReadingID", r.s("ReadingID")).put("ParagraphType", r.s("ParagraphType")).put("WordCount", words)
                        .put("SentenceCount", sentences).put("Score", score).put("MaxScore", 4).put("Feedback", feedback);
            });
        }
        // Oral fluency: plain stand-ins. A reservation is a new test instance id; the score is the length in
        // seconds of the uploaded recording named by ContentName (from its WAV header), times 5, at most 100.
        on("OralfluencyReservation", r -> {
            String id = "OF" + nextId++;
            reservations.add(id);
            return new JSONObject().put("TestInstanceID", id);
        });
        on("OralfluencySubmitScoreRequest", r -> {
            if (!reservations.contains(r.s("TestInstanceID"))) throw new Fail(404, "O1001", "The reading test was not reserved.");
            byte[] wav = audio.get(r.s("ContentName"));
            int rate = wav == null || wav.length < 44 ? 0 : (wav[28] & 255) | (wav[29] & 255) << 8 | (wav[30] & 255) << 16 | (wav[31] & 255) << 24;
            double secs = rate == 0 ? 0 : (wav.length - 44) / (double) rate;
            return new JSONObject().put("TestInstanceID", r.s("TestInstanceID")).put("ItemType", r.s("ItemType")).put("ContentName", r.s("ContentName"))
                    .put("AudioSeconds", Math.round(secs)).put("Score", Math.min(100, Math.round(secs * 5)));
        });
    }

    // ---- state helpers ----

    private JSONObject user(String id) throws Exception {
        JSONObject u = find(seed.getJSONArray("Users"), "UserID", id);
        if (u == null) throw new Fail(404, "U1003", "This user is not known.");
        return u;
    }

    private JSONObject cls(String id) throws Exception {
        JSONObject c = find(seed.getJSONArray("Classes"), "ClassID", id);
        if (c == null) throw new Fail(404, "C1001", "This class is not known.");
        return c;
    }

    private JSONObject grade(String id) throws Exception {
        JSONObject g = find(seed.getJSONArray("Grades"), "ProductGradeID", id);
        if (g == null) throw new Fail(404, "C1002", "There is no content for this grade.");
        return g;
    }

    private JSONObject note(Req r, String id) throws Exception {
        JSONObject n = notes.get(id);
        if (n == null || !n.getString("UserID").equals(r.user)) throw new Fail(404, "N1001", "This note could not be found.");
        return n;
    }

    /** The request's ItemID, which must be a service id of a library book. */
    private String book(Req r) throws Exception {
        for (JSONArray books : gradeBooks.values())
            for (int i = 0; i < books.length(); i++)
                if (String.valueOf(toc.get(books.getJSONObject(i).getString("ItemID"))).equals(r.s("ItemID"))) return r.s("ItemID");
        throw new Fail(404, "L1001", "This book could not be found.");
    }

    private static boolean completed(JSONObject progressRow) {
        try {
            return new JSONObject(progressRow.getString("ProgressDataSummary")).optString("bookCompleted").equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject attempt(Req r, String serv) throws Exception {
        for (JSONObject a : attempts.values())
            if (a.getString("SID").equals(r.user) && a.getString("CID").equals(r.cls) && a.getString("AIID").equals(serv)) return a;
        return null;
    }

    private JSONObject newAttempt(Req r, String serv, int maxScore) throws Exception {
        String id = String.valueOf(nextId++);
        JSONObject a = new JSONObject().put("IAID", id).put("SID", r.user).put("CID", r.cls).put("AIID", serv).put("ICS", "assigned")
                .put("ARID", ++revision).put("SS", "").put("FS", "").put("MS", String.valueOf(maxScore)).put("Cmt", "").put("RAC", "0")
                .put("IADS", "").put("IAD", "").put("ISS", "0").put("OFD", "");
        attempts.put(id, a);
        return a;
    }

    private JSONObject status(String cid) throws Exception {
        return copy(classStatus.containsKey(cid) ? classStatus.get(cid) : defaultStatus(cid));
    }

    /** No action; unit and week counted from the class start date. */
    private JSONObject defaultStatus(String cid) throws Exception {
        JSONObject c = cls(cid), g = grade(c.getString("ProductGradeID"));
        long days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("ClassStartDate")).getTime()) / 86400000L;
        int weeks = g.getInt("TotalWeeksWithInGrade"), week = (int) Math.max(1, Math.min(weeks, days / 7 + 1));
        int unit = (week - 1) / Math.max(1, weeks / g.getInt("TotalUnits")) + 1;
        JSONObject st = new JSONObject();
        for (String k : STATUS_KEYS) st.put(k, "");
        return st.put("CurrentAction", "null").put("CurrentActionData", "null").put("CurrentUnit", String.valueOf(unit)).put("CurrentWeek", String.valueOf(week));
    }

    // ---- content ----

    /** A file under <data>/content, or a folder there zipped when the path is "<folder>.zip"; null if neither. */
    private byte[] content(String rel) throws IOException {
        if (rel.contains("..")) return null;
        File f = new File(data, "content/" + rel);
        if (f.isFile()) return Files.readAllBytes(f.toPath());
        File dir = new File(data, "content/" + rel.replaceAll("\\.zip$", ""));
        if (!rel.endsWith(".zip") || !dir.isDirectory()) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bos);
        addToZip(zip, dir, "");
        zip.close();
        return bos.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private String zipDir(JSONObject grade, String key) throws Exception {
        return "content/" + grade.getString(key).replaceAll("\\.zip$", "");
    }

    /** A "var x = {...}" file under <data>. */
    private JSONObject js(String rel) throws Exception {
        String text = read(new File(data, rel));
        return new JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1));
    }

    // ---- small helpers ----

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).optString(key).equalsIgnoreCase(value)) return list.getJSONObject(i);
        return null;
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        return o == null ? new JSONObject() : new JSONObject(o.toString());
    }

    private static List<String> csv(String s) {
        List<String> list = new ArrayList<String>();
        for (String part : s.split(",")) if (part.trim().length() > 0) list.add(part.trim());
        return list;
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
