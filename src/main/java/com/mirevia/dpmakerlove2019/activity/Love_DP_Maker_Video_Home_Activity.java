/*
 * Shows a two-column grid of videos drawn from a shared list, and asks the shared helper for more
 * whenever the adapter binds its last row. A successful load refreshes the grid. A failed load
 * resets the adapter's requestedsize so that a later bind can ask again. Tapping a row first shows
 * an interstitial through the ad helper, then opens the viewer activity with that row's position.
 * Each of the three tab buttons highlights one tab and shuffles the shared list in place before
 * refreshing the grid.
 */
package com.mirevia.dpmakerlove2019.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevia.dpmakerlove2019.R;

import java.util.Collections;

public class Love_DP_Maker_Video_Home_Activity extends AppCompatActivity {

    Love_DP_Maker_Video_Video_List.Callback callback;
    LinearLayout popular, allvideo, trending;
    RecyclerView RvVideoList;
    Love_DP_Maker_Video_Video_List adapter;
    Activity activity;
    GridLayoutManager gridLayoutManager;
    /**
     * Set only inside the ad callback, so it holds the position of the last row that was opened.
     */
    int currentpos = 0;
    TextView tab1, tab2, tab3;
    LinearLayout Llbanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_activity_home);

        popular = findViewById(R.id.popular);
        allvideo = findViewById(R.id.allvideo);
        trending = findViewById(R.id.trending);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);

        RvVideoList = findViewById(R.id.RvVideoList);
        Llbanner = findViewById(R.id.Llbanner);

        activity = this;
        Love_DP_Maker_Video_Common.getlikevideo(Love_DP_Maker_Video_Home_Activity.this);
        callback = new Love_DP_Maker_Video_Video_List.Callback() {
            @Override
            public void onItemClicked(final int i) {
                Love_DP_Maker_Video_Ad_Fb.getInstance().showInter(Love_DP_Maker_Video_Home_Activity.this, new Love_DP_Maker_Video_Ad_Fb.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // The row index is passed rather than the item, so it names a position in
                        // the shared list, which the tabs reorder.
                        currentpos = i;
                        Intent intent = new Intent(Love_DP_Maker_Video_Home_Activity.this, Love_DP_Maker_Video_View_Activity.class);
                        intent.putExtra("position", currentpos);
                        startActivity(intent);
                    }
                });
            }
        };

        // Two columns, so items fill the grid in pairs per row.
        gridLayoutManager = new GridLayoutManager(activity, 2);
        RvVideoList.setLayoutManager(gridLayoutManager);

        // The adapter keeps the same list object as Love_DP_Maker_Video_Common.videolist, so the
        // in-place shuffles below show up after notifyDataSetChanged without handing over a new
        // list.
        adapter = new Love_DP_Maker_Video_Video_List(this, callback, Love_DP_Maker_Video_Common.videolist);
        RvVideoList.setAdapter(adapter);

        // Starts the first load. The adapter calls this again when its last row is bound at a new length.
        setvideo();
        Llbanner.addView(Love_DP_Maker_Video_Ad_Fb.getInstance().showBanner(this));

        allvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // allvideo highlights tab1, popular highlights tab3 and trending highlights tab2.
                // Apart from the highlight, the three handlers do the same shuffle.
                selectvideo(tab1, tab2, tab3);
                // Shuffles the shared list in place, so row positions change and any open position
                // index now refers to a different item.
                Collections.shuffle(Love_DP_Maker_Video_Common.videolist);
                adapter.notifyDataSetChanged();
            }
        });

        popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectvideo(tab3, tab1, tab2);

                Collections.shuffle(Love_DP_Maker_Video_Common.videolist);
                adapter.notifyDataSetChanged();

            }
        });

        trending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectvideo(tab2, tab1, tab3);
                Collections.shuffle(Love_DP_Maker_Video_Common.videolist);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setvideo() {
        Love_DP_Maker_Video_Common.getvideo(new Love_DP_Maker_Video_Common.MyCallback() {
            @Override
            public void callbackCall(boolean status) {
                // A failed load changes nothing, so the grid is not refreshed and the next bind of
                // its last row asks again.
                if (status) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.requestedsize = -1;
                }
            }
        });


    }

    /**
     * Highlights view1 with the tab drawable and clears the other two. For example,
     * selectvideo(tab2, tab1, tab3) leaves only tab2 highlighted.
     */
    public void selectvideo(View view1, View view2, View view3) {
        view1.setBackgroundResource(R.drawable.tab);
        view2.setBackgroundColor(Color.TRANSPARENT);
        view3.setBackgroundColor(Color.TRANSPARENT);
    }
}
