package com.beltavio.confessit.ui.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.beltavio.confessit.ConfessApplication;
import com.beltavio.confessit.R;
import com.beltavio.confessit.ui.MainActivity;

/**
 * Prompts for a name and optional password, then saves, or hands off to the overwrite confirmation
 * when the name already exists.
 */
public class SaveSessionDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout container;
    private EditText sessionNameInput;
    private CheckBox usePasswordCheckbox;
    private EditText passwordInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View saveDialogLayout = getActivity().getLayoutInflater().inflate(R.layout.save_dialog_layout, null);

        container = (LinearLayout) saveDialogLayout.findViewById(R.id.save_dialog_container);
        sessionNameInput = (EditText) saveDialogLayout.findViewById(R.id.sessionName);
        usePasswordCheckbox = (CheckBox) saveDialogLayout.findViewById(R.id.useSessionPassword);
        passwordInput = (EditText) saveDialogLayout.findViewById(R.id.sessionPassword);
        usePasswordCheckbox.setOnCheckedChangeListener(this);

        // The password field starts detached unless the checkbox is checked; the checkbox listener
        // adds and removes it afterwards, also when a recreated dialog restores the checkbox.
        if (!usePasswordCheckbox.isChecked()) {
            container.removeView(passwordInput);
        }

        // Autofill the existing session name if there is one.
        String currentSession = getConfessApplication().getCurrentSession();
        if (currentSession != null) {
            sessionNameInput.setText(currentSession);
            // The autofilled name is selected so typing replaces it in one step.
            sessionNameInput.selectAll();
        }

        // Focus the session name input at the start of the dialog.
        sessionNameInput.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(saveDialogLayout)
                .setTitle(getString(R.string.menu_save))
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.save, this)
                .create();

        // Pan the window and always show soft input when the dialog shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dismiss();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {

            // An empty name is passed on as is; nothing here rejects it.
            String sessionName = sessionNameInput.getText().toString();
            // Null means no password, which stays null when the checkbox is unchecked, even if
            // text was entered earlier.
            String password = null;
            if (usePasswordCheckbox.isChecked()) {
                password = passwordInput.getText().toString();
            }

            // Check if an existing session was saved with the given name.
            if (getConfessApplication().getSavedSessions().contains(sessionName)) {
                // An exact name match in getSavedSessions routes to confirmation instead of
                // saving.
                showOverwriteDialog(sessionName, password);
            } else {
                getConfessApplication().saveSession(sessionName, password);

                // Notify the activity that a new session was added.
                ((MainActivity) getActivity()).notifyDataSetChanged();
                // notifyDataSetChanged and the toast run while the fragment is still attached;
                // dismiss sits between them.
                dismiss();
                Toast.makeText(getContext(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showOverwriteDialog(String sessionName, String password) {
        // Dismiss before showing the overwrite dialog; getActivity is then used to show it while
        // the fragment is still attached.
        dismiss();
        OverwriteSessionDialogFragment verifyOverwrite = OverwriteSessionDialogFragment.newInstance(sessionName, password);
        ((MainActivity) getActivity()).showDialogFragment(verifyOverwrite);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

        // Checked change listener for user password checkbox
        if (view == usePasswordCheckbox) {
            if (usePasswordCheckbox.isChecked()) {
                // addView appends, so the field goes back in as the last child of the container.
                container.addView(passwordInput);
            } else {
                container.removeView(passwordInput);
            }
        }
    }

    private ConfessApplication getConfessApplication() {
        return (ConfessApplication) getActivity().getApplication();
    }
}
