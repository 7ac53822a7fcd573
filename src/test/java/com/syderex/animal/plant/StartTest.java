/*
 * Robolectric tests of the start flow. The manifest's launcher must be StartActivity. On a first
 * launch it shows a consent dialog and starts nothing until the dialog is answered. Accepting
 * starts LauncherActivity and finishes, and a later launch in the same test skips the dialog.
 * Declining finishes without going on, and the dialog returns on the next launch. Robolectric
 * gives each test a fresh application, so every test begins as a first start. A last test checks
 * that the app's picture and download folders exist.
 */
package com.syderex.animal.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.syderex.animal.plant.activity.LauncherActivity;
import com.syderex.animal.plant.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Before launching, this checks that App.getContext() is the running Application and that the
     * launcher intent names StartActivity.
     */
    private static Activity launch() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getContext());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksForConsentAndLaterStartsSkipTheDialog() {
        Activity first = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing may start before the consent dialog is answered.
        assertNull(shadowOf(first).getNextStartedActivity());

        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // After the reset, getLatestDialog returns null unless the second launch shows a dialog of
        // its own.
        ShadowDialog.reset();
        Activity second = launch();
        // The consent accepted in the first launch is still stored, so no dialog appears and
        // LauncherActivity starts directly.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LauncherActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void declineClosesWithoutGoingOn() {
        Activity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        // Declining stores no consent, so the next launch shows the dialog again.
        ShadowDialog.reset();
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appFoldersAreMade() {
        App app = App.getContext();
        // Both folders must exist as directories and end in a folder named after the app_name
        // string.
        for (String path : new String[]{app.getPicturesPath(), app.getDownloadPath()}) {
            assertTrue(path, new File(path).isDirectory());
            assertTrue(path.endsWith("/" + app.getString(R.string.app_name)));
        }
    }
}
