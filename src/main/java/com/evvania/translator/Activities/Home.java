/*
 * Pairs two comma-separated files, an import (source) file and an export (translation) file, shows
 * them as editable rows with speech playback, and writes the edited translations back out. Paths
 * picked through the chooser are stored in preferences under IMPORT and EXPORT. loadCSV reads both
 * files back, splits them on commas and builds one row per import entry, keeping each row in
 * Views. The spinner selections rebuild the two TextToSpeech engines used by the rows' play
 * buttons. Submit joins the edited translations into quoted, comma-separated text in
 * Downloads/Export.txt.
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

public class Home extends MainActivity  {
    /**
     * Row views in display order. Submit reads each row's editt field, so this list must hold
     * exactly the rows built by the latest loadCSV.
     */
    List<View> Views = new ArrayList<>();
    /**
     * Speech engines for the import and export languages. Each is replaced on every spinner
     * selection and shut down in onDestroy.
     */
    TextToSpeech tts_im,tts_ex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);

        //File Permision
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // On Android 11 and later, the all-files access settings screen opens unless that
            // access is already granted.
            if (!Environment.isExternalStorageManager()) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())), 101);
            }
        }else  {
            // Older versions use the runtime read and write storage permission request instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},5);
        }

        // Both spinner listeners index this array by the selected position, so each spinner's
        // entries must line up with R.array.Locale.
        String[] Locales = getResources().getStringArray(R.array.Locale);

        // Restores rows from the files chosen earlier, if an import path has been stored.
        loadCSV();

        findViewById(R.id.import_file).setOnClickListener(V->uploadFile("IMPORT"));
        findViewById(R.id.export_file).setOnClickListener(V->uploadFile("EXPORT"));
        findViewById(R.id.submit).setOnClickListener(V->{
            String content="";
            // Commas in a translation become periods and quotes are removed, so the text cannot
            // break a field. Each field is then quoted and followed by a comma: rows Hola, amigo
            // and Sí give "Hola. amigo","Sí",
            for(int i=0;i<Views.size();i++)content=content+("\""+tv( Views.get(i).findViewById(R.id.editt)).getText().toString().replace(",",".").replace("\"","")+"\",");
            // FileWriter opens without append, so any earlier Export.txt in Downloads is
            // overwritten.
            generateFileFromString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/Export.txt",content);
        });


        sp(R.id.import_loc).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous engine is shut down so that its service connection is released.
                if (tts_im != null) tts_im.shutdown();
                // The language is set only in the init callback once it reports SUCCESS. position
                // is captured, so the tag matches the selection that created this engine.
                tts_im = new TextToSpeech(Home.this, status -> {
                    if (status == TextToSpeech.SUCCESS) tts_im.setLanguage(Locale.forLanguageTag(Locales[position]));
                });
              }
              @Override public void onNothingSelected(AdapterView<?> parent) { }
        });
        sp(R.id.export_loc).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same scheme for the export-side engine, using the same Locale array.
                if (tts_ex != null) tts_ex.shutdown();
                tts_ex = new TextToSpeech(Home.this, status -> {
                    if (status == TextToSpeech.SUCCESS) tts_ex.setLanguage(Locale.forLanguageTag(Locales[position]));
                });
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

    }

    //Methods
    void loadCSV(){
        try {
            // No rows are built until an import path exists; the export path is optional. With no
            // export path, getStringFromFile gets an empty path, fails and returns "", so
            // export_string becomes one empty entry.
            if (!getShared("IMPORT").equals("")) {
                tv(R.id.import_file).setText(getLastIndexName(getShared("IMPORT")));
                if(!getShared("EXPORT").equals(""))tv(R.id.export_file).setText(getLastIndexName(getShared("EXPORT")));
                // Quotes are stripped before splitting, which reverses the Submit format:
                // "Hello","World", gives Hello and World, because split drops the trailing empty
                // entry.
                String[] import_string = getStringFromFile(getShared("IMPORT")).replace("\"","").split(",");
                String[] export_string = getStringFromFile(getShared("EXPORT")).replace("\"","").split(",");

                // A fresh list and a cleared container make a reload replace the rows instead of
                // appending to them.
                Views = new ArrayList<>();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                LinearLayout container=findViewById(R.id.ntcontainer);
                container.removeAllViews();

                // The import file sets the row count. Extra export entries are ignored.
                for(int i=0;i<import_string.length;i++){
                    View view = inflater.inflate(R.layout.row_translator, null);
                    tv(view.findViewById(R.id.number)).setText(""+i);
                    TextView edito=view.findViewById(R.id.edito);
                    edito.setText(import_string[i]);
                    EditText editt=view.findViewById(R.id.editt);

                    // When the export file has fewer entries, the out-of-bounds read is swallowed
                    // and that row's translation stays empty.
                    try{editt.setText(export_string[i]);}catch (Exception ignore){ }

                    // The text is read at click time, and the engine field is read then too, so a
                    // later spinner change also applies to rows already built.
                    view.findViewById(R.id.playo).setOnClickListener(V->Speak(edito.getText().toString(),TextToSpeech.QUEUE_FLUSH,tts_im));
                    view.findViewById(R.id.playt).setOnClickListener(V->Speak(editt.getText().toString(),TextToSpeech.QUEUE_FLUSH,tts_ex));
                    container.addView(view);
                    Views.add(view);
                }
                // Submit appears only after an import file has been loaded.
                findViewById(R.id.submit).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){log(e.getMessage());}
    }
    /**
     * The target side is saved in preferences because the picked file arrives later in
     * onActivityResult, which reads DESTINY to decide where to store it. Any MIME type may be
     * chosen.
     */
    public void uploadFile(String Destiny){
            putShared("DESTINY",Destiny);
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 3);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 3 is the file chooser. A cancelled pick has null data and is ignored.
        if (requestCode == 3 && resultData != null) {
            try {
                // The returned path is stored as is, and loadCSV later opens it with
                // FileInputStream.
                String filepath= StoragePath.getPath(getApplicationContext(), resultData.getData());
                // Either branch reloads both files, so picking a file for one side rebuilds every
                // row and discards unsaved edits.
                if(getShared("DESTINY").equals("IMPORT")){putShared("IMPORT",filepath);loadCSV();}
                else {putShared("EXPORT",filepath);loadCSV();}
                sendToast("Uploaded Succesfully");
            } catch (Exception e) {
                sendToast("Error");
                log(e.getMessage());
            }
        }
    }

    /**
     * Exceptions from speak are swallowed, so pressing play before an engine exists (null tts)
     * does nothing.
     */
    public void Speak(String text, int queueMode, TextToSpeech tts){
        try{
            tts.speak(text, queueMode, null);
        }catch(Exception ignored){ }
    }
    /**
     * Returns the text after the last slash: /sdcard/Download/words.csv gives words.csv. A path
     * without a slash has lastIndexOf -1, so it comes back whole.
     */
    public static String getLastIndexName(String Fullpath){return Fullpath.substring(Fullpath.lastIndexOf("/") + 1);}
    /**
     * Returns the whole file as text, or "" on any error such as a missing file. loadCSV then sees
     * that as a single empty entry.
     */
    public static String getStringFromFile(String filePath) {
        try {
            File fl = new File(filePath);
            FileInputStream fin = new FileInputStream(fl);
            String ret = convertStreamToString(fin);
            //Make sure you close all streams.
            fin.close();
            return ret;
        } catch (Exception e) {
            Home.log(e.getMessage());
            return "";
        }
    }
    /**
     * Lines are rejoined with \n and no trailing newline, so a\r\nb\n comes back as a\nb.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        Boolean firstLine = true;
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
    /**
     * The writer is closed by try-with-resources even if append throws, and the toast reports the
     * outcome either way.
     */
    public void generateFileFromString(String filepath, String text){
        try{
            File file = new File(filepath);
            try (FileWriter fileWriter = new FileWriter(file)) {
                fileWriter.append(text);
                fileWriter.flush();
            }
            sendToast("Exported Succesfully");
        }catch (Exception e){sendToast("Error");log(e.getMessage());}
    }

    /**
     * Both speech engines are released before the activity is destroyed.
     */
    @Override protected void onDestroy(){
        if(tts_im!=null)tts_im.shutdown();
        if(tts_ex!=null)tts_ex.shutdown();
        super.onDestroy();
    }
    /**
     * Back asks for confirmation instead of closing. Yes calls finishAffinity, which finishes this
     * activity and those below it in the task.
     */
    @Override public void onBackPressed(){alert_quit();}
    void alert_quit(){
        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog).setTitle("Exit").setMessage("Do you want to exit the application ?").setCancelable(true).setPositiveButton("Yes", (dialog, which) -> {finishAffinity();}).setNegativeButton("No", (dialog, which) -> {}).show();
    }
}
