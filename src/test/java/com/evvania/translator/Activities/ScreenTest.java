/*
 * Parameterized Robolectric tests that run the same checks against the Home and Translator
 * screens, so both must keep the same ids, request codes, toasts and export format. Before each
 * test, two one-line CSV files are written to a Download folder in emulated external storage. The
 * tests then pick those files through the chooser, edit a row, export, reopen the screen, speak
 * rows through text-to-speech and close the screen through the back dialog. Picked paths persist
 * in the shared strings, which is why a screen built later in a test shows the same rows.
 */
package com.evvania.translator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvania.translator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs 3 to 10 on the Home screen and on its copy, the Translator screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

    /**
     * The name pattern labels each run with the screen class, so a failure shows which screen
     * broke.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{Home.class}, new Object[]{Translator.class});
    }

    /**
     * The screen class under test in this run, passed in by the runner from screens().
     */
    private final Class<? extends MainActivity> screen;
    /**
     * The Download folder in emulated external storage, recreated before every test.
     */
    private File download;

    public ScreenTest(Class<? extends MainActivity> screen) {
        this.screen = screen;
    }

    @Before public void storage() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        ShadowEnvironment.addExternalDir(external.getPath());
        // Points the public directories at the same root, so Download resolves inside external
        // storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(external.toPath());
        download = new File(external, "Download");
        download.mkdirs();
        // Quoted, comma-separated values on one line: words.csv holds three originals and
        // french.csv only two translations, so row 2 later has an empty translation.
        write("words.csv", "\"hello\",\"thank you\",\"bye\"");
        write("french.csv", "\"bonjour\",\"merci\"");
    }

    private void write(String name, String text) throws Exception {
        // Writes UTF-8 bytes and replaces any earlier file of that name.
        Files.write(new File(download, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private MainActivity open() {
        // setup takes the screen through create, start and resume, so its start-up requests and
        // rows already exist on return.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static LinearLayout rows(MainActivity screen) {
        return screen.findViewById(R.id.ntcontainer);
    }

    private static String cell(MainActivity screen, int row, int id) {
        return screen.tv(rows(screen).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps the button, checks the chooser it opens, and picks the document. */
    private static void pick(MainActivity screen, int button, Uri document) {
        screen.findViewById(button).performClick();
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Both file buttons are expected to launch the chooser with request code 3.
        assertEquals(3, request.requestCode);
        Intent chooser = request.intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser has to wrap an ACTION_OPEN_DOCUMENT intent, whose result is a document Uri
        // of the kind StoragePath maps.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Hands the picked Uri back as the chooser's result, which drives the screen's
        // onActivityResult.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
    }

    @Test public void opensAllFilesAccessSettingsWhenNotGranted() {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Marks all-files access as ignored for this app's uid, so the screen finds the permission
        // not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                "com.evvania.translator", AppOpsManager.MODE_IGNORED);
        MainActivity screen = open();
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // On start the screen is expected to ask for it with request code 101 and a package: Uri
        // for this app's own settings page.
        assertEquals(101, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        assertEquals(Uri.parse("package:com.evvania.translator"), request.intent.getData());
    }

    @Test public void picksBothFilesSubmitsAndReloads() throws Exception {
        MainActivity screen = open();
        assertEquals(0, rows(screen).getChildCount());
        // Submit stays hidden until a file has produced rows.
        assertEquals(View.GONE, screen.findViewById(R.id.submit).getVisibility());

        // An unknown authority makes StoragePath throw, which the screen reports as an "Error"
        // toast while leaving the rows unchanged.
        pick(screen, R.id.import_file, Uri.parse("content://com.example.unknown/document/1"));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(screen).getChildCount());

        pick(screen, R.id.import_file, DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents", "primary:Download/words.csv"));
        assertEquals("Uploaded Succesfully", ShadowToast.getTextOfLatestToast());
        assertEquals("words.csv", screen.tv(R.id.import_file).getText().toString());
        assertEquals(3, rows(screen).getChildCount());
        assertEquals("2", cell(screen, 2, R.id.number));
        assertEquals("thank you", cell(screen, 1, R.id.edito));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit).getVisibility());

        pick(screen, R.id.export_file, DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:" + download + "/french.csv"));
        assertEquals("french.csv", screen.tv(R.id.export_file).getText().toString());
        assertEquals(3, rows(screen).getChildCount());
        assertEquals("merci", cell(screen, 1, R.id.editt));
        assertEquals("", cell(screen, 2, R.id.editt));

        // Quotes and a comma in an edited cell show how values are escaped on export.
        screen.tv(rows(screen).getChildAt(2).findViewById(R.id.editt)).setText("au \"revoir\", ami");
        File export = new File(download, "Export.txt");
        // A directory named Export.txt blocks the file write, so submit reports "Error". Deleting
        // it lets the next submit succeed.
        export.mkdir();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        export.delete();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Exported Succesfully", ShadowToast.getTextOfLatestToast());
        // Worked example: au "revoir", ami is written as au revoir. ami, with its quotes dropped
        // and the comma turned into a period, and every value, the last included, is quoted and
        // followed by a comma.
        assertEquals("\"bonjour\",\"merci\",\"au revoir. ami\",",
                new String(Files.readAllBytes(new File(download, "Export.txt").toPath()), StandardCharsets.UTF_8));

        // A fresh screen rebuilds its rows from the paths that the picks stored.
        MainActivity reopened = open();
        assertEquals(3, rows(reopened).getChildCount());
        assertEquals("bye", cell(reopened, 2, R.id.edito));
        assertEquals("merci", cell(reopened, 1, R.id.editt));
    }

    private static TextToSpeech engine(MainActivity screen, String field) throws Exception {
        // getDeclaredField finds only fields declared on the screen class itself, so each screen
        // has to declare tts_im and tts_ex, and they cannot be private for get to read them.
        return (TextToSpeech) screen.getClass().getDeclaredField(field).get(screen);
    }

    @Test public void speaksEachRowInItsChosenLanguage() throws Exception {
        MainActivity screen = open();
        screen.putShared("IMPORT", download + "/words.csv");
        screen.putShared("EXPORT", download + "/french.csv");
        // The paths are stored first, so this second screen loads both files on start.
        ActivityController<? extends MainActivity> controller = Robolectric.buildActivity(this.screen).setup();
        screen = controller.get();
        // Runs the posted start-up work so the first import engine exists before it is read.
        ShadowLooper.idleMainLooper();
        // Kept to check that choosing a language shuts this engine down and replaces it.
        TextToSpeech first = engine(screen, "tts_im");

        String[] tags = screen.getResources().getStringArray(R.array.Locale);
        Spinner spinner = screen.sp(R.id.import_loc);
        assertEquals(tags.length, spinner.getCount());
        for (int i = 0; i < tags.length; i++)
            assertEquals(Locale.forLanguageTag(tags[i]).getDisplayLanguage(Locale.ENGLISH), spinner.getItemAtPosition(i));

        spinner.setSelection(1);
        screen.sp(R.id.export_loc).setSelection(2);
        // Lets the selection listeners run, which build new engines for the chosen languages.
        ShadowLooper.idleMainLooper();
        TextToSpeech original = engine(screen, "tts_im"), translation = engine(screen, "tts_ex");
        assertTrue(shadowOf(first).isShutdown());
        // Success is reported to each engine's init listener by hand, and only after that are the
        // languages checked.
        shadowOf(original).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(translation).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.forLanguageTag(tags[1]), shadowOf(original).getCurrentLanguage());
        assertEquals(Locale.forLanguageTag(tags[2]), shadowOf(translation).getCurrentLanguage());

        // Row 0's original button speaks its word through the import engine, and row 1's
        // translation button speaks its word through the export engine.
        rows(screen).getChildAt(0).findViewById(R.id.playo).performClick();
        assertEquals("hello", shadowOf(original).getLastSpokenText());
        rows(screen).getChildAt(1).findViewById(R.id.playt).performClick();
        assertEquals("merci", shadowOf(translation).getLastSpokenText());
        // Destroying the screen is expected to shut down both engines.
        controller.destroy();
        assertTrue(shadowOf(original).isShutdown() && shadowOf(translation).isShutdown());
    }

    @Test public void backAsksBeforeClosingTheApp() {
        MainActivity screen = open();
        // The first pass taps No and the screen stays open. The second taps Yes and the screen
        // finishes.
        for (boolean yes : new boolean[]{false, true}) {
            screen.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Exit", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            TypedValue shape = new TypedValue();
            dialog.getContext().getTheme().resolveAttribute(R.attr.shapeAppearanceOverlay, shape, true);
            // The dialog's theme has to set shapeAppearanceOverlay to the CurvedCorners style.
            assertEquals(R.style.CurvedCorners, shape.resourceId);
            dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            // AlertDialog dispatches button clicks through a main-thread handler, so the looper is
            // drained before isFinishing is checked.
            ShadowLooper.idleMainLooper();
            assertEquals(yes, screen.isFinishing());
        }
    }
}
