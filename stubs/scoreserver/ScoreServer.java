/*
 * Stand-in for the game's score server, which is not rebuilt here: a small HTTP server on this
 * machine that stores submitted scores and answers weekly and monthly top-ten tables from them.
 *
 * Submit: ?update=1&scr_name=..&scr_score=..&scr_level=..&game_mode=..&sub_mode=.. answers "OK".
 * Table:  ?table=week|month&game_mode=..&sub_mode=.. answers one "name<TAB>score<TAB>level" line a
 * row, best score first, for the scores stored since the start of this week (Monday) or month.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    private static final class Entry {
        String name;
        long score;
        int level;
        String mode;
        long time;
    }

    private final HttpServer server;
    private final List<Entry> entries = new ArrayList<>();

    private ScoreServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of the loopback address. */
    public static ScoreServer start() throws IOException {
        ScoreServer scores = new ScoreServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        scores.server.createContext("/scores", scores::handle);
        scores.server.start();
        return scores;
    }

    /** The address to give the game's "fruited.scoreServer" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/scores";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String mode = query.get("game_mode") + "/" + query.get("sub_mode");
        String answer;
        int status = 200;
        try {
            if ("1".equals(query.get("update"))) {
                Entry entry = new Entry();
                entry.name = query.get("scr_name");
                entry.score = Long.parseLong(query.get("scr_score"));
                entry.level = Integer.parseInt(query.get("scr_level"));
                entry.mode = mode;
                entry.time = System.currentTimeMillis();
                synchronized (entries) {
                    entries.add(entry);
                }
                answer = "OK";
            } else if ("week".equals(query.get("table")) || "month".equals(query.get("table"))) {
                answer = table(mode, "week".equals(query.get("table")));
            } else {
                status = 400;
                answer = "bad request";
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "bad request";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String table(String mode, boolean weekly) {
        LocalDate today = LocalDate.now();
        LocalDate first = weekly ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today.withDayOfMonth(1);
        long since = first.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<Entry> rows = new ArrayList<>();
        synchronized (entries) {
            for (Entry entry : entries) {
                if (entry.mode.equals(mode) && entry.time >= since) {
                    rows.add(entry);
                }
            }
        }
        rows.sort(Comparator.comparingLong((Entry entry) -> entry.score).reversed());
        StringBuilder text = new StringBuilder();
        for (Entry entry : rows.subList(0, Math.min(10, rows.size()))) {
            text.append(entry.name).append('\t').append(entry.score).append('\t').append(entry.level).append('\n');
        }
        return text.toString();
    }
}
