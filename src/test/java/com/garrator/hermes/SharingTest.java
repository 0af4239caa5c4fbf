package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.tap;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.garrator.hermes.element.ImageElement;
import com.garrator.hermes.prompt.view.ConnectorDragView;
import com.garrator.hermes.prompt.view.MenuTouchView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @Test
    public void anUploadConnectsSendsTheMediaAndTheHtmlThenOffersTheEmail() throws Exception {
        File account = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.folder", account.getPath());
        TestMediaProvider.register();
        HermesActivity activity = CardsTest.fullEditor();
        ImageElement image = EditingTest.added(activity, ConnectorDragView.class, ImageElement.class);
        Intent pick = EditingTest.edit(activity, image);
        Uri photo = TestMediaProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, EditingTest.png(Color.GREEN));
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        tap(first(activity.postcardView, MenuTouchView.class));
        ShadowActivity.IntentForResult setup = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CloudConfigurationActivity.class.getName(), setup.intent.getComponent().getClassName());
        ActivityController<CloudConfigurationActivity> cloud = Robolectric.buildActivity(CloudConfigurationActivity.class, setup.intent).setup();
        cloud.get().connectButton.performClick();
        Intent connect = Shadows.shadowOf(cloud.get()).getNextStartedActivity();
        Robolectric.buildActivity(DropBoxConnectionActivity.class, connect).setup().pause().resume();
        cloud.pause().resume();
        assertTrue(cloud.get().isFinishing());
        Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, new Intent());

        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/lmp", mail.getType());
        String link = mail.getStringExtra(Intent.EXTRA_TEXT).split("click on this link:\n")[1].split("\n")[0];
        assertTrue(link, link.startsWith("file:") && link.endsWith(".html"));
        String page = new String(Files.readAllBytes(new File(Uri.parse(link).getPath()).toPath()));
        String[] stored = account.list();
        assertTrue(String.join(",", stored), stored.length >= 3);
        assertTrue(page, page.contains(".png"));
        Uri lmp = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(lmp.getPath()).getName().equals("unnamed.lmp"));
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, Shadows.shadowOf(activity).peekNextStartedActivity());
    }
}
