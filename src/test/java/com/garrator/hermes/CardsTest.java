/*
 * Tests the life of a card: creating, loading, saving on leave, renaming, copying, deleting,
 * undoing and exporting. Most tests start from fullEditor, which unlocks the editor by reporting a
 * purchase; the others use a plain activity to check what a free user keeps. No other activity is
 * really launched. The test reads the intent the editor started, builds that activity itself,
 * drives it and hands its result back with the shadow's receiveResult, so every step of a picker
 * chain is explicit. A card counts as saved when a file with its name exists in the app's files
 * directory.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.find;
import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.saveCardFromAsset;
import static com.garrator.hermes.AppTestSupport.tap;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garrator.hermes.canvas.PostcardMenu;
import com.garrator.hermes.canvas.TextButton;
import com.garrator.hermes.element.TextElement;
import com.garrator.hermes.prompt.view.DeleteCardButton;
import com.garrator.hermes.prompt.view.AddTextButton;
import com.garrator.hermes.prompt.view.RenameCardButton;
import com.garrator.hermes.prompt.view.SaveAsButton;
import com.garrator.hermes.prompt.view.UndoButton;
import com.garrator.hermes.prompt.view.PromptTemplateView;
import com.garrator.hermes.prompt.view.CardsButton;
import com.garrator.inapppurchasing.PurchaseStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    static HermesActivity fullEditor() {
        HermesActivity activity = Robolectric.setupActivity(HermesActivity.class);
        // Reports a completed purchase of the full-editor product straight to the activity's
        // callback.
        activity.onPurchaseResult(PurchaseStatus.PURCHASED, PurchasesTest.FULL_EDITOR, 1L, null);
        // Takes any started intent off the shadow's queue, so later getNextStartedActivity calls
        // see only what the test itself causes.
        Shadows.shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    static boolean saved(HermesActivity activity, String name) {
        // Only checks that the path exists, so a directory of that name counts too.
        return new File(activity.getFilesDir(), name + ".videopostcard").exists();
    }

    /** Opens the type menu from the editor, makes a choice there and hands its result back. */
    static void choose(HermesActivity activity, int button, String pickerRow) {
        tap(first(activity.postcardView, CardsButton.class));
        // The editor must have started the type menu for a result. The same intent is used to
        // build that menu and later to answer it.
        ShadowActivity.IntentForResult typeRequest = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PostcardTypeActivity.class.getName(), typeRequest.intent.getComponent().getClassName());
        PostcardTypeActivity type = Robolectric.buildActivity(PostcardTypeActivity.class, typeRequest.intent).setup().get();
        List<TextButton> choices = find(type.getWindow().getDecorView(), TextButton.class);
        // Exactly three choices, taken in find order. The tests use index 0 for a blank card, 1
        // for a template and 2 for a saved card.
        assertEquals(3, choices.size());
        choices.get(button).performClick();
        // A null pickerRow means the choice finishes the type menu by itself. Otherwise the choice
        // starts a picker, whose row is clicked and whose result goes back to the type menu first.
        if (pickerRow != null) {
            ShadowActivity.IntentForResult pickerRequest = Shadows.shadowOf(type).getNextStartedActivityForResult();
            PostcardPickerActivity picker = Robolectric.buildActivity(PostcardPickerActivity.class, pickerRequest.intent).setup().get();
            ListView rows = picker.findViewById(ViewIds.postcardList);
            // rowOf finds the position of the row showing that name. The click passes a null view
            // and uses that position as both position and id.
            int row = RegistrationTest.rowOf(rows, pickerRow);
            rows.performItemClick(null, row, row);
            ShadowActivity pickerShadow = Shadows.shadowOf(picker);
            Shadows.shadowOf(type).receiveResult(pickerRequest.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        }
        ShadowActivity typeShadow = Shadows.shadowOf(type);
        assertEquals(Activity.RESULT_OK, typeShadow.getResultCode());
        // RESULT_OK is passed directly here, since the assertion just above has already checked
        // the type menu's code.
        Shadows.shadowOf(activity).receiveResult(typeRequest.intent, Activity.RESULT_OK, typeShadow.getResultIntent());
    }

    @Test
    public void aNewBlankCardGetsTheNextUnnamedName() {
        // Choice 0 with no picker must name the card unnamed-1 and write its file right away.
        HermesActivity activity = fullEditor();
        choose(activity, 0, null);
        assertEquals("unnamed-1", activity.postcardName);
        assertTrue(saved(activity, "unnamed-1"));
    }

    @Test
    public void aPremadeTemplateLoadsWithItsElementsAndPrompts() throws Exception {
        // Choice 1 goes through the picker. The elements appear asynchronously, and the template
        // must bring exactly one prompt bar.
        HermesActivity activity = fullEditor();
        choose(activity, 1, "Greetings");
        assertEquals("Greetings", activity.postcardName);
        waitFor(() -> activity.postcardView.findPageByName("greetingImage") != null);
        assertNotNull(activity.postcardView.findPageByName("greetingText"));
        assertEquals(1, find(activity.postcardView, PromptTemplateView.class).size());
    }

    @Test
    public void aSavedCardIsListedAndLoads() throws Exception {
        // Seeded before the activity starts, so the picker lists trip among the saved cards.
        saveCardFromAsset("Holiday", "trip");
        HermesActivity activity = fullEditor();
        choose(activity, 2, "trip");
        assertEquals("trip", activity.postcardName);
        waitFor(() -> activity.postcardView.findPageByName("holidayText") != null);
    }

    @Test
    public void aFreeUsersEditsAreNotSavedButALockedTemplateIs() throws Exception {
        // A plain activity with no purchase, so editing happens as a free user.
        ActivityController<HermesActivity> controller = Robolectric.buildActivity(HermesActivity.class).setup();
        HermesActivity activity = controller.get();
        tap(first(activity.postcardView, AddTextButton.class));
        // Adding text as a free user must not write unnamed.videopostcard.
        assertFalse(saved(activity, "unnamed"));
        activity.onPostcardTypePicked(new Intent().putExtra("TemplateNameExtra", "Greetings"));
        // The template must be fully loaded before teardown, and then destroying the activity must
        // leave Greetings.videopostcard written.
        waitFor(() -> activity.postcardView.isFxDriverReady());
        controller.pause().stop().destroy();
        assertTrue(saved(activity, "Greetings"));
    }

    @Test
    public void aCardOpenWhenTheScreenTurnsIsSavedUnderItsOwnName() throws Exception {
        saveCardFromAsset("Holiday", "trip");
        // trip is seeded before the activity starts. The purchase is then reported, and recreate
        // runs the activity through a configuration change.
        ActivityController<HermesActivity> controller = Robolectric.buildActivity(HermesActivity.class).setup();
        controller.get().onPurchaseResult(PurchaseStatus.PURCHASED, PurchasesTest.FULL_EDITOR, 1L, null);
        controller.recreate();
        // After recreation the open card must be trip, and leaving must not create an unnamed
        // file.
        assertEquals("trip", controller.get().postcardName);
        controller.pause().stop().destroy();
        assertFalse(saved(controller.get(), "unnamed"));
    }

    @Test
    public void leavingSavesAndRenameRefusesATakenName() {
        ActivityController<HermesActivity> controller = Robolectric.buildActivity(HermesActivity.class).setup();
        HermesActivity activity = controller.get();
        activity.onPurchaseResult(PurchaseStatus.PURCHASED, PurchasesTest.FULL_EDITOR, 1L, null);
        tap(first(activity.postcardView, AddTextButton.class));
        // The file written when the text was added is removed, so the next assertion can only pass
        // if leaving writes it again.
        new File(activity.getFilesDir(), "unnamed.videopostcard").delete();
        controller.pause().stop().destroy();
        assertTrue(saved(activity, "unnamed"));

        HermesActivity editor = fullEditor();
        // The card is saved first, so the rename has a card file to move.
        editor.saveCurrent(false);
        // A directory with a card's file name makes "taken" a name in use without any real card.
        new File(editor.getFilesDir(), "taken.videopostcard").mkdir();
        tap(first(editor.postcardView, RenameCardButton.class));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = rename.findViewById(ViewIds.renameNameField);
        field.setText("taken");
        // Typing a name in use turns the field the conflict colour as soon as the text is set,
        // before OK is clicked.
        assertEquals(editor.getResources().getColor(ColorIds.renameConflictColor), field.getCurrentTextColor());
        // OK with a name in use leaves the card named unnamed.
        rename.findViewById(ViewIds.renameOkButton).performClick();
        assertEquals("unnamed", editor.postcardName);
        // The dialog is still usable, and a free name now renames the card: card.videopostcard
        // exists and unnamed.videopostcard is gone.
        field.setText("card");
        rename.findViewById(ViewIds.renameOkButton).performClick();
        assertEquals("card", editor.postcardName);
        assertTrue(saved(editor, "card"));
        assertFalse(saved(editor, "unnamed"));
    }

    @Test
    public void saveAsKeepsBothCardsAndDeleteSwitchesToTheNewestOther() {
        HermesActivity activity = fullEditor();
        // The current card is saved first, so after Save As both files can exist.
        activity.saveCurrent(false);
        tap(first(activity.postcardView, SaveAsButton.class));
        Dialog saveAs = ShadowDialog.getLatestDialog();
        ((EditText) saveAs.findViewById(ViewIds.saveNameField)).setText("copy");
        // After Save As the copy becomes the open card.
        saveAs.findViewById(ViewIds.saveOkButton).performClick();
        assertEquals("copy", activity.postcardName);
        assertTrue(saved(activity, "unnamed") && saved(activity, "copy"));

        // Deleting copy must remove its file and switch to the other card left, unnamed.
        tap(first(activity.postcardView, DeleteCardButton.class));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work from the confirmation runs only once the looper is idled.
        ShadowLooper.idleMainLooper();
        assertFalse(saved(activity, "copy"));
        assertEquals("unnamed", activity.postcardName);

        // Deleting the only card left still leaves the editor on a card named unnamed, now with no
        // elements.
        tap(first(activity.postcardView, DeleteCardButton.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("unnamed", activity.postcardName);
        assertTrue(activity.postcardState.getElementXmlById().isEmpty());
    }

    static void restyle(HermesActivity activity, TextElement text, int styleButton) {
        // Opens the font picker through the edit button. Only the given style button and confirm
        // are clicked, and the picker's result goes back to the editor.
        Intent pickFont = EditingTest.edit(activity, text);
        FontPickerActivity font = Robolectric.buildActivity(FontPickerActivity.class, pickFont).setup().get();
        font.findViewById(styleButton).performClick();
        font.findViewById(ViewIds.fontConfirmButton).performClick();
        Shadows.shadowOf(activity).receiveResult(pickFont, Activity.RESULT_OK, Shadows.shadowOf(font).getResultIntent());
    }

    /** Closes the hint menu that a card opens with, as the user does before editing. */
    static void dismissHints(HermesActivity activity, View root) {
        // Taps the menu's child at index 2 through the root at its drawn position, so the menu
        // must already be laid out.
        PurchasesTest.tapAt(root, ((ViewGroup) first(activity.postcardView, PostcardMenu.class)).getChildAt(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void theUndoButtonStepsBackOneRevisionATap() throws Exception {
        // Runs on a 360×640 dp screen with native graphics, because taps are dispatched by
        // position.
        HermesActivity activity = fullEditor();
        View root = activity.getWindow().getDecorView();
        dismissHints(activity, root);
        // Undo with no history must leave the card still empty.
        PurchasesTest.tapAt(root, first(activity.postcardView, UndoButton.class));
        assertTrue(activity.postcardState.getElementXmlById().isEmpty());

        // Two text elements, each restyled, make four revisions, the last of which sets the second
        // element to italic.
        TextElement first = EditingTest.added(activity, AddTextButton.class, TextElement.class);
        restyle(activity, first, ViewIds.fontBoldButton);
        TextElement second = EditingTest.added(activity, AddTextButton.class, TextElement.class);
        restyle(activity, second, ViewIds.fontItalicButton);
        assertTrue(second.toXml().contains("isFontItalic=\"true\""));

        // One undo reverts only the newest revision, the italic. The card is reloaded, so the
        // element is waited for and looked up again by label instead of reusing the old object.
        PurchasesTest.tapAt(root, first(activity.postcardView, UndoButton.class));
        waitFor(() -> activity.postcardView.findPageByName(second.getLabel()) != null);
        String back = activity.postcardView.findPageByName(second.getLabel()).toXml();
        assertTrue(back, back.contains("isFontItalic=\"false\""));
        // The reload opens the card again, so its hint menu is closed once more before the next
        // tap.
        dismissHints(activity, root);
        // The second undo removes the second element altogether, while the first keeps its bold.
        PurchasesTest.tapAt(root, first(activity.postcardView, UndoButton.class));
        waitFor(() -> activity.postcardView.findPageByName(first.getLabel()) != null);
        assertNull(activity.postcardView.findPageByName(second.getLabel()));
        String kept = activity.postcardView.findPageByName(first.getLabel()).toXml();
        assertTrue(kept, kept.contains("isFontBold=\"true\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anExportedCardOpensThroughTheLmpHandler() throws Exception {
        HermesActivity activity = fullEditor();
        // The text added here is saved in unnamed.videopostcard. Its bytes are kept so the test
        // can show that exporting and importing another card leave this file untouched.
        EditingTest.added(activity, AddTextButton.class, TextElement.class);
        File own = new File(activity.getFilesDir(), "unnamed.videopostcard");
        byte[] ownBytes = Files.readAllBytes(own.toPath());
        activity.onPostcardTypePicked(new Intent().putExtra("TemplateNameExtra", "Greetings"));
        waitFor(() -> activity.postcardView.findPageByName("greetingText") != null);
        // German and Japanese text, with a four-character string repeated 30 times to add 120
        // characters, checks that the export and reload keep non-ASCII text exactly.
        String greeting = "Grüße aus München, " + "東京より".repeat(30);
        Intent pickFont = EditingTest.edit(activity, activity.postcardView.findPageByName("greetingText"));
        FontPickerActivity font = Robolectric.buildActivity(FontPickerActivity.class, pickFont).setup().get();
        ((EditText) font.findViewById(ViewIds.fontPreviewText)).setText(greeting);
        font.findViewById(ViewIds.fontConfirmButton).performClick();
        Shadows.shadowOf(activity).receiveResult(pickFont, Activity.RESULT_OK, Shadows.shadowOf(font).getResultIntent());
        // exportPostcard returns the path it wrote: the title plus .lmp, spaces kept, in the
        // public Downloads directory.
        String path = activity.exportPostcard("Summer trip", activity.postcardState);
        File lmp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Summer trip.lmp");
        assertEquals(lmp.getAbsolutePath(), path);

        // Viewing the file as video/lmp must make the handler start the editor and finish itself.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(lmp), "video/lmp");
        LmpHandlerActivity handler = Robolectric.buildActivity(LmpHandlerActivity.class, view).setup().get();
        Intent started = Shadows.shadowOf(handler).getNextStartedActivity();
        assertTrue(handler.isFinishing());
        assertEquals(HermesActivity.class.getName(), started.getComponent().getClassName());
        // The imported card opens under a fresh name, unnamed-1, instead of replacing unnamed.
        ActivityController<HermesActivity> opened = Robolectric.buildActivity(HermesActivity.class, started).setup();
        assertEquals("unnamed-1", opened.get().postcardName);
        waitFor(() -> opened.get().postcardView.findPageByName("greetingText") != null);
        assertEquals(greeting, ((TextElement) opened.get().postcardView.findPageByName("greetingText")).getText());
        opened.pause().stop().destroy();
        // Even after the imported card's activity is torn down, unnamed.videopostcard must still
        // hold the same bytes.
        assertArrayEquals(ownBytes, Files.readAllBytes(own.toPath()));
    }
}
