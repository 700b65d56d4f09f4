/*
 * The stand-in server's morning and evening check-in (type 1 morning, 2 evening): the daily window,
 * check-in and make-up check-in, the week's calendar and its three reward boxes.
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MorningEveningRoutes {

    /** The check-in rules and what each user has done. */
    public static final class CheckIns {
        /** Start and end of each type's daily window, in seconds of the day (index 1 morning, 2 evening). */
        public final int[] windowStart = {0, 5 * 3600, 20 * 3600};
        public final int[] windowEnd = {0, 9 * 3600, 23 * 3600};
        /** Make-up check-ins a user may make each week, per type. */
        public int rechecksPerWeek = 2;
        /** Days of check-in in a week that unlock each box, and the box's coins. */
        public final int[] boxDays = {2, 4, 7};
        public final int[] boxCoins = {100, 300, 800};
        /** Records by user id and type ("12:1"). */
        public final Map<String, Record> records = new HashMap<>();

        public Record record(ServerState.User user, int type) {
            return records.computeIfAbsent(user.id + ":" + type, key -> new Record());
        }
    }

    /** One user's check-ins of one type. */
    public static final class Record {
        /** Days checked in, "yyyy-MM-dd". */
        public final Set<String> days = new HashSet<>();
        /** Days for which a make-up check-in was granted. */
        public final Set<String> granted = new HashSet<>();
        /** Make-up check-ins used, by week (its Monday). */
        public final Map<String, Integer> rechecks = new HashMap<>();
        /** Boxes opened, "week:boxId". */
        public final Set<String> openedBoxes = new HashSet<>();
    }

    private MorningEveningRoutes() {
    }

    private static String day(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /** The Monday of the calendar's week. */
    private static Calendar monday(Calendar now) {
        Calendar monday = (Calendar) now.clone();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return monday;
    }

    private static int weekDays(Record record, Calendar now) {
        Calendar date = monday(now);
        int count = 0;
        for (int i = 0; i < 7; i++, date.add(Calendar.DAY_OF_MONTH, 1)) {
            count += record.days.contains(day(date)) ? 1 : 0;
        }
        return count;
    }

    /** 1 check in now, 2 may make up today's, 3 no make-ups left, 4 done today, 5 before the window. */
    static int status(CheckIns checkIns, Record record, int type, Calendar now) {
        int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        if (record.days.contains(day(now))) {
            return 4;
        }
        if (second < checkIns.windowStart[type]) {
            return 5;
        }
        if (second <= checkIns.windowEnd[type] || record.granted.contains(day(now))) {
            return 1;
        }
        return record.rechecks.getOrDefault(day(monday(now)), 0) < checkIns.rechecksPerWeek ? 2 : 3;
    }

    private static JSONObject figures(ServerState state, CheckIns checkIns, Record record, int type, Calendar now)
            throws Exception {
        String month = day(now).substring(0, 7);
        int monthDays = 0;
        for (String day : record.days) {
            monthDays += day.startsWith(month) ? 1 : 0;
        }
        int fewer = 0;
        for (ServerState.User other : state.users) {
            Record theirs = checkIns.records.get(other.id + ":" + type);
            fewer += (theirs == null ? 0 : theirs.days.size()) < record.days.size() ? 1 : 0;
        }
        return new JSONObject().put("check_month_days", monthDays).put("check_total_days", record.days.size())
                .put("exceed_people_percent", fewer * 100 / Math.max(1, state.users.size()));
    }

    private static JSONObject page(ServerState state, CheckIns checkIns, Record record, int type) throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar midnight = (Calendar) now.clone();
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            midnight.set(field, 0);
        }
        long today = midnight.getTimeInMillis() / 1000;
        JSONObject calendar = new JSONObject();
        Calendar date = monday(now);
        for (int i = 0; i < 7; i++, date.add(Calendar.DAY_OF_MONTH, 1)) {
            calendar.put(day(date), record.days.contains(day(date)) ? 1 : 0);
        }
        JSONArray boxes = new JSONArray();
        String week = day(monday(now));
        for (int i = 0; i < checkIns.boxDays.length; i++) {
            int status = record.openedBoxes.contains(week + ":" + (i + 1)) ? 2
                    : weekDays(record, now) >= checkIns.boxDays[i] ? 1 : 3;
            boxes.put(new JSONObject().put("id", i + 1).put("number", checkIns.boxDays[i])
                    .put("coin", checkIns.boxCoins[i]).put("status", status));
        }
        return figures(state, checkIns, record, type, now)
                .put("slogan", type == 2 ? "早睡早起，身体好" : "早起的鸟儿有虫吃")
                .put("check_btn_status", status(checkIns, record, type, now))
                .put("recheck_count", checkIns.rechecksPerWeek)
                .put("check_morning_start_time", today + checkIns.windowStart[1])
                .put("check_morning_end_time", today + checkIns.windowEnd[1])
                .put("check_evening_start_time", today + checkIns.windowStart[2])
                .put("check_evening_end_time", today + checkIns.windowEnd[2])
                .put("calendar", calendar).put("box_list", boxes);
    }

    private static int type(StandInServer.Request request, String name) {
        return request.intParam(name, 1) == 2 ? 2 : 1;
    }

    static void register(StandInServer server, ServerState state) {
        CheckIns checkIns = state.checkIns;

        server.userRoute("/api/activity/sign", (request, user) -> {
            int type = type(request, "type");
            return ok(page(state, checkIns, checkIns.record(user, type), type));
        });

        server.route("/api/activity/sign-offline", request ->
                ok(page(state, checkIns, new Record(), type(request, "type"))));

        server.userRoute("/api/activity/check-in", (request, user) -> {
            int type = type(request, "trigger_place");
            Record record = checkIns.record(user, type);
            Calendar now = Calendar.getInstance();
            int status = status(checkIns, record, type, now);
            if (status != 1) {
                return fail(2, status == 4 ? "已打卡" : "还没到打卡时间哦~");
            }
            record.days.add(day(now));
            return ok(figures(state, checkIns, record, type, now));
        });

        server.userRoute("/api/activity/recheck", (request, user) -> {
            int type = type(request, "trigger_place");
            Record record = checkIns.record(user, type);
            Calendar now = Calendar.getInstance();
            if (status(checkIns, record, type, now) != 2) {
                return fail(3, "本周补打卡机会已用完~");
            }
            record.rechecks.merge(day(monday(now)), 1, Integer::sum);
            record.granted.add(day(now));
            return ok(new JSONObject().put("recheck_left",
                    checkIns.rechecksPerWeek - record.rechecks.get(day(monday(now)))));
        });

        server.userRoute("/api/activity/get-box-reward", (request, user) -> {
            Record record = checkIns.record(user, type(request, "type"));
            Calendar now = Calendar.getInstance();
            int box = request.intParam("box_id", 0);
            if (box < 1 || box > checkIns.boxDays.length || weekDays(record, now) < checkIns.boxDays[box - 1]) {
                return fail(4, "宝箱还未解锁");
            }
            if (!record.openedBoxes.add(day(monday(now)) + ":" + box)) {
                return fail(5, "宝箱已经开过啦~");
            }
            user.coins += checkIns.boxCoins[box - 1];
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", checkIns.boxCoins[box - 1]));
        });
    }
}
