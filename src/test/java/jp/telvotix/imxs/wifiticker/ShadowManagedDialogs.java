/*
 * Shadows Activity so that showDialog(int, Bundle) runs the framework's own method on the real
 * activity.
 */
package jp.telvotix.imxs.wifiticker;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/** Robolectric's showDialog skips onCreateDialog(int, Bundle): run Android's own. */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject private Activity real;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(DirectShowDialog.class, real).showDialog(id, args);
    }

    /**
     * direct = true makes the reflector call Activity's real method body instead of dispatching
     * through the shadow back to this same method.
     */
    @ForType(value = Activity.class, direct = true)
    interface DirectShowDialog {
        boolean showDialog(int id, Bundle args);
    }
}
