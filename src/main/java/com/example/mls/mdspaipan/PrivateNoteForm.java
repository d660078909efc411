/*
 * Shows the privacy policy layout; the back image finishes the activity, returning to whichever
 * screen started it.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.os.Bundle;

/**
 * 隐私政策
 */
public class PrivateNoteForm extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_note);
        findViewById(R.id.private_note_back_iv).setOnClickListener(v -> finish());
    }
}
