/*
 * Robolectric tests of the in-app purchase paths: the full-editor upgrade, a locked template pack
 * and the upgrade messages a free user sees. Purchase results are delivered straight to
 * onPurchaseResult or left unpaid, and the tests check both the live state and the state reloaded
 * after a restart. The file also holds tapAt and dismissMessage, which HermesActivityTest uses
 * too. dismissMessage draws the window before it checks for marks, so it needs native graphics.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.find;
import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.tap;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garrator.hermes.canvas.PostcardMenu;
import com.garrator.hermes.canvas.TapMessageView;
import com.garrator.hermes.prompt.view.AddTextButton;
import com.garrator.hermes.prompt.view.ElementsButton;
import com.garrator.hermes.prompt.view.ShortcutTouchView;
import com.garrator.inapppurchasing.PurchaseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * The product id that onPurchaseResult must receive to unlock the full editor.
     */
    static final String FULL_EDITOR = "net.garrator.videopostcard.fulleditorupgrade";

    @Test
    public void theUpgradeStaysUnpaidAndTheRecordSurvivesARestart() {
        ActivityController<HermesActivity> free = Robolectric.buildActivity(HermesActivity.class).setup();
        // Tapping the shortcut as a free user must not grant the full version.
        tap(first(free.get().postcardView, ShortcutTouchView.class));
        assertFalse(HermesActivity.isFullVersion());
        free.pause().stop().destroy();
        assertFalse(Robolectric.setupActivity(HermesActivity.class).purchaseRecord.isFullVersionPurchased());

        ActivityController<HermesActivity> paid = Robolectric.buildActivity(HermesActivity.class).setup();
        // A PURCHASED result for the full-editor product is delivered directly, without any
        // billing flow.
        paid.get().onPurchaseResult(PurchaseStatus.PURCHASED, FULL_EDITOR, 1L, null);
        paid.pause().stop().destroy();
        // The static record is cleared, so the next activity must rebuild it. A true result then
        // proves the purchase was stored and not only kept in memory.
        HermesActivity.purchaseRecord = null;
        Robolectric.setupActivity(HermesActivity.class);
        assertTrue(HermesActivity.isFullVersion());
    }

    @Test
    public void aLockedPackStaysLockedWhenThePurchaseIsUnpaid() {
        Robolectric.setupActivity(HermesActivity.class);
        Intent request = new Intent().putExtra("PostcardTemplateRequestExtra", true);
        PostcardPickerActivity picker = Robolectric.buildActivity(PostcardPickerActivity.class, request).setup().get();
        ListView rows = picker.findViewById(ViewIds.postcardList);
        int holiday = RegistrationTest.rowOf(rows, "Holiday");
        // The Holiday row starts out flagged as needing registration.
        assertTrue(((PostcardItem) rows.getAdapter().getItem(holiday)).premadeNeedsRegistration);

        rows.performItemClick(null, holiday, holiday);
        // Work posted by the click runs before the checks, so a late state change would still be
        // caught.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        assertFalse(HermesActivity.isPurchased("com.garrator.hermes.pack.holiday"));
        assertTrue(((PostcardItem) rows.getAdapter().getItem(holiday)).premadeNeedsRegistration);
    }

    @Test
    public void aFreeUserEditingALockedTemplateSeesTheUpgradeMessage() throws Exception {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        // The Greetings template is picked directly, without going through the picker.
        activity.onPostcardTypePicked(new Intent().putExtra("TemplateNameExtra", "Greetings"));
        // The tap is made only once isFxDriverReady reports true.
        waitFor(() -> activity.postcardView.isFxDriverReady());
        tap(first(activity.postcardView, AddTextButton.class));
        assertEquals(activity.getString(StringIds.upgradeRequiredMessage), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the centre of a view in screen coordinates. For example, a view at (40, 100) that is
     * 80x60 is tapped at (80, 130). The events go to the root, so normal dispatch sends them to
     * whatever is on top at that point. Idling the looper afterwards runs any work the click
     * posted.
     */
    static void tapAt(View root, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        root.dispatchTouchEvent(AppTestSupport.event(MotionEvent.ACTION_DOWN, x, y));
        root.dispatchTouchEvent(AppTestSupport.event(MotionEvent.ACTION_UP, x, y));
        ShadowLooper.idleMainLooper();
    }

    /** Checks that the free user's message is drawn over the screen, then taps it away. */
    static TapMessageView dismissMessage(HermesActivity activity, View root) {
        // Drawing first gives marks real pixels to count inside the message bounds.
        AppTestSupport.draw(root);
        TapMessageView message = first(activity.postcardView, TapMessageView.class);
        assertTrue(message.isShowing());
        assertTrue(EditingTest.marks(message, 0, message.getWidth(), 0, message.getHeight()) > 0);
        tapAt(root, message);
        assertFalse(message.isShowing());
        return message;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void aFreeUserSeesTheStartMessageAndTheNextTapReachesItsButton() throws Exception {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        View root = activity.getWindow().getDecorView();
        // The start message appears only after startup work has run, so the test waits for it.
        waitFor(() -> !find(activity.postcardView, TapMessageView.class).isEmpty());
        assertEquals(activity.getString(StringIds.optionStart), dismissMessage(activity, root).toString());
        CardsTest.dismissHints(activity, root);
        // With the hints dismissed, the menu stays collapsed at zero width.
        assertEquals(0, first(activity.postcardView, PostcardMenu.class).getWidth());

        CardsTest.choose(activity, 1, "Greetings");
        waitFor(() -> activity.postcardView.findPageByName("greetingText") != null);
        // Loading the template shows another message, which must be cleared before the Elements
        // button can be reached.
        dismissMessage(activity, root);
        tapAt(root, first(activity.postcardView, ElementsButton.class));
        // The tap reached the button under the message spot, so the elements overlay opened.
        assertTrue(activity.postcardState.elementsOverlayExpanded);
    }
}
