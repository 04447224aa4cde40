/*
 * Keeps a process-wide reference to the Application and a tracker of its live activities, and
 * answers questions about them: the top activity, whether the app is in the foreground, and
 * whether a chat screen is on top. The Application comes from init, which the FileProvider
 * subclass runs when the provider is created, or failing that it is pulled from ActivityThread by
 * reflection. setApplication registers the single static ActivityLifecycleTracker as lifecycle
 * callbacks. From then on, created and resumed activities are appended to its stack and destroyed
 * ones are removed. Started and stopped counts in the tracker drive foreground and background
 * notifications to registered listeners.
 */
package cn.com.cybetix.pick.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.com.cybetix.pick.app.main.MainActivity;
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity;
import cn.com.cybetix.pick.app.splash.SplashActivity;

import app.text.model.TextHolder;
import app.util2.ActivityLogger;

import event.hub.EventHub;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AppUtils {

    public static final ActivityLifecycleTracker activityLifecycle = new ActivityLifecycleTracker();

    @SuppressLint("StaticFieldLeak")
    public static Application application;

    /**
     * Init utils.
     *
     * @param context context
     */
    public static void init(Context context) {
        // A null context falls back to the reflective lookup, which throws NullPointerException if
        // no Application can be obtained.
        if (context == null) {
            setApplication(getApplicationReflectively());
        } else {
            setApplication(((Application) context.getApplicationContext()));
        }
    }

    public static ActivityLifecycleTracker getActivityLifecycle() {
        return activityLifecycle;
    }

    /**
     * Returns the tracker's live list itself, so changes made by callers also change the tracker.
     */
    public static LinkedList<Activity> getActivityStack() {
        return activityLifecycle.activityStack;
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApplication() {
        // Resolves and registers lazily on first use, so any getter here can trigger lifecycle
        // registration.
        if (application != null) return application;
        Application app = getApplicationReflectively();
        setApplication(app);
        return app;
    }

    public static Application getApp() {
        return getApplication();
    }

    /**
     * 返回应用的包名
     *
     * @return 包名
     */
    public static String getAppPackageName() {
        return getApplication().getPackageName();
    }

    /**
     * Reaches the hidden ActivityThread through reflection and asks it for the current
     * Application. Every failure path, including a null result, ends in NullPointerException
     * rather than returning null.
     */
    public static Application getApplicationReflectively() {
        try {
            @SuppressLint("PrivateApi") final Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            final Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            final Object app = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    @Nullable
    public static Context getTopContext() {
        return activityLifecycle.getTopActivity();
    }

    public static Context getForegroundContext() {
        if (isAppInForeground()) {
            Context topActivity = activityLifecycle.getTopActivity();
            // If neither the stack nor the reflective lookup finds an activity, the Application
            // stands in as the context.
            return topActivity == null ? getApplication() : topActivity;
        } else {
            return getApplication();
        }
    }

    @Nullable
    public static ChatMessageP2PActivity getChatActivity() {
        try {
            // The chat screen counts as current when it is last on the stack, or second to last
            // when a SplashActivity sits above it, which requires more than two entries. An empty
            // stack makes getLast throw, which is caught and gives null.
            LinkedList<Activity> stack = activityLifecycle.activityStack;
            Activity last = stack.getLast();
            if (last instanceof SplashActivity) {
                if (stack.size() > 2) {
                    Activity prev = stack.get(stack.size() - 2);
                    if (prev instanceof ChatMessageP2PActivity) {
                        return (ChatMessageP2PActivity) prev;
                    }
                }
            } else {
                if (last instanceof ChatMessageP2PActivity) {
                    return (ChatMessageP2PActivity) last;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Only the first process with foreground importance is checked, and the result is whether
        // that process is this package.
        if (appProcesses == null || appProcesses.size() == 0) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return appProcess.processName.equals(getApplication().getPackageName());
            }
        }
        return false;
    }

    public static boolean hasMainActivity() {
        for (Activity activity : activityLifecycle.activityStack) {
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    public static void setApplication(Application app) {
        if (application == null) {
            if (app == null) {
                application = getApplicationReflectively();
            } else {
                application = app;
            }
            // Registration happens only here, so the tracker sees no activity events until an
            // Application is set.
            application.registerActivityLifecycleCallbacks(activityLifecycle);
        } else {
            // Passing null or another instance of the same class keeps the current Application. A
            // different class swaps it and clears the stack that the old registration filled.
            if (app == null || app.getClass() == application.getClass()) {
                return;
            }
            application.unregisterActivityLifecycleCallbacks(activityLifecycle);
            activityLifecycle.activityStack.clear();
            application = app;
            application.registerActivityLifecycleCallbacks(activityLifecycle);
        }
    }

    public static void exitApp() {
        List<Activity> activities = getActivityStack();
        // Finishes activities from the top of the stack down before terminating the process.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        System.exit(0);
    }

    public interface OnActivityDestroyedListener {
        void onActivityDestroyed(Activity activity);
    }

    public interface AppForegroundListener {
        void onBackground();

        void onForeground();
    }

    /**
     * {@link FileProvider} that initializes the utils when it is created.
     */
    public static final class FileProvider4UtilCode extends FileProvider {
        @Override
        public boolean onCreate() {
            // Providers are created at process start before Application.onCreate, so init runs
            // early with the provider's context.
            AppUtils.init(getContext());
            return true;
        }
    }

    /**
     * Tracks the activity stack and whether the app is in the foreground.
     */
    public static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Ordered oldest first, so the last element is the most recently created or resumed
         * activity; recordActivity keeps each activity in it at most once.
         */
        public final LinkedList<Activity> activityStack = new LinkedList<>();
        public final LinkedList<AppForegroundListener> foregroundListeners = new LinkedList<>();
        /**
         * Counts started activities that were not stopped for a configuration change.
         * configChangingCount drops by one for each activity stopped while changing configuration
         * and climbs back as each one restarts.
         */
        public int startedCount = 0;
        public int configChangingCount = 0;

        public OnActivityDestroyedListener destroyListener;

        public OnActivityDestroyedListener getDestroyListener() {
            return destroyListener;
        }

        public void setDestroyListener(OnActivityDestroyedListener destroyListener) {
            this.destroyListener = destroyListener;
        }

        public void addForegroundListener(AppForegroundListener listener) {
            foregroundListeners.add(listener);
        }

        public void removeForegroundListener(AppForegroundListener listener) {
            foregroundListeners.remove(listener);
        }

        public final void notifyForegroundChanged(boolean bForeground) {
            if (foregroundListeners.isEmpty()) return;
            for (AppForegroundListener listener : foregroundListeners) {
                // A null entry ends the whole notification, so listeners after it are not called.
                if (listener == null) return;
                if (bForeground) {
                    listener.onForeground();
                } else {
                    listener.onBackground();
                }
            }
        }

        /**
         * Reads the private mActivityList map of the current ActivityThread and returns the
         * activity of the first record whose paused flag is false. The map's iteration order
         * decides which one wins when several are unpaused. The listed reflection errors are
         * logged and give null.
         */
        public final Activity findResumedActivity() {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);

                Field activitiesField = activityThreadClass.getDeclaredField("mActivityList");
                activitiesField.setAccessible(true);
                Map activities = (Map) activitiesField.get(activityThread);
                if (activities == null) return null;
                for (Object activityRecord : activities.values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        Object activity = activityField.get(activityRecord);
                        return (Activity) activity;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Prefers the tracked stack and falls back to reflection only when the stack is empty. An
         * activity found that way is recorded, so later calls take the fast path.
         */
        public Activity getTopActivity() {
            if (!activityStack.isEmpty()) {
                Activity topActivity = activityStack.getLast();
                if (topActivity != null) {
                    return topActivity;
                }
            }
            Activity topActivity = findResumedActivity();
            if (topActivity != null) {
                recordActivity(topActivity);
            }
            return topActivity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityLogger.INSTANCE.logActivityStatus(6, "onActivityCreated", activity);
            EventHub.INSTANCE.post(new TextHolder("onActivityCreated:" + activity.getClass().getSimpleName()));
            recordActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example of a rotation with one activity: the stop with a configuration change takes
            // configChangingCount from 0 to -1 and leaves startedCount at 1. The restart then sees
            // startedCount 1, so no foreground event, and only raises configChangingCount back to
            // 0.
            if (startedCount <= 0) {
                notifyForegroundChanged(true);
            }
            // A negative count means activities stopped for a configuration change are restarting
            if (configChangingCount < 0) {
                configChangingCount++;
                return;
            }
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityLogger.INSTANCE.logActivityStatus(6, "onActivityResumed", activity);
            recordActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.isChangingConfigurations()) {
                configChangingCount--;
                return;
            }
            startedCount--;
            // Stopping the last started activity reports background, and a later start with the
            // count at 0 reports foreground again.
            if (startedCount <= 0) {
                notifyForegroundChanged(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            ActivityLogger.INSTANCE.logActivity("onActivitySaveInstanceState", activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityLogger.INSTANCE.logActivityStatus(6, "onActivityDestroyed", activity);
            // Removal here is what keeps the stack limited to live activities, since pause and
            // stop leave it untouched.
            activityStack.remove(activity);
            if (destroyListener != null) {
                destroyListener.onActivityDestroyed(activity);
            }
        }

        public final void recordActivity(Activity activity) {
            // Activities whose class has exactly the name in this string are never tracked, so
            // they can never become the top activity.
            if ("com.blankj.utilcode.util.PermissionUtils$PermissionActivity".equals(activity.getClass().getName())) {
                return;
            }
            if (activityStack.contains(activity)) {
                // Moving a known activity to the end makes a resumed screen the top again without
                // duplicating it; if it is already last, nothing changes.
                if (!activityStack.getLast().equals(activity)) {
                    activityStack.remove(activity);
                    activityStack.addLast(activity);
                }
            } else {
                activityStack.addLast(activity);
            }
        }
    }

}
