/*
 * Stands in for the activity manager by holding a stack of ActivityController entries, bottom
 * first, whose last entry is the foreground activity. settle() repeats step() and advances the
 * main looper in 50 ms slices until a set stretch passes with no change. Each step() takes the
 * intents the app started through Robolectric's queue and launches them, destroys finishing
 * activities and hands their results to their callers, resumes the new top, and tries the next
 * pending tap. startActivity resolves each intent against the manifest, reuses an existing
 * instance for single-task, single-instance, single-top or clear-top starts, and otherwise pauses
 * the current top and builds a new activity. Every start, return and tap is written to the print
 * consumer.
 */
package com.zenmerel.chinese;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.utils.download.DownLoadManagerTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plays the Android host under Robolectric: starts activities from intents the app sends (explicit or
 * resolved from the manifest), keeps their order, delivers results and new intents, finishes and destroys,
 * and lets the main looper and background threads run. Reports each screen reached to a listener.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Class names of the activities started, in order. */
    public final List<String> screens = new ArrayList<>();
    /** Every intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Bottom to top; the last entry is the foreground activity.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * A queue: only its head is tried, and it is removed once tapped.
     */
    private final List<String> taps = new ArrayList<>();
    /**
     * Discards output until print() is called.
     */
    private Consumer<String> out = s -> { };

    public AppHost() {
        // Android binds the downloader's services; under Robolectric their binders are handed in.
        DownLoadManagerTest.setUpDownloader(app);
    }

    /**
     * caller and request are set only for starts with a request code of 0 or more, and are used to
     * deliver the result when the activity finishes; resumed tracks the controller's state so
     * pause and resume aren't repeated.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent request;
        /**
         * New entries start resumed because setup() runs the activity through resume.
         */
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    public AppHost print(Consumer<String> out) {
        this.out = out;
        return this;
    }

    /** Texts to tap, in order, as soon as a screen shows them. */
    public AppHost tap(List<String> texts) {
        taps.addAll(texts);
        return this;
    }

    /** The MAIN/LAUNCHER intent of the manifest. */
    public Intent launchIntent() {
        // Returns null if the manifest declares no launcher activity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Activity> alive() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : stack) list.add(e.controller.get());
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        // Searches from the bottom of the stack, so it returns the oldest matching instance.
        for (Entry e : stack) if (cls.isInstance(e.controller.get())) return (T) e.controller.get();
        return null;
    }

    /** Starts an intent as the system would, then runs until the app is quiet. */
    public AppHost start(Intent intent) {
        // A request code of -1 and no caller mean this start never gets a result back.
        startActivity(intent, null, -1);
        return settle();
    }

    /** Runs looper and threads until nothing changes for 3 s of app time (at most 60 s). */
    public AppHost settle() {
        return settle(60_000, 3_000);
    }

    /**
     * t counts looper time, 50 ms per pass, not wall time; the 3 ms sleep gives background threads
     * real time to run. Any change resets quiet, so the defaults end after 60 unchanged passes in
     * a row, or after 1200 passes at most.
     */
    public AppHost settle(long maxMs, long quietMs) {
        long quiet = 0;
        for (long t = 0; t < maxMs && quiet < quietMs; t += 50) {
            boolean changed = step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = changed ? 0 : quiet + 50;
        }
        return this;
    }

    /**
     * The order matters: new intents go on the stack before finishing activities are removed, and
     * the resume and tap use whatever is on top after both. Returns whether anything changed,
     * which settle uses to decide when the app is quiet.
     */
    private boolean step() {
        boolean changed = false;
        // Robolectric keeps started intents newest first: take them all and go in start order.
        List<IntentForResult> fresh = new ArrayList<>();
        IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) fresh.add(next);
        // Clears the queue after draining it, so the same intents are not started again on the
        // next pass.
        shadowOf(app).clearNextStartedActivities();
        Collections.reverse(fresh);
        for (IntentForResult s : fresh) {
            started.add(s.intent);
            // top() moves as each intent is launched, so when several are queued, each later one
            // gets the activity started just before it as its caller.
            startActivity(s.intent, top(), s.requestCode);
            changed = true;
        }
        // Walks from the top down, so removing index i doesn't shift entries that are still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.controller.get().isFinishing()) continue;
            stack.remove(i);
            Activity a = e.controller.get();
            // Only pauses an activity that is still resumed, since one that was covered by another
            // start was already paused.
            if (e.resumed) e.controller.pause();
            e.controller.stop().destroy();
            // The result goes back only for starts made for a result, and only while the caller is
            // still alive; the code and intent are read from the finished activity's shadow.
            if (e.request != null && e.caller != null && !e.caller.isDestroyed()) {
                shadowOf(e.caller).receiveResult(e.request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            changed = true;
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Once entries above it are gone, a paused activity that is now on top comes back to the
        // foreground.
        if (top != null && !top.resumed && !top.controller.get().isFinishing()) {
            top.controller.resume();
            top.resumed = true;
            report(top.controller.get(), "back to");
            changed = true;
        }
        // One tap at most per pass, so each click's effects settle before the next text is looked
        // for.
        if (top != null && !taps.isEmpty() && tapText(top.controller.get(), taps.get(0))) {
            out.accept("   tap: " + taps.remove(0));
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, Activity caller, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            out.accept("-- no activity for " + intent);
            return;
        }
        ActivityInfo ai = info.activityInfo;
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(ai.name);
        } catch (ClassNotFoundException e) {
            out.accept("-- missing class " + ai.name);
            return;
        }
        Intent explicit = new Intent(intent).setComponent(new ComponentName(ai.packageName, ai.name));
        // Single-task or single-instance launch modes, or the SINGLE_TOP or CLEAR_TOP flags, make
        // the search below look for an existing instance to reuse.
        boolean single = ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0;
        for (int i = stack.size() - 1; single && i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller.get().getClass() != cls) continue;
            // Finishes every activity above the match, then a step() pass destroys them and
            // resumes the match before it receives onNewIntent.
            for (int j = stack.size() - 1; j > i; j--) stack.get(j).controller.get().finish();
            step();
            e.controller.newIntent(explicit);
            report(e.controller.get(), "new intent to");
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The covered activity is paused before the new one is created, as a real transition would
        // do.
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        // The activity is built from the explicit intent, while the original intent is kept as the
        // request that the result is delivered against.
        Entry entry = new Entry(Robolectric.buildActivity(cls, explicit), requestCode >= 0 ? caller : null, requestCode >= 0 ? intent : null);
        stack.add(entry);
        screens.add(cls.getName());
        entry.controller.setup();
        // the window manager's part: the new window is shown (Robolectric leaves app windows hidden)
        ViewRootImpl root = entry.controller.get().getWindow().getDecorView().getViewRootImpl();
        // getViewRootImpl can be null, in which case the window is left as Robolectric set it.
        if (root != null) root.dispatchAppVisibility(true);
        report(entry.controller.get(), "screen");
    }

    private void report(Activity a, String what) {
        // Also lists the visible texts and, for fragments whose arguments hold url, the url
        // together with url_param.
        out.accept("== " + what + ": " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        for (String t : texts(a)) out.accept("   text: " + t);
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                Bundle args = f.getArguments();
                if (args != null && args.containsKey("url")) out.accept("   flutter route: " + args.getString("url") + " " + args.get("url_param"));
            }
        }
    }

    /** The texts a user sees: shown TextViews of the activity's window and of its showing dialogs. */
    public List<String> texts(Activity a) {
        List<String> list = new ArrayList<>();
        for (View root : roots(a)) collect(root, list, null);
        return list;
    }

    /**
     * Clicks the first view whose whole text equals text exactly, taking the window before dialogs
     * and parents before children; returns false when nothing matches.
     */
    public boolean tapText(Activity a, String text) {
        List<View> hit = new ArrayList<>();
        for (View root : roots(a)) collect(root, new ArrayList<>(), v -> { if (text.equals(v.getText().toString())) hit.add(v); });
        if (hit.isEmpty()) return false;
        hit.get(0).performClick();
        return true;
    }

    /**
     * Dialogs count only while they are showing and belong to a.
     */
    private List<View> roots(Activity a) {
        List<View> roots = new ArrayList<>();
        if (a.getWindow() != null) roots.add(a.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && activityOf(d) == a && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * Prefers the owner activity; otherwise unwraps ContextWrapper layers until it reaches an
     * Activity, and returns null if there is none.
     */
    private static Activity activityOf(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return d.getOwnerActivity() != null ? d.getOwnerActivity() : c instanceof Activity ? (Activity) c : null;
    }

    /**
     * A view that is INVISIBLE or GONE prunes its whole subtree; each TextView with non-empty text
     * is added and also passed to each when that is given.
     */
    private static void collect(View v, List<String> texts, Consumer<TextView> each) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
            if (each != null) each.accept((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts, each);
        }
    }
}
