package com.mirevia.dpmakerlove2019.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs stubs/FeedServer.java for the app, and the main looper until the app's background work lands. */
public final class FeedStub {

    private static String feedurl;

    /** Serves the folder on a free port (once a run), points the app's feed at it and empties the app's lists. */
    public static void serve(File folder) throws IOException {
        if (feedurl == null) {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FeedServer.java", folder.getPath(), "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            feedurl = "http://localhost:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine() + "/videos";
        }
        Love_DP_Maker_Video_Common.feedurl = feedurl;
        Love_DP_Maker_Video_Common.videolist.clear();
        Love_DP_Maker_Video_Common.Likevideolist.clear();
    }

    /** Three small videos, ann, ben and cat, each with a thumbnail, and none.json, a feed page with no videos; written once a build. */
    public static File media() throws IOException {
        File folder = new File("target/feed-media");
        if (folder.mkdirs()) {
            for (String name : new String[]{"ann", "ben", "cat"}) {
                Files.write(new File(folder, name + ".mp4").toPath(), name.repeat(10000).getBytes());
                Files.write(new File(folder, name + ".jpg").toPath(), name.getBytes());
            }
            Files.write(new File(folder, "none.json").toPath(), "[]".getBytes());
        }
        return folder;
    }

    /** From now on the app's background tasks run at once on the caller's thread, the first ten only; returns their count so far. */
    public static int[] countTasks() {
        int[] count = {0};
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (++count[0] <= 10) {
                task.run();
            }
        });
        return count;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
