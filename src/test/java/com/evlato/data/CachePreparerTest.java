/*
 * Checks CachePreparer's three steps against Robolectric's app files and preferences: the backup
 * channel file, the per-stream cache and the share data. Each test first seeds existing content,
 * then asserts that the shipped data fills only what is missing or too small and leaves the rest
 * alone.
 */
package com.evlato.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlato.example.ExampleHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CachePreparerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(InputStream in) throws IOException {
        // try (in) closes the stream it was given once all its bytes are read.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String resource(String name) throws IOException {
        return text(getClass().getClassLoader().getResourceAsStream(name));
    }

    @Test
    public void bakChannelFillsAMissingOrTinyFileAndKeepsALargerOne() throws IOException {
        // This is the file checkBakChannel fills from the bakchannel0112 asset.
        File channels = new File(context.getFilesDir(), "channel/KEY_CACHE_URL_CHANNELS");
        String shipped = text(context.getAssets().open("bakchannel0112"));
        CachePreparer.checkBakChannel(context);
        assertEquals(shipped, read(channels));
        // A 10-byte file gets overwritten with the asset, while the 11-byte one below is kept, so
        // files of 10 bytes or fewer count as too small.
        write(channels, "0123456789");
        CachePreparer.checkBakChannel(context);
        assertEquals(shipped, read(channels));
        write(channels, "01234567890");
        CachePreparer.checkBakChannel(context);
        assertEquals("01234567890", read(channels));
    }

    @Test
    public void streamsAreCachedByIdHashKeepingANonEmptyFile() throws Exception {
        JSONArray shipped = new JSONArray(resource("streams.json"));
        File cache = new File(context.getFilesDir(), "ACache");
        String firstId = shipped.getJSONObject(0).getString("id");
        String lastId = shipped.getJSONObject(shipped.length() - 1).getString("id");
        cache.mkdirs();
        // Cache files are named by the decimal String.hashCode of the stream id. Pre-writing the
        // first id's file checks that a non-empty file is kept.
        write(new File(cache, "" + firstId.hashCode()), "[\"kept\"]");
        CachePreparer.copyStreamsToCache(context);
        // Copying finishes after copyStreamsToCache returns, so the test waits for the last
        // entry's file to be non-empty before it reads the others.
        assertTrue(ExampleHost.waitFor(() -> new File(cache, "" + lastId.hashCode()).length() > 0, 5000));
        assertEquals("[\"kept\"]", read(new File(cache, "" + firstId.hashCode())));
        for (int i = 1; i < shipped.length(); i++) {
            JSONObject entry = shipped.getJSONObject(i);
            // Each file should hold exactly the entry's "streams" array in its JSONArray.toString
            // form.
            assertEquals(entry.getJSONArray("streams").toString(),
                    read(new File(cache, "" + entry.getString("id").hashCode())));
        }
    }

    @Test
    public void shareDataFillsEachEmptyKeyAndKeepsASetOne() throws Exception {
        CachePreparer preparer = new CachePreparer();
        // The key list is read by reflection from the preparer's cacheKeys field.
        String[] keys = (String[]) ReflectUtils.findField(preparer, "cacheKeys").get(preparer);
        ConfigManager config = ConfigManager.init(context);
        // The first key gets a value in advance to show that prepareShareData keeps a value that
        // is already set.
        config.putStringPref(keys[0], "{\"set\":true}");
        preparer.prepareShareData(context);
        assertEquals("{\"set\":true}", config.getPrefString(keys[0]));
        for (int i = 1; i < keys.length; i++) {
            // Every other key should equal the class-path resource share/<key>. That resource must
            // be non-empty, since an empty value would not be stored at all (see DataTest).
            String shipped = resource("share/" + keys[i]);
            assertFalse(shipped.isEmpty());
            assertEquals(shipped, config.getPrefString(keys[i]));
        }
    }
}
