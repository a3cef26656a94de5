/*
 * Drives the home screen under Robolectric against the local feed server, which serves ann, ben
 * and cat in rotation, ten per page. Each test starts with both shared lists emptied and waits for
 * the first card to attach, so the first page of ten is loaded. The tests check the grid and
 * banner, paging from the last card, refetch limits, tab highlighting and reshuffling, opening the
 * player from a card, and getvideo's failure path.
 */
package com.mirevia.dpmakerlove2019.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.mirevia.dpmakerlove2019.R;
import com.mirevia.dpmakerlove2019.modeclass.Love_DP_Maker_Video_Info_Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    Love_DP_Maker_Video_Home_Activity home;
    /**
     * This is the shared static list itself, so it sees every append and reshuffle the activity
     * makes.
     */
    List<Love_DP_Maker_Video_Info_Data> videolist = Love_DP_Maker_Video_Common.videolist;

    @Before
    public void start() throws Exception {
        // serve empties both shared lists, so no test sees videos left over from an earlier one.
        FeedStub.serve(FeedStub.media());
        home = Robolectric.buildActivity(Love_DP_Maker_Video_Home_Activity.class).setup().get();
        FeedStub.waitFor(() -> home.RvVideoList.getChildCount() > 0);
    }

    @Test
    public void startShowsTheFirstPageInTwoColumnsWithTheBanner() {
        assertEquals(10, home.adapter.getItemCount());
        assertEquals(2, ((GridLayoutManager) home.RvVideoList.getLayoutManager()).getSpanCount());
        // The sorted file names give ann, ben, cat, so position 1 is ben.
        assertEquals("ben", ((TextView) home.RvVideoList.getChildAt(1).findViewById(R.id.username)).getText().toString());
        assertEquals(1, home.Llbanner.getChildCount());
    }

    @Test
    public void bindingTheLastCardAppendsTheNextPage() throws Exception {
        home.RvVideoList.scrollToPosition(9);
        FeedStub.waitFor(() -> videolist.size() == 20);
        // The second page starts at k = 10, and 10 mod 3 is 1, so its first entry is ben.
        assertEquals("ben", videolist.get(10).user);
    }

    @Test
    public void theLastCardAsksAgainOnlyAtANewLengthOrAfterAFailure() {
        // From here on, tasks run inline on this thread and are counted, so asked[0] is the number
        // of fetches made.
        int[] asked = FeedStub.countTasks();
        String feed = Love_DP_Maker_Video_Common.feedurl;
        // Nothing listens on port 1, so the fetch for the last card fails.
        Love_DP_Maker_Video_Common.feedurl = "http://localhost:1/videos";
        home.RvVideoList.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only one fetch is made for the last card, even after a second of idling.
        assertEquals(1, asked[0]);

        // none.json answers [] whatever the query, so the fetch succeeds but the length stays at
        // 10.
        Love_DP_Maker_Video_Common.feedurl = feed.replace("videos", "media/none.json");
        for (int refresh = 0; refresh < 2; refresh++) {
            home.allvideo.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The first refresh asks once because the last fetch failed; the second does not,
            // because the empty page left the length unchanged.
            assertEquals(2, asked[0]);
        }
        assertEquals(10, videolist.size());
    }

    @Test
    public void eachTabHighlightsItselfAndReshuffles() {
        TextView[] tabs = {home.tab1, home.tab2, home.tab3};
        int[] buttons = {R.id.allvideo, R.id.trending, R.id.popular};
        for (int t = 0; t < 3; t++) {
            List<Love_DP_Maker_Video_Info_Data> before = new ArrayList<>(videolist);
            home.findViewById(buttons[t]).performClick();
            // The data class does not override equals, so this compares elements by identity and
            // order.
            assertNotEquals(before, videolist);
            for (int other = 0; other < 3; other++) {
                if (other == t) {
                    assertEquals(R.drawable.tab, shadowOf(tabs[t].getBackground()).getCreatedFromResId());
                } else {
                    // An unselected tab carries a ColorDrawable with color 0, that is, fully
                    // transparent.
                    assertEquals(0, ((ColorDrawable) tabs[other].getBackground()).getColor());
                }
            }
        }
    }

    @Test
    public void aTapOnACardOpensThePlayerAtItsPosition() throws Exception {
        home.RvVideoList.getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The default here is 0, so a missing extra could not pass this check for position 1.
        assertEquals(1, intent.getIntExtra("position", 0));
        Love_DP_Maker_Video_View_Activity player = Robolectric.buildActivity(Love_DP_Maker_Video_View_Activity.class, intent).setup().get();
        FeedStub.waitFor(() -> player.videoView != null);
        assertEquals(videolist.get(1).videourl, shadowOf(player.videoView).getVideoURIString());
        player.img_like.performClick();
        // serve emptied the liked list, so the tapped video becomes its first entry.
        assertEquals(videolist.get(1).videourl, Love_DP_Maker_Video_Common.Likevideolist.get(0).videourl);
    }

    @Test
    public void anUnreachableFeedCallsBackFalseAndKeepsTheList() throws Exception {
        // Nothing listens on port 1, so openStream fails and the task returns null.
        Love_DP_Maker_Video_Common.feedurl = "http://localhost:1/videos";
        // status[1] records that the callback ran; status[0] starts as true so that a false result
        // has to be written.
        boolean[] status = {true, false};
        Love_DP_Maker_Video_Common.getvideo(done -> {
            status[0] = done;
            status[1] = true;
        });
        FeedStub.waitFor(() -> status[1]);
        assertFalse(status[0]);
        assertEquals(10, videolist.size());
    }
}
