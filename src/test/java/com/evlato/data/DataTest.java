/*
 * Unit checks for ChannelLogoCache logo URLs, PrefsHelper storage, CommonUtils.toJson and
 * activityNameContains, and ReflectUtils lookups that walk up to a superclass.
 */
package com.evlato.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logoUrlIsListedTimedFixedForPartyChannelOrEmpty() {
        ChannelLogoCache cache = ChannelLogoCache.getInstance();
        // A listed name maps to a URL whose time parameter carries cacheVersion; "CCTV-1" without
        // the suffix gives "", so only exact names match.
        assertEquals("http://t.live.cntv.cn/imagehd/cctv1_01.png?time=" + cache.cacheVersion,
                cache.getLogoUrl("CCTV-1综合"));
        // This channel gets a fixed URL with no time parameter.
        assertEquals("http://cdn.gaoqingdianshi.com/images/dangjian_pic.png", cache.getLogoUrl("中国党建频道高清"));
        assertEquals("", cache.getLogoUrl("CCTV-1"));
        assertEquals("", cache.getLogoUrl(""));
    }

    @Test
    public void prefsKeepValuesInMobileDataAndIgnoreEmptyOnes() {
        new PrefsHelper(context).putString("city", "beijing");
        // Putting "" leaves the earlier "beijing" in place, so an empty value never overwrites a
        // stored one.
        new PrefsHelper(context).putString("city", "");
        // Reading the raw SharedPreferences shows that the data sits in the private "mobile_data"
        // file.
        assertEquals("beijing", context.getSharedPreferences("mobile_data", Context.MODE_PRIVATE).getString("city", ""));
        assertEquals("beijing", new PrefsHelper(context).getString("city"));
    }

    /**
     * Gson writes these fields in declaration order, which produces the exact string asserted
     * below.
     */
    static class Channel {
        String name = "cctv1";
        int number = 1;
    }

    @Test
    public void toJsonUsesGsonAndActivityNameMatchesAPart() {
        assertEquals("{\"name\":\"cctv1\",\"number\":1}", CommonUtils.toJson(new Channel(), context));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Passes because android.app.Activity contains "app.Activ"; "Fragment" alone matches
        // nothing.
        assertTrue(CommonUtils.activityNameContains(activity, "Fragment", "app.Activ"));
        assertFalse(CommonUtils.activityNameContains(activity, "Fragment"));
    }

    /**
     * The private members exist only in Base, so the lookups through Derived must search the
     * superclass.
     */
    static class Base {
        private String secret = "base";

        private int twice(int x) {
            return 2 * x;
        }
    }

    static class Derived extends Base {
    }

    @Test
    public void reflectFindsPrivateMembersOfASuperclassOrThrows() throws Exception {
        Derived derived = new Derived();
        assertEquals("base", ReflectUtils.findField(derived, "secret").get(derived));
        assertEquals(6, ReflectUtils.findMethod(derived, "twice", int.class).invoke(derived, 3));
        assertThrows(NoSuchFieldException.class, () -> ReflectUtils.findField(derived, "missing"));
        // Parameter types must match exactly: twice(int) is not found when long.class is asked
        // for.
        assertThrows(NoSuchMethodException.class, () -> ReflectUtils.findMethod(derived, "twice", long.class));
    }
}
