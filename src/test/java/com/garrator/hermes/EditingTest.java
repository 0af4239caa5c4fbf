/*
 * Tests editing a card's elements: adding each kind, picking media for them, restyling text,
 * restacking, the editor's toggles and keys, deleting, and a template's guided prompts. Helpers
 * list elements through the order map in postcardState and look each label up with findPageByName.
 * edit selects an element and taps the edit button, then returns the intent the editor started, so
 * the test can play the picker and feed its result back. Media come from TestMediaProvider, and
 * images are single-colour PNGs so drawing can be checked one pixel at a time. Persistence is
 * checked by starting a second activity, which is expected to open the same card, and waiting for
 * its asynchronous load.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.find;
import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.tap;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garrator.hermes.element.AudioElement;
import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.ImageElement;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.TextElement;
import com.garrator.hermes.element.VideoElement;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.canvas.TimelineLayout;
import com.garrator.hermes.prompt.view.GridToggleButton;
import com.garrator.hermes.prompt.view.DeleteElementButton;
import com.garrator.hermes.prompt.view.AddImageButton;
import com.garrator.hermes.prompt.view.LabelsToggleButton;
import com.garrator.hermes.prompt.view.GridBackgroundView;
import com.garrator.hermes.prompt.view.RulerToggleButton;
import com.garrator.hermes.prompt.view.ElementsButton;
import com.garrator.hermes.prompt.view.OrderModeView;
import com.garrator.hermes.prompt.view.PromptTemplateView;
import com.garrator.hermes.prompt.view.ToolsButton;
import com.garrator.hermes.prompt.view.AddVideoButton;
import com.garrator.hermes.prompt.view.AddTextButton;
import com.garrator.hermes.prompt.view.EditElementButton;
import com.garrator.hermes.prompt.view.AddAudioButton;
import com.garrator.inapppurchasing.PurchaseStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {

    /** The elements of the card, newest last. */
    static List<Element> elements(HermesActivity activity) {
        List<Element> found = new ArrayList<Element>();
        // The order map's values are taken in the map's own iteration order. A label whose element
        // has not loaded yet yields null, and the waits below check for that.
        for (Object label : activity.postcardState.getElementOrder().values())
            found.add(activity.postcardView.findPageByName((String) label));
        return found;
    }

    static <T extends Element> T added(HermesActivity activity, Class<? extends android.view.View> button, Class<T> type) {
        // The new element is taken to be the last one in value order. The cast fails if it is not
        // of the expected type.
        tap(first(activity.postcardView, button));
        List<Element> all = elements(activity);
        return type.cast(all.get(all.size() - 1));
    }

    /** Selects the element and taps the label button, as a user does to edit it. */
    static Intent edit(HermesActivity activity, Element element) {
        // Any start caused by selecting is cleared first, so the intent returned is the one from
        // the edit button, or null if that started nothing.
        activity.applyElement(element, null);
        Shadows.shadowOf(activity).getNextStartedActivity();
        tap(first(activity.postcardView, EditElementButton.class));
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    static File png(int color) throws Exception {
        // A 40×30 PNG of one colour in a temporary file. The quality of 100 has no effect, since
        // PNG is lossless.
        File file = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void eachAddButtonAddsItsElementWithATimelineTrack() throws Exception {
        HermesActivity activity = CardsTest.fullEditor();
        // One element of each kind, added in the same order as the type names below.
        Element[] added = {
                added(activity, AddTextButton.class, TextElement.class),
                added(activity, AddImageButton.class, ImageElement.class),
                added(activity, AddAudioButton.class, AudioElement.class),
                added(activity, AddVideoButton.class, VideoElement.class) };
        // The saved file is read once, after all four adds, so each add must have left its element
        // in it.
        String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "unnamed.videopostcard").toPath()));
        String[] types = { "text", "image", "audio", "video" };
        for (int i = 0; i < added.length; i++) {
            assertNotNull(added[i].getView().getParent());
            assertNotNull(added[i].getTimelineView().getParent());
            // The type and the label must appear next to each other, in this attribute order, in
            // the saved XML.
            assertTrue(saved.contains("elementType=\"" + types[i] + "\" stateRepresentationId=\"" + added[i].getLabel()));
        }
        HermesActivity reopened = Robolectric.setupActivity(HermesActivity.class);
        // Waiting for four entries with none null covers the reopened card's asynchronous load.
        waitFor(() -> elements(reopened).size() == 4 && !elements(reopened).contains(null));
        for (int i = 0; i < added.length; i++)
            assertEquals(added[i].getClass(), reopened.postcardView.findPageByName(added[i].getLabel()).getClass());

        // Seven more audio elements, eleven in all, make the element strip long enough to scroll.
        for (int i = 0; i < 7; i++)
            added(activity, AddAudioButton.class, AudioElement.class);
        android.view.View root = activity.getWindow().getDecorView();
        CardsTest.dismissHints(activity, root);
        float[] strip = CanvasGesturesTest.centre(added[2].getView());
        // A 100 px drag to the left, starting 150 px to the right of the first audio element's
        // centre, must push that element fully past the left edge.
        CanvasGesturesTest.drag(root, strip[0] + 150, strip[1], -100, 0);
        assertTrue(added[2].getView().getRight() <= 0);
    }

    /** The colour that the element draws at its centre. */
    static int drawnCentre(android.view.View element) {
        // Draws the element alone into a bitmap of its own size, so its width and height must not
        // be zero. A 40×30 view is sampled at (20, 15).
        Bitmap bitmap = Bitmap.createBitmap(element.getWidth(), element.getHeight(), Bitmap.Config.ARGB_8888);
        element.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(element.getWidth() / 2, element.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedImageOrClipBecomesTheElementsSourceAndAFifthStreamIsRefused() throws Exception {
        // The test media provider is registered before any pick, so the picked URIs can be opened.
        TestMediaProvider.register();
        HermesActivity activity = CardsTest.fullEditor();
        TextElement text = added(activity, AddTextButton.class, TextElement.class);
        ImageElement image = added(activity, AddImageButton.class, ImageElement.class);
        // Two adds must already have left .undo files.
        assertTrue(activity.getFilesDir().list((dir, name) -> name.endsWith(".undo")).length > 0);
        Intent pick = edit(activity, image);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked red PNG must be what the image draws at its centre.
        android.net.Uri picked = TestMediaProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png(Color.RED));
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppTestSupport.draw(activity.getWindow().getDecorView());
        assertEquals(Color.RED, drawnCentre(activity.postcardView.findPageByName(image.getLabel()).getView()));
        // Picking for the image must leave the text element the same object.
        assertEquals(text, activity.postcardView.findPageByName(text.getLabel()));

        VideoElement video = added(activity, AddVideoButton.class, VideoElement.class);
        Intent pickClip = edit(activity, video);
        // The empty mp4 holds no media, so its duration is given as 2500 ms through the metadata
        // shadow, keyed on the clip's URI.
        android.net.Uri clip = TestMediaProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, File.createTempFile("clip", ".mp4"));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, clip),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        Shadows.shadowOf(activity).receiveResult(pickClip, Activity.RESULT_OK, new Intent().setData(clip));
        ControlPoint[] span = video.getTimeline().getControlPoints();
        // The clip's control points must then span 2500 ms / 1000 = 2.5 s.
        assertEquals(2.5, span[span.length - 1].getTime() - span[0].getTime(), 1e-9);
        // Selecting the image must not change the video's drawn frame, and the image must still
        // draw red.
        int frame = drawnCentre(video.getView());
        assertEquals(Color.RED, drawnCentre(image.getView()));
        activity.applyElement(image, null);
        assertEquals(frame, drawnCentre(video.getView()));

        HermesActivity reopened = Robolectric.setupActivity(HermesActivity.class);
        // The reopened card has three elements, and each must keep its picked URI.
        waitFor(() -> elements(reopened).size() == 3 && !elements(reopened).contains(null));
        assertTrue(reopened.postcardView.findPageByName(image.getLabel()).toXml().contains(picked.toString()));
        assertTrue(reopened.postcardView.findPageByName(video.getLabel()).toXml().contains(clip.toString()));

        // i numbers the streams, with the video as stream 1, so the audio picks are streams 2 to
        // 5. Only at i = 5 must the URI be left out and a toast about the stream limit be shown.
        for (int i = 2; i <= 5; i++) {
            AudioElement audio = added(activity, AddAudioButton.class, AudioElement.class);
            Intent pickAudio = edit(activity, audio);
            android.net.Uri sound = TestMediaProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, File.createTempFile("sound", ".mp3"));
            // Toasts are cleared each round, so only this pick's toast is checked.
            ShadowToast.reset();
            Shadows.shadowOf(activity).receiveResult(pickAudio, Activity.RESULT_OK, new Intent().setData(sound));
            assertEquals(i == 5, audio.toXml().indexOf(sound.toString()) < 0);
            assertEquals(i == 5, String.valueOf(ShadowToast.getTextOfLatestToast()).contains("exceeded the number of streams"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFontAndColourPickersRestyleTheText() throws Exception {
        HermesActivity activity = CardsTest.fullEditor();
        TextElement text = added(activity, AddTextButton.class, TextElement.class);
        Intent pickFont = edit(activity, text);
        FontPickerActivity font = Robolectric.buildActivity(FontPickerActivity.class, pickFont).setup().get();
        ((android.widget.EditText) font.findViewById(ViewIds.fontPreviewText)).setText("Hi there");
        font.findViewById(ViewIds.fontBoldButton).performClick();
        font.findViewById(ViewIds.fontItalicButton).performClick();
        ListView families = font.findViewById(ViewIds.fontList);
        // Picks row 2 of the family list. The assertion below expects that row to be Android
        // Monospace.
        families.performItemClick(families.getAdapter().getView(2, null, families), 2, 2);

        font.findViewById(ViewIds.fontColorButton).performClick();
        // The colour button starts the colour picker from the font picker, not from the editor.
        ShadowActivity.IntentForResult pickColor = Shadows.shadowOf(font).getNextStartedActivityForResult();
        ColorPickerActivity colors = Robolectric.buildActivity(ColorPickerActivity.class, pickColor.intent).setup().get();
        // The colour picker opens on black.
        assertEquals(Color.BLACK, colors.currentColor);
        ((SeekBar) colors.findViewById(ViewIds.redSeekBar)).setProgress(200);
        // Moving the red bar to 200 gives rgb(200, 0, 0), which is 0xFFC80000. It is stored in the
        // XML as the signed int -3670016.
        assertEquals(Color.rgb(200, 0, 0), colors.currentColor);
        colors.colorButton.performClick();
        // The colour result goes to the font picker. The font picker's own result then carries it
        // to the editor.
        Shadows.shadowOf(font).receiveResult(pickColor.intent, Activity.RESULT_OK, Shadows.shadowOf(colors).getResultIntent());

        font.findViewById(ViewIds.fontConfirmButton).performClick();
        Shadows.shadowOf(activity).receiveResult(pickFont, Activity.RESULT_OK, Shadows.shadowOf(font).getResultIntent());
        String xml = text.toXml();
        // Family, bold and italic must appear side by side in this attribute order.
        assertTrue(xml, xml.contains("fontFamily=\"Android Monospace\" isFontBold=\"true\" isFontItalic=\"true\""));
        assertTrue(xml, xml.contains("textColor=\"" + Color.rgb(200, 0, 0) + "\""));
        assertEquals("Hi there", text.getText());

        // The preview text typed in the font picker becomes the element's text and must survive a
        // reload.
        HermesActivity reopened = Robolectric.setupActivity(HermesActivity.class);
        waitFor(() -> reopened.postcardView.findPageByName(text.getLabel()) != null);
        assertEquals("Hi there", ((TextElement) reopened.postcardView.findPageByName(text.getLabel())).getText());
    }

    /** The labels of the card's elements in their saved order. */
    static List<String> order(HermesActivity activity) {
        List<String> labels = new ArrayList<String>();
        // A raw TreeSet sorts the order map's keys by their natural order, so the keys must be
        // comparable with each other. Labels come out bottom to top, which is how the restack
        // assertions read them.
        for (Object id : new java.util.TreeSet(activity.postcardState.getElementOrder().keySet()))
            labels.add((String) activity.postcardState.getElementOrder().get(id));
        return labels;
    }

    @Test
    public void theOrderButtonsRestackTheSelectedElement() {
        HermesActivity activity = CardsTest.fullEditor();
        TextElement a = added(activity, AddTextButton.class, TextElement.class);
        ImageElement b = added(activity, AddImageButton.class, ImageElement.class);
        VideoElement c = added(activity, AddVideoButton.class, VideoElement.class);
        List<OrderModeView> modes = find(activity.postcardView, OrderModeView.class);
        // The order controls are taken in find order: the in-order toggle, to top, up, to bottom
        // and down.
        OrderModeView inOrder = modes.get(0), toTop = modes.get(1), up = modes.get(2), toBottom = modes.get(3), down = modes.get(4);
        // a is selected, and the restacks below trace [a,b,c] → to top [b,c,a] → down [b,a,c] → to
        // bottom [a,b,c] → up [b,a,c].
        activity.applyElement(a, null);

        tap(toTop);
        assertEquals(java.util.Arrays.asList(b.getLabel(), c.getLabel(), a.getLabel()), order(activity));
        tap(down);
        assertEquals(java.util.Arrays.asList(b.getLabel(), a.getLabel(), c.getLabel()), order(activity));
        tap(toBottom);
        assertEquals(java.util.Arrays.asList(a.getLabel(), b.getLabel(), c.getLabel()), order(activity));
        tap(up);
        assertEquals(java.util.Arrays.asList(b.getLabel(), a.getLabel(), c.getLabel()), order(activity));
        boolean reversed = activity.postcardView.isReversed();
        // The in-order control flips whether the canvas is reversed.
        tap(inOrder);
        assertEquals(!reversed, activity.postcardView.isReversed());

        TimelineLayout timeline = first(activity.postcardView, TimelineLayout.class);
        // An element added with the timeline panned to 30 s lands last in the order.
        timeline.panTo(30);
        TextElement late = added(activity, AddTextButton.class, TextElement.class);
        timeline.panTo(5);
        // At 5 s, with late applied last, to top must keep late at the top and the others as they
        // were. Panning back to 30 s must find late still selected.
        activity.applyElement(a, null);
        activity.applyElement(late, null);
        tap(toTop);
        assertEquals(java.util.Arrays.asList(b.getLabel(), a.getLabel(), c.getLabel(), late.getLabel()), order(activity));
        timeline.panTo(30);
        assertEquals(late, activity.getSelectedElement());
    }

    /** How many pixels of the view, drawn as the screen draws it, differ from the colour at its corner. */
    static int marks(android.view.View view, int left, int right, int top, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // Counts the pixels in [left, right) × [top, bottom) whose colour differs from pixel (0,
        // 0), so zero means the region matches the corner. left = middle and right = middle + 1
        // samples a single column.
        int count = 0;
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (bitmap.getPixel(x, y) != bitmap.getPixel(0, 0))
                    count++;
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTogglesMenuLevelsAndKeysSwitchTheirState() {
        ActivityController<HermesActivity> controller = Robolectric.buildActivity(HermesActivity.class).setup();
        HermesActivity activity = controller.get();
        MenuCallback menu = activity.postcardView;
        // Everything is drawn once, so the views have sizes before they are sampled.
        AppTestSupport.draw(activity.getWindow().getDecorView());
        android.view.View grid = first(menu, GridBackgroundView.class);
        android.view.View ruler = null;
        // The ruler is found by its simple class name. With several matches, the last in find
        // order is kept.
        for (android.view.View view : find(menu, android.view.View.class))
            if (view.getClass().getSimpleName().equals("TimeRulerView"))
                ruler = view;
        // strip is the ruler's top 40 px band. The checks sample the one column at the middle
        // below that band, and the band's left half up to middle - 2.
        int middle = ruler.getWidth() / 2, strip = 40, height = ruler.getHeight();
        // At first the grid has marks, the middle column below the band has marks, and the left
        // half of the band has none.
        assertTrue(marks(grid, 0, grid.getWidth(), 0, grid.getHeight()) > 0);
        assertTrue(marks(ruler, middle, middle + 1, strip, height) > 0);
        assertEquals(0, marks(ruler, 0, middle - 2, 0, strip));

        // The grid toggle blanks the grid on the first tap and brings it back on the second.
        tap(first(menu, GridToggleButton.class));
        assertEquals(0, marks(grid, 0, grid.getWidth(), 0, grid.getHeight()));
        tap(first(menu, GridToggleButton.class));
        assertTrue(marks(grid, 0, grid.getWidth(), 0, grid.getHeight()) > 0);

        // The labels toggle puts marks in the band. The ruler toggle then blanks the column while
        // the band keeps its marks. A second labels tap brings the column back and clears the
        // band.
        tap(first(menu, LabelsToggleButton.class));
        assertTrue(marks(ruler, 0, middle - 2, 0, strip) > 0);
        tap(first(menu, RulerToggleButton.class));
        assertEquals(0, marks(ruler, middle, middle + 1, strip, height));
        assertTrue(marks(ruler, 0, middle - 2, 0, strip) > 0);
        tap(first(menu, LabelsToggleButton.class));
        assertTrue(marks(ruler, middle, middle + 1, strip, height) > 0);
        assertEquals(0, marks(ruler, 0, middle - 2, 0, strip));

        // The elements button sets the elements overlay flag, and the tools button clears it.
        tap(first(menu, ElementsButton.class));
        assertTrue(activity.postcardState.elementsOverlayExpanded);
        tap(first(menu, ToolsButton.class));
        assertFalse(activity.postcardState.elementsOverlayExpanded);
        // The menu key opens the system overlay.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(activity.postcardState.systemOverlayExpanded);

        // The first back press must not finish the activity while the overlay is open, but the
        // second must.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeletedElementStaysGoneAfterSaveAndReload() throws Exception {
        HermesActivity activity = CardsTest.fullEditor();
        TextElement text = added(activity, AddTextButton.class, TextElement.class);
        ImageElement image = added(activity, AddImageButton.class, ImageElement.class);
        // Deleting the selected image must take its view out of the layout.
        activity.applyElement(image, null);
        tap(first(activity.postcardView, DeleteElementButton.class));
        assertNull(image.getView().getParent());

        // A fresh activity reloads the card without the deleted image.
        HermesActivity reopened = Robolectric.setupActivity(HermesActivity.class);
        waitFor(() -> reopened.postcardView.findPageByName(text.getLabel()) != null);
        assertNull(reopened.postcardView.findPageByName(image.getLabel()));

        // The same delete on a purchased Greetings card after a prompt click. After teardown, a
        // new activity must load the card without greetingImage.
        ActivityController<HermesActivity> guided = Robolectric.buildActivity(HermesActivity.class).setup();
        guided.get().onPurchaseResult(PurchaseStatus.PURCHASED, PurchasesTest.FULL_EDITOR, 1L, null);
        guided.get().onPostcardTypePicked(new Intent().putExtra("TemplateNameExtra", "Greetings"));
        waitFor(() -> guided.get().postcardView.isFxDriverReady());
        child(first(guided.get().postcardView, PromptTemplateView.class), "PromptTextView").performClick();
        guided.get().applyElement(guided.get().postcardView.findPageByName("greetingImage"), null);
        tap(first(guided.get().postcardView, DeleteElementButton.class));
        guided.pause().stop().destroy();
        HermesActivity again = Robolectric.setupActivity(HermesActivity.class);
        waitFor(() -> again.postcardView.findPageByName("greetingText") != null);
        assertNull(again.postcardView.findPageByName("greetingImage"));
    }

    static android.view.View child(android.view.ViewGroup parent, String type) {
        // Checks direct children only, by simple class name, and throws an AssertionError instead
        // of returning null.
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i).getClass().getSimpleName().equals(type))
                return parent.getChildAt(i);
        throw new AssertionError("no " + type);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuidedPromptsStepAndFillTheirElements() throws Exception {
        TestMediaProvider.register();
        // A free user opens the template, and its prompt bar starts on the photo prompt.
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        activity.onPostcardTypePicked(new Intent().putExtra("TemplateNameExtra", "Greetings"));
        waitFor(() -> activity.postcardView.isFxDriverReady());
        PromptTemplateView bar = first(activity.postcardView, PromptTemplateView.class);
        android.view.View bubble = child(bar, "PromptTextView");
        assertEquals("Tap to pick your photo", bar.getCurrentPrompt().getText());

        // Clears earlier starts, so the next intent read is the one the bubble's click started.
        Shadows.shadowOf(activity).getNextStartedActivity();
        bubble.performClick();
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        android.net.Uri photo = TestMediaProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png(Color.BLUE));
        // The picked photo fills greetingImage and moves the bar on to the greeting prompt.
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(activity.postcardView.findPageByName("greetingImage").toXml().contains(photo.toString()));
        assertEquals("Tap to write your greeting", bar.getCurrentPrompt().getText());

        // Previous and Next step through the prompts without changing any element.
        child(bar, "PreviousButton").performClick();
        assertEquals("Tap to pick your photo", bar.getCurrentPrompt().getText());
        child(bar, "NextButton").performClick();

        bubble.performClick();
        Intent write = Shadows.shadowOf(activity).getNextStartedActivity();
        // The text picker opens with the element's current text. Confirming a two-line text sets
        // it and moves on to the third prompt.
        PlainTextPickerActivity picker = Robolectric.buildActivity(PlainTextPickerActivity.class, write).setup().get();
        assertEquals("Greetings!", picker.textField.getText().toString());
        picker.textField.setText("Dear\nAda");
        picker.findViewById(ViewIds.plainTextOkButton).performClick();
        Shadows.shadowOf(activity).receiveResult(write, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals("Dear\nAda", ((TextElement) activity.postcardView.findPageByName("greetingText")).getText());
        assertEquals("Play your card", bar.getCurrentPrompt().getText());

        // Two steps back reach the photo prompt again. Picking a new photo replaces the image,
        // moves only one prompt on and keeps the text.
        child(bar, "PreviousButton").performClick();
        child(bar, "PreviousButton").performClick();
        bubble.performClick();
        pick = Shadows.shadowOf(activity).getNextStartedActivity();
        android.net.Uri second = TestMediaProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png(Color.GREEN));
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(second));
        assertEquals("Tap to write your greeting", bar.getCurrentPrompt().getText());
        assertEquals("Dear\nAda", ((TextElement) activity.postcardView.findPageByName("greetingText")).getText());
        AppTestSupport.draw(activity.getWindow().getDecorView());
        assertEquals(Color.GREEN, drawnCentre(activity.postcardView.findPageByName("greetingImage").getView()));

        // A reload keeps both the new text and the second photo's URI.
        HermesActivity reopened = Robolectric.setupActivity(HermesActivity.class);
        waitFor(() -> reopened.postcardView.findPageByName("greetingText") != null);
        assertEquals("Dear\nAda", ((TextElement) reopened.postcardView.findPageByName("greetingText")).getText());
        assertTrue(reopened.postcardView.findPageByName("greetingImage").toXml().contains(second.toString()));

        String play = "Tap here to play the \"best\" card of your summer trip & watch it move";
        // play is the prompt as it should read on screen. card is the template's XML with that
        // prompt put in, its quotes and ampersand written as XML entities so the file still
        // parses.
        String card = new String(activity.getAssets().open("premade/postcards/Greetings.videopostcard").readAllBytes(), "UTF-8")
                .replace("Play your card", "Tap here to play the &quot;best&quot; card of your summer trip &amp; watch it move");
        // StateExtra hands the activity a whole card as a string.
        ActivityController<HermesActivity> trip = Robolectric.buildActivity(HermesActivity.class, new Intent().putExtra("StateExtra", card)).setup();
        waitFor(() -> trip.get().postcardView.isFxDriverReady());
        AppTestSupport.draw(trip.get().getWindow().getDecorView());
        bar = first(trip.get().postcardView, PromptTemplateView.class);
        // The long prompt must not push the previous or next button outside the bar.
        assertTrue(child(bar, "PreviousButton").getLeft() >= 0 && child(bar, "NextButton").getRight() <= bar.getWidth());
        trip.pause().stop().destroy();
        // After teardown a plain start is expected to reopen the same card. Two Next taps reach
        // the third prompt, which must read back with its quotes and ampersand unescaped.
        HermesActivity back = Robolectric.setupActivity(HermesActivity.class);
        waitFor(() -> back.postcardView.isFxDriverReady());
        bar = first(back.postcardView, PromptTemplateView.class);
        child(bar, "NextButton").performClick();
        child(bar, "NextButton").performClick();
        assertEquals(play, bar.getCurrentPrompt().getText());
    }
}
