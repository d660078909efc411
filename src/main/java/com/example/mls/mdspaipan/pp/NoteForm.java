/*
 * Looks up, at run time, the string resource in this package whose name is NoteSettings.noteKey
 * and shows it; the back image closes the page.
 */
package com.example.mls.mdspaipan.pp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.almanac.core.lib.note.NoteSettings;

import com.example.mls.mdspaipan.R;

/**
 * 说明页：显示 NoteSettings.noteKey 所指的字符串资源
 */
public class NoteForm extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        // getIdentifier returns 0 when no string has that name, and getString(0) then throws
        // Resources.NotFoundException.
        int id = getResources().getIdentifier(NoteSettings.noteKey, "string", getPackageName());
        ((TextView) findViewById(R.id.note_tv)).setText(getString(id));
        findViewById(R.id.note_back_iv).setOnClickListener(v -> finish());
    }
}
