/*
 * A full-screen vertical pager that plays remote videos one page at a time, with like, shuffle,
 * save and share controls. The activity points videolist at one of two shared lists on
 * Love_DP_Maker_Video_Common: the liked list when the intent carries "islikevideo", otherwise the
 * general list, which grows as the pager nears its end. The pager listener calls playVideo and
 * releaseVideo as pages settle or leave, and currentpos tracks the page that the like, save and
 * share buttons act on. Saving and sharing both go through downloadVideo, which reuses a file
 * already on disk or downloads it first with DownloadFile, then saves or shares it.
 */
package com.mirevia.dpmakerlove2019.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirevia.dpmakerlove2019.R;
import com.mirevia.dpmakerlove2019.activity.viewpager.OnViewPagerListener;
import com.mirevia.dpmakerlove2019.activity.viewpager.ViewPagerLayoutManager;
import com.mirevia.dpmakerlove2019.modeclass.Love_DP_Maker_Video_Info_Data;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class Love_DP_Maker_Video_View_Activity extends AppCompatActivity {

    LinearLayout popular,trend;
    private RecyclerView mRecyclerView;
    public MyAdapter mAdapter;
    private ViewPagerLayoutManager mLayoutManager;
    /**
     * Set by playVideo to the current page's player, so onPause and onResume act on whichever
     * video played last.
     */
    VideoView videoView;
    MaterialProgressBar progressBar;
    /**
     * Target path of the latest save or share. DownloadFile and shareVideoWithApp read it after
     * downloadVideo sets it.
     */
    File videoFile;
    ImageView img_Share, img_Download, img_Whatsapp, img_Facebook, img_Instagram, imground, imgback, img_like;
    /**
     * Index into videolist of the page on screen. The click handlers read it when clicked, not
     * when they are attached.
     */
    int currentpos = 0;
    /**
     * Holds a reference to a shared list, not a copy, so shuffling it reorders the shared list
     * too.
     */
    public ArrayList<Love_DP_Maker_Video_Info_Data> videolist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_activity_view);

        img_like = findViewById(R.id.img_like);
        trend=findViewById(R.id.trend);
        popular=findViewById(R.id.popular);
        LinearLayout btn_likevideo = findViewById(R.id.btn_likevideo);
        LinearLayout btn_home = findViewById(R.id.btn_home);
        LinearLayout Llbottom=findViewById(R.id.Llbottom);

        // Only the presence of the extra matters; the like button sends an empty string as its
        // value. Liked mode hides the like controls and the bottom bar, and it never pages in more
        // videos.
        if (getIntent().hasExtra("islikevideo")) {

            videolist = Love_DP_Maker_Video_Common.Likevideolist;
            img_like.setVisibility(View.GONE);
            btn_likevideo.setVisibility(View.GONE);
            Llbottom.setVisibility(View.GONE);

        } else {
            videolist = Love_DP_Maker_Video_Common.videolist;
            // An empty general list starts the first fetch here, before the adapter exists.
            if (videolist.size() == 0) {
                getmorevideo();
            }
        }

        btn_likevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Love_DP_Maker_Video_Common.Likevideolist.size() > 0) {
                    // Nothing opens when there are no likes. Otherwise showInter gets a callback,
                    // and that callback opens a new instance of this activity in liked mode.
                    Love_DP_Maker_Video_Ad_Fb.getInstance().showInter(Love_DP_Maker_Video_View_Activity.this, new Love_DP_Maker_Video_Ad_Fb.MyCallback() {
                        @Override
                        public void callbackCall() {
                            startActivity(new Intent(Love_DP_Maker_Video_View_Activity.this, Love_DP_Maker_Video_View_Activity.class).putExtra("islikevideo", ""));
                        }
                    });
                } else {
                    Toast.makeText(Love_DP_Maker_Video_View_Activity.this, "No Video Found", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Love_DP_Maker_Video_Common.requestPermission(this);

        initView();
        initListener();

        try {
            // The caller may name a start page. It defaults to 0, and currentpos is kept in step
            // so the like button matches the page shown.
            int getposition = getIntent().getIntExtra("position", 0);
            mRecyclerView.scrollToPosition(getposition);
            currentpos = getposition;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * After the fetch, the shared list is read again and the adapter refreshed, so new items
     * appear at the end. A failed fetch changes nothing, so the pager is not refreshed and the next
     * bind of its last page asks again.
     */
    public void getmorevideo() {

        Love_DP_Maker_Video_Common.getvideo(new Love_DP_Maker_Video_Common.MyCallback() {
            @Override
            public void callbackCall(boolean isDone) {
                videolist = Love_DP_Maker_Video_Common.videolist;
                if (isDone) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.requestedsize = -1;
                }
            }
        });
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler);
        // The vertical layout manager pages one item per screen and reports page changes through
        // initListener's listener, which drives playback.
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        mAdapter = new MyAdapter();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        progressBar = findViewById(R.id.progress);
        img_Share = findViewById(R.id.img_Share);
        img_Download = findViewById(R.id.img_Download);
        img_Whatsapp = findViewById(R.id.img_Whatsapp);
        img_Facebook = findViewById(R.id.img_Facebook);
        img_Instagram = findViewById(R.id.img_Instagram);
        imground = findViewById(R.id.imground);
        imgback = findViewById(R.id.imgback);
        // The back arrow is shown only in liked mode; the home button stays available in both
        // modes.
        if (getIntent().hasExtra("islikevideo")) {
            imgback.setVisibility(View.VISIBLE);
        }
        Animation zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);

        imground.startAnimation(zoom);
        img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addlikevideo returns the new liked state, and the icon is set to match. Before the
                // first fetch lands there is no video to like.
                if (currentpos >= videolist.size()) {
                    return;
                }
                boolean isadded = Love_DP_Maker_Video_Common.getInstance().addlikevideo(videolist.get(currentpos), Love_DP_Maker_Video_View_Activity.this);
                if (isadded) {
                    img_like.setImageResource(R.drawable.ic_like);
                } else {
                    img_like.setImageResource(R.drawable.ic_unlike);
                }
            }
        });

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        trend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomvideo();
            }
        });

        popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomvideo();
            }
        });
    }

    public void randomvideo() {
        // Shuffles in place and then rebinds every page. The trend and popular buttons both call
        // this.
        Collections.shuffle(videolist);
        mAdapter.notifyDataSetChanged();
    }


    private void initListener() {
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // The first page starts once the layout manager reports that its first layout is
                // done.
                playVideo(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                int index;
                // When moving forward, the first attached child is released. When moving back, the
                // second one is.
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                releaseVideo(index);

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // The spinner is shown until the new video reports that it is prepared or sends an
                // info event. The like icon is then refreshed for the page at this position.
                progressBar.setVisibility(View.VISIBLE);
                playVideo(0);
                currentpos = position;
                boolean islike = Love_DP_Maker_Video_Common.getInstance().islike(videolist.get(position), Love_DP_Maker_Video_View_Activity.this);
                if (islike) {
                    img_like.setImageResource(R.drawable.ic_like);
                } else {
                    img_like.setImageResource(R.drawable.ic_unlike);
                }
            }
        });
    }

    public void playVideo(int position) {
        // Takes the recycler's first attached child as the page to play, and looks up its player,
        // play icon and thumbnail views.
        View item = mRecyclerView.getChildAt(0);

        videoView = item.findViewById(R.id.video_view);
        ImageView img_play = item.findViewById(R.id.img_play);
        ImageView img_thumb = item.findViewById(R.id.img_thumb);

        // start is called before the listeners are attached. The listeners only hide the spinner,
        // fade the thumbnail and set looping, so play does not wait for them.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Looping is turned on at the first info event, and every event fades the
                // thumbnail out over 200 ms so the video frame shows through. Returning false
                // reports the event as not handled.
                mp.setLooping(true);

                img_thumb.animate().alpha(0f).setDuration(200).start();
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Tapping toggles playback. Pausing fades the play icon in, and resuming fades it out.
        img_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    img_play.animate().alpha(1f).start();
                    videoView.pause();
                } else {
                    img_play.animate().alpha(0f).start();
                    videoView.start();
                }
            }
        });

        // The save and share handlers are attached again on each play and read currentpos when
        // clicked. Action 0 saves, action 1 shares, and a non-empty package name sends the share
        // to that one app.
        img_Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadVideo(videolist.get(currentpos).videourl, 0, "", "");
            }
        });

        img_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadVideo(videolist.get(currentpos).videourl, 1, "", "");
            }
        });

        img_Whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadVideo(videolist.get(currentpos).videourl, 1, "com.whatsapp", "Whatsapp");
            }
        });

        img_Facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadVideo(videolist.get(currentpos).videourl, 1, "com.facebook.katana", "Facebook");
            }
        });

        img_Instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadVideo(videolist.get(currentpos).videourl, 1, "com.instagram.android", "Instagram");
            }
        });

    }

    public void releaseVideo(int index) {
        View item = mRecyclerView.getChildAt(index);
        VideoView videoView = item.findViewById(R.id.video_view);
        ImageView imageView = item.findViewById(R.id.img_thumb);
        ImageView img_play = item.findViewById(R.id.img_play);
        videoView.stopPlayback();
        imageView.animate().alpha(1f).start();
        img_play.animate().alpha(0f).start();
    }

    public void downloadVideo(String videourl, int action, String packageName, String appName) {
        // The file name is the URL's last path segment, so ".../clips/abc.mp4" becomes "abc.mp4".
        // Two URLs with the same last segment map to the same file.
        String filename = videourl.substring(videourl.lastIndexOf('/') + 1);
        videoFile = new File(new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator), filename);
        // A file already on disk is reused without a network call. Otherwise the progress dialog
        // opens and the action, package and app name go to DownloadFile as strings, in that order.
        if (!videoFile.exists()) {

            Love_DP_Maker_Video_Common.getInstance().showprogress(this);
            new DownloadFile().execute(videourl, String.valueOf(action), packageName, appName);
        } else {
            // Same branches as DownloadFile.onPostExecute, here for a file that is already saved.
            if (action == 0) {
                Toast.makeText(this, "Image save at:" + videoFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } else if (action == 1) {
                if (packageName.equals("")) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/mp4");
                    // The file is exposed through the FileProvider authority "<package>.provider",
                    // and the app's store page link goes in as text.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, this.getPackageName() + ".provider", videoFile));
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + this.getPackageName());
                    startActivity(Intent.createChooser(share, "Share Video"));
                } else {
                    shareVideoWithApp(packageName, appName);
                }


            }
        }
    }

    /**
     * Runs the download off the main thread. Its parameters are URL, action, package name and app
     * name, in that order, and it returns the saved path.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Copied from the parameters in doInBackground so that onPostExecute, which runs on the
         * main thread, can choose what to do after saving.
         */
        String name;
        String action;
        String packagename;
        String appname;

        @Override
        public String doInBackground(String... fileUrl) {
            int count;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                URL url = new URL(fileUrl[0]);
                name = fileUrl[0].substring(fileUrl[0].lastIndexOf('/') + 1);
                action = fileUrl[1];
                packagename = fileUrl[2];
                appname = fileUrl[3];
                URLConnection conection = url.openConnection();
                conection.connect();
                // Reported content length, used only as the denominator for the progress
                // percentage.
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                File mediaFolder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + getString(R.string.app_name)
                        + File.separator);
                // Creates the app's folder on external storage if it is missing before the file is
                // opened.
                mediaFolder.mkdirs();

                File file = new File(mediaFolder, name);
                // This replaces the field that downloadVideo set, so onPostExecute and
                // shareVideoWithApp use the path actually written.
                videoFile = file;
                output = new FileOutputStream(videoFile);
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 does not overflow for large files. For
                    // example, 512000 of 1024000 bytes gives 50.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return videoFile.getAbsolutePath();

            } catch (Exception e) {
                // The streams are closed and a partial file removed, so a later tap downloads again.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception closing) {
                    closing.printStackTrace();
                }
                videoFile.delete();
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread and writes the percentage into the text view that
            // Love_DP_Maker_Video_Common keeps for its progress dialog.
            Love_DP_Maker_Video_Common.getInstance().text.setText(progress[0] + " %");

        }

        @Override
        public void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // doInBackground returns the saved file's path, or null when the download failed.
            Love_DP_Maker_Video_Common.getInstance().hideprogress();
            if (file_url == null) {
                Toast.makeText(Love_DP_Maker_Video_View_Activity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Passes the new file to the media scanner so that gallery apps can list it. The
                // completion callback does nothing.
                MediaScannerConnection.scanFile(Love_DP_Maker_Video_View_Activity.this,
                        new String[]{videoFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                // The action arrives as the string passed in by downloadVideo: "0" saves and shows
                // the path, "1" shares.
                if (action.equals("0")) {
                    Toast.makeText(Love_DP_Maker_Video_View_Activity.this, "Image save at:" + videoFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                } else if (action.equals("1")) {

                    if (packagename.equals("")) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/mp4");
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Love_DP_Maker_Video_View_Activity.this, getPackageName() + ".provider", videoFile));
                        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(share, "Share Video"));
                    } else {
                        shareVideoWithApp(packagename, appname);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the video and store link to one named app. The chooser is limited to that package, and
     * if the package is not installed a toast names the app instead.
     */
    public void shareVideoWithApp(String packagename, String appname) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        Uri fileprovider = FileProvider.getUriForFile(this, Love_DP_Maker_Video_View_Activity.this.getPackageName() + ".provider", videoFile);
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + Love_DP_Maker_Video_View_Activity.this.getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, fileprovider);
        intent.setType("video/mp4");
        if (isPackageInstalled(packagename, this)) {
            intent.setPackage(packagename);
            Love_DP_Maker_Video_View_Activity.this.startActivity(Intent.createChooser(intent, "Share Video"));

        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appname, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception becomes false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Binds each pager page from videolist, which it reads on every call, so reassigning or
     * shuffling the list shows up after a notify.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        // The list's length when its last page last asked for more, so a refresh of that page asks no more.
        int requestedsize = -1;

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loveview_pager_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder viewHolder, int i) {
            // The full-size thumbnail covers the page until playback fades it. The video URI is
            // set here, but playback starts only in playVideo.
            Glide.with(Love_DP_Maker_Video_View_Activity.this).load(videolist.get(i).thumbnail_original).into(viewHolder.img_thumb);
            viewHolder.videoView.setVideoURI(Uri.parse(videolist.get(i).videourl));
            // The activity's round image gets the thumbnail of whichever item was bound last,
            // which may be a neighbour the pager bound ahead of time.
            Glide.with(Love_DP_Maker_Video_View_Activity.this).load(videolist.get(i).thumbnail).into(imground);

            try {
                if (!getIntent().hasExtra("islikevideo")) {
                    // Binding the last item asks for more once per list length. With 20 items,
                    // binding index 19 sets requestedsize to 20 and fetches, and binding 19 again
                    // skips. After a successful fetch grows the list to 40, index 39 triggers the
                    // next fetch.
                    if (i == getItemCount() - 1 && requestedsize != getItemCount()) {
                        requestedsize = getItemCount();
                        getmorevideo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return videolist.size();
        }

        /**
         * Caches the page's views once at creation so that binding and playback do not search the
         * layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img_thumb;
            VideoView videoView;
            ImageView img_play;
            RelativeLayout rootView;

            public ViewHolder(View view) {
                super(view);

                img_thumb = view.findViewById(R.id.img_thumb);
                videoView = view.findViewById(R.id.video_view);
                img_play = view.findViewById(R.id.img_play);
                rootView = view.findViewById(R.id.root_view);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // videoView is null until playVideo first runs, and the catch covers a pause before
            // then.
            videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes the player that played last. As in onPause, a null player is caught.
            videoView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
