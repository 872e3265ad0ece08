/*
 * Asks for the password of a named session and loads that session only when the password checks
 * out. The session name travels in the fragment arguments, and onCreateDialog builds the view and
 * stores the password field for the load handler. After the dialog shows, the load button's
 * listener is swapped for this fragment's View listener, so a wrong password leaves the dialog
 * open with a toast. A successful load dismisses the dialog and finishes the host activity, while
 * cancel only dismisses.
 */
package com.beltavio.confessit.ui.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.beltavio.confessit.ConfessApplication;
import com.beltavio.confessit.R;

import java.security.GeneralSecurityException;

/**
 * Displays a dialog prompting the user for a password, given a session to load.
 */
public class PasswordPromptDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Key for the name of the session to be loaded.
     *
     * Type: String.
     *
     */
    private static final String KEY_SESSION_NAME = "sessionName";

    /**
     * Set in onCreateDialog and read by the load handler, which can only run after the dialog has
     * been shown.
     */
    private EditText passwordInput;

    /**
     * The name is kept in the arguments bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    public static PasswordPromptDialogFragment newInstance(String sessionName) {

        PasswordPromptDialogFragment fragment = new PasswordPromptDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SESSION_NAME, sessionName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the name of the session to be loaded.
     */
    private String getSessionName() {
        return getArguments().getString(KEY_SESSION_NAME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View passwordLayout = getActivity().getLayoutInflater().inflate(R.layout.password_dialog_layout, null);
        TextView dialogText = (TextView) passwordLayout.findViewById(R.id.dialogText);
        passwordInput = (EditText) passwordLayout.findViewById(R.id.sessionPassword);
        // Fills the resource string's placeholder with the session name.
        dialogText.setText(String.format(getString(R.string.is_password_protected), getSessionName()));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(passwordLayout)
                .setTitle(R.string.enter_password)
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.load, this)
                .create();

        // Set onClick listener for load button so the dialog is not dismissed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button is only available once the dialog is shown, which is why the swap
                // happens in onShow rather than after create().
                Button loadButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // This replaces the builder's positive listener, so the DialogInterface onClick
                // never sees the load button and the automatic dismiss is skipped.
                loadButton.setOnClickListener(PasswordPromptDialogFragment.this);
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
       return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Click listener for the load button.
     */
    @Override
    public void onClick(View view) {

        String password = passwordInput.getText().toString();
        // The password is checked first, and loadSession can still reject it by throwing
        // GeneralSecurityException, which shows the same invalid-password toast.
        if (getConfessApplication().verifyPassword(getSessionName(), password)) {
            try {
                getConfessApplication().loadSession(getSessionName(), password);
                getDialog().dismiss();
                // Dismisses before finishing the hosting activity, so the dialog does not outlive
                // it.
                getActivity().finish();
            } catch (GeneralSecurityException e) {
                Toast.makeText(getContext(), R.string.password_invalid, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.password_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    private ConfessApplication getConfessApplication() {
        return (ConfessApplication) getActivity().getApplication();
    }
}
