/*
 * Keeps the feed and the liked videos in two static lists that both screens read and change.
 * getvideo fetches the feed over HTTP on an AsyncTask, using the current list length as the start
 * offset, and appends the page on the main thread. getlikevideo and addlikevideo load and save the
 * liked list as one JSON string in the app's private SharedPreferences, and both go through
 * fromjson. Liked entries are matched by videourl, so islike and the like toggle compare
 * addresses, not objects. showprogress and hideprogress share the dialog and text fields held by
 * the singleton.
 */
package com.mirevia.dpmakerlove2019.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mirevia.dpmakerlove2019.modeclass.Love_DP_Maker_Video_Info_Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * State shared by both screens: the feed list and how it is fetched, the liked list and how it is
 * kept, the storage permission and the download progress dialog.
 */
public class Love_DP_Maker_Video_Common {

    /** Address of the video feed; it answers GET ?start=N with a JSON array of videos. */
    public static String feedurl = "http://localhost:8000/videos";
    /**
     * Grows one fetched page at a time, and its size is the next start offset, so clearing it
     * starts paging again from zero.
     */
    public static ArrayList<Love_DP_Maker_Video_Info_Data> videolist = new ArrayList<>();
    /**
     * Changed in memory by addlikevideo, which then writes it back, and replaced as a whole from
     * storage by getlikevideo.
     */
    public static ArrayList<Love_DP_Maker_Video_Info_Data> Likevideolist = new ArrayList<>();

    private static Love_DP_Maker_Video_Common instance;
    /**
     * Set by showprogress; hideprogress checks for null because it can be called before any dialog
     * has been built.
     */
    Dialog dialog;
    TextView text;

    public static Love_DP_Maker_Video_Common getInstance() {
        if (instance == null) {
            instance = new Love_DP_Maker_Video_Common();
        }
        return instance;
    }

    public interface MyCallback {
        void callbackCall(boolean status);
    }

    /** Fetches the feed's next page and appends it to videolist; the list stays as it was on failure. */
    public static void getvideo(final MyCallback callback) {
        // The offset is the count already held: with 10 videos loaded the request carries
        // ?start=10, so each call asks for the page after the last one appended.
        final String url = feedurl + "?start=" + videolist.size();
        new AsyncTask<Void, Void, ArrayList<Love_DP_Maker_Video_Info_Data>>() {
            @Override
            protected ArrayList<Love_DP_Maker_Video_Info_Data> doInBackground(Void... voids) {
                // Any failure, such as an unreachable host, bad JSON or a missing key, reaches the
                // catch and gives null, which onPostExecute reads as failure.
                try (InputStream input = new URL(url).openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] data = new byte[8192];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        body.write(data, 0, count);
                    }
                    // The whole body is read before it is decoded as UTF-8, so a multi-byte
                    // character split across two reads still decodes correctly.
                    return fromjson(body.toString("UTF-8"));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Love_DP_Maker_Video_Info_Data> page) {
                // onPostExecute runs on the main thread, which is where the screens read this
                // list.
                if (page != null) {
                    videolist.addAll(page);
                }
                // The callback fires on both success and failure; an empty page counts as success
                // and appends nothing.
                callback.callbackCall(page != null);
            }
        }.execute();
    }

    /** Reads the liked list back from storage. */
    public static void getlikevideo(Context context) {
        // Cleared first so that a reload replaces the list instead of doubling it; if the stored
        // JSON fails to parse, the list stays empty.
        Likevideolist.clear();
        try {
            // The "[]" default means a first run, with nothing stored yet, parses to an empty
            // list.
            Likevideolist.addAll(fromjson(prefs(context).getString("likevideo", "[]")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Likes the video, or unlikes it when it is liked; returns whether it is liked now. */
    public boolean addlikevideo(Love_DP_Maker_Video_Info_Data video, Context context) {
        // The lookup is by videourl, so another object with the same address counts as already
        // liked and gets removed.
        int index = indexof(video);
        if (index >= 0) {
            Likevideolist.remove(index);
        } else {
            Likevideolist.add(video);
        }
        // The whole list is rewritten on each toggle, in list order, using the same four keys that
        // fromjson reads back.
        JSONArray array = new JSONArray();
        try {
            for (Love_DP_Maker_Video_Info_Data item : Likevideolist) {
                array.put(new JSONObject().put("user", item.user).put("videourl", item.videourl)
                        .put("thumbnail", item.thumbnail).put("thumbnail_original", item.thumbnail_original));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString("likevideo", array.toString()).apply();
        // A negative index means the video was added, so true means it is liked after this call.
        return index < 0;
    }

    /**
     * Answers from the in-memory list, so it matches storage only after getlikevideo has run.
     */
    public boolean islike(Love_DP_Maker_Video_Info_Data video, Context context) {
        return indexof(video) >= 0;
    }

    public static void requestPermission(Activity activity) {
        // Asks only when the permission is not yet granted; the request code is 1.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Each call builds a new dialog and text view and replaces the fields, so hideprogress
     * dismisses only the most recent dialog.
     */
    public void showprogress(Context context) {
        text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        text.setText("0 %");
        dialog = new Dialog(context);
        dialog.setContentView(text);
        // Not cancelable, so the back key and taps outside the dialog do not close it while a
        // download is in progress.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideprogress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Linear scan comparing videourl with equals; it returns -1 when no entry matches.
     */
    private static int indexof(Love_DP_Maker_Video_Info_Data video) {
        for (int i = 0; i < Likevideolist.size(); i++) {
            if (Likevideolist.get(i).videourl.equals(video.videourl)) {
                return i;
            }
        }
        return -1;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * getString throws on a missing key, so one incomplete entry fails the whole array instead of
     * being skipped.
     */
    private static ArrayList<Love_DP_Maker_Video_Info_Data> fromjson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<Love_DP_Maker_Video_Info_Data> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Love_DP_Maker_Video_Info_Data video = new Love_DP_Maker_Video_Info_Data();
            video.user = item.getString("user");
            video.videourl = item.getString("videourl");
            video.thumbnail = item.getString("thumbnail");
            video.thumbnail_original = item.getString("thumbnail_original");
            list.add(video);
        }
        return list;
    }
}
