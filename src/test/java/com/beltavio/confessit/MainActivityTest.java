/*
 * Drives MainActivity under Robolectric through the examine list, the save, overwrite and load
 * flows, the detail dialog, the help, rate and about screens and the web notice. Each test checks
 * both the views and the application object. Each test starts from the activity set up in @Before,
 * and helpers idle the main looper so that dialogs and posted work appear before assertions read
 * them. Rows are addressed by their visible position in the expanded list, so check(1) is sin 1
 * and check(4) is sin 3.
 */
package com.beltavio.confessit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltavio.confessit.ui.HelpActivity;
import com.beltavio.confessit.ui.LoadSessionActivity;
import com.beltavio.confessit.ui.MainActivity;
import com.beltavio.confessit.ui.Dialog.SaveSessionDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app does, each used from MainActivity as it starts. The list shows rows 0 to 6 on this
 * screen: commandment 1, sins 1 and 2, commandment 2, sins 3 and 4, commandment 3.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ConfessApplication app;
    private ExpandableListView list;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the examine fragment and its list exist
        // afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = (ConfessApplication) activity.getApplication();
        list = activity.findViewById(android.R.id.list);
    }

    @Test
    public void startShowsTheTenCommandmentsWithTheirSinsUnchecked() {
        assertEquals(activity.getString(R.string.fragment_examine), activity.getTitle().toString());
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        for (int group = 0; group < 10; group++) {
            // Every group starts expanded, so each group's sin rows directly follow its group row.
            assertTrue(list.getExpandableListAdapter().getChildrenCount(group) >= 2);
            assertTrue(list.isGroupExpanded(group));
        }
        assertEquals("First Commandment", text(list.getChildAt(0), R.id.group_title));
        assertEquals("Have I missed my daily prayers?", text(list.getChildAt(1), R.id.sin_text));
        assertFalse(check(1).isChecked());
        assertNull("no web notice on the first use", ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappedSinsAreSelectedAndStayCheckedAfterARefresh() {
        // Row 1 is sin 1, row 4 is sin 3 and row 5 is sin 4; sin 4 is tapped twice and so ends
        // unselected.
        check(1).performClick();
        check(4).performClick();
        check(5).performClick();
        check(5).performClick();
        // The refresh rebinds rows from the application state, so the checkboxes below show what
        // was stored rather than only what was tapped.
        activity.notifyDataSetChanged();
        idle();
        // Of sins 1 to 4, only 1 and 3 should be selected.
        for (int sinId = 1; sinId <= 4; sinId++) {
            assertEquals(sinId == 1 || sinId == 3, app.isSinIdSelected(sinId));
        }
        assertTrue(check(1).isChecked() && check(4).isChecked());
        assertFalse(check(2).isChecked() || check(5).isChecked());
    }

    @Test
    public void saveDialogSavesANewNameAndConfirmsBeforeOverwritingOne() {
        activity.showDialogFragment(new SaveSessionDialogFragment());
        AlertDialog save = latestDialog();
        ((EditText) save.findViewById(R.id.sessionName)).setText("Lent");
        // Ticking the box reveals the password field that is filled in next.
        save.findViewById(R.id.useSessionPassword).performClick();
        ((EditText) save.findViewById(R.id.sessionPassword)).setText("secret");
        click(save, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Lent", app.getCurrentSession());
        assertFalse(app.verifyPassword("Lent", null));

        check(1).performClick();
        // With Lent current, the save dialog opens prefilled with that name.
        activity.showDialogFragment(new SaveSessionDialogFragment());
        AlertDialog again = latestDialog();
        assertEquals("Lent", ((EditText) again.findViewById(R.id.sessionName)).getText().toString());
        click(again, AlertDialog.BUTTON_POSITIVE);
        // Confirming an existing name opens a separate overwrite confirmation rather than saving
        // at once.
        AlertDialog overwrite = latestDialog();
        assertNotSame(again, overwrite);
        click(overwrite, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, app.getSavedSessions().size());
        // The second save left the password box unticked, so the overwritten session has no
        // password.
        assertTrue("saved without a password this time", app.verifyPassword("Lent", null));
        // Sin 1 is unticked here and then comes back by loading Lent, which shows that the
        // overwrite stored it.
        check(1).performClick();
        assertFalse(app.isSinIdSelected(1));
        assertTrue(load("Lent", null).isSinIdSelected(1));
    }

    @Test
    public void saveDialogRecreatedWithPasswordTickedStillAsksForThePassword() {
        activity.showDialogFragment(new SaveSessionDialogFragment());
        AlertDialog save = latestDialog();
        ((EditText) save.findViewById(R.id.sessionName)).setText("Lent");
        save.findViewById(R.id.useSessionPassword).performClick();
        // Recreating the activity rebuilds the dialog from saved state.
        controller.recreate();
        AlertDialog restored = latestDialog();
        assertNotSame(save, restored);
        assertTrue(((CheckBox) restored.findViewById(R.id.useSessionPassword)).isChecked());
        EditText password = restored.findViewById(R.id.sessionPassword);
        assertNotNull("the password field is shown again", password);
        password.setText("secret");
        click(restored, AlertDialog.BUTTON_POSITIVE);
        // An empty password fails, so a password was set even though it was typed after the
        // recreation.
        assertFalse(app.verifyPassword("Lent", ""));
        assertNotNull(load("Lent", "secret"));
    }

    @Test
    public void menuSaveWithACurrentSessionOverwritesItKeepingItsPassword() {
        // Saving directly makes Advent current, so the save menu opens the overwrite confirmation.
        app.saveSession("Advent", "secret");
        check(1).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        AlertDialog overwrite = latestDialog();
        click(overwrite, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull("No goes back to the save dialog", latestDialog().findViewById(R.id.sessionName));

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The overwrite kept the password from the first save.
        assertFalse(app.verifyPassword("Advent", null));
        check(1).performClick();
        assertTrue(load("Advent", "secret").isSinIdSelected(1));
    }

    @Test
    public void menuLoadAsksForAPasswordOnlyWhereOneIsSet() {
        check(1).performClick();
        // open holds sin 1 with no password and locked holds sin 3 with one; both ticks are then
        // cleared, leaving nothing selected.
        app.saveSession("open", null);
        check(1).performClick();
        check(4).performClick();
        app.saveSession("locked", "secret");
        check(4).performClick();

        LoadSessionActivity loader = openLoadScreen();
        // Names are listed in save order, so position 1 is locked.
        shadowOf(sessionList(loader)).performItemClick(1);
        idle();
        AlertDialog prompt = latestDialog();
        EditText password = prompt.findViewById(R.id.sessionPassword);
        password.setText("wrong");
        // The prompt's own button is clicked to check that a wrong password keeps both the prompt
        // and the load screen open.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        assertFalse(loader.isFinishing());
        password.setText("secret");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(loader.isFinishing());
        // Pausing and resuming runs onResume, which refreshes the list from the loaded selection.
        controller.pause().resume();
        idle();
        assertTrue(check(4).isChecked());
        assertFalse(check(1).isChecked());

        loader = openLoadScreen();
        // open has no password, so the tap loads it without a prompt.
        shadowOf(sessionList(loader)).performItemClick(0);
        assertTrue(loader.isFinishing());
        assertEquals("open", app.getCurrentSession());
        assertTrue(app.isSinIdSelected(1));
    }

    @Test
    public void detailButtonShowsTheCommandmentsDetail() {
        // Row 3 is the group row of commandment 2.
        list.getChildAt(3).findViewById(R.id.group_detail_button).performClick();
        AlertDialog detail = latestDialog();
        assertEquals(app.getCommandmentMap().get(2).getDetail(), text(detail.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void menuHelpShowsTheHelpImageUntilATouchIsReleased() {
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ImageView image = help.findViewById(R.id.image_view);
        assertEquals(R.drawable.help_screen, shadowOf(image.getDrawable()).getCreatedFromResId());
        long now = SystemClock.uptimeMillis();
        // A touch down leaves the screen open; only the following up finishes it.
        help.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(help.isFinishing());
        help.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(help.isFinishing());
    }

    @Test
    public void menuRateAndAboutOpenTheStoreAndTheAboutPage() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MarketUriFactory.getMarketURI(), rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        ViewGroup custom = latestDialog().findViewById(androidx.appcompat.R.id.custom);
        WebView about = (WebView) custom.getChildAt(0);
        assertEquals("file:///android_asset/about_app_google.html", shadowOf(about).getLastLoadedUrl());
        // Opening the asset throws if it is missing, so this also proves that the about page ships
        // with the app.
        activity.getAssets().open("about_app_google.html").close();
    }

    @Test
    public void webNoticeShowsOnceAfterEnoughUsesAndDays() {
        String prefs = activity.getPackageName();
        // These values are written after @Before already counted one use and replace that count:
        // the next start makes 9 uses, one short of the limit, and the start after it makes 10,
        // with the install date 6 days back.
        activity.getSharedPreferences(prefs + ".a2r_ALL", Context.MODE_PRIVATE).edit()
                .putInt(prefs + ".a2r_APP_USES", 8)
                .putLong(prefs + ".a2r_INSTALL_DATE", System.currentTimeMillis() - 6 * DateUtils.DAY_IN_MILLIS)
                .commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("too few uses", 0, ShadowDialog.getShownDialogs().size());

        MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.AlertDialog notice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the notice opens an https link in a viewer.
        notice.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://"));

        // A third start shows no second notice, so the shown count stays at one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Wraps the checked exception so that tests can load in one expression and fail on a wrong
     * password.
     */
    private ConfessApplication load(String name, String password) {
        try {
            app.loadSession(name, password);
        } catch (java.security.GeneralSecurityException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    private LoadSessionActivity openLoadScreen() {
        shadowOf(activity).clickMenuItem(R.id.menu_load);
        // Builds the load screen from the intent that the menu pick started, since Robolectric
        // does not launch it by itself.
        return Robolectric.buildActivity(LoadSessionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static ListView sessionList(LoadSessionActivity loader) {
        // The ListView is the only view given to setContentView, so it is the first child of the
        // content frame.
        return (ListView) ((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0);
    }

    private CheckBox check(int row) {
        // Only sin rows have this checkbox; for a group row's index, findViewById returns null.
        return list.getChildAt(row).findViewById(R.id.sin_check);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Idling first lets pending fragment transactions show the dialog before it is looked up.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the work the button posts, such as dismissing this dialog or
        // opening the next one.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
