/*
 * Robolectric tests of in-app purchases, driven as the engine drives them: buyMsg sends a request,
 * and the result is read from the engine's calls and from the store helper's inventory. The
 * helper's pays flag decides whether a purchase flow succeeds.
 */
package com.calneno.ggapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.framework.Engine;
import com.framework.OGLActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import belnelor.AOS5.MainActivity;
import belnelor.AOS5.R;

@RunWith(RobolectricTestRunner.class)
public class INAPPTest {
    private MainActivity game;
    private IabHelper store;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is cast to INAPP to reach its helper, and the log is cleared so calls made
        // during setup do not count.
        store = ((INAPP) game).mHelper;
        ShadowLog.clear();
    }

    private List<String> buy(String pid) throws InterruptedException {
        // An empty pid takes the restore path that the second test exercises.
        OGLActivity.buyMsg(pid, 99, 1, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return Engine.calls(game.findViewById(R.id.main_view));
    }

    private Purchase owned(String sku) {
        Purchase[] found = new Purchase[1];
        // found is read right after the call, so this relies on the helper running the listener
        // before queryInventoryAsync returns.
        store.queryInventoryAsync((result, inventory) -> found[0] = inventory.getPurchase(sku));
        return found[0];
    }

    @Test
    public void buyingFailsUnpaidAndIsConsumedWhenPaid() throws Exception {
        // Without payment, the first answer is nativeMsg 101.
        assertEquals("nativeMsg 101", buy("aos5.g99").get(0));

        store.pays = true;
        ShadowLog.clear();
        List<String> calls = buy("aos5.g99");
        assertEquals("nativeMsg 2", calls.get(calls.size() - 1));
        // Null means the paid purchase was consumed, not kept.
        assertNull(owned("aos5.g99"));
    }

    @Test
    public void restoringConsumesOnlyVerifiedPurchases() throws Exception {
        store.pays = true;
        // The payload joins p, the package name, an underscore and the sku; a purchase with this
        // payload is reported on restore and consumed.
        store.launchPurchaseFlow(game, "aos5.g499", GConst.RC_REQUEST, (result, purchase) -> { },
                "p" + game.getPackageName() + "_aos5.g499");
        List<String> calls = buy("");
        // Read third from last and last, as other calls come between.
        assertEquals("nativeGG aos5.g499 5", calls.get(calls.size() - 3));
        assertEquals("nativeMsg 2", calls.get(calls.size() - 1));
        assertNull(owned("aos5.g499"));

        store.launchPurchaseFlow(game, "aos5.j99", GConst.RC_REQUEST, (result, purchase) -> { }, "p_other");
        ShadowLog.clear();
        // A purchase with a non-matching payload is neither reported nor consumed.
        assertFalse(buy("").stream().anyMatch(call -> call.startsWith("nativeGG") || call.startsWith("nativeMsg")));
        assertNotNull(owned("aos5.j99"));
    }
}
