package com.beltavio.confessit.ui.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.beltavio.confessit.ConfessApplication;
import com.beltavio.confessit.R;
import com.beltavio.confessit.ui.MainActivity;

/**
 * Confirms overwriting a session, either the current one or a named one with a password; the mode
 * is fixed by which newInstance built it.
 */
public class OverwriteSessionDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Indicates whether the current session should be overwritten.
     *
     * Type: Boolean
     */
    private final static String KEY_CURRENT_SESSION = "currentSession";

    /**
     * Name of session to overwrite, if {@link #KEY_CURRENT_SESSION} is false.
     */
    private final static String KEY_SESSION_NAME = "sessionName";

    /**
     * Password to include when saving, if {@link #KEY_CURRENT_SESSION} is false.
     */
    private final static String KEY_PASSWORD = "password";

    /**
     * Empty public constructor so the framework can re-create the fragment; state travels only in
     * the arguments bundle.
     */
    public OverwriteSessionDialogFragment() {}

    /**
     * Builds an instance of {@link OverwriteSessionDialogFragment} that will overwrite
     * and save the current session.
     */
    public static OverwriteSessionDialogFragment newInstance() {

        // Arguments are used rather than constructor fields so the mode survives the fragment
        // being re-created.
        OverwriteSessionDialogFragment fragment = new OverwriteSessionDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CURRENT_SESSION, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an instance of {@link OverwriteSessionDialogFragment}, given a session name and assigned password.
     * If an existing session name matches {@code sessionName}, it will be overwritten.
     *
     * @param sessionName session name to save.
     * @param password assigned password.
     */
    public static OverwriteSessionDialogFragment newInstance(String sessionName, String password) {
        OverwriteSessionDialogFragment fragment = new OverwriteSessionDialogFragment();
        Bundle args = new Bundle();
        // False selects saveSession with the stored name and password rather than
        // overwriteCurrentSession.
        args.putBoolean(KEY_CURRENT_SESSION, false);
        args.putString(KEY_SESSION_NAME, sessionName);
        // A null password is stored as given, so a save without a password carries it through
        // unchanged.
        args.putString(KEY_PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Indicates whether the current session should be overwritten.
     */
    private boolean shouldOverwriteCurrentSession() {
        return getArguments().getBoolean(KEY_CURRENT_SESSION);
    }

    /**
     * Returns the name the session will be saved as.
     */
    private String getSessionName() {

        // The current-session instance never stores a name, so the lookup falls back to the
        // application's current session.
        String name = getArguments().getString(KEY_SESSION_NAME);
        if (name == null) {
            return getConfessApplication().getCurrentSession();
        }
        return name;
    }

    /**
     * Returns the password to be assigned to the session being saved.
     */
    private String getPassword() {
        return getArguments().getString(KEY_PASSWORD);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title and message are built when the dialog is created, so the session name shown is
        // the one in effect at that moment.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Overwrite?")
                .setMessage(String.format("Overwrite session \"%s\"?", getSessionName()))
                .setPositiveButton("Overwrite", this)
                .setNegativeButton("No", this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == AlertDialog.BUTTON_NEGATIVE) {
            // Dismiss first, then reopen the save dialog, so the two dialogs are never shown
            // together.
            dismiss();
            // Return to the SaveSession dialog.
            ((MainActivity) getActivity()).showDialogFragment(new SaveSessionDialogFragment());

        } else if (which == AlertDialog.BUTTON_POSITIVE) {
            // Current-session mode ignores any name or password and calls overwriteCurrentSession.
            if (shouldOverwriteCurrentSession()) {
                getConfessApplication().overwriteCurrentSession();
            } else {
                getConfessApplication().saveSession(getSessionName(), getPassword());
            }

            ((MainActivity) getActivity()).notifyDataSetChanged();
            dismiss();
            // The toast uses getActivity after dismiss, which relies on the fragment still being
            // attached at this point.
            Toast.makeText(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();
        }
    }

    private ConfessApplication getConfessApplication() {
        return (ConfessApplication) getActivity().getApplication();
    }
}
