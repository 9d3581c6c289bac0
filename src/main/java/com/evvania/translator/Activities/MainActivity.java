/*
 * Wraps Android calls that the screen subclasses reuse, so every screen reads and writes the same
 * private "translator" preferences file and logs under one tag. A string put by one screen through
 * putShared is read back by getShared on any other screen.
 */
package com.evvania.translator.Activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's activities: stored strings, navigation, view lookups, toasts and logging. */
public class MainActivity extends AppCompatActivity {

    /** The stored string for key, or "" when none is stored. */
    public String getShared(String key) {
        return getSharedPreferences("translator", MODE_PRIVATE).getString(key, "");
    }

    public void putShared(String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to getShared at
        // once.
        getSharedPreferences("translator", MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void startActivityFade(Class<?> activity) {
        startActivity(new Intent(this, activity));
        // Comes after startActivity so the fade replaces the default transition of that launch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public TextView tv(int id) { return findViewById(id); }
    /**
     * Casts a view already found, such as a row's child, and throws ClassCastException if it is
     * not a TextView.
     */
    public TextView tv(View view) { return (TextView) view; }
    public Spinner sp(int id) { return findViewById(id); }

    public void sendToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public static void log(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d("Translator", String.valueOf(message));
    }
}
