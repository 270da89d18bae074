/*
 * Robolectric tests of the Downloads screen: they create video files under VideoDownloaderDir on
 * the emulated external storage and open the screen through the options menu, as MainActivityTest
 * does. They then check the rows, playback on tap, and deletion through a long-press dialog. Rows
 * are found by their label text, so each check works whatever order the list shows them in.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Set by openDownloads, and read later to check started activities and to reopen the screen.
     */
    MainActivity activity;
    File first;
    File second;

    // two downloads, one of them in a sub-folder, and a file that is no video
    void saveDownloads() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderDir");
        first = new File(folder, "VDO01-02-26..Current Time : 01-02-26.mp4");
        second = new File(folder, "old/VDO03-04-26..Current Time : 03-04-26.mp4");
        // Making the sub-folder first also creates VideoDownloaderDir, so the createNewFile calls
        // that follow, which need an existing parent, can succeed.
        assertTrue(second.getParentFile().mkdirs());
        assertTrue(first.createNewFile());
        assertTrue(second.createNewFile());
        assertTrue(new File(folder, "notes.txt").createNewFile());
    }

    RecyclerView openDownloads() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.openDownloads(activity);
        return activity.findViewById(R.id.wb_view);
    }

    static String label(View row) {
        return ((TextView) row.findViewById(R.id.tvVideoName)).getText().toString();
    }

    static List<String> labels(RecyclerView rows) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(label(rows.getChildAt(i)));
        }
        // Sorted so that the expected lists compare equal whatever order the rows are laid out in.
        labels.sort(null);
        return labels;
    }

    // the row whose label names the first download
    View firstRow(RecyclerView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (label(row).contains("01-02-26")) {
                return row;
            }
        }
        throw new AssertionError("no row for " + first);
    }

    @Test
    public void listShowsEveryVideoWithItsDateLabel() throws Exception {
        saveDownloads();
        // Each label is the text after the colon of the file name, so VDO01-02-26..Current Time :
        // 01-02-26.mp4 shows as " 01-02-26.mp4" with its leading space. The file in old/ is listed
        // too, and notes.txt is not.
        assertEquals(Arrays.asList(" 01-02-26.mp4", " 03-04-26.mp4"), labels(openDownloads()));
        // A second Downloads screen goes on the back stack, and pressing back rebuilds the first
        // one's view, which must list the same files again.
        MainActivityTest.openDownloads(activity);
        activity.onBackPressed();
        MainActivityTest.shown(activity);
        assertEquals(Arrays.asList(" 01-02-26.mp4", " 03-04-26.mp4"), labels(activity.findViewById(R.id.wb_view)));
    }

    @Test
    public void missingFolderOpensEmptyWithToast() {
        // No files were saved, so the folder is missing.
        assertEquals(0, openDownloads().getAdapter().getItemCount());
        assertEquals("No video file yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingNameOrThumbnailPlaysThatFile() throws Exception {
        saveDownloads();
        View row = firstRow(openDownloads());
        Intent started = null;
        for (int id : new int[] {R.id.tvVideoName, R.id.imgview}) {
            // Cleared on each pass so the assertion below proves that this click set it.
            Player.url_for_play = null;
            row.findViewById(id).performClick();
            assertEquals("Long Press To Delete Video", ShadowToast.getTextOfLatestToast());
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Player.class.getName(), started.getComponent().getClassName());
            assertEquals(first.getAbsolutePath(), Player.url_for_play);
        }

        // Starting Player with the intent from the last click shows that the path set by the list
        // reaches the VideoView.
        Player player = Robolectric.buildActivity(Player.class, started).setup().get();
        ViewGroup content = player.findViewById(android.R.id.content);
        ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
        assertEquals(first.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    // holds a finger on the first name past the long-press timeout, then lifts it
    AlertDialog longPressFirstRow(RecyclerView rows) {
        View name = firstRow(rows).findViewById(R.id.tvVideoName);
        long down = SystemClock.uptimeMillis();
        name.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Two seconds of idle main-looper time outlasts the long-press timeout, so the long-click
        // handler runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        name.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Lifting the finger after a long press must not also count as a tap that starts the
        // player.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Video", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnYes() throws Exception {
        saveDownloads();
        RecyclerView rows = openDownloads();

        // Cancelling leaves the file on disk and both rows in the list.
        longPressFirstRow(rows).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.exists());
        assertEquals(2, rows.getAdapter().getItemCount());

        // Confirming deletes only the pressed file and drops its row.
        longPressFirstRow(rows).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(Arrays.asList(" 03-04-26.mp4"), labels(rows));
        assertEquals("Video Delected Successfully", ShadowToast.getTextOfLatestToast());
    }
}
