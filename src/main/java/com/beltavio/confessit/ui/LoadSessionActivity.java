/*
 * Shows the saved session names in a plain ListView built in code, and on a tap tries to load that
 * session with no password. An unprotected session loads and the screen closes; a protected one
 * makes loadSession throw, so a password prompt for that name is shown instead while this screen
 * stays open.
 */
package com.beltavio.confessit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltavio.confessit.ConfessApplication;
import com.beltavio.confessit.ui.Dialog.PasswordPromptDialogFragment;

import java.security.GeneralSecurityException;

/**
 * Lists the saved sessions; a tap loads one, asking for its password first when it has one.
 */
public class LoadSessionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView sessions = new ListView(this);
        // Names come from getSavedSessions, so they follow first-save order; the list is built
        // once and is not refreshed while the screen is open.
        sessions.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getConfessApplication().getSavedSessions()));
        sessions.setOnItemClickListener(this);
        setContentView(sessions);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds the names themselves, so the item at the position is the session name.
        String sessionName = (String) parent.getItemAtPosition(position);
        try {
            // Without a password only an unprotected session loads.
            getConfessApplication().loadSession(sessionName, null);
            finish();
        } catch (GeneralSecurityException e) {
            PasswordPromptDialogFragment.newInstance(sessionName).show(getSupportFragmentManager(), "dialog");
        }
    }

    private ConfessApplication getConfessApplication() {
        return (ConfessApplication) getApplication();
    }
}
