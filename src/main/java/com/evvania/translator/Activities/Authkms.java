/*
 * Plays a one-time intro. It first stores APP_INTRO as "Y", then fades in four text views one
 * second apart, and opens Home at the four-second mark.
 */
package com.evvania.translator.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evvania.translator.R;

public class Authkms extends MainActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authkms);
        // AuthSplash checks this same key, so once it reads "Y" later launches go straight to
        // Home. The flag is stored before any animation runs, so it is saved even if the sequence
        // is cut short.
        putShared("APP_INTRO", "Y");
        // Each view gets its own Animation object loaded from the same fadein resource, so the
        // four fades, started at different times, keep separate timing.
        Animation a1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        Animation a2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        Animation a3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        Animation a4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);

        tv(R.id.kmlabs).setText(Html.fromHtml("KM <font color=#0ea691>LABS"));
        findViewById(R.id.kmlabs).startAnimation(a1);
        // All three delays are measured from onCreate rather than chained, so they fire at 1, 2
        // and 3 seconds. Each view is made visible just before its fade starts.
        new Handler().postDelayed(()->{
            findViewById(R.id.dream).setVisibility(View.VISIBLE);
            findViewById(R.id.dream).startAnimation(a2);
        },1000);
        new Handler().postDelayed(()->{
            findViewById(R.id.grow).setVisibility(View.VISIBLE);
            findViewById(R.id.grow).startAnimation(a3);
        },2000);
        new Handler().postDelayed(()->{
            findViewById(R.id.together).setVisibility(View.VISIBLE);
            findViewById(R.id.together).startAnimation(a4);
        },3000);

        // Home opens one second after the last fade begins.
        new Handler().postDelayed(()->startActivityFade(Home.class),4000);

    }



}
