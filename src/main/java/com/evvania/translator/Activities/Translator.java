/*
 * Pairs a comma-separated file of source phrases with one of translations, shows them as numbered
 * rows, lets each side be read aloud, and writes the edited translations back out. Files chosen
 * through the document picker are stored in shared preferences under IMPORT and EXPORT by
 * onActivityResult. loadCSV rebuilds the rows from those stored paths, so it runs at creation and
 * again after each pick. One text-to-speech engine per language spinner is replaced on each
 * selection and shut down in onDestroy. The submit button gathers translations from the rows kept
 * in Views into a file in Downloads.
 */
package com.evvania.translator.Activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.evvania.translator.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Translator extends MainActivity
{
    /**
     * Rows in display order. Submit reads translations from it by index, so it must be replaced
     * together with the container's children, as loadCSV does.
     */
    List<View> Views = new ArrayList<>();
    TextToSpeech tts_im;
    TextToSpeech tts_ex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);
        // On Android 11 and later, broad file access needs the all-files settings screen instead
        // of a runtime grant, while earlier versions ask for read and write storage permissions.
        // onActivityResult acts only on request code 3, so returning from these prompts reloads
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(!Environment.isExternalStorageManager()){
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult(intent,101);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
        // Both listeners index this array by spinner position, which relies on its order matching
        // the spinner entries.
        String[] Locales = getResources().getStringArray(R.array.Locale);
        loadCSV();
        findViewById(R.id.import_file).setOnClickListener(v -> uploadFile("IMPORT"));
        findViewById(R.id.export_file).setOnClickListener(v -> uploadFile("EXPORT"));
        findViewById(R.id.submit).setOnClickListener(v -> {
            // Each translation becomes a quoted, comma-terminated field
            String content= "";
            // Example: rows holding Hola, amigo and Say "hi" give "Hola. amigo","Say hi", because
            // commas become periods and quotes are dropped, so loadCSV's split on commas keeps one
            // field per row.
            for(int i=0;i<Views.size();i++)
                content += "\"" + tv(Views.get(i).findViewById(R.id.editt)).getText().toString().replace(",",".").replace("\"","") + "\",";
            // Output always goes to Export.txt in the public Downloads directory, whatever path is
            // stored under EXPORT, and replaces any earlier export there.
            generateFileFromString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/Export.txt",content);
        });
        sp(R.id.import_loc).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new engine is made on each selection, and the previous one is shut down so that
                // its service connection is released. The language is set only after
                // initialization succeeds, using the locale at the same position as the spinner
                // item.
                if (tts_im != null)
                    tts_im.shutdown();
                tts_im = new TextToSpeech(Translator.this, status -> {
                    if (status == TextToSpeech.SUCCESS)
                        tts_im.setLanguage(Locale.forLanguageTag(Locales[position]));
                });
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp(R.id.export_loc).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the import engine, serving the play buttons of the translation column.
                if (tts_ex != null)
                    tts_ex.shutdown();
                tts_ex = new TextToSpeech(Translator.this, status -> {
                    if (status == TextToSpeech.SUCCESS)
                        tts_ex.setLanguage(Locale.forLanguageTag(Locales[position]));
                });
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Nothing is shown until an import path is stored. The export file is optional: a missing one
     * reads as an empty string, which splits to a single empty field, so only row 0 receives a
     * translation.
     */
    void loadCSV() {
        try {
            if(!getShared("IMPORT").equals("")) {
                tv(R.id.import_file).setText(getLastIndexName(getShared("IMPORT")));
                if(!getShared("EXPORT").equals(""))
                    tv(R.id.export_file).setText(getLastIndexName(getShared("EXPORT")));
                // Quotes are stripped before splitting, so "a","b", yields [a, b]. split drops
                // trailing empty fields, and the row count follows the import file alone.
                String[] importc = getStringFromFile(getShared("IMPORT")).replace("\"","").split(",");
                String[] exportc = getStringFromFile(getShared("EXPORT")).replace("\"","").split(",");
                Views = new ArrayList<>();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                LinearLayout container = findViewById(R.id.ntcontainer);
                container.removeAllViews();
                for(int i=0;i<importc.length;i++) {
                    View view = inflater.inflate(R.layout.row_translator, null);
                    ((TextView)view.findViewById(R.id.number)).setText("" + i);
                    TextView edito = view.findViewById(R.id.edito);
                    edito.setText(importc[i]);
                    EditText editt = view.findViewById(R.id.editt);
                    // When the export file has fewer fields than the import file, the index runs
                    // past its end and the row keeps an empty translation.
                    try { editt.setText(exportc[i]);
                    } catch (Exception ignored) {  }
                    // The text and the engine field are both read at click time, so edits are
                    // spoken with the engine from the latest spinner selection.
                    view.findViewById(R.id.playo).setOnClickListener(v -> Speak(edito.getText().toString(),TextToSpeech.QUEUE_FLUSH,tts_im));
                    view.findViewById(R.id.playt).setOnClickListener(v -> Speak(editt.getText().toString(),TextToSpeech.QUEUE_FLUSH,tts_ex));
                    container.addView(view);
                    Views.add(view);
                }
                findViewById(R.id.submit).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    public void uploadFile(String destiny) {
        // Both buttons share request code 3, so the DESTINY preference carries which slot the
        // picker is for across to onActivityResult.
        this.putShared("DESTINY",destiny);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");

        startActivityForResult(Intent.createChooser(intent,"Choose a file"),3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 3 && resultData != null) {
            try {
                // The result is stored as a plain path, which getStringFromFile later opens with
                // File.
                String filepath = StoragePath.getPath(this.getApplicationContext(), resultData.getData());
                if(getShared("DESTINY").equals("IMPORT")) {
                    this.putShared("IMPORT", filepath);
                    loadCSV();
                } else { this.putShared("EXPORT", filepath); loadCSV(); }
                sendToast("Uploaded Succesfully");
            } catch (Exception e) { sendToast("Error"); log(e.getMessage()); }
        }
    }

    public void Speak(String text, int queueMode, TextToSpeech tts) {
        // tts stays null until its spinner has fired, and that exception is swallowed.
        try { tts.speak(text, queueMode, null);
        } catch (Exception ignored) {} }

    /**
     * Example: /storage/emulated/0/Download/es.txt gives es.txt. A path without a slash is
     * returned whole, because lastIndexOf gives -1 and substring then starts at 0.
     */
    public static String getLastIndexName(String name) {
        return name.substring(name.lastIndexOf("/")+1); }

    /**
     * Any failure, including a missing file, is logged and becomes an empty string.
     */
    public static String getStringFromFile (String filePath)  {
        try {
            File fl = new File(filePath);
            FileInputStream fin = new FileInputStream(fl);
            String ret = convertStreamToString(fin);
            fin.close();
            return ret; }
        catch (Exception e) { log(e.getMessage()); return ""; } }

    /**
     * Lines are rejoined with a newline only between them, so a trailing line break in the file is
     * lost. The reader uses the default charset.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        Boolean firstLine = true;
        String line;
        while ((line = reader.readLine()) != null) {
            if(firstLine){
                sb.append(line);
                firstLine = false;
            } else {
                sb.append("\n").append(line);
            }
        }
        reader.close();
        return sb.toString();
    }

    public void generateFileFromString(String fname, String str){
        try {
            File file = new File(fname);
            // try-with-resources closes the writer even when append fails, and the outer catch
            // then reports the error with a toast.
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(str);
                writer.flush();
            }
            sendToast("Exported Succesfully");
        }catch (Exception e) { sendToast("Error"); log(e.getMessage()); }
    }

    /**
     * Both engines are shut down here so their service connections are released before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (tts_im != null)
            tts_im.shutdown();
        if (tts_ex != null)
            tts_ex.shutdown();
        super.onDestroy();
    }

    /**
     * Back never navigates directly. It always goes through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        alert_quit();
    }

    /**
     * Confirming calls finishAffinity, which closes this activity and those below it in the same
     * task, not only this screen.
     */
    void alert_quit(){
        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog)
                .setTitle("Exit")
                .setMessage("Do you want to exit the application ?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, which) -> finishAffinity())
                .setNegativeButton("No", (dialog, which) -> {})
                .show();
    }
}
