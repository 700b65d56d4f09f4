/*
 * The stand-in server's coin state: the task list it offers, and each user's claims by day (tasks,
 * check-ins, random coin bubbles, step coins, breakthrough levels, red packets) and visits.
 */
package standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public final class TaskState {

    /** A task of the list: id, task_type, coins, texts, whether it is claimed daily (else once for good). */
    public static final class Task {
        public final int id;
        public final int type;
        public final int coins;
        public final String title;
        public final String desc;
        public final boolean daily;
        /** 1 when a claim may be doubled once. */
        public final int isDouble;
        /** Claims a day of a daily task. */
        public final int dailyLimit;

        Task(int id, int type, int coins, String title, String desc, boolean daily, int isDouble) {
            this(id, type, coins, title, desc, daily, isDouble, 1);
        }

        Task(int id, int type, int coins, String title, String desc, boolean daily, int isDouble, int dailyLimit) {
            this.id = id;
            this.type = type;
            this.coins = coins;
            this.title = title;
            this.desc = desc;
            this.daily = daily;
            this.isDouble = isDouble;
            this.dailyLimit = dailyLimit;
        }
    }

    public static final int BIND_PHONE = 10;
    public static final int BIND_WECHAT = 18;
    public static final int INPUT_INVITE_CODE = 23;
    public static final int NEW_USER_RED_PACKET = 15;
    public static final int SHARE = 16;
    public static final int APP_WALL_INSTALL = 68;
    public static final int APP_WALL_CHECKIN = 71;
    public static final int RANDOM_COIN = 11;
    public static final int STEP_COINS = 12;
    /** Entries that open a feature (invite, games, race, app wall): never claimed from the list. */
    public static final Set<Integer> RESIDENT = new HashSet<>(Arrays.asList(24, 33, 34, 36, APP_WALL_INSTALL));

    public static final int[] SIGN_COINS = {28, 38, 48, 58, 68, 118, 200};
    public static final int[] BREAKTHROUGH_COINS = {1000, 2000, 4000, 6000, 10000, 12000, 15000};
    /** Coins a day that steps can be exchanged for (one coin for ten steps). */
    public static final int STEP_COINS_LIMIT = 6000;
    public static final int RED_PACKETS_A_DAY = 5;
    public static final int NEW_USER_STEPS = 1000;

    /** The tasks in list order (order_index). */
    public final Map<Integer, Task> tasks = new LinkedHashMap<>();

    /** What a user did on one day. */
    public static final class Day {
        public final LocalDate date;
        /** Random coin bubble position to the coins it gave. */
        public final Map<Integer, Integer> bubbles = new HashMap<>();
        public final Set<Integer> bubblesDoubled = new HashSet<>();
        public int stepCoins;
        /** The last step exchange's coins, until it is doubled. */
        public int lastStepCoins;
        /** Task id to its claims today. */
        public final Map<Integer, Integer> tasksDone = new HashMap<>();
        public final Set<Integer> tasksDoubled = new HashSet<>();
        public boolean signDoubled;
        public int breakthroughs;
        public int redPackets;

        Day(LocalDate date) {
            this.date = date;
        }
    }

    /** A user's claims: tasks done for good, check-in days, visit days and today's claims. */
    public static final class Progress {
        public final Set<Integer> doneForGood = new HashSet<>();
        public final Set<Integer> doubledForGood = new HashSet<>();
        public final TreeSet<LocalDate> signed = new TreeSet<>();
        public final TreeSet<LocalDate> visits = new TreeSet<>();
        public boolean exchangedSteps;
        private Day day;

        public Day today() {
            if (day == null || !day.date.equals(LocalDate.now())) {
                day = new Day(LocalDate.now());
            }
            return day;
        }
    }

    public final Map<Integer, Progress> users = new HashMap<>();
    /** Visit days of devices without a session. */
    public final Map<String, TreeSet<LocalDate>> deviceVisits = new HashMap<>();

    TaskState() {
        add(new Task(NEW_USER_RED_PACKET, 7, 3000, "新人红包", "新用户专享红包", false, 0));
        add(new Task(BIND_PHONE, 1, 1000, "绑定手机号", "绑定后可提现到账", false, 0));
        add(new Task(BIND_WECHAT, 1, 1000, "绑定微信", "提现到微信零钱", false, 0));
        add(new Task(INPUT_INVITE_CODE, 1, MeState.INVITE_REWARD, "填写邀请码", "填写好友的邀请码", false, 0));
        add(new Task(24, 6, 2000, "邀请好友", "好友填写你的邀请码，各得金币", false, 0));
        add(new Task(SHARE, 2, 200, "分享给好友", "分享到微信领金币", true, 0));
        add(new Task(26, 2, 300, "看视频领金币", "看完一段视频", true, 1));
        add(new Task(25, 2, 100, "阅读资讯", "读一篇资讯", true, 0));
        add(new Task(27, 2, 100, "走满2000步", "今日步数达到2000", true, 1));
        add(new Task(28, 2, 200, "走满6000步", "今日步数达到6000", true, 1));
        add(new Task(29, 2, 300, "走满10000步", "今日步数达到10000", true, 1));
        add(new Task(30, 2, 500, "走满20000步", "今日步数达到20000", true, 1));
        add(new Task(31, 2, 300, "小说闯关", "读完一个闯关章节", true, 0));
        add(new Task(32, 2, 200, "读小说", "每天读一会儿小说", true, 0));
        add(new Task(33, 2, 0, "百元大奖赛", "每天参与抽百元大奖", false, 0));
        add(new Task(34, 2, 0, "幸运抽奖", "拉霸赢金币", false, 0));
        add(new Task(36, 2, 0, "达标赛", "报名走路达标赛", false, 0));
        add(new Task(APP_WALL_INSTALL, 2, 3000, "应用试玩", "试玩应用领金币", false, 0));
        add(new Task(72, 2, 20, "成语闯关", "每过一关领金币", true, 0, 20));
        add(new Task(73, 2, 100, "成语红包", "成语闯关红包", true, 0, 3));
        add(new Task(APP_WALL_CHECKIN, 2, 500, "应用签到", "打开试玩过的应用", false, 0));
    }

    private void add(Task task) {
        tasks.put(task.id, task);
    }

    public Progress of(ServerState.User user) {
        return users.computeIfAbsent(user.id, id -> new Progress());
    }

    /** The coins of a random coin bubble: 20 to 100, the same all day for a user and position. */
    public int bubbleCoins(ServerState.User user, LocalDate day, int position) {
        return 20 + new Random(Objects.hash(user.id, day.toEpochDay(), position)).nextInt(81);
    }

    /** Days in a row in the set that end on the given day (0 when that day is not in it). */
    public static int daysInARow(TreeSet<LocalDate> days, LocalDate last) {
        int count = 0;
        for (LocalDate day = last; days.contains(day); day = day.minusDays(1)) {
            count++;
        }
        return count;
    }

    /** The tasks shown in the list (71 is only claimed by the app wall). */
    public List<Task> listed() {
        List<Task> listed = new ArrayList<>(tasks.values());
        listed.remove(tasks.get(APP_WALL_CHECKIN));
        return listed;
    }
}
