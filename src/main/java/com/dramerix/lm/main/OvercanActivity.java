/*
 * Lets the user shrink the picture evenly on all four screen sides with the D-pad by writing
 * overscan values into the global system settings. The level read in onCreate is kept in
 * savedLevel, and the confirmed flag decides whether leaving keeps the new level or restores
 * savedLevel. Each change rereads the stored level, adjusts it and writes it back.
 */
package com.dramerix.lm.main;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dramerix.lm.R;
import com.dramerix.lm.utils.OverscanUtils;

import java.util.Locale;
import java.util.Objects;

public class OvercanActivity extends AppCompatActivity {
    public int savedLevel;
    public boolean confirmed = false;

    /**
     * The flag is set before leaving so that onPause keeps the current level instead of restoring
     * the saved one.
     */
    public void Accept(View view) {
        confirmed = true;

        onBackPressed();

    }

    public final void adjustOverscan(String command){

        int level = OverscanUtils.getLevel(getApplicationContext());

        // INCREASE acts only from 0 to 99 and DECREASE only from 1 to 100, so the level stays
        // within 0 to 100.
        if(command.equals("INCREASE")&&level>=0&&level<100){
            level=level+1;
        }

        if(command.equals("DECREASE")&&level>0&&level<=100){
            level=level-1;
        }

        if(command.equals("RESET")){
            level=0;
        }

        if(command.equals("CANCEL")){
            level=savedLevel;
        }

        // Each step is 0.001250 of the screen on every side
        level=level*1250;

        // For example, level 6 becomes 7500 and formats as "0.007500", which is repeated once per
        // side.
        String value= String.format(Locale.US,"0.%06d",level);
        String values= value+" "+value+" "+value+" "+value;

        Settings.Global.putString(getContentResolver(), "overscan_values", values);

        // A level of zero turns overscan off as well as writing zero margins.
        if(level==0){
            Settings.Global.putInt(getContentResolver(), "overscan_enabled", 0);
        }
        else {
            Settings.Global.putInt(getContentResolver(), "overscan_enabled", 1);
        }

    }

    public void Cancel(View view) {
        confirmed = false;
        adjustOverscan("CANCEL");
        onBackPressed();
    }

    /**
     * Reset counts as confirmed, so leaving afterwards keeps the zero level.
     */
    public void Reset(View view) {
        adjustOverscan("RESET");
        confirmed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overcan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // This is the level that CANCEL restores.
        savedLevel = OverscanUtils.getLevel(getApplicationContext());
        confirmed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up narrows the margins and down widens them; the key is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            adjustOverscan("DECREASE");
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            adjustOverscan("INCREASE");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void  onPause() {

        if(!confirmed) {
            adjustOverscan("CANCEL");
        }
        super.onPause();
    }

    /** Called when the user is leaving the activity, e.g. by pressing Home. */
    @Override
    public void onUserLeaveHint() {
        if(!confirmed) {
            adjustOverscan("CANCEL");
        }
        super.onUserLeaveHint();
    }
}
