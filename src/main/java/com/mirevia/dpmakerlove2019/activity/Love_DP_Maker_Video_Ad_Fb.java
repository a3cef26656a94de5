package com.mirevia.dpmakerlove2019.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Space;

/**
 * Stand-in for the ad network, which can't be had here. It shows no ads: the interstitial goes
 * straight on as when none is loaded, and the banner slot gets an empty view that takes no room.
 */
public class Love_DP_Maker_Video_Ad_Fb {

    private static Love_DP_Maker_Video_Ad_Fb instance;

    public static Love_DP_Maker_Video_Ad_Fb getInstance() {
        if (instance == null) {
            instance = new Love_DP_Maker_Video_Ad_Fb();
        }
        return instance;
    }

    public void showInter(Activity activity, MyCallback callback) {
        callback.callbackCall();
    }

    public View showBanner(Context context) {
        return new Space(context);
    }

    public interface MyCallback {
        void callbackCall();
    }
}
