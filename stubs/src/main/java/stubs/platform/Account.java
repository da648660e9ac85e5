// Stand-in for the platform's server (which can't be had here): one player account and what it owns.
package stubs.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;

public class Account {
	public int user_id, level, coin, gold, vip_level, unread, flow;
	public String nickname, logintoken, phone = "", mail = "", wx_id = "", wx_nickname = "", password = "";
	/** The last code User/send_code sent, and "type:account" it was sent to. */
	public String lastCode, codeTarget;
	/** game id -> deadline in epoch seconds; game id -> trial seconds left (missing: the game's trial_time). */
	public final Map<Integer, Long> deadline = new HashMap<>();
	public final Map<Integer, Integer> trialLeft = new HashMap<>();
	/** Free charge points already taken. */
	public final Set<Integer> freeTaken = new HashSet<>();
	/** {game_id, save_id, serial_id, name, time}, oldest first. */
	public final List<JsonObject> saves = new ArrayList<>();
	/** Game ids, newest first. */
	public final LinkedList<Integer> played = new LinkedList<>();
	/** {game_id, game_name, time, result}, oldest first. */
	public final List<JsonObject> history = new ArrayList<>();
	/** Game/start params waiting in the queue, and the places still ahead. */
	public Map<String, String> pending;
	public int queue;
	public int reports;
	/** The account plays in single-game mode. */
	public boolean single_game_mode;
}
