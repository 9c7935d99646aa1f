/*
 * Walks a view tree depth first and attaches a hierarchy listener to every ViewGroup, so views
 * added later are walked the same way. Each non-group view goes to handleLeafView, whose body is
 * empty.
 */
package com.evlato.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWatcher {

    public ViewTreeWatcher(Activity activity) {
        // 获取Activity的根视图
        View rootView = activity.getWindow().getDecorView();
        watchTree(rootView);
    }


    public ViewTreeWatcher(View view) {

        watchTree(view);
    }

    /**
     * 递归遍历View树，监听所有ViewGroup的子View变化
     */
    public void watchTree(View view) {

        if (view instanceof ViewGroup) {

            final ViewGroup group = (ViewGroup) view;

            // 给ViewGroup设置监听器，一旦子View变化可以立即监听
            attachListener(group);

            // 递归监听子树
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {

                View child = group.getChildAt(i);
                watchTree(child);
            }
        } else {

            // Reached once per leaf during the walk, and again for leaves inside any subtree added
            // later.
            handleLeafView(view);
        }
    }


    /**
     * A group holds one hierarchy listener, so this replaces any listener the group already had; a
     * group that is walked twice simply gets a new one.
     */
    private void attachListener(final ViewGroup group) {

        // 动态添加View时也纳入监听
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

            @Override
            public void onChildViewAdded(View parent, View child) {

                // 新添加的子View同样递归监听
                watchTree(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }


    private void handleLeafView(View view) {

    }

}
