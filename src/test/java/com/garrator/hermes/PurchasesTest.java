package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.tap;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.garrator.hermes.prompt.view.CreateSegmentView;
import com.garrator.hermes.prompt.view.ShortcutTouchView;
import com.garrator.inapppurchasing.PurchaseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    static final String FULL_EDITOR = "net.garrator.videopostcard.fulleditorupgrade";

    @Test
    public void theUpgradeStaysUnpaidAndTheRecordSurvivesARestart() {
        ActivityController<HermesActivity> free = Robolectric.buildActivity(HermesActivity.class).setup();
        tap(first(free.get().postcardView, ShortcutTouchView.class));
        assertFalse(HermesActivity.isFullVersion());
        free.pause().stop().destroy();
        assertFalse(Robolectric.setupActivity(HermesActivity.class).purchaseRecord.isFullVersionPurchased());

        ActivityController<HermesActivity> paid = Robolectric.buildActivity(HermesActivity.class).setup();
        paid.get().onPurchaseResult(PurchaseStatus.PURCHASED, FULL_EDITOR, 1L, null);
        paid.pause().stop().destroy();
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
        assertTrue(((PostcardItem) rows.getAdapter().getItem(holiday)).premadeNeedsRegistration);

        rows.performItemClick(null, holiday, holiday);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        assertFalse(HermesActivity.isPurchased("com.garrator.hermes.pack.holiday"));
        assertTrue(((PostcardItem) rows.getAdapter().getItem(holiday)).premadeNeedsRegistration);
    }

    @Test
    public void aFreeUserEditingALockedTemplateSeesTheUpgradeMessage() throws Exception {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        activity.onPostcardTypePicked(new Intent().putExtra("TemplateNameExtra", "Greetings"));
        waitFor(() -> activity.postcardView.isFxDriverReady());
        tap(first(activity.postcardView, CreateSegmentView.class));
        assertEquals(activity.getString(StringIds.upgradeRequiredMessage), ShadowToast.getTextOfLatestToast());
    }
}
