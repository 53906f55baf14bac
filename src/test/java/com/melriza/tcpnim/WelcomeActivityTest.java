/*
 * Runs WelcomeActivity's splash under Robolectric and answers its privacy dialog. Consent stores
 * the device id, clears isFirst and opens LoginActivity or MainActivity depending on loginState;
 * refusal finishes the splash and leaves isFirst set, so the dialog is asked again. Each start
 * resets ShadowDialog so that a dialog left from an earlier start is not mistaken for a new one.
 */
package com.melriza.tcpnim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.melriza.tcpnim.util.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Activity welcome;

    /** Starts the splash and waits out its fade; answers the dialog it shows, if any. */
    private Dialog start() {
        ShadowDialog.reset();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the looper clock by two seconds, so the splash's delayed work runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowDialog.getLatestDialog();
    }

    private String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void consentStoresDeviceTokenOpensLoginAndIsAskedOnce() {
        // A known ANDROID_ID lets the stored deviceToken be compared below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Dialog dialog = start();
        assertEquals("全员客服App隐私政策协议", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(StoreUtils.getTrueData("isFirst"));
        assertEquals("a1b2c3d4", StoreUtils.getStringData("deviceToken"));
        assertEquals(LoginActivity.class.getName(), next());

        // With isFirst now false no dialog shows, start returns null, and the splash goes straight
        // to login.
        assertNull(start());
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void consentWhileLoggedInOpensMainAndRefusalLeaves() {
        // Setting loginState before consenting makes the consent open MainActivity.
        StoreUtils.setBooleanData("loginState", true);
        start().findViewById(R.id.btn_yes).performClick();
        assertEquals(MainActivity.class.getName(), next());

        // isFirst is set again so that the second splash asks once more.
        StoreUtils.setBooleanData("isFirst", true);
        start().findViewById(R.id.btn_no).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(StoreUtils.getTrueData("isFirst"));
    }
}
