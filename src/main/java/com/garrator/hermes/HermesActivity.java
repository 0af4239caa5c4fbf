/*
 * Hosts the postcard editor. It loads a postcard state from one of three places: a handed-over
 * intent extra, a state retained over a configuration change, or the latest saved file.
 * showPostcard then builds a fresh MenuCallback view for that state, and the activity routes
 * editing, picking and saving calls between the view and the shared HermesState. Pickers start
 * with request codes; the requester is kept in a field, and onActivityResult hands the result back
 * to it. A static purchase record is loaded from a private file in onCreate, updated by
 * onPurchaseResult and written back in onDestroy, and the edit and save paths check it before
 * acting.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvatix.registration.android.RegistrationActivity;
import com.dorvatix.registration.android.RegistrationState;
import com.dorvatix.registration.android.RegistrationTask;
import com.garrator.hermes.transfer.TransferBatch;
import com.garrator.hermes.transfer.Uploader;
import com.garrator.hermes.cloud.DropboxStorage;
import com.garrator.hermes.geom.CoordinateSource;
import com.garrator.hermes.geom.MidpointProvider;
import com.garrator.hermes.thumbnail.MediaSourceRetriever;
import com.garrator.hermes.canvas.LoadState;
import com.garrator.hermes.canvas.MenuLayout;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.DeviceLocalUriSource;
import com.garrator.hermes.element.MediaResource;
import com.garrator.hermes.element.MediaSource;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.ResourceType;
import com.garrator.hermes.element.TransformableElement;
import com.garrator.hermes.prompt.view.BitmapSink;
import com.garrator.hermes.prompt.view.BitmapSource;
import com.garrator.hermes.prompt.view.ElementHandler;
import com.garrator.hermes.prompt.view.PromptTemplateView;
import com.garrator.hermes.prompt.view.TextCallback;
import com.garrator.hermes.prompt.view.TextEditorHost;
import com.garrator.inapppurchasing.BillingManager;
import com.garrator.inapppurchasing.BillingObserver;
import com.garrator.inapppurchasing.InAppPurchasingService;
import com.garrator.inapppurchasing.InAppPurchasingState;
import com.garrator.inapppurchasing.PurchaseListener;
import com.garrator.inapppurchasing.PurchaseStatus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Implements PurchaseListener so billing results arrive in onPurchaseResult. Most public methods
 * forward to postcardView, so they need onCreate to have reached showPostcard first.
 */
public class HermesActivity extends Activity implements PurchaseListener {

    /**
     * Replaced on every showPostcard call, with the old one released first. It is null until
     * onCreate calls showPostcard.
     */
    MenuCallback postcardView = null;

    /**
     * The state being edited. Setters below write view-side values (zoom, bounds, overlay flags)
     * straight into it, so the next save records them.
     */
    public HermesState postcardState = null;

    /**
     * Name of the private file that holds the purchase record: loadState reads it and
     * savePurchaseState overwrites it with the bytes from encryptState.
     */
    String stateFileName = "oiuqwebnxhvoziudlakwjehpiuhsdfkjahdfqeroiuhlaskjdhfalkjheqkjeh";

    /**
     * Built lazily by nextColor and set back to null by showPostcard and onDestroy, so the next
     * call rebuilds it and hands it to the current state.
     */
    int[] colorTable = null;

    /**
     * Next slot of colorTable to hand out. It wraps at the table length, is mirrored in
     * postcardState.currentInstanceColor, and is not reset when another postcard is shown.
     */
    int colorIndex = 0;

    /**
     * Base name of the current postcard; toPostcardFileName adds the suffix to form the private
     * file name used for saves, and undo lookups are keyed by that file name.
     */
    String postcardName = "unnamed";

