/*
 * The stand-in server's idiom game: its settings, each level's board (sent Base64-encoded, as the app
 * reads it) and the meaning of an idiom.
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IdiomRoutes {

    /** The game's levels and the idioms they are built from, with their meanings. */
    public static final class Game {
        public int maxLevel = 100;
        public final Map<String, String> idioms = new LinkedHashMap<>();

        public Game() {
            idioms.put("一心一意", "心思专一，没有别的念头。");
            idioms.put("画龙点睛", "在关键处用几句话点明实质，使内容更加生动有力。");
            idioms.put("守株待兔", "比喻死守狭隘经验，不知变通，或妄想不劳而获。");
            idioms.put("亡羊补牢", "出了问题以后想办法补救，可以防止继续受损失。");
            idioms.put("对牛弹琴", "比喻对不懂道理的人讲道理，白费口舌。");
            idioms.put("井底之蛙", "比喻见识狭窄的人。");
            idioms.put("自相矛盾", "比喻自己的言行前后抵触。");
            idioms.put("掩耳盗铃", "比喻自己欺骗自己。");
            idioms.put("狐假虎威", "比喻依仗别人的势力欺压人。");
            idioms.put("刻舟求剑", "比喻拘泥成例，不知道根据情况的变化而改变看法或办法。");
            idioms.put("画蛇添足", "比喻做了多余的事，反而不恰当。");
            idioms.put("胸有成竹", "比喻做事之前已经有通盘的考虑。");
            idioms.put("卧薪尝胆", "形容人刻苦自励，发愤图强。");
            idioms.put("破釜沉舟", "比喻下决心不顾一切地干到底。");
            idioms.put("指鹿为马", "比喻故意颠倒黑白，混淆是非。");
            idioms.put("闻鸡起舞", "比喻有志报国的人及时奋起。");
        }
    }

    private IdiomRoutes() {
    }

    private static String encode(Object json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A level's board: four idioms on rows 1, 3, 5 and 7 of the 9x9 grid, each with two characters
     * hidden; the options are the hidden characters and some of the next idioms', 36 slots in all.
     */
    static JSONObject level(Game game, int level) throws Exception {
        List<String> all = new ArrayList<>(game.idioms.keySet());
        List<String> idioms = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            idioms.add(all.get(((level - 1) * 4 + k) % all.size()));
        }
        JSONObject[][] grid = new JSONObject[9][9];
        JSONArray answer = new JSONArray();
        for (int k = 0; k < 4; k++) {
            int row = 1 + 2 * k;
            int column = k % 2 == 0 ? 1 : 4;
            for (int i = 0; i < 4; i++) {
                String character = idioms.get(k).substring(i, i + 1);
                boolean hidden = i == (level + k) % 4 || i == (level + k + 2) % 4;
                grid[row][column + i] = new JSONObject().put("canSelect", hidden).put("show", !hidden)
                        .put("ans", hidden ? character : "").put("text", hidden ? "" : character);
                if (hidden) {
                    answer.put(character);
                }
            }
        }
        String others = all.get((level * 4) % all.size()) + all.get((level * 4 + 1) % all.size());
        for (int i = 0; i < others.length(); i++) {
            answer.put(others.substring(i, i + 1));
        }
        while (answer.length() < 36) {
            answer.put("");
        }
        JSONArray gameBox = new JSONArray();
        for (JSONObject[] cells : grid) {
            JSONArray row = new JSONArray();
            for (JSONObject cell : cells) {
                row.put(cell != null ? cell
                        : new JSONObject().put("canSelect", false).put("show", false).put("ans", "").put("text", ""));
            }
            gameBox.put(row);
        }
        return new JSONObject().put("gameBox", encode(gameBox)).put("answer", encode(answer))
                .put("idiom", encode(new JSONArray(idioms)));
    }

    static void register(StandInServer server, ServerState state) {
        Game game = state.idiom;

        server.route("/api/idiom/get-idiom-config", request -> ok(new JSONObject().put("max_level", game.maxLevel)));

        server.route("/api/idiom/get-idiom-level-info", request -> {
            int level = request.intParam("level", 1);
            if (level < 1 || level > game.maxLevel) {
                return fail(2, "关卡不存在");
            }
            return ok(level(game, level));
        });

        server.route("/api/idiom/get-idiom-word-info", request -> {
            String word = request.param("word");
            String meaning = word == null ? null : game.idioms.get(word);
            return meaning == null ? fail(3, "暂无释义") : ok(new JSONObject().put("word", word).put("meaning", meaning));
        });
    }
}
