/*
 * Checks the home screen's buttons, its network gating, the privacy page screen and the delayed
 * close, each test on a fresh activity. main builds the home screen, idles the looper, then drops
 * whatever onCreate started, including the permission request. That way each
 * getNextStartedActivity sees only the click under test. offline clears the active network so the
 * screen's connectivity check finds no connection.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.renmelix.naturephotoeditor.activity.NatureAlbum;
import com.renmelix.naturephotoeditor.activity.NatureMain;
import com.renmelix.naturephotoeditor.activity.NaturePolicy;
import com.renmelix.naturephotoeditor.activity.NatureStart;
import com.renmelix.naturephotoeditor.fitphoto.FitSelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    private NatureMain main()
    {
        NatureMain activity = Robolectric.buildActivity(NatureMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without this, the storage permission request from onCreate would be the first started
        // activity the tests read.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private void offline()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the screen sees no connection, and later clicks in the same
        // test stay offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void buttonsOpenTheirScreens()
    {
        NatureMain activity = main();
        activity.findViewById(R.id.ivStart).performClick();
        assertEquals(NatureStart.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivAlbum).performClick();
        assertEquals(NatureAlbum.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivMore).performClick();
        assertEquals(FitSelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyNeedsTheNetwork()
    {
        NatureMain activity = main();
        activity.findViewById(R.id.ivPrivacy).performClick();
        assertEquals(NaturePolicy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        offline();
        activity.findViewById(R.id.ivPrivacy).performClick();
        // Offline, the click starts nothing and only shows the toast.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyLoadsItsPageAndCloses()
    {
        NaturePolicy policy = Robolectric.buildActivity(NaturePolicy.class).setup().get();
        WebView page = policy.findViewById(R.id.wvPrivacy);
        assertEquals("https://privacy-policy.example/", shadowOf(page).getLastLoadedUrl());
        // Both the back icon and system back finish the policy screen. A second instance is built
        // so each path is checked on an activity that is not already finishing.
        policy.findViewById(R.id.ivBack).performClick();
        assertTrue(policy.isFinishing());
        NaturePolicy other = Robolectric.buildActivity(NaturePolicy.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void policyLinkThatNoAppOpensKeepsThePage()
    {
        NaturePolicy policy = Robolectric.buildActivity(NaturePolicy.class).setup().get();
        WebView page = policy.findViewById(R.id.wvPrivacy);
        // With activity checking on, starting an activity that nothing resolves throws. The link
        // handler still returns true, so the web view does not load the link itself, and the
        // screen stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:privacy@example.com"));
        assertFalse(policy.isFinishing());
    }

    @Test
    public void quizDialogPlaysInChromeOrCancels()
    {
        NatureMain activity = main();
        activity.findViewById(R.id.ivPlayQuiz).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvPlayQuiz).performClick();
        assertFalse(dialog.isShowing());
        // Tapping play dismisses the dialog and opens the quiz page as a custom tab aimed at one
        // browser package, carrying the session extra.
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", quiz.getPackage());
        assertEquals("https://play85.qureka.com/", quiz.getDataString());
        assertTrue(quiz.hasExtra("android.support.customtabs.extra.SESSION"));

        // Now nothing resolves the intent, so the same tap falls back to a toast about the
        // required browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ivPlayQuiz).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPlayQuiz).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This function uses Chrome Browser"));

        activity.findViewById(R.id.ivPlayQuiz).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts nothing.
        cancelled.findViewById(R.id.tvCancel).performClick();
        assertFalse(cancelled.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void quizOfflineOnlyToasts()
    {
        NatureMain activity = main();
        offline();
        // Offline, the quiz button only toasts and never builds a dialog.
        activity.findViewById(R.id.ivPlayQuiz).performClick();
        assertEquals("Network Error: Please connect to the internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void asksForStorageReadOnCreate()
    {
        NatureMain activity = main();
        // The storage read request is made during onCreate with request code 1.
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backClosesAfterADelay()
    {
        NatureMain activity = main();
        // Back does not finish at once: the finish is posted, and it has happened after 100 ms of
        // looper time.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
