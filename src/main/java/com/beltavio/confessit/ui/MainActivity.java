/*
 * Hosts the examine fragment and counts app uses for the web notice. It routes menu picks, sin
 * checkbox clicks and commandment detail clicks to the application object or to dialogs. Fragments
 * that show shared data register with startTrackingFragment and are told to redraw through
 * notifyDataSetChanged, which onResume also calls. Save picks between a new-session dialog and an
 * overwrite confirmation, depending on whether a session is current.
 */
package com.beltavio.confessit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.beltavio.confessit.CommandmentItem;
import com.beltavio.confessit.ConfessApplication;
import com.beltavio.confessit.CustomPopupAd;
import com.beltavio.confessit.IDataSetChangedListener;
import com.beltavio.confessit.MarketUriFactory;
import com.beltavio.confessit.R;
import com.beltavio.confessit.ui.Dialog.OverwriteSessionDialogFragment;
import com.beltavio.confessit.ui.Dialog.SaveSessionDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: shows the examine list, its menu and the dialogs opened from it, and tells the
 * tracked fragments when the shared data changes.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The web-version notice shows once the app is this many days installed and used this often.
     */
    private static final int WEB_NOTICE_DAYS_AFTER_INSTALL = 5;
    private static final int WEB_NOTICE_APP_USES = 10;

    /**
     * Listeners registered by fragments; add allows duplicates, so a fragment registered twice is
     * notified twice and needs two stopTrackingFragment calls.
     */
    private final List<IDataSetChangedListener> mTrackedFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ExamineFragment.getTitle());
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ExamineFragment())
                    .commit();
        }
        // The use is counted before displayAd checks the counts, so this start is included; with 8
        // uses stored and an install date 6 days back, this start makes 9 and shows nothing, and
        // the next start makes 10 and shows the notice.
        CustomPopupAd.increaseAppUsed(this);
        CustomPopupAd.displayAd(this, WEB_NOTICE_DAYS_AFTER_INSTALL, WEB_NOTICE_APP_USES, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session may have been loaded on another screen.
        notifyDataSetChanged();
    }

    public void startTrackingFragment(IDataSetChangedListener fragment) {
        mTrackedFragments.add(fragment);
    }

    public void stopTrackingFragment(IDataSetChangedListener fragment) {
        mTrackedFragments.remove(fragment);
    }

    public void notifyDataSetChanged() {
        // Listeners must not start or stop tracking from inside their notifyDataSetChanged, since
        // changing the ArrayList during this for-each throws ConcurrentModificationException.
        for (IDataSetChangedListener fragment : mTrackedFragments) {
            fragment.notifyDataSetChanged();
        }
    }

    public void showDialogFragment(DialogFragment dialogFragment) {
        // Showing through the fragment manager lets the dialog be restored after recreation, as
        // the save dialog is with its password box still ticked.
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Click handler of a sin's checkbox, which carries the sin id as its tag.
     */
    public void onSinCheckClick(View view) {
        // When this handler runs the checkbox has already toggled, so isChecked gives the new
        // state; the tag must be an Integer or the cast fails.
        getConfessApplication().setSinIdSelected((Integer) view.getTag(), ((CheckBox) view).isChecked());
    }

    /**
     * Click handler of a commandment's detail button, which carries the commandment id as its tag.
     */
    public void onCommandmentDetailClick(View view) {
        // The tag must be an Integer commandment id that is present in the map.
        CommandmentItem commandment = getConfessApplication().getCommandmentMap().get((Integer) view.getTag());
        new AlertDialog.Builder(this)
                .setTitle(commandment.getTitle())
                .setMessage(commandment.getDetail())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            // With no current session the save dialog asks for a name; once a session is saved or
            // loaded, save first asks whether to overwrite it.
            if (getConfessApplication().getCurrentSession() == null) {
                showDialogFragment(new SaveSessionDialogFragment());
            } else {
                showDialogFragment(OverwriteSessionDialogFragment.newInstance());
            }
        } else if (id == R.id.menu_load) {
            startActivity(new Intent(this, LoadSessionActivity.class));
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.menu_rate) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUriFactory.getMarketURI())));
        } else if (id == R.id.menu_about) {
            WebView about = new WebView(this);
            // The WebView loads the asset URL returned for the key app and is shown as the
            // dialog's custom view.
            about.loadUrl(MarketUriFactory.getAboutAssetName("app"));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.menu_about)
                    .setView(about)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // Unhandled items go to the superclass; every branch above falls through to return
            // true, marking the pick as handled.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private ConfessApplication getConfessApplication() {
        return (ConfessApplication) getApplication();
    }
}
