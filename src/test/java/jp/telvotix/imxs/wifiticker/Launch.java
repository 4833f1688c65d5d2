/*
 * Builds the activity the package's launch intent names, passing it that intent, and prints its
 * title and class, then the title and summary of each top-level preference on its screen.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and prints what its screen shows. Kept out of the test
 * run: mvn -q test -Dtest=Launch
 */
@RunWith(AppTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null here, with no launcher activity declared, makes the next line throw.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class must be an Activity subclass, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + cls.getSimpleName() + ")");
        // The cast requires the launch activity to be a PreferenceActivity.
        PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            System.out.println("  " + p.getTitle() + "\n      " + p.getSummary());
        }
    }
}
