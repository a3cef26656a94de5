/*
 * Drives the player screen under Robolectric against the local feed server. The tests cover paging
 * and playback, like toggling and persistence, liked-only mode, reshuffles, downloads to external
 * storage, sharing and the permission request. Each test opens the player on an empty feed and
 * waits until a VideoView is set, by which point ten videos are loaded and page 0 is shown. The
 * helpers check that the shown page holds the activity's current video, swipe and wait for
 * currentpos, and click a download button and then wait for a toast or a started activity.
 */
package com.mirevia.dpmakerlove2019.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirevia.dpmakerlove2019.R;
import com.mirevia.dpmakerlove2019.modeclass.Love_DP_Maker_Video_Info_Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    /**
     * Kept so that tests can drive pause and resume on the same activity.
     */
    ActivityController<Love_DP_Maker_Video_View_Activity> controller;
    Love_DP_Maker_Video_View_Activity player;
    RecyclerView pager;
    List<Love_DP_Maker_Video_Info_Data> videolist = Love_DP_Maker_Video_Common.videolist;
    /**
     * An absolute path, so it can be compared with the path the save toast reports.
     */
    File external = new File("target/external").getAbsoluteFile();
    /**
     * ann comes first in sorted order, so this is where page 0's download lands.
     */
    File saved = new File(external, "Love DP Maker Video/ann.mp4");

    /** Opens the player on an empty feed, which fetches the first page. */
    @Before
    public void open() throws Exception {
        FeedStub.serve(FeedStub.media());
        // One external storage for the whole run, as FileProvider keeps the first root it sees.
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // Removed so that each test's first download starts with no file present.
        saved.delete();
        controller = Robolectric.buildActivity(Love_DP_Maker_Video_View_Activity.class).setup();
        player = controller.get();
        pager = player.findViewById(R.id.recycler);
        // Consumed here so that later reads get the chooser or liked-list intent.
        shadowOf(player).getNextStartedActivity(); // the storage permission request
        FeedStub.waitFor(() -> player.videoView != null);
    }

    private ShadowVideoView shownVideo() {
        // The layout manager keeps no page laid out off screen, so once the pager settles, child 0
        // is the shown page.
        VideoView shown = pager.getChildAt(0).findViewById(R.id.video_view);
        assertEquals(player.videoView, shown);
        return shadowOf(shown);
    }

    private void swipeTo(int position) throws Exception {
        pager.smoothScrollToPosition(position);
        // currentpos changes when the pager reports a page as selected, so this waits for the
        // swipe to settle.
        FeedStub.waitFor(() -> player.currentpos == position);
    }

    private String download(int button) throws Exception {
        player.findViewById(button).performClick();
        // Either outcome ends the wait: a toast for a save, a failure or a missing app, or a
        // started chooser for a share.
        FeedStub.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(player).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theShownPagePlaysItsOwnVideoAndTheLastPageFetchesMore() throws Exception {
        // The first page holds ten entries: ann, ben and cat in rotation.
        assertEquals(10, videolist.size());
        assertEquals(videolist.get(0).videourl, shownVideo().getVideoURIString());
        // Playback starts before the video is prepared, and the spinner stays visible until
        // onPrepared, which the test fires by hand.
        assertEquals(ShadowVideoView.START, shownVideo().getCurrentVideoState());
        assertEquals(View.VISIBLE, player.progressBar.getVisibility());
        shownVideo().getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.progressBar.getVisibility());

        for (int page = 1; page < 10; page++) {
            ShadowVideoView old = shownVideo();
            swipeTo(page);
            // Leaving a page stops the video it was playing.
            assertEquals(ShadowVideoView.STOP, old.getCurrentVideoState());
            assertEquals(videolist.get(page).videourl, shownVideo().getVideoURIString());
            assertEquals(ShadowVideoView.START, shownVideo().getCurrentVideoState());
        }
        // Reaching page 9, the last of the ten, fetches the next ten.
        FeedStub.waitFor(() -> videolist.size() == 20);
    }

    @Test
    public void theLastPageAsksAFeedWithNoMoreVideosOnce() {
        int[] asked = FeedStub.countTasks();
        Love_DP_Maker_Video_Common.feedurl = Love_DP_Maker_Video_Common.feedurl.replace("videos", "media/none.json");
        // Position 9 opens the player on the last page; the empty answer leaves the list at 10,
        // and only one fetch is made over the idle second.
        Robolectric.buildActivity(Love_DP_Maker_Video_View_Activity.class, new Intent().putExtra("position", 9)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, asked[0]);
    }

    @Test
    public void aTapOnTheVideoAndLeavingTheScreenPauseIt() throws Exception {
        ImageView play = pager.getChildAt(0).findViewById(R.id.img_play);
        play.performClick();
        // Waits until the play icon is fully opaque after the tap before checking that the video
        // paused.
        FeedStub.waitFor(() -> play.getAlpha() == 1f);
        assertEquals(ShadowVideoView.PAUSE, shownVideo().getCurrentVideoState());
        play.performClick();
        assertEquals(ShadowVideoView.START, shownVideo().getCurrentVideoState());

        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shownVideo().getCurrentVideoState());
        controller.resume();
        // Coming back to the screen resumes the paused video instead of restarting it.
        assertEquals(ShadowVideoView.RESUME, shownVideo().getCurrentVideoState());
    }

    @Test
    public void likeTogglesTheShownVideoAndTheListSurvivesARestart() throws Exception {
        ImageView like = player.findViewById(R.id.img_like);
        like.performClick();
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        swipeTo(1);
        // The icon follows the shown video, and page 1 is not liked, so it shows unlike.
        assertEquals(R.drawable.ic_unlike, shadowOf(like.getDrawable()).getCreatedFromResId());

        // With memory cleared, building a home screen shows that the liked list is read back from
        // SharedPreferences.
        Love_DP_Maker_Video_Common.Likevideolist.clear();
        Robolectric.buildActivity(Love_DP_Maker_Video_Home_Activity.class).setup();
        assertEquals(1, Love_DP_Maker_Video_Common.Likevideolist.size());
        assertEquals(videolist.get(0).videourl, Love_DP_Maker_Video_Common.Likevideolist.get(0).videourl);

        swipeTo(0);
        like.performClick();
        // The second tap finds the same videourl and removes it, so the list is empty and the icon
        // shows unlike.
        assertEquals(R.drawable.ic_unlike, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals(0, Love_DP_Maker_Video_Common.Likevideolist.size());

        // A tap before the feed has any video likes nothing.
        Love_DP_Maker_Video_Common.feedurl = "http://localhost:1/videos";
        // Tasks now run inline against an unreachable feed, so the new player's first fetch fails
        // at once and its list stays empty.
        FeedStub.countTasks();
        videolist.clear();
        Robolectric.buildActivity(Love_DP_Maker_Video_View_Activity.class).setup().get().img_like.performClick();
        assertEquals(0, Love_DP_Maker_Video_Common.Likevideolist.size());
    }

    @Test
    public void theLikedButtonOpensTheLikedListOnly() throws Exception {
        player.findViewById(R.id.btn_likevideo).performClick();
        // With nothing liked, the button only shows a toast and starts nothing.
        assertEquals("No Video Found", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.img_like).performClick();
        player.findViewById(R.id.btn_likevideo).performClick();
        // The started intent opens a player that holds only the liked video.
        Love_DP_Maker_Video_View_Activity liked = Robolectric.buildActivity(Love_DP_Maker_Video_View_Activity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals(1, liked.mAdapter.getItemCount());
        for (int hidden : new int[]{R.id.img_like, R.id.btn_likevideo, R.id.Llbottom}) {
            assertEquals(View.GONE, liked.findViewById(hidden).getVisibility());
        }
        assertEquals(View.VISIBLE, liked.imgback.getVisibility());
        liked.imgback.performClick();
        assertTrue(liked.isFinishing());
    }

    @Test
    public void trendAndPopularReshuffleThePages() {
        // Both buttons reorder the shared list; the comparison is by identity and order, because
        // the data class keeps the default equals.
        for (int button : new int[]{R.id.trend, R.id.popular}) {
            List<Love_DP_Maker_Video_Info_Data> before = new ArrayList<>(videolist);
            player.findViewById(button).performClick();
            assertNotEquals(before, videolist);
        }
    }

    @Test
    public void saveDownloadsOnceWithThePercentAndSaysWhere() throws Exception {
        // The toast names the saved path, and the file holds the served bytes, ann repeated 10000
        // times.
        assertEquals("Image save at:" + saved.getAbsolutePath(), download(R.id.img_Download));
        assertArrayEquals("ann".repeat(10000).getBytes(), Files.readAllBytes(saved.toPath()));
        // Both the text and the dialog are read from the singleton that showprogress filled: the
        // text ends at 100 % and the dialog is dismissed.
        assertEquals("100 %", Love_DP_Maker_Video_Common.getInstance().text.getText().toString());
        assertFalse(Love_DP_Maker_Video_Common.getInstance().dialog.isShowing());

        // Marker bytes show that the second tap finds the existing file and keeps it, yet reports
        // the same path.
        Files.write(saved.toPath(), "kept".getBytes());
        ShadowToast.reset();
        assertEquals("Image save at:" + saved.getAbsolutePath(), download(R.id.img_Download));
        assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));

        // A video the server doesn't have is reported as failed and leaves no file.
        videolist.get(0).videourl = videolist.get(0).videourl.replace("ann", "gone");
        ShadowToast.reset();
        // The server answers 404 for gone.mp4, which gives a failure toast and leaves no file
        // behind.
        assertEquals("Download Failed", download(R.id.img_Download));
        assertFalse(new File(external, "Love DP Maker Video/gone.mp4").exists());
    }

    @Test
    public void shareOpensTheChooserWithTheSavedVideoAndTheStoreLink() throws Exception {
        // Share saves the video first; download returns once the chooser has been started.
        download(R.id.img_Share);
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri video = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream comes through FileProvider, under the package name followed by .provider.
        assertEquals("com.mirevia.dpmakerlove2019.provider", video.getAuthority());
        assertTrue(video.getPath().endsWith("/ann.mp4"));
        assertEquals("http://play.google.com/store/apps/details?id=com.mirevia.dpmakerlove2019", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void socialAppsShareOnlyWhenInstalled() throws Exception {
        // No com.whatsapp package is installed yet, so the button shows a toast instead of
        // sharing.
        assertEquals("Please Install Whatsapp", download(R.id.img_Whatsapp));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(player.getPackageManager()).installPackage(whatsapp);
        player.findViewById(R.id.img_Whatsapp).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Once the package is installed, the shared intent is aimed at it.
        assertEquals("com.whatsapp", share.getPackage());
    }

    @Test
    public void theHomeButtonLeavesThePlayer() {
        player.findViewById(R.id.btn_home).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void openingThePlayerAsksForStorage() {
        // Opening the player is enough to request write access to external storage.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(player).getLastRequestedPermission().requestedPermissions);
    }
}