    /**
     * Purchase data
     */
    private InAppPurchasingState loadState() {
        // Reads the whole purchase file and hands the bytes to InAppPurchasingState.loadState. Any
        // failure, including a missing file on a first run, is printed and leaves null, which
        // onCreate treats as a reason to reset and restore purchases.
        FileInputStream fis = null;
        InAppPurchasingState instate = null;
        /** attempt to load stored state */
        try {
            fis = openFileInput(stateFileName);
            // Reads in 1024-byte chunks into an in-memory buffer, so a file of any length is taken
            // whole; read returns -1 at the end, which stops the loop.
            byte[] buffer = new byte[1024];
            int i = fis.read(buffer);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while (i >= 0) {
                os.write(buffer, 0, i);
                i = fis.read(buffer);
            }
            os.flush();
            os.close();
            instate = InAppPurchasingState.loadState(this, os.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Closed in finally so a failing parse still releases the file.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return instate;
    }

    /**
     * Static, so the static purchase helpers can reach it. It is null until onCreate or
     * onPurchaseResult sets it: isPurchased and startPurchase test for null, while isFullVersion,
     * shouldShowAd and the edit checks read it directly and so need onCreate to have run.
     */
    static InAppPurchasingState purchaseRecord = null;


    public final int getPanelOffset() {
        return postcardView.getPanelOffset();
    }

    /**
     * Canvas size is the current view's size, which is zero until that view has been laid out.
     */
    public final int getCanvasWidth() {
        return postcardView.getWidth();
    }

    public final int getCanvasHeight() {
        return postcardView.getHeight();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the upload progress dialog shows. Otherwise it first clears a
        // selected element, and only with nothing selected asks the view to close to its top
        // level. The activity is left only when closeToTopLevel returns true.
        if ((progressDialog == null || !progressDialog.isShowing())) {
            if (postcardView.getCurrentPage() != null) {
                applyElement(null, null);
            } else {
                if (postcardView.closeToTopLevel()) {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so they
     * and EULA_DISPLAY_ID (9) must all stay distinct.
     */
    static final int REQUEST_IMAGE = 1;

    static final int REQUEST_VIDEO = 2;

    static final int REQUEST_AUDIO = 3;

    static final int REQUEST_PICK_FONT = 4;

    static final int REQUEST_PICK_TEXT = 5;

    static final int REQUEST_PICK_POSTCARD_TYPE = 6;

    static final int REQUEST_UPLOAD_CLOUD = 7;

    static final int REQUEST_PICK_EXPORT_FILE = 8;

    /**
     * Dialog ids for showDialog and onCreateDialog; they only have to be distinct among
     * themselves, not from the request codes.
     */
    static final int RENAME_POSTCARD_DIALOG_ID = 1;

    static final int DELETE_CONFIRM_DIALOG_ID = 2;

    static final int SAVE_POSTCARD_DIALOG_ID = 3;

    static final int PROGRESS_DIALOG_ID = 4;

    /**
     * Returns the text from the last dot on, dot included: "clip.mp4" gives ".mp4". It returns
     * null for a null path or one without a dot. A dot in a directory name counts too, so "a.b/c"
     * gives ".b/c".
     */
    public static String getFileExtension(String path) {
        String retval = null;
        if (path != null) {
            int index = path.lastIndexOf(".");
            if (index >= 0) {
                retval = path.substring(index);
            }
        }
        return retval;
    }

    /**
     * Static, so the every-third-call rhythm of shouldShowAd carries across activity instances; it
     * always stays in 0..2.
     */
    static int adCounter = 0;

    /**
     * Set by startPurchase just before the purchase call and cleared by finishPendingPurchase; it
     * holds the listener for the purchase in flight.
     */
    static PurchaseListener purchaseListener = null;

    /**
     * Created and attached in onCreate, then shut down and set to null in onDestroy; static so
     * startPurchase and upgradeToFullEditor can reach it without an instance.
     */
    private static InAppPurchasingService purchasingService;

    /**
     * Set to a new HermesOpenListener by each showPostcard; it receives the postcard or template
     * chosen through REQUEST_PICK_POSTCARD_TYPE.
     */
    private TextCallback postcardListener = null;

    /**
     * Does nothing until a purchase record exists, so no purchase starts before onCreate has
     * loaded or created one. The listener is stored before the purchase begins.
     */
    static public void startPurchase(String productId, PurchaseListener listener) {
        if (HermesActivity.purchaseRecord != null) {
            HermesActivity.purchaseListener = listener;
            HermesActivity.purchasingService.purchase(productId);
        }
    }

    static void finishPendingPurchase() {
        HermesActivity.purchaseListener = null;
    }

    /**
     * False while no record is loaded; otherwise the record's answer for that template id.
     */
    public static boolean isPurchased(String id) {
        boolean retval = false;
        if (HermesActivity.purchaseRecord != null) {
            retval = HermesActivity.purchaseRecord.isTemplatePurchased(id);
        }
        return retval;
    }

    /**
     * Unlike isPurchased this reads the record without a null check, so it relies on onCreate
     * having set purchaseRecord.
     */
    public static boolean isFullVersion() {
        return HermesActivity.purchaseRecord.isFullVersionPurchased();
    }

    /**
     * Starts the full-editor purchase by its product id; the outcome comes back through
     * onPurchaseResult.
     */
    public static void upgradeToFullEditor() {
        HermesActivity.purchasingService
                .purchase("net.garrator.videopostcard.fulleditorupgrade");
    }

    public static boolean checkRegistration(Activity caller) {
        /**
         * Start the registration when it is required and not yet done:
         * send the stored profile if it is complete, otherwise ask for it.
         */
        boolean inprogress = false;
        // Nothing is started, and false is returned, when the resource flag doesn't require
        // registration or registration is already done.
        if (caller.getResources().getBoolean(BoolIds.requireRegistration) && !RegistrationState.registered) {
            ConnectivityManager cm = (ConnectivityManager) caller
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                netInfo.isConnectedOrConnecting();
            }

            // A profile counts as complete when its email contains an @ and first name, surname
            // and language are set. hasRegistrationData repeats this test, and the two must stay
            // in step.
            if (RegistrationState.profile != null && RegistrationState.profile.email != null && 
                    RegistrationState.profile.email.indexOf("@") != -1 && 
                    RegistrationState.profile.firstName != null && 
                    RegistrationState.profile.surname != null && 
                    RegistrationState.profile.language != null
            ) {
                // Posts the profile as JSON to the registration URL in a background task; a
                // ToastHandler on the caller reports the outcome.
                RegistrationTask eula = new RegistrationTask(
                        caller.getBaseContext());
                eula.setHandler(new ToastHandler(caller));
                eula.execute(new String[] { caller.getString(StringIds.registrationUrl),
                        RegistrationState.profile.toJson().toString() });
                inprogress = true;
            } else {
                // Without a complete profile the user is sent to RegistrationActivity to fill it
                // in.
                Intent i = new Intent(caller.getBaseContext(),
                        RegistrationActivity.class);
                caller.startActivity(i);
                inprogress = true;
            }
        }
        // True means registration work was started, so the caller should not go on as if
        // registered.
        return inprogress;
    }

    /**
     * True when registration isn't required, is already done, or the stored profile passes the
     * same completeness test as checkRegistration. Since && binds tighter than ||, the profile
     * checks form one group.
     */
    public static boolean hasRegistrationData(Activity caller) {
        return !caller.getResources().getBoolean(BoolIds.requireRegistration) || RegistrationState.registered
                || RegistrationState.profile != null && RegistrationState.profile.email != null
                && RegistrationState.profile.email.indexOf("@") != -1
                && RegistrationState.profile.firstName != null
                && RegistrationState.profile.surname != null
                && RegistrationState.profile.language != null;
    }

    /**
     * Looks only at the resource flag and the registered state; a complete but unsent profile
     * still gives false here.
     */
    public static boolean isRegistered(Activity caller) {
        return !caller.getResources().getBoolean(BoolIds.requireRegistration) || RegistrationState.registered;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;
        // The menu key toggles the system overlay and is consumed; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            postcardView.toggleSystem();
            retval = true;
        } else {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    /**
     * Requesters waiting for a picker result. Each pick method stores its requester, so a later
     * pick of the same kind replaces an earlier one. onDestroy stores them in the state before
     * saving, and showPostcard reads them back from it as origins.
     */
    BitmapSink imageCallback = null;

    BitmapSource videoCallback = null;

    ElementHandler audioCallback = null;

    TextEditorHost textCallback = null;

    /**
     * Saves the current postcard first, without an undo snapshot, so nothing is lost when another
     * one is picked. The choice comes back as REQUEST_PICK_POSTCARD_TYPE.
     */
    public final void openPostcardTypePicker() {
        savePostcard(toPostcardFileName(this.postcardName), postcardState, false);
        Intent i = new Intent(this,PostcardTypeActivity.class);
        startActivityForResult(i,REQUEST_PICK_POSTCARD_TYPE);
    }

    /**
     * Falls back to the most recently modified other postcard, or to a fresh unnamed state. The
     * screen switches only when the file delete succeeds; if it fails, nothing shown changes even
     * though the replacement was already read.
     */
    public final void deleteCurrentPostcard() {
        // switch to the most recently modified postcard that is not the current one
        String newname = PostcardPickerActivity.getMostRecentPostcardExcept(this, this.postcardName);
        // Set when an empty state had to be made; showPostcard receives it as recenter so the new
        // card is placed on screen.
        boolean erased = false;
        HermesState newstate = null;
        // Only a readable replacement is used: a name whose file fails to parse also falls back to
        // a fresh state.
        if (newname != null) {
            newstate = readPostcard(toPostcardFileName(newname));
        }
        if (newname == null || newstate == null) {
            // if nothing read set name to unnamed and create a new state and set the flag to erased
            newname = "unnamed";
            newstate = new HermesState();
            erased = true;
        }
        // next delete the current state file
        if (PostcardPickerActivity.deletePostcard(this, this.postcardName)) {
            // set the current name to the new name
            this.postcardName = newname;
            // set the new state
            this.postcardState = newstate;

            //clear last picked name
            this.lastPickedName = null;
        
            // finally have the state shown, recentered if it is a new one
            showPostcard(newstate,erased);
        }
    }

    /**
     * Makes the element the state's active element, then relays the view out so the new order is
     * drawn.
     */
    public final void reorderElement(Element element) {
        postcardState.setActiveElement(element);
        this.postcardView.relayout();
    }

    /**
     * Only records the element in the state; unlike updateElement it does not relay out the view.
     */
    public final void trackElement(Element element) {
        postcardState.addElement(element);
    }

    /**
     * An ad can show only when the counter is 0, the full version isn't purchased and an ad
     * controller exists; the controller's answer then decides. With counters 0, 1, 2 across three
     * calls, only the first is checked. The counter advances on every call, whether an ad shows or
     * not.
     */
    public final boolean shouldShowAd() {
        boolean retval = false;
        if (adCounter % 3 == 0 && !HermesActivity.purchaseRecord.isFullVersionPurchased() && adController != null) {
            retval = adController.j();
        }
        // The increment and % 3 keep the counter in 0..2, e.g. 2 becomes 0.
        adCounter = (++adCounter) % 3;
        return retval;

    }

    /**
     * Clears any active element through applyElement(null, null) before the view opens a page for
     * the new one.
     */
    public final void selectElement(Element element) {
        applyElement(null, null);
        postcardView.addPage(element);
        return;
    }

    public final TransformableElement getElementAt(double xoffset,
            double yoffset) {
        return postcardView.getElementAt(xoffset, yoffset);
    }

    /**
     * Passing null clears the selection and is always allowed. A non-null element is refused with
     * a rate-limited toast while isEditing is true, that is, with no full version but
     * isFxDriverReady true.
     */
    public final void applyElement(Element element,
            Element[] above) {
        if (element != null && isEditing()) {
            showThrottledToast();
            return;
        }
        else {
            // Any throwable from the view or the state is caught and dropped, so the call never
            // fails to its caller.
            try {
                postcardView.relayout();
                postcardView.setActivePage(element, above);
                postcardState.addElement(element);
            } catch (Throwable t) {
            }
        }
        return;
    }

    public final void setStyleState(PromptTemplateView layer) {
        postcardState.setStyleState(layer);
    }

    /**
     * Null is ignored. The state is updated before relayout, so the redraw sees the new values.
     */
    public final void updateElement(Element element) {
        if (element != null) {
            postcardState.updateElement(element);
            postcardView.relayout();
        }
    }

    public final void refreshView() {
        postcardView.refreshPages();
    }

    /**
     * Opens the system picker for any image type. The result arrives in onActivityResult as
     * REQUEST_IMAGE and goes to the stored requester, which onActivityResult only reads after this
     * method has returned.
     */
    public final void pickImage(BitmapSink mediaRequester) {
        postcardView.relayout();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE);
        imageCallback = mediaRequester;
    }

    public final void pickVideo(BitmapSource mediaRequester) {
        postcardView.relayout();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO);
        videoCallback = mediaRequester;
    }

    /**
     * Picks from the external audio media collection instead of filtering by MIME type as the
     * image and video pickers do.
     */
    public final void pickAudio(ElementHandler mediaRequester) {
        postcardView.relayout();
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_AUDIO);
        audioCallback = mediaRequester;
    }

    /**
     * Lets an in-process picker deliver its choice through the same branch as a real activity
     * result, treated as RESULT_OK.
     */
    public final void onPostcardTypePicked(Intent intent) {
        onActivityResult(REQUEST_PICK_POSTCARD_TYPE, Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Request codes not listed below fall through with nothing done.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        // Rejects the pick when the view reports the path as taken for another element, with a
        // toast about the decoding stream limit. Otherwise it wraps the URI in an audio resource
        // for the requester.
        case REQUEST_AUDIO:
            if (resultCode == Activity.RESULT_OK) {
                boolean abort = false;
                Uri uri = intent.getData();
                // The path comes from the media store's DATA column, and the stream-limit check
                // compares paths, not URIs.
                String path = getSourcePath(intent.getData());
                if (audioCallback != null && postcardView.isNameTaken(path, audioCallback.getElement())) {
                    Toast.makeText(this, "You have exceeded the number of streams (video + audio) that can be decoded at once - "
                                    + MenuCallback.getMaxNameCount() + ".  Either remove some of your video or audio elements or make their sources the same",
                                    Toast.LENGTH_LONG).show();
                    abort = true;
                }
                if (audioCallback != null && !abort) {
                    // Created without a source, then given one device-local source that holds both
                    // the content URI and its file path.
                    MediaResource resource = new MediaResource(ResourceType.AUDIO,"",(MediaSource)null);
                    resource.addSource(new DeviceLocalUriSource(uri, getSourcePath(uri)));
                    audioCallback.applyElement(resource);
                }
            }
            break;
        // Same stream-limit check as audio, using the video path; an accepted video is turned into
        // a preview bitmap before it reaches the requester.
        case REQUEST_VIDEO:
            if (resultCode == Activity.RESULT_OK) {
                boolean abort = false;
                Uri uri = intent.getData();
                String path = getVideoPath(uri);
                if (videoCallback != null && postcardView.isNameTaken(path, videoCallback.getElement())) {
                    Toast.makeText(this, "You have exceeded the number of streams (video + audio) that can be decoded at once - "
                                    + MenuCallback.getMaxNameCount() + ".  Either remove some of your video or audio elements or make their sources the same",
                                    Toast.LENGTH_LONG).show();
                    abort = true;
                }
                if (videoCallback != null && !abort) {
                    MediaResource resource = new MediaResource(ResourceType.VIDEO,"",(MediaSource)null);
                    // A one-slot array, so loadBitmap can write a value back that renderBitmap
                    // then receives; 1.0 stands if it doesn't.
                    double[] ratio = {1.0};
                    Bitmap bitmap = MediaSourceRetriever.loadBitmap(
                            this, uri, resource, ratio);
                    videoCallback.renderBitmap(bitmap, resource, ratio);
                }
            }
            break;
        // Images skip the stream-limit check; only video and audio count toward it.
        case REQUEST_IMAGE:
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();
                if (imageCallback != null) {
                    MediaResource resource = new MediaResource(ResourceType.IMAGE,"",(MediaSource)null);
                    double[] ratio = {1.0};
                    Bitmap bitmap = MediaSourceRetriever.loadBitmap(
                            this, uri, resource, ratio);
                    imageCallback.renderBitmap(bitmap, resource, ratio);
                }
            }
            break;
        // Missing extras fall back to normal style, size 20 and black. The values go to both the
        // text requester and the view, and nothing happens without a requester.
        case REQUEST_PICK_FONT:
            if (resultCode == Activity.RESULT_OK) {
                String content = intent.getStringExtra("TextExtra");
                String name = intent.getStringExtra("TypefaceFamilyExtra");
                int style = intent.getIntExtra("StyleExtra",Typeface.NORMAL);
                float size = intent.getFloatExtra("SizeExtra",20.F);
                int color = intent.getIntExtra("ColorExtra",Color.BLACK);
                if (this.textCallback != null) {
                    this.textCallback.setFont(content, name, style, size, color);
                    this.postcardView.setFont(content, name, style, size, color);
                }
            }
            break;
        case REQUEST_PICK_TEXT:
            // The edited text returns under the same TextExtra key that pickText sent it with.
            if (resultCode == Activity.RESULT_OK) {
                String content = intent.getStringExtra("TextExtra");
                if (this.textCallback != null) {
                    this.textCallback.setText(content);
                    this.postcardView.setText(content);
                }
            }
            break;
        // A template name wins over a postcard name, and brandnew defaults to true when the extra
        // is missing. Hints are turned off on any successful pick, even without a listener.
        case REQUEST_PICK_POSTCARD_TYPE:
            if (resultCode == Activity.RESULT_OK) {
                String name = intent.getStringExtra("PostcardNameExtra");
                String template = intent.getStringExtra("TemplateNameExtra");
                boolean brandnew = intent.getBooleanExtra("BrandNewCardExtra", true);
                if (this.postcardListener != null) {
                    if (template != null) {
                        this.postcardListener.onText(template);
                    }
                    else {
                        this.postcardListener.onTextAndFlag(name, brandnew);
                    }
                }
                this.postcardView.disableHints();
            }
            break;
        // Runs for every result code and calls syncCloud without tips. If the store is still
        // unavailable, syncCloud does nothing, so returning from setup can't loop back into it.
        case REQUEST_UPLOAD_CLOUD:
            this.syncCloud(false);
            break;
        // Any result other than RESULT_OK, including backing out, closes the activity.
        case EULA_DISPLAY_ID:
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
            break;
        case REQUEST_PICK_EXPORT_FILE:
            if (resultCode == Activity.RESULT_OK) {
                this.postcardView.startFxDriverExport();
            }
        }
    }

    public final Display getDefaultDisplay() {
        return ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }

    /**
     * Built once in onCreateDialog and reused; onPrepareDialog refreshes its name field every time
     * it is shown.
     */
    private Dialog renameDialog = null;

    private Dialog saveAsDialog = null;

    /**
     * Also read by onBackPressed, which ignores back while this dialog is showing.
     */
    Dialog progressDialog = null;

    /**
     * Registered with BillingManager in onCreate and unregistered in onDestroy.
     */
    private BillingObserver billingObserver;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater inflater = null; // scratch
        switch (id) {
        // Reuses the cached dialog. Otherwise it builds one, fills the field with the current
        // name, and paints field and button in the conflict color when that name already exists.
        case RENAME_POSTCARD_DIALOG_ID:
            if (renameDialog != null) {
                dialog = renameDialog;
            }
            else {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View contentView = inflater.inflate(LayoutIds.renameDialog, null);
                dialog = new Dialog(this);
                dialog.setContentView(contentView);
                dialog.setTitle(StringIds.renameDialogTitle);
                final EditText editText = (EditText) dialog
                        .findViewById(ViewIds.renameNameField);
                // remember original color
                ColorStateList entryColors = editText.getTextColors();
                // show old card name
                editText.setText(postcardName == null ? "" : postcardName);
                final Button button = (Button) dialog
                        .findViewById(ViewIds.renameOkButton);
                // The default colors are read before any recoloring, so the watcher can switch
                // back to them when the typed name becomes free.
                int alertColor = getResources().getColor(
                        ColorIds.renameConflictColor);
                int acceptColor = entryColors.getDefaultColor();
                int acceptBGColor = button.getTextColors().getDefaultColor();
                // mark a name that is already taken
                if(PostcardPickerActivity.postcardExists(this, editText.getText().toString())) {
                    editText.setTextColor(alertColor);
                    button.setTextColor(alertColor);
                }
                else {
                    editText.setTextColor(acceptColor);
                    button.setTextColor(acceptBGColor);
                }
                // The watcher gets both color sets so it can switch between them on every text
                // change; the OK listener receives the field and the dialog so it can read the
                // name and close it.
                editText.addTextChangedListener(new NameFieldColorWatcher(this, editText, alertColor, button, acceptColor, acceptBGColor));
                button.setOnClickListener(new NameSubmitListener(this, editText, dialog));
                ((Button) dialog.findViewById(ViewIds.renameCancelButton)).setOnClickListener(new CancelDialogListener(this, dialog));
                this.renameDialog = dialog;
            }
            break;
        // Built the same way as the rename dialog, but with its own layout, conflict color,
        // watcher and submit listener.
        case SAVE_POSTCARD_DIALOG_ID:
            if (saveAsDialog != null) {
                dialog = saveAsDialog;
            }
            else {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View contentView = inflater
                        .inflate(LayoutIds.saveDialog, null);
                dialog = new Dialog(this);
                dialog.setContentView(contentView);
                dialog.setTitle(StringIds.saveDialogTitle);
                final EditText editText = (EditText) dialog
                        .findViewById(ViewIds.saveNameField);
                final Button button = (Button) dialog.findViewById(ViewIds.saveOkButton);
                // remember original color
                ColorStateList entryColors = editText.getTextColors();
                
                // show old card name
                editText.setText(postcardName == null ? "" : postcardName);

                int alertColor = getResources().getColor(ColorIds.saveConflictColor);
                int acceptColor = entryColors.getDefaultColor();
                int acceptBGColor = button.getTextColors().getDefaultColor();
                // mark a name that is already taken
                if(PostcardPickerActivity.postcardExists(this, editText.getText().toString())) {
                    editText.setTextColor(alertColor);
                    button.setTextColor(alertColor);
                }
                else {
                    editText.setTextColor(acceptColor);
                    button.setTextColor(acceptBGColor);
                }
                editText.addTextChangedListener(new AltNameFieldColorWatcher(this, editText, alertColor, button, acceptColor, acceptBGColor));
                button.setOnClickListener(new NameChangeListener(this, editText, dialog));
                ((Button) dialog.findViewById(ViewIds.saveCancelButton)).setOnClickListener(new AltCancelDialogListener(this, dialog));
                this.saveAsDialog = dialog;
            }
            break;
        // Built once from its layout and cached, like the other custom dialogs.
        case PROGRESS_DIALOG_ID:
            if (progressDialog != null) {
                dialog = progressDialog;
            }
            else {
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View contentView = inflater.inflate(LayoutIds.uploadProgressDialog, null);
                dialog = new Dialog(this);
                dialog.setContentView(contentView);
                dialog.setTitle(StringIds.uploadProgressTitle);
                this.progressDialog = dialog;
            }
            break;
        // Built anew for every request rather than cached. It can't be cancelled, so the user must
        // press Yes or No.
        case DELETE_CONFIRM_DIALOG_ID:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Are you sure you want to delete the current Video Postcard?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DeleteConfirmListener(this))
                    .setNegativeButton("No",
                            new CancelAlertDialogListener(this));
            AlertDialog alert = builder.create();
            return alert;
        }
        return dialog;
    }
    
