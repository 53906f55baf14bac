/*
 * Checks MainActivity's bottom bar and back key after a real login against StandInServer. Each tab
 * click must leave exactly one visible fragment in the container, repeated visits to the
 * statistics tab must not pile up instances, and back must be pressed twice to finish. The
 * receiver export check is a JVM-wide system property, so it is switched on before login and
 * cleared in tearDown to keep it out of later tests.
 */
package com.melriza.tcpnim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melriza.tcpnim.fragment.ChatFragment;
import com.melriza.tcpnim.fragment.KnowledgeBaseFragment;
import com.melriza.tcpnim.fragment.MyFragment;
import com.melriza.tcpnim.fragment.StatisticsFragment;
import com.netease.nim.uikitKf.imSdk.IMService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        System.clearProperty("robolectric.validateReceiverExportFlags");
        IMService.getInstance().stop();
        server.stop();
    }

    /** The tab fragments shown in the main container. */
    private List<Class<?>> shown(MainActivity main) {
        // Runs pending fragment transactions so that getFragments reflects the last click.
        ShadowLooper.idleMainLooper();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Hidden tab fragments stay in the manager, so only the visible ones in R.id.fragment
            // count as shown.
            if (f.getId() == R.id.fragment && f.isVisible()) {
                shown.add(f.getClass());
            }
        }
        return shown;
    }

    @Test
    public void tabsSwitchFragmentsAndBackTwiceLeaves() throws Exception {
        // as on a device with target SDK 34: context-registered receivers must say whether they are exported
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        server = StandIn.start();
        MainActivity main = StandIn.login("zhangsan", "123456");
        ViewGroup bar = main.findViewById(R.id.bottomview);
        assertEquals(List.of(ChatFragment.class), shown(main));
        Class<?>[] tabs = {KnowledgeBaseFragment.class, StatisticsFragment.class, MyFragment.class, ChatFragment.class};
        for (int i = 0; i < 4; i++) {
            // (i + 1) % 4 clicks children 1, 2, 3 and then 0, so tabs[i] is the fragment expected
            // after each click; at i = 3, child 0 brings back ChatFragment.
            bar.getChildAt((i + 1) % 4).performClick();
            assertEquals(List.of(tabs[i]), shown(main));
        }
        // the statistics tab is made anew on each visit and replaces the one before
        bar.getChildAt(2).performClick();
        assertEquals(List.of(StatisticsFragment.class), shown(main));
        // Exactly one StatisticsFragment remains after the second visit.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof StatisticsFragment).count());

        // Only ACTION_DOWN events are sent; the first press warns and the immediate second press
        // finishes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
