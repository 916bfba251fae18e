// Stand-in for Umeng analytics' MobclickAgent: records nothing; the online config answers from
// the table online.tsv beside it.
package com.umeng.analytics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final Map<String, String> ONLINE = load();

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	/** "" like the real one for a key it has no value for. */
	public static String getConfigParams(Context context, String key) {
		return ONLINE.getOrDefault(key, "");
	}

	private static Map<String, String> load() {
		Map<String, String> values = new HashMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MobclickAgent.class.getResourceAsStream("online.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] field = line.split("\t");
				if (!line.startsWith("#") && field.length == 2) {
					values.put(field[0], field[1]);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return values;
	}
}
