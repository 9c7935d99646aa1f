/*
 * Declares tracking hooks that an implementation receives for activity start, resume, pause, stop
 * and exit, and for fragment view creation, resume and stop keyed by a name string, plus a refresh
 * notification and a flag-based poster check.
 */
package com.evlato.core.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

/**
 * FragmentActivity生命周期
 */
public interface ITrackFragmentActivity {

    public void viewTrackStart(Activity activity);

    public void viewTrackResume(Activity activity);

    public void viewTrackPause(Activity activity);

    public void viewTrackStop(Activity activity);

    void viewTrackFragment(Fragment fragment);

    void viewTrackExit(Activity activity);

    /**
     * 封装fragmentStart
     *
     * @param context
     * @param fragment
     * @param fragmentName
     */
    void fragmentTrackCreateView(Context context, View fragment, String fragmentName);

    void fragmentTrackOnresume(Context context, View fragment, String fragmentName);

    void fragmentTrackStop(Context context, String fragmentName);

    void freshNotify(Activity activity);

    boolean isShowPoster(String flag);
}