    /**
     * Looks up the DATA column, which holds the file path, for the content URI; managedQuery
     * leaves the cursor to the activity's lifecycle.
     */
    public final String getFilePath(Uri media) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(media, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    
    /**
     * Returns null when the query finds no row.
     */
    public static String getActivityDataPath(Activity activity, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }

    public static String getDataPath(Activity activity, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }

    public static String getMediaDataPath(Activity activity, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }

    /**
     * Same DATA-column lookup using the audio column name; its result feeds the stream-limit check
     * and the audio source path.
     */
    public final String getSourcePath(Uri uri) {
        String[] proj = new String[] { MediaStore.Audio.Media.DATA, };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Same lookup with the video column name; the video branch uses it for the stream-limit check.
     */
    public final String getVideoPath(Uri uri) {
        String[] proj = new String[] { MediaStore.Video.Media.DATA, };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private static final String TAG = "VideoPostcard";

    /**
     * Minimum gap in milliseconds between two upgrade toasts in showThrottledToast.
     */
    private static final long TOAST_INTERVAL_THRESHOLD = 4000L;

    /**
     * Starts at 0, so the first toast always shows.
     */
    private long lastToastTime = 0L;

    /**
     * Created once in onCreate; shouldShowAd reads it and shows nothing while it is null.
     */
    com.pontiflex.mobile.webview.sdk.e adController = null;

    /**
     * Filled by the first getCardBounds call and reused afterwards.
     */
    private Rect cardBounds = null;

    public final void setPanelOffset(int canvasOffset) {
        postcardView.setPanelOffset(canvasOffset);
    }

    public final void showHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public final void showTutorial() {
        startActivity(new Intent(this, TutorialActivity.class));
    }

    public final void showAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public final void uploadToCloud() {
        syncCloud(true);
    }

    /**
     * Without an available store, it only opens the setup screen, and only when tips are wanted.
     * The setup result comes back as REQUEST_UPLOAD_CLOUD and retries without tips. With a store,
     * it shows the progress dialog and has the view draw everything into a transfer batch, whose
     * listener follows the upload.
     */
    private void syncCloud(boolean withTips) {
        final Uploader store = DropboxStorage.getInstance(this);
        if (store.isAvailable() == false) {
            if (withTips) {
                // show tips before attempting to log into the cloud
                Intent cloudSetup = new Intent();
                cloudSetup.setClass(this, CloudConfigurationActivity.class);
                startActivityForResult(cloudSetup,
                        REQUEST_UPLOAD_CLOUD);
            }
        }
        else {
            // show progress meter
            showDialog(PROGRESS_DIALOG_ID);
            final TransferBatch transfers = new TransferBatch();
            // One-slot array shared by the URL collector and the progress listener, so the link
            // found by one is seen by the other.
            final String[] links = { null, };
            final PlainHttpUrlCollector collector = new PlainHttpUrlCollector(
                    HermesActivity.this, links);
            transfers
                    .addListener(new UploadProgressListener(this, transfers, store, collector, links));
            postcardView.drawAll(store, transfers);
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public final boolean canUndo() {
        return postcardView.canUndo();
    }

    public final boolean canRedo() {
        return postcardView.canRedo();
    }

    public final boolean isSelectionActive() {
        return postcardView.hasSelection();
    }

    public final boolean zoomToFit() {
        return this.postcardView.zoomToFit();
    }
    
    /**
     * Creates a record if none is loaded yet. The item is recorded as purchased only for
     * PURCHASED; any other status, or null, records it as not purchased. The follow-up runs
     * through runOnUiThread so it reaches views on the UI thread.
     */
    @Override
    public final void onPurchaseResult(PurchaseStatus status, String itemId, long purchaseTime, String signedData) {
        if (HermesActivity.purchaseRecord == null) {
            HermesActivity.purchaseRecord = new InAppPurchasingState(this);
        }
        if (status != null && status == PurchaseStatus.PURCHASED) {
            HermesActivity.purchaseRecord.recordPurchase(itemId, true);
        }
        else {
            HermesActivity.purchaseRecord.recordPurchase(itemId, false);
        }
        // The update time is stored for every result, whatever its status.
        HermesActivity.purchaseRecord.setUpdateTime(purchaseTime);
        runOnUiThread(new DeferredPurchaseRunnable(this,status,itemId,purchaseTime,signedData));
    }

    /**
     * Stores the pending requesters in the state, saves the postcard without an undo snapshot,
     * writes the purchase record, and only then releases the view and the billing service.
     */
    @Override
    protected void onDestroy() {
        // save the current document
        postcardState.setImageRequester(this.imageCallback);
        postcardState.setVideoRequester(this.videoCallback);
        postcardState.setAudioRequester(this.audioCallback);
        postcardState.setStyledTextRequester(this.textCallback);
        savePostcard(toPostcardFileName(postcardName), postcardState, false);
        // store the purchase record
        savePurchaseState(purchaseRecord);
        // clean up view
        postcardView.release();
        
        // clear recent handlers
        audioCallback = null;
        imageCallback = null;
        videoCallback = null;
        colorTable = null;
        this.postcardListener = null;
        // Shut down only if onCreate got as far as creating it.
        if (purchasingService != null) {
            purchasingService.shutdown();
        }
        purchasingService = null;
        BillingManager.unregister();
        this.billingObserver = null;
        super.onDestroy();
    }

    /**
     * Returns the private file name, not a full filesystem path.
     */
    public final String getPostcardPath() {
        return toPostcardFileName(this.postcardName);
    }

    /**
     * Overwrites the private purchase file with the encrypted record; an I/O failure is printed
     * and gives false.
     */
    private boolean savePurchaseState(InAppPurchasingState newstate) {
        boolean works = false;
        try {
            FileOutputStream fos = openFileOutput(stateFileName, MODE_PRIVATE);
            byte[] data = newstate.encryptState();
            fos.write(data);
            fos.close();
            works = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return works;
    }

    public final boolean saveCurrent(boolean undo) {
        return savePostcard(toPostcardFileName(this.postcardName), postcardState, undo);
    }

    /**
     * Saving is skipped, returning false, unless the full version is purchased or isFxDriverReady
     * is true. With undo, the existing file is first moved into the undo list, so the write below
     * doesn't replace the last snapshot.
     */
    public final boolean savePostcard(String path, HermesState state, boolean undo) {
        boolean works = false;
        if (purchaseRecord.isFullVersionPurchased() || postcardView.isFxDriverReady()) {
            FileOutputStream fos = null;
            try {
                if (undo) {
                    PostcardPickerActivity.moveToUndoFile(this, path);
                }
                fos = openFileOutput(path, MODE_PRIVATE);
                String xml = state.toXml();
                int beginIndex = 0;
                int splitLength = 60;
                int endIndex = splitLength;
                // walks the text in chunks of 60 characters
                try {
                    do {
                        if (endIndex > xml.length()) {
                            endIndex = xml.length();
                        }
                        beginIndex = beginIndex + splitLength;
                        endIndex = endIndex + splitLength;
                    } while (beginIndex < xml.length());
                } catch (Throwable t) {
                }
                // Written in the platform default charset; readPostcard reads it back through an
                // InputStreamReader that uses the same default.
                fos.write(xml.getBytes());
                fos.close();
                works = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error persisting the state, e: " + e, e);
            } catch (IOException e) {
                Log.e(TAG, "Error persisting the state, e: " + e, e);
            }
            // a saved postcard starts a new undo walk
            if (works) {
                lastPickedName = null;
            }
        }
        return works;
    }

    /**
     * The undo file currently shown by the previous/next walk. Null means no walk is in progress,
     * and a successful save, a rename or a delete sets it back to null.
     */
    private String lastPickedName = null;
    
    /**
     * On the first step back it snapshots the current postcard into the undo list, unless the
     * newest snapshot already matches. It then seeds lastPickedName with the snapshot before the
     * current file and steps back once more from there.
     */
    public final void loadPreviousPostcard() {
        if (lastPickedName == null) {
            // push the current postcard to the undo list unless it matches the last entry
            if (!PostcardPickerActivity.contentsMatchUndo(this, toPostcardFileName(this.postcardName))) {
                // A successful saveCurrent sets lastPickedName to null, which is why the seed is
                // assigned only after this call.
                saveCurrent(true);
            }
            lastPickedName = PostcardPickerActivity.findUndoFileBefore(this, toPostcardFileName(this.postcardName), lastPickedName);
        }
        // get the undo file before the last picked one
        String newname = PostcardPickerActivity.findUndoFileBefore(this, toPostcardFileName(this.postcardName), lastPickedName);
        if (newname != null) {
            // Undo files are read by their own file name, not through toPostcardFileName.
            // postcardName stays the same, so the next save writes the shown snapshot to the main
            // file.
            HermesState newstate = readPostcard(newname);
            if (newstate != null) {
                // remember the picked undo file
                lastPickedName = newname;
                // set the new state
                this.postcardState = newstate;
                // finally have the state shown
                showPostcard(newstate,false);
            }
        }
    }
    
    /**
     * Steps forward from lastPickedName. Like loadPreviousPostcard it swaps only the state, not
     * postcardName, so later saves still go to the main file.
     */
    public final void loadNextPostcard() {
        // get the undo file after the last picked one
        String newname = PostcardPickerActivity.findUndoFileAfter(this, toPostcardFileName(this.postcardName), lastPickedName);
        if (newname != null) {
            HermesState newstate = readPostcard(newname);
            if (newstate != null) {
                // remember the picked undo file
                lastPickedName = newname;
                // set the new state
                this.postcardState = newstate;
                // finally have the state shown
                showPostcard(newstate,false);
            }
        }
    }
    
    /**
     * Appends the fixed suffix, e.g. "trip" becomes "trip.videopostcard". A null name gives
     * "null.videopostcard" through string concatenation.
     */
    static public String toPostcardFileName(String stateName) {
        return stateName + ".videopostcard";
    }

    /**
     * Reads a bundled template from the premade/postcards asset folder by name and parses it. A
     * null path, or any read or parse failure, gives null.
     */
    public final HermesState readTemplate(String path) {
        HermesState newstate = null;
        AssetManager assets = getResources().getAssets();
        if (path != null) {
            try {
                InputStream in = assets.open("premade/postcards/" + path + ".videopostcard");
                BufferedReader reader = 
                    new BufferedReader(new InputStreamReader(in)); 

                StringBuffer statebuf = new StringBuffer();
                String lineread;
                // readLine strips line endings, so each line gets a newline back; a last line
                // without one gains one.
                while((lineread = reader.readLine()) != null) {
                    statebuf.append(lineread).append('\n');
                }

                newstate = HermesState.parse(statebuf.toString());
                in.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error loading the state from template, e: " + e, e);
            } catch (IOException e) {
                Log.e(TAG, "Error loading the state from template, e: " + e, e);
            } catch (Exception t) {
                Log.e(TAG, "Error loading the state from template, e: " + t, t);
            } 
        }
        return newstate;
    }
    
    /**
     * Opens a private file by its full name, so callers pass either a toPostcardFileName result or
     * an undo file name. Any failure, a parse error included, is logged and returns null, which
     * callers treat as nothing to load.
     */
    public final HermesState readPostcard(String path) {
        HermesState newstate = null;
        FileInputStream fis = null;
        try {
            fis = openFileInput(path);
            // next read the file into a String
            BufferedReader reader = 
                    new BufferedReader(new InputStreamReader(fis));

            StringBuffer statebuf = new StringBuffer();
            String lineread;
            while((lineread = reader.readLine()) != null) {
                statebuf.append(lineread).append('\n');
            }

            newstate = HermesState.parse(statebuf.toString());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error loading the state, e: " + e, e);
        } catch (IOException e) {
            Log.e(TAG, "Error loading the state, e: " + e, e);
        } catch (Throwable t) {
            Log.e(TAG, "Error loading the state, t: " + t, t);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newstate;
    }

    /**
     * Hands the restored parts to a PostcardPartLoader run on the UI thread, so a caller on
     * another thread can pass them on without touching views itself.
     */
    void postRestoredElements(HermesState state, HashMap idToData, HashMap elements, String activeName,
            Element[] handlers, String[] origins) {
        runOnUiThread(new PostcardPartLoader(this, idToData, elements, activeName, handlers, origins, state));
    }
   
    /**
     * Builds a new view for the state. Viewport, view origin and bounds are restored first; then
     * the element maps are taken out and the state is cleared, and a background ElementXmlUpdater
     * works from those maps. With recenter, or when isFxDriverReady is true, the view scrolls to
     * the screen size and the resulting bounds, zoom and origin go back into this.postcardState.
     */
    void showPostcard(final HermesState postcardState, final boolean recenter) {
        if (postcardView != null) {
            // The previous view is released before a new one replaces it.
            postcardView.release();
        }
        // Makes nextColor build its table again for this state.
        colorTable = null;
        postcardView = new MenuCallback(this);
        postcardView.addState(LoadState.POSTCARD_LOADING, false);
        postcardView.openPanel();
        postcardView.setViewport(postcardState.timelineStart, postcardState.timelineEnd, postcardState.timelineAreaVerticalScale, postcardState.timelineAreaVerticalOrigin);
        postcardView.restoreViewState(postcardState.visualAreaOrigin, postcardState.visualAreaScale);
        postcardView.setViewBounds(postcardState.getPostcardBounds());

        // Read before the clear() calls below, so the loader works from what the state held on
        // entry.
        HashMap idToData = postcardState.getElementXmlById();
        HashMap elements = postcardState.getElementOrder();
        String activeName = postcardState.getActiveElement();
                
        // Every caller shown here sets this.postcardState to the argument first, so both clear
        // calls reach the same object.
        if (this.postcardState != null) {
            this.postcardState.clear();
        }
        postcardState.clear();
        
        // Four slots that match origins by index (image, video, audio, styled-text requester);
        // both arrays go to the loader thread.
        final Element[] handlers = new Element[4];
        final String[] origins = new String[] {
                postcardState.getImageRequester(),
                postcardState.getVideoRequester(),
                postcardState.getAudioRequester(),
                postcardState.getStyledTextRequester()
        };
        // load the elements in the background
        Thread loader = new Thread(new ElementXmlUpdater(this, idToData, postcardState, elements, activeName, handlers, origins));
        // The loader runs alongside the rest of this method and setContentView, so the view starts
        // out in the POSTCARD_LOADING state added above.
        loader.start();

        // now set up the postcards
        this.postcardListener = new HermesOpenListener(this);

        // Needs purchaseRecord to be set, which onCreate does before it calls here.
        postcardView.onPurchaseStateChanged(purchaseRecord);

        if (postcardState.systemOverlayExpanded) {
            postcardView.toggleSystem();
        }
        if (postcardState.elementsOverlayExpanded) {
            postcardView.showElements();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // set the screen by the area of the window
        if (recenter || postcardView.isFxDriverReady()) {
            // Scrolls using the window's pixel size from the display metrics.
            postcardView.scrollTo(metrics.widthPixels, metrics.heightPixels);
            // now grab and save the view-bounds
            Rect rect = postcardView.getViewBounds();
            // The bounds the view settled on are written back so the next save keeps this
            // placement.
            this.postcardState.setPostcardBounds(rect.left,rect.top,rect.right,rect.bottom);
            this.postcardState.visualAreaScale = this.postcardView.getZoom();
            this.postcardState.visualAreaOrigin = this.postcardView.getViewOrigin();
        }
        
        // The view is dimmed while the state is marked modified.
        postcardView.setDimmed(this.postcardState.isModified());
        // make postcard full-screen
        setContentView(postcardView);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        RegistrationState.init(this);
        // Must come before any setContentView, and the first one happens later inside
        // showPostcard.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /*
         * Never re-serialize
         */
        HermesState saved = null;
        try {
            // A state retained over a configuration change is reused as it is; a value of another
            // type is ignored and leaves saved null.
            saved = (HermesState) getLastNonConfigurationInstance();
        } catch (java.lang.ClassCastException e) {
            // don't use a cast failure as a consequence for app failure
        }
        // The name is taken from the bundle only together with a retained state; otherwise it is
        // set by the branches below.
        if (saved != null && icicle != null) {
            postcardName = icicle.getString("PostcardName");
        }
        if (saved == null) {
            try {
                HermesState parsed = null;
                Intent data = this.getIntent();
                if (data != null) {
                    // A non-empty StateExtra opens that state under the next unnamed name, marked
                    // modified when PlaybackExtra is true.
                    String stateText = data.getStringExtra("StateExtra");

                    if (stateText != null && stateText.length() > 0) {
                        parsed = HermesState.parse(stateText);
                        parsed.setModified(data.getBooleanExtra("PlaybackExtra", false));
                        postcardName = PostcardPickerActivity.nextUnnamedName(this);
                    }
                }
                // If parsing throws, this line is skipped and saved stays null, so the code below
                // loads the latest saved postcard instead.
                saved = parsed;
            } catch (Throwable t) {
                Log.e(TAG, "Error loading the state, catch all throwables, t: "
                        + t, t);
            }
        }
        
        /* without a handed over state read the most recently used postcard */
        if (saved == null) {
            // Falls back to the latest saved postcard, or to "unnamed" when there is none. A
            // missing file reads as null and leads to a new state.
            postcardName = PostcardPickerActivity.getLatestPostcardName(this);
            if (postcardName == null) {
                postcardName = "unnamed";
            }
            saved = this.readPostcard(toPostcardFileName(postcardName));
        }
        // Decides both whether showPostcard recenters and whether a first save happens at the end.
        boolean loaded = (saved != null);

        if (loaded) {
            postcardState = saved;
        }
        else {
            postcardState = new HermesState();
        }

        /**
         * Stage purchase state; restore the purchases when the record is
         * missing, belongs to another device or lacks the full version
         */
        purchasingService = new InAppPurchasingService();
        purchasingService.attach(this);
        // Has to come before showPostcard, which passes the record to the new view.
        HermesActivity.purchaseRecord = loadState();
        boolean reset = false;
        // reset asks the billing service to restore purchases when the record is missing, belongs
        // to another device, or lacks the full version; a record from another device is replaced
        // by an empty one.
        if (HermesActivity.purchaseRecord == null) {
            HermesActivity.purchaseRecord = new InAppPurchasingState(this);
            reset = true;
        }
        else {
            if (!HermesActivity.purchaseRecord.matchesDevice()) {
                HermesActivity.purchaseRecord = new InAppPurchasingState(this);
                reset = true;
            }
            else {
                reset = !HermesActivity.purchaseRecord.isFullVersionPurchased();
            }
        }
        billingObserver = new BillingObserver(this, this);
        BillingManager.register(billingObserver);
        
        /**
         * Show the postcard, recentered if it is a new one
         */
        showPostcard(postcardState, !loaded);
        
        // The restore starts only after the postcard is shown; its results arrive through
        // onPurchaseResult.
        if (reset) {
            purchasingService.restore();
        }
        
        if (adController == null) {
            adController = com.pontiflex.mobile.webview.sdk.a.b(getApplication());
        }
        // A new state is saved at once, subject to the purchase check in savePostcard.
        if (!loaded) {
            // save the new document
            saveCurrent(false);
        }
    }

    private static final int EULA_DISPLAY_ID = 9;

    @Override
    protected void onStop() {
        super.onStop();

        RegistrationState.save(this);        
    }

    @Override
    protected void onResume() {
        // The EULA check runs on every resume. RegistrationState is re-read first, so an agreement
        // recorded since onCreate counts; declining ends the activity through onActivityResult.
        super.onResume();
        postcardView.resume();

        if (getResources().getBoolean(BoolIds.requireEulaConfirmation)) {
            RegistrationState.init(this);
            if (!RegistrationState.isAgreedToEula()) {
                // ask for agreement to the EULA
                Intent eulaCheckIntent = new Intent(this, EulaConfirmActivity.class);
                startActivityForResult(eulaCheckIntent, EULA_DISPLAY_ID);
            }
        }
    }

    /**
     * Keep the postcard state across configuration changes
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return postcardState;
    }

    /**
     * Keep the postcard name with the retained state, so saves go on under it
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PostcardName", postcardName);
    }

    public final Rect getCanvasBounds() {
        return postcardView.getViewBounds();
    }

    public final PointF screenToCanvas(float x, float y) {
        return postcardView.screenToPage(x, y);
    }

    public final boolean onCanvasTouch(MotionEvent event) {
        return postcardView.handleTouch(event);
    }

    public final boolean onCanvasGesture(MotionEvent first, MotionEvent second, float x, float y) {
        return postcardView.handleScroll(first, second, x, y);
    }

    /**
     * Decodes the card frame once to take its width and derives the height from
     * MenuLayout.aspectRatio; width 400 with a ratio of 0.75 gives 300. The bitmap is then
     * recycled, and callers always get a copy, so changing it leaves the cache untouched.
     */
    public final Rect getCardBounds() {
        if (cardBounds == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    DrawableIds.cardFrame);
            int width = bitmap.getWidth();
            int height = (int) (width * MenuLayout.aspectRatio);
            bitmap.recycle();
            cardBounds = new Rect(0,0,width,height);
        }
        return (cardBounds != null ? new Rect(cardBounds) : new Rect());
    }

    private  Typeface iconTypeface = null;

    /**
     * Loads the typeface named by a string resource from assets once. On any failure it falls back
     * to the normal sans-serif face, so it never returns null.
     */
    public final Typeface getIconTypeface() {
        if (iconTypeface == null) {
            try {
                String tf = getResources().getString(StringIds.iconTypefaceAsset);
                iconTypeface = Typeface.createFromAsset(getAssets(), tf);
            } catch (Throwable t) {
                Log.e("TYPEFACE",
                        "Caught trowable trying to load typeface inside getIconTypeface(), iconTypeface: "
                                + iconTypeface, t);
            }
            if(iconTypeface == null) {
                iconTypeface = Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL);
            }
        }
        return iconTypeface;
    }

    public final double getZoom() {
        return postcardView.getZoom();
    }

    /**
     * Writes the timeline's vertical scale, not visualAreaScale, and then relays out; getZoom
     * reads the view's zoom instead.
     */
    public final void setZoom(double zoom) {
        postcardState.timelineAreaVerticalScale = zoom;
        postcardView.relayout();
    }

    public final void setVerticalOrigin(double origin) {
        postcardState.timelineAreaVerticalOrigin = origin;
        postcardView.relayout();
    }

    public final CoordinateSource getTimeline() {
        return postcardView.getViewport();
    }

    public final void setOffset(double start, double end) {
        postcardState.timelineStart = start;
        postcardState.timelineEnd = end;
        postcardView.relayout();
    }

    /**
     * Copies the coordinates into the state's existing origin point instead of keeping the
     * caller's PointF.
     */
    public final void setVisualArea(PointF origin, double scale) {
        postcardState.visualAreaOrigin.x = origin.x;
        postcardState.visualAreaOrigin.y = origin.y;
        postcardState.visualAreaScale = scale;
        postcardView.relayout();
    }

    public final MidpointProvider getPanel() {
        return postcardView.getViewportInfo();
    }

    public final void setBounds(int left, int top, int right, int bot) {
        postcardState.setPostcardBounds(left,top,right,bot);
        postcardView.relayout();
    }

    public final void setElementList(ArrayList<String> list) {
        postcardState.setElementOrder(list);
    }
    
    public final Element getSelectedElement() {
        return postcardView.getCurrentPage();
    }

    /**
     * Clears and then reapplies a transformable selection together with its linked elements, so
     * the view rebuilds its page. Other selections are left as they are, and applyElement can
     * still refuse the reapply while isEditing is true.
     */
    public final void refreshSelected() {
        Element p = postcardView.getCurrentPage();
        if (p != null && p.isTransformable()) {
            TransformableElement t = (TransformableElement) p;
            applyElement(null, null);
            applyElement(p, t.getLinkedElements());
        }
    }
    
    public final void undoEdit() {
        postcardView.undo();
    }
    
    public final void redoEdit() {
        postcardView.redo();
    }

    /**
     * Runs before every showing of a cached dialog, so the field shows the current name even after
     * a rename; the color watcher reacts to this setText as well.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case RENAME_POSTCARD_DIALOG_ID: {
            ((EditText) dialog.findViewById(ViewIds.renameNameField))
                    .setText(postcardName == null ? "" : postcardName);
            break;
        }
        case SAVE_POSTCARD_DIALOG_ID: {
            ((EditText) dialog.findViewById(ViewIds.saveNameField))
                    .setText(postcardName == null ? "" : postcardName);
            break;
        }
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Shows at most one toast per 4000 ms window, and the comparison is strict. Calls at 0 and
     * 3000 ms give one toast, at 0 and 4001 ms give two, and exactly 4000 ms apart gives one.
     */
    public final void showThrottledToast() {
        long now = System.currentTimeMillis();
        if ((now - this.lastToastTime) > TOAST_INTERVAL_THRESHOLD) {
            this.lastToastTime = now;
            Toast.makeText(getBaseContext(), StringIds.upgradeRequiredMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stored in the state so the next showPostcard can reopen the overlay.
     */
    public final void setSystemOverlayExpanded(boolean expanded) {
        postcardState.systemOverlayExpanded = expanded;
    }

    public final void setOverlayExpanded(boolean expanded) {
        postcardState.elementsOverlayExpanded = expanded;
    }

    public final void pickText(TextEditorHost tv, String content) {
        Intent i = new Intent(this,PlainTextPickerActivity.class);
        i.putExtra("TextExtra",content);
        startActivityForResult(i,REQUEST_PICK_TEXT);
        textCallback = tv;
    }

    /**
     * The extra keys here must match the ones read back in the REQUEST_PICK_FONT branch.
     */
    public final void pickFont(TextEditorHost tv, String fontName, int style, float fontSize, String content, int color) {
        Intent i = new Intent(this,FontPickerActivity.class);
        i.putExtra("TextExtra",content);
        i.putExtra("TypefaceFamilyExtra",fontName);
        i.putExtra("StyleExtra",style);
        i.putExtra("SizeExtra", fontSize);
        i.putExtra("ColorExtra", color);
        startActivityForResult(i,REQUEST_PICK_FONT);
        textCallback = tv;
    }

    /**
     * Builds a fixed table of 200 colors from seed 2011, so every session produces the same
     * sequence. Each channel comes from nextInt(255), which gives 0..254, always with full alpha.
     * Colors are handed out in order and wrap after 200.
     */
    public final int nextColor() {
        if (colorTable == null) {
            Random rand = new Random(2011L);
            colorTable = new int[200];
            for (int ii = 0; ii < colorTable.length; ii++) {
                int color = 0xFF000000;
                color = color | ((rand.nextInt(255) << 16) & 0x00FF0000);
                color = color | ((rand.nextInt(255) << 8) & 0x0000FF00);
                color = color | (rand.nextInt(255) & 0x000000FF);
                colorTable[ii] = color;
            }
            postcardState.instanceColors = colorTable;
            // The table and the current index are mirrored into the state as soon as the table is
            // built.
            postcardState.currentInstanceColor = colorIndex;
        }
        int returnedindex = colorIndex;
        // At index 199 this returns colorTable[199] and sets the index to 0.
        colorIndex = (++colorIndex) % colorTable.length;
        postcardState.currentInstanceColor = colorIndex;
        return (colorTable[returnedindex]);
    }

    /**
     * The same condition that savePostcard and exportPostcard check before writing.
     */
    public final boolean isEditable() {
        return (purchaseRecord.isFullVersionPurchased() 
                || postcardView.isFxDriverReady());
    }
    
    public final boolean isReversed() {
        return postcardView.isReversed();
    }
    
    /**
     * True only when the full version is missing and isFxDriverReady is true; applyElement then
     * refuses new selections.
     */
    public final boolean isEditing() {
        return (!purchaseRecord.isFullVersionPurchased() 
                && postcardView.isFxDriverReady());
    }
    
    /**
     * Writes the state's XML to the public Downloads folder as the name plus .lmp and returns the
     * file's absolute path. It returns null when the purchase check fails or the write fails.
     */
    public final String exportPostcard(String nameAsked, HermesState state) {
        String pathAsked = null;
        if (purchaseRecord.isFullVersionPurchased() || postcardView.isFxDriverReady()) {
            final String externalFileName = nameAsked
                    + ".lmp";
            final File dir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            final File externalFile = new File(dir, externalFileName);
            FileOutputStream fos = null;
            // The Downloads folder is created if needed; if it still can't be created, opening the
            // file throws and is logged.
            try {
                // write the file in the external directory
                dir.mkdirs();
                fos = new FileOutputStream(externalFile);
                fos.write(state.toXml().getBytes());
                fos.close();
                pathAsked = externalFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error persisting the state, e: " + e, e);
            } catch (IOException e) {
                Log.e(TAG, "Error persisting the state, e: " + e, e);
            }
        }
        return pathAsked;
    }

    /**
     * The name changes whatever the picker's rename does. lastPickedName is reset because undo
     * lookups are keyed by the postcard file name.
     */
    public final void renamePostcard(String nameAsked) {
        PostcardPickerActivity.renamePostcard(this, postcardName, nameAsked);
        this.postcardName = nameAsked;
        lastPickedName = null;
    }
}
