/*
 * Keeps one shared list of activities that callers add and remove themselves, so that one can be
 * found by class or all can be finished at once. Adding ignores an activity already present, and
 * lookup scans from the newest entry.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the tracked activities, the most recently added last.
 */
public class AppManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            if (!activityStack.contains(activity)) {
                activityStack.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // Iterates over a copy, so changes to the stack during the loop cannot invalidate the
        // iterator.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    public Stack<Activity> getAll() {
        return activityStack;
    }

    /**
     * The most recently added tracked instance of cls, or null.
     */
    public Activity getActivity(Class<?> cls) {
        synchronized (activityStack) {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                if (activityStack.get(i).getClass().equals(cls)) {
                    return activityStack.get(i);
                }
            }
        }
        return null;
    }
}
