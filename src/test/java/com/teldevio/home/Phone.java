package com.teldevio.home;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldevio.home.activity.WelcomeActivity;
import com.teldevio.home.fragment.HomePageFragment;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Plays the phone's part under Robolectric: starts the app from the launcher and follows the screens it starts. */
public final class Phone {
    private static final long WAIT_MS = 30000;

    /** Robolectric creates no Service on bindService; give it paho's MqttService and its binder. */
    public static void bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
    }

    /**
     * Starts WelcomeActivity from the launcher intent, builds every activity started after it, and returns the screen
     * reached once no new one has started for settleMs.
     */
    public static Activity launch(long settleMs) throws Exception {
        newEventBus();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        Activity current = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + WAIT_MS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            } else if (!(current instanceof WelcomeActivity) && System.currentTimeMillis() - quietSince >= settleMs) {
                break;
            }
            Thread.sleep(20);
        }
        return current;
    }

    /** A new process has a new EventBus: the screens of earlier tests no longer hear it (a language change recreates them). */
    public static void newEventBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The home screen's status countdown dies with its process; every fixture stops it so none fires into the next test. */
    public static void stopHomeTimer() throws ReflectiveOperationException {
        if (HomePageFragment.instance == null) return;
        Field timer = HomePageFragment.class.getDeclaredField("deviceStatusTimer");
        timer.setAccessible(true);
        Timer running = (Timer) timer.get(HomePageFragment.instance);
        if (running != null) running.cancel();
    }

    /** The intent as another screen gets it on a phone: copied through a Parcel (Robolectric hands over the same extras). */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Idles the main looper, where the network replies arrive, until done holds or the wait runs out. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Adds the texts shown under view to texts: each shown TextView's (and Button's) text, or its hint when empty. */
    public static List<String> texts(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }
}
