/*
 * buildView ignores its class argument and always returns null.
 */
package com.evlato.core.view;

import android.view.View;

/**
 * 自定义View
 */
public class ITrackView {

    public View buildView(Class clazz) {
        return null;
    }

}
