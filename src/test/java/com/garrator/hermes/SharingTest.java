/*
 * Exercises uploading, receiving and playing a card built in a full editor (CardsTest.fullEditor),
 * with media served by TestMediaProvider. upload walks the cloud configuration and Dropbox
 * connection screens and returns the e-mail intent offered through a chooser. The "dropbox.folder"
 * system property sends uploads to a temporary directory that the tests then inspect. The receive
 * test deletes the sender's files and media before opening the .lmp, so the receiver has to
 * download them. The play test steps GetFxDriverActivity through its prompts by installing the
 * player at different versionCodes.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.tap;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.garrator.hermes.element.AudioElement;
import com.garrator.hermes.element.ImageElement;
import com.garrator.hermes.element.TextElement;
import com.garrator.hermes.element.VideoElement;
import com.garrator.hermes.prompt.view.AddImageButton;
import com.garrator.hermes.prompt.view.AddVideoButton;
import com.garrator.hermes.prompt.view.AddTextButton;
import com.garrator.hermes.prompt.view.UploadButton;
import com.garrator.hermes.prompt.view.AddAudioButton;
import com.garrator.hermes.prompt.view.PlayButton;
import com.garrator.inapppurchasing.PurchaseStatus;
import com.garrator.mprcdFxDriver.FxDriverUser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /** Uploads the card through the cloud screens, as the Upload button does, and returns the e-mail it offers. */
    static Intent upload(HermesActivity activity) throws Exception {
        // Upload first asks for cloud setup through startActivityForResult.
        tap(first(activity.postcardView, UploadButton.class));
        ShadowActivity.IntentForResult setup = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CloudConfigurationActivity.class.getName(), setup.intent.getComponent().getClassName());
        ActivityController<CloudConfigurationActivity> cloud = Robolectric.buildActivity(CloudConfigurationActivity.class, setup.intent).setup();
        // Connect starts DropBoxConnectionActivity. Pausing and resuming it, then the
        // configuration screen, lets them notice the connection, and the configuration screen then
        // finishes.
        cloud.get().connectButton.performClick();
        Intent connect = Shadows.shadowOf(cloud.get()).getNextStartedActivity();
        Robolectric.buildActivity(DropBoxConnectionActivity.class, connect).setup().pause().resume();
        cloud.pause().resume();
        assertTrue(cloud.get().isFinishing());
        // Drains the intent left by the connection screen, then feeds RESULT_OK back so the editor
        // starts the upload.
        Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, new Intent());

        // The upload runs off the main thread, so the test polls until the chooser is started. Its
        // EXTRA_INTENT is the e-mail.
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void anUploadConnectsSendsTheMediaAndTheHtmlThenOffersTheEmail() throws Exception {
        // A fresh folder for each test keeps earlier uploads out of the listings below.
        File account = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.folder", account.getPath());
        // Clears the provider's map and installs it under MediaStore.AUTHORITY, so the Uris added
        // below resolve to the test's files.
        TestMediaProvider.register();
        HermesActivity activity = CardsTest.fullEditor();
        ImageElement image = EditingTest.added(activity, AddImageButton.class, ImageElement.class);
        // edit returns the pick intent, and answering it with a data Uri imitates the user
        // choosing that media.
        Intent pick = EditingTest.edit(activity, image);
        File picture = EditingTest.png(Color.GREEN);
        Uri photo = TestMediaProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        AudioElement audio = EditingTest.added(activity, AddAudioButton.class, AudioElement.class);
        pick = EditingTest.edit(activity, audio);
        File sound = File.createTempFile("sound", ".mp3");
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(TestMediaProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sound)));
        VideoElement video = EditingTest.added(activity, AddVideoButton.class, VideoElement.class);
        pick = EditingTest.edit(activity, video);
        File clip = File.createTempFile("clip", ".mp4");
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(TestMediaProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip)));
        TextElement text = EditingTest.added(activity, AddTextButton.class, TextElement.class);
        Intent pickFont = EditingTest.edit(activity, text);
        FontPickerActivity font = Robolectric.buildActivity(FontPickerActivity.class, pickFont).setup().get();
        ((TextView) font.findViewById(ViewIds.fontPreviewText)).setText("Say \"hi\"\nto C:\\cards");
        font.findViewById(ViewIds.fontConfirmButton).performClick();
        // Passes the font picker's result intent back to the editor, as if the picker had returned
        // normally.
        Shadows.shadowOf(activity).receiveResult(pickFont, Activity.RESULT_OK, Shadows.shadowOf(font).getResultIntent());

        Intent mail = upload(activity);
        assertEquals("video/lmp", mail.getType());
        // Takes the line after "click on this link:". For a body "...click on this
        // link:\nfile:/d/card.html\nthanks", this yields "file:/d/card.html".
        String link = mail.getStringExtra(Intent.EXTRA_TEXT).split("click on this link:\n")[1].split("\n")[0];
        assertTrue(link, link.startsWith("file:") && link.endsWith(".html"));
        String page = new String(Files.readAllBytes(new File(Uri.parse(link).getPath()).toPath()));
        String[] stored = account.list();
        assertTrue(String.join(",", stored), stored.length >= 3);
        assertTrue(page, page.contains(".png"));
        // Read as Java source, this expects the page to hold message = "Say \"hi\"\nto C:\\cards";
        // with the quote, newline and backslash written as script escapes.
        assertTrue(page, page.contains("message = \"Say \\\"hi\\\"\\nto C:\\\\cards\";"));
        // A DBL_ file appears later, asynchronously. The image name in its
        // imageNames[totalImageCount] assignment must be a file in the same folder.
        waitFor(() -> account.list((dir, name) -> name.startsWith("DBL_")).length == 1);
        File resolved = account.listFiles((dir, name) -> name.startsWith("DBL_"))[0];
        // The brackets are escaped because split takes a regex. Element [1] is the text after the
        // assignment, cut at the next quote.
        String named = new String(Files.readAllBytes(resolved.toPath())).split("imageNames\\[totalImageCount\\] = \"")[1].split("\"")[0];
        assertTrue(named, new File(resolved.getParentFile(), named).isFile());
        Uri lmp = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(lmp.getPath()).getName().equals("unnamed.lmp"));
        // Waits, then idles the main looper so any late work runs, before confirming the upload
        // started nothing further.
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, Shadows.shadowOf(activity).peekNextStartedActivity());

        // Sent again once their files are gone, the media fail and the upload ends saying so.
        picture.delete();
        sound.delete();
        clip.delete();
        tap(first(activity.postcardView, UploadButton.class));
        // The count in the toast matches the three deleted media files. The progress dialog must
        // be dismissed even though the upload failed.
        waitFor(() -> "3 files failed to upload!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReceivedCardDownloadsTheMediaTheDeviceLacks() throws Exception {
        // A fresh temporary folder stands for the Dropbox account of this test.
        System.setProperty("dropbox.folder", Files.createTempDirectory("dropbox").toString());
        TestMediaProvider.register();
        HermesActivity sender = CardsTest.fullEditor();
        ImageElement image = EditingTest.added(sender, AddImageButton.class, ImageElement.class);
        Intent pick = EditingTest.edit(sender, image);
        File photo = EditingTest.png(Color.RED);
        Shadows.shadowOf(sender).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(TestMediaProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo)));
        AudioElement audio = EditingTest.added(sender, AddAudioButton.class, AudioElement.class);
        pick = EditingTest.edit(sender, audio);
        // The audio file name has a space and an ampersand, and its bytes must still arrive intact
        // on the receiving side.
        File sound = File.createTempFile("harbour & bay", ".mp3");
        Files.write(sound.toPath(), "the sound of the harbour".getBytes());
        Shadows.shadowOf(sender).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(TestMediaProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sound)));
        Uri lmp = upload(sender).getParcelableExtra(Intent.EXTRA_STREAM);
        // The contents are read before the files are deleted, so the downloads can be compared
        // byte for byte.
        byte[] picture = Files.readAllBytes(photo.toPath()), tune = Files.readAllBytes(sound.toPath());

        // Deleting the app's files and the media, and re-registering the provider (which empties
        // its map), leaves the device without the card's media.
        for (File file : sender.getFilesDir().listFiles())
            file.delete();
        TestMediaProvider.register();
        photo.delete();
        sound.delete();
        // Viewing the .lmp with its MIME type goes through LmpHandlerActivity, which starts the
        // editor built next.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(lmp, "video/lmp");
        LmpHandlerActivity handler = Robolectric.buildActivity(LmpHandlerActivity.class, view).setup().get();
        ActivityController<HermesActivity> opened = Robolectric.buildActivity(HermesActivity.class,
                Shadows.shadowOf(handler).getNextStartedActivity()).setup();
        HermesActivity receiver = opened.get();
        // Grants the full-editor purchase, then waits for the downloads.
        receiver.onPurchaseResult(PurchaseStatus.PURCHASED, PurchasesTest.FULL_EDITOR, 1L, null);
        // Finished once both media are back in the provider (two entries) and both pages exist in
        // the postcard view.
        waitFor(() -> TestMediaProvider.files.size() == 2 && receiver.postcardView.findPageByName(audio.getLabel()) != null
                && receiver.postcardView.findPageByName(image.getLabel()) != null);
        // The audio must be stored under the audio collection, not only as a generic file.
        assertTrue(TestMediaProvider.files.keySet().stream().anyMatch(uri -> uri.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())));
        List<byte[]> stored = new ArrayList<byte[]>();
        for (File file : TestMediaProvider.files.values())
            stored.add(Files.readAllBytes(file.toPath()));
        assertTrue(stored.stream().anyMatch(bytes -> Arrays.equals(bytes, picture)));
        assertTrue(stored.stream().anyMatch(bytes -> Arrays.equals(bytes, tune)));
        AppTestSupport.draw(receiver.getWindow().getDecorView());
        // The received image page must draw red at its centre, the colour of the sender's PNG.
        assertEquals(Color.RED, EditingTest.drawnCentre(receiver.postcardView.findPageByName(image.getLabel()).getView()));

        // Destroying the editor saves <postcardName>.videopostcard, which must refer to every Uri
        // the downloads created.
        opened.pause().stop().destroy();
        String saved = new String(Files.readAllBytes(new File(receiver.getFilesDir(), receiver.postcardName + ".videopostcard").toPath()));
        for (String uri : TestMediaProvider.files.keySet())
            assertTrue(saved, saved.contains(uri));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playingAsksForThePlayerAndThenHandsItTheScript() throws Exception {
        TestMediaProvider.register();
        HermesActivity activity = CardsTest.fullEditor();
        AudioElement audio = EditingTest.added(activity, AddAudioButton.class, AudioElement.class);
        Intent pick = EditingTest.edit(activity, audio);
        File sound = File.createTempFile("sound", ".mp3");
        Uri picked = TestMediaProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sound);
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        EditingTest.added(activity, AddVideoButton.class, VideoElement.class);
        // Drains any pending start, so the next read is what Play starts.
        Shadows.shadowOf(activity).getNextStartedActivity();
        tap(first(activity.postcardView, PlayButton.class));
        ShadowActivity.IntentForResult get = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetFxDriverActivity.class.getName(), get.intent.getComponent().getClassName());
        GetFxDriverActivity getPlayer = Robolectric.buildActivity(GetFxDriverActivity.class, get.intent).setup().get();
        // With no player installed, the not-installed prompt shows. Its button opens a page whose
        // Uri ends with id=<PLAYER_PACKAGE>.
        assertEquals(getPlayer.getString(StringIds.fxDriverNotInstalled),
                ((TextView) getPlayer.findViewById(ViewIds.fxDriverPrompt)).getText().toString());
        getPlayer.fxButton.performClick();
        assertTrue(Shadows.shadowOf(getPlayer).getNextStartedActivity().getDataString().endsWith("id=" + FxDriverUser.PLAYER_PACKAGE));

        PackageInfo player = new PackageInfo();
        player.packageName = FxDriverUser.PLAYER_PACKAGE;
        // At versionCode 10 the outdated prompt shows and the screen stays open. At 11 it finishes
        // at once.
        player.versionCode = 10;
        Shadows.shadowOf(activity.getPackageManager()).installPackage(player);
        GetFxDriverActivity outdated = Robolectric.buildActivity(GetFxDriverActivity.class, get.intent).setup().get();
        assertEquals(outdated.getString(StringIds.fxDriverOutdated),
                ((TextView) outdated.findViewById(ViewIds.fxDriverPrompt)).getText().toString());
        assertFalse(outdated.isFinishing());

        player.versionCode = 11;
        Shadows.shadowOf(activity.getPackageManager()).installPackage(player);
        assertTrue(Robolectric.buildActivity(GetFxDriverActivity.class, get.intent).setup().get().isFinishing());
        Shadows.shadowOf(activity).getNextStartedActivity();
        // RESULT_OK makes the editor write the script and start ACTION_PLAY with the script's path
        // as data.
        Shadows.shadowOf(activity).receiveResult(get.intent, Activity.RESULT_OK, new Intent());
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FxDriverUser.ACTION_PLAY, play.getAction());
        File script = new File(play.getData().getPath());
        assertEquals("FxDriverMetadata", script.getName());
        String text = new String(Files.readAllBytes(script.toPath()));
        // The script names the audio by its absolute path in backquotes. Split pieces minus one
        // counts the media-end markers: one section, for the video element added without a file
        // gets none.
        assertTrue(text, text.contains("M-media=`" + sound.getAbsolutePath() + "`"));
        assertEquals(text, 1, text.split("media-end").length - 1);

        // Replacing the script file with a directory of the same name makes writing it fail. Play
        // must then start nothing and show the failure toast.
        assertTrue(script.delete() && script.mkdir());
        tap(first(activity.postcardView, PlayButton.class));
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("The card could not be saved for the player!", ShadowToast.getTextOfLatestToast());
    }
}
