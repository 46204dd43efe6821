/*
 * Starts an activity with no content of its own, logging any exception the base class throws while
 * it is created.
 */
package com.pelrovan.admob.click;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ClickActivity extends Activity {
    protected void onCreate(android.os.Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.e("Click Client", "Error while creating dialog", e);
        }
    }
}
