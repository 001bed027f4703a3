package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * This activity only sets up the base Activity and shows no content.
 */
public class MAXPROCloud extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
}
