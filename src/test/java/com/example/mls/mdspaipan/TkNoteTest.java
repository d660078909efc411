/*
 * Walks the agreement screen. Its text names 《服务协议》, and its policy link opens PrivateNoteForm.
 * The policy screen shows non-empty text and finishes on its back icon, and the agreement screen
 * then finishes on its own back icon.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TkNoteTest {

    @Test
    public void agreementLinksToPolicyAndBackCloses() {
        TkNote note = Robolectric.buildActivity(TkNote.class).setup().get();
        String text = ((TextView) note.findViewById(R.id.tk_note1_tv)).getText().toString();
        assertTrue(text.contains("《服务协议》"));

        note.findViewById(R.id.tk_pbtn_tv).performClick();
        Intent open = shadowOf(note).getNextStartedActivity();
        assertEquals(PrivateNoteForm.class.getName(), open.getComponent().getClassName());

        // The policy activity is built from the captured intent, so it starts with whatever extras
        // TkNote put in.
        PrivateNoteForm policy = Robolectric.buildActivity(PrivateNoteForm.class, open).setup().get();
        assertFalse(((TextView) policy.findViewById(R.id.private_note_tv)).getText().toString().isEmpty());
        policy.findViewById(R.id.private_note_back_iv).performClick();
        // isFinishing turns true once the back click calls finish.
        assertTrue(policy.isFinishing());

        note.findViewById(R.id.activity_tk_note_view_title_back_iv).performClick();
        assertTrue(note.isFinishing());
    }
}
