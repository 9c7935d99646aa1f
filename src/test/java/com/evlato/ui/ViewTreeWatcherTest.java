/*
 * Checks that ViewTreeWatcher puts a hierarchy-change listener on the groups of a tree, including
 * a group added after the watcher was built. It does this by reading ViewGroup's private
 * mOnHierarchyChangeListener field.
 */
package com.evlato.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlato.data.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTreeWatcherTest {

    /**
     * A null result means the group has no hierarchy-change listener set.
     */
    private static Object listenerOf(ViewGroup group) throws Exception {
        return ReflectUtils.findField(group, "mOnHierarchyChangeListener").get(group);
    }

    @Test
    public void groupAddedLaterUnderAWatchedTreeIsWatched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        LinearLayout child = new LinearLayout(context);
        root.addView(child);
        new ViewTreeWatcher(root);
        LinearLayout later = new LinearLayout(context);
        LinearLayout notAdded = new LinearLayout(context);
        // later is added under child after the watcher was built, so it gets a listener only
        // because the listener on child picks up new groups. notAdded is never attached and keeps
        // none.
        child.addView(later);
        assertNotNull(listenerOf(root));
        assertNotNull(listenerOf(later));
        assertNull(listenerOf(notAdded));
    }
}
