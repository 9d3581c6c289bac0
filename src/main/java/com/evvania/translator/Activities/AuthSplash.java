/*
 * Routes on the stored APP_INTRO value: until it equals "Y" the Authkms intro opens at once,
 * otherwise Home opens after a two-second delay.
 */
package com.evvania.translator.Activities;

import android.os.Bundle;
import android.os.Handler;

import com.evvania.translator.R;

public class AuthSplash extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authsplash);
        if (!getShared("APP_INTRO").equals("Y")) startActivityFade(Authkms.class);
        else new Handler().postDelayed(() -> startActivityFade(Home.class),2000);
    }
}
