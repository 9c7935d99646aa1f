/*
 * Seeds app storage with bundled defaults so later reads find data before anything is fetched: one
 * file in the files directory's "channel" folder, per-id stream lists under "ACache", and a set of
 * preference strings. Each step writes only when its target is missing, empty or too small, so
 * existing data past those limits is left as is. Failures are logged or swallowed, so callers
 * never see an error. copyStreamsToCache does its work on a new thread and returns at once.
 */
package com.evlato.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CachePreparer {
	private static String TAG = "PrepareData:";
	/**
	 * Preference keys seeded by prepareShareData; each key is also the name of the bundled
	 * resource read under "share/".
	 */
	private String[] cacheKeys = {"KEY_CACHE_HOME_BANNER", "KEY_CACHE_SHARE_CONFIG", "KEY_CACHE_SIGN_DATA",
			"key_coin_welcome_copy_config", "KEY_HOT_CACHE_V1", "KEY_INTFACE_CACHE_COUNT", "KEY_OPERATE_SIGN",
			"MAIN_RECOMMEND_HOT_KEY", "KEY_TPAD_OUT_CHANNELS", "KEY_CACHE_SHORT_VIDEO_RECOMMEND_LIST_v3", "KEY_CACHE_SHORT_VIDEO_TYPES",
			"KEY_CACHE_SHORTVIDEO_9", "KEY_CACHE_SHORTVIDEO_16", "KEY_CACHE_SHORTVIDEO_20", "KEY_CACHE_SHORTVIDEO_10000"};

	/**
	 * Builds filesDir/subDir as a File without creating it on disk; returns null when the context
	 * or its files directory is null, or when any exception occurs.
	 */
	public static File getSubDir(Context context, String subDir) {
		File dir = null;
		try {
			if (context != null) {
				File root = context.getFilesDir();
				if (root != null) {
					String path = root.getAbsolutePath() + File.separator + subDir;
					dir = new File(path);
					Logger.debugLogTagged(TAG, "getDirPath: " + dir.getAbsolutePath());
				}
			}
		} catch (Exception e) {
		}
		return dir;
	}

	public static void checkBakChannel(final Context context) {
		try {
			String dataName = "bakchannel0112";
			File channelDir = getSubDir(context, "channel");
			File bakChannel = new File(channelDir, "KEY_CACHE_URL_CHANNELS");
			// A file of 10 bytes or fewer counts as missing, so a truncated copy is replaced by
			// the bundled asset.
			boolean needPut = !(bakChannel.exists() && bakChannel.isFile() && bakChannel.length() > 10);
			if (needPut) {
				boolean copied = CommonUtils.copyAssetToFile(context, dataName, bakChannel);
				Logger.forceLog("put channel 8 fresh==>>into !" + copied);
			} else {
				Logger.forceLog("channel had exist!");
			}
		} catch (Exception e) {
			Logger.forceLog(" check_Bak_Channel:" + Log.getStackTraceString(e));
		}
	}

	public static void copyStreamsToCache(final Context context) {
		// Reading and parsing streams.json happens off the caller's thread; any exception ends the
		// loop, silently skipping all remaining entries.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File parent = new File(context.getFilesDir(), "ACache");
					String streams = CommonUtils.readResourceText("streams.json");
					JSONArray array = new JSONArray(streams);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String key = obj.getString("id");
						JSONArray ts = obj.getJSONArray("streams");
						// Each cache file is named by the decimal String.hashCode of the id, so id
						// "a" gives file "97".
						File keyFile = new File(parent, "" + key.hashCode());
						// Writes only when the file is absent, is not a regular file, or is empty;
						// the content is the entry's "streams" array serialized back to JSON text.
						if (!(keyFile.exists() && keyFile.isFile() && keyFile.length() >= 1)) {
							boolean b = CommonUtils.writeStringToFile(ts.toString(), keyFile);
							Logger.forceLog(key + " copy2 into  into cache new:" + b);
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public void prepareShareData(final Context context) {
		try {
			ConfigManager config = ConfigManager.init(context);

			for (String s : cacheKeys) {
				// A key counts as present only when its stored string is non-empty; if the bundled
				// content is empty or missing, the key stays unset.
				if (TextUtils.isEmpty(config.getPrefString(s))) {
					String content = CommonUtils.readResourceText("share/" + s);
					if (!TextUtils.isEmpty(content)) {
						Logger.forceLog(" put into success.");
						config.putStringPref(s, content);
					}
				} else {
					Logger.forceLog("   have exist");
				}
			}
		} catch (Exception e) {
		}
	}
}
