/*
 * Robolectric tests that run AudioCacheService and FileDownloader against a local com.sun
 * HttpServer. They check download broadcasts, error reporting, cancellation, deletion, and the
 * save-and-load round trip of the cache index. The services queue work by starting FileDownloader,
 * AudioCacheLoader or AudioCacheSaver. The tests take each started intent from the shadow
 * application, run its handler themselves, and then idle the main looper so posted broadcasts go
 * out. The release latch holds the /slow response in the middle of its body until a test or
 * tearDown opens it.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by every action and extra name the services use.
     */
    private static final String P = "com.mivorio.dev19570.app143270.";
    /**
     * A 200000-byte body, served in two writes split at 65536 bytes; its length is what file sizes
     * and progress extras are compared against.
     */
    private static final byte[] AUDIO = new byte[200000];
    /**
     * Kept closed so that /slow stops after its first 65536 bytes; tearDown counts it down so that
     * a stalled handler can end.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<AudioCacheService> acsController;
    private AudioCacheService acs;
    private ServiceController<FileDownloader> downloaderController;
    private FileDownloader downloader;

    @Before
    public void setUp() throws IOException {
        // Reports external storage as mounted before any service is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 asks the system for a free port; url() reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached thread pool lets a stalled /slow handler block without holding up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        acsController = Robolectric.buildService(AudioCacheService.class).create();
        acs = acsController.get();
        downloaderController = Robolectric.buildService(FileDownloader.class).create();
        downloader = downloaderController.get();
    }

    @After
    public void tearDown() {
        // The latch is released first so that a waiting /slow handler can finish before the
        // downloader is destroyed and the server stopped.
        release.countDown();
        downloaderController.destroy();
        server.stop(0);
    }

    /**
     * Routes by path: /moved redirects to /ep.mp3, /missing returns 404, *.html serves a 6-byte
     * HTML page, and anything else serves AUDIO, with /slow pausing after its first chunk.
     */
    private void serve(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/moved")) {
                ex.getResponseHeaders().set("Location", "/ep.mp3");
                // A length of -1 tells HttpExchange that the response has no body.
                ex.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/missing")) {
                ex.sendResponseHeaders(404, -1);
            } else if (path.endsWith(".html")) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, 6);
                ex.getResponseBody().write("<html>".getBytes());
            } else {
                ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
                ex.sendResponseHeaders(200, AUDIO.length);
                OutputStream out = ex.getResponseBody();
                out.write(AUDIO, 0, 65536);
                // The flush makes the first 65536 bytes reach the client before the pause, so the
                // download is already seen as DOWNLOADING.
                out.flush();
                if (path.startsWith("/slow")) release.await(10, TimeUnit.SECONDS);
                out.write(AUDIO, 65536, AUDIO.length - 65536);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (cancelled download)
        } finally {
            // Closing in finally ends every exchange, including one whose client dropped the
            // connection.
            ex.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Each call takes one started service intent off the queue and returns null once none remain.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static List<Intent> sent(String action) {
        List<Intent> result = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) result.add(i);
        }
        return result;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, and idles the main looper each round so
     * that broadcasts posted from background threads are delivered. The final assert fails if the
     * condition still does not hold.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Selecting the index file starts AudioCacheLoader; calling its onHandleIntent directly loads
     * the stored index into the service on this thread.
     */
    private void runLoader(AudioCacheService service) {
        service.selectFile("Podcast2151_cache.dat");
        Intent load = nextStarted();
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadLandsOnDiskWithProgressAndStatus() {
        // /moved.mp3 answers with a 302, so this test also shows that the downloader follows the
        // redirect to /ep.mp3.
        String uri = url("/moved.mp3");
        // The third argument, true, comes back as the AUTOPLAY extra of the DOWNLOADED broadcast,
        // as checked below.
        assertTrue(acs.startDownload(uri, false, true));
        assertEquals(CacheStatus.QUEUED, acs.getStatus(uri));
        // Running the started intent directly performs the whole download on the test thread.
        downloader.onHandleIntent(nextStarted());
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File(acs.getFilePath(uri));
        assertEquals(AUDIO.length, file.length());
        assertTrue(acs.isCached(uri));
        List<String> statuses = new ArrayList<>();
        for (Intent i : sent(P + "AudioCache.broadcast.STATUS_CHANGE")) statuses.add(i.getStringExtra(P + "extra.STATUS"));
        // Each status is broadcast exactly once, in this order.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
        List<Intent> progress = sent(P + "FileDownloader.broadcast.PROGRESS");
        // The last progress broadcast carries the full size as both the bytes done and the total.
        Intent last = progress.get(progress.size() - 1);
        assertEquals(AUDIO.length, last.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(AUDIO.length, last.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        Intent done = sent(P + "AudioCache.broadcast.DOWNLOADED").get(0);
        assertEquals(file.getAbsolutePath(), done.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));

        // Asking again for a cached URI still returns true, but starts no service and broadcasts
        // ALREADY_IN_CACHE instead.
        assertTrue(acs.startDownload(uri, false, false));
        assertNull(nextStarted());
        assertEquals(uri, sent(P + "AudioCache.broadcast.ALREADY_IN_CACHE").get(0).getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void downloadErrorsReachScreensUnderTheirKeys() {
        String missing = url("/missing.mp3");
        String page = url("/page.html");
        // Both downloads run before the looper is idled; the error broadcasts keep request order,
        // the 404 first and the HTML page second.
        for (String uri : new String[] {missing, page}) {
            acs.startDownload(uri, false, false);
            downloader.onHandleIntent(nextStarted());
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> errors = sent(P + "AudioCache.broadcast.ERROR");
        assertEquals(2, errors.size());
        assertEquals(missing, errors.get(0).getStringExtra(P + "extra.FROM_URI"));
        assertTrue(errors.get(0).getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        assertEquals(page, errors.get(1).getStringExtra(P + "extra.FROM_URI"));
        // A text/html response is rejected with this message, its status becomes ERROR, and no
        // file is left behind.
        assertEquals("Unacceptable content-type.", errors.get(1).getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(CacheStatus.ERROR, acs.getStatus(page));
        assertFalse(new File(acs.getFilePath(page)).exists());
    }

    @Test
    public void cancelledDownloadIsDroppedAndLaterDownloadStillRuns() throws InterruptedException {
        String slow = url("/slow.mp3");
        String next = url("/next.mp3");
        acs.startDownload(slow, false, false);
        // onStartCommand, unlike a direct onHandleIntent call, hands the work to the downloader's
        // own thread, so the /slow transfer runs while the test goes on.
        downloader.onStartCommand(nextStarted(), 0, 1);
        // Waits until the first chunk has arrived and the downloader holds an active download that
        // can be cancelled.
        idleUntil(() -> acs.getStatus(slow) == CacheStatus.DOWNLOADING && downloader.activeDownload != null);

        // cancelDownload starts a CANCEL request; delivering it as start id 2, before the next
        // download's id 3, checks that requests are handled in queue order.
        acs.cancelDownload(slow);
        downloader.onStartCommand(nextStarted(), 0, 2);
        acs.startDownload(next, false, false);
        downloader.onStartCommand(nextStarted(), 0, 3);
        // Opening the latch lets the cancelled handler finish its body; the next download must
        // still complete.
        release.countDown();
        idleUntil(() -> acs.getStatus(next) == CacheStatus.DOWNLOADED);

        // the queued CANCEL request ran before the next download and reported no error
        assertEquals(CacheStatus.CANCELLED, acs.getStatus(slow));
        assertFalse(new File(acs.getFilePath(slow)).exists());
        assertEquals(AUDIO.length, new File(acs.getFilePath(next)).length());
    }

    @Test
    public void deleteRemovesFileOrReportsFailure() throws Exception {
        String uri = url("/ep.mp3");
        // The item is set up by hand as a complete, downloaded file at its temp path, without
        // running a download.
        File file = new File(acs.getTempPath(uri));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        acs.setFilePath(uri, file.getPath());
        acs.setComplete(uri, true);
        acs.setStatus(uri, CacheStatus.DOWNLOADED);

        // deleteItem returns true and deletes in the background; the DELETED broadcast marks when
        // that work has finished.
        assertTrue(acs.deleteItem(uri));
        idleUntil(() -> !sent(P + "AudioCache.broadcast.DELETED").isEmpty());
        assertFalse(file.exists());
        assertFalse(acs.isCached(uri));
        // After deletion the status resets to READY and isCached turns false.
        assertEquals(CacheStatus.READY, acs.getStatus(uri));

        // Pointing the item at a directory that has a child makes the delete fail, which the ERROR
        // assertion below expects.
        File busy = new File(file.getParentFile(), "busy");
        new File(busy, "inside").mkdirs();
        acs.setFilePath(uri, busy.getPath());
        acs.setComplete(uri, true);
        acs.deleteItem(uri);
        idleUntil(() -> !sent(P + "AudioCache.broadcast.ERROR").isEmpty());
        Intent error = sent(P + "AudioCache.broadcast.ERROR").get(0);
        assertEquals(uri, error.getStringExtra(P + "extra.FROM_URI"));
        // The message is the unable_to_delete_file string formatted with the failing path.
        assertEquals(acs.getString(R.string.unable_to_delete_file, busy.getPath()),
                error.getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void positionsAndDownloadsSurviveRestart() {
        String played = url("/a.mp3");
        String pending = url("/b.mp3");
        runLoader(acs);
        // 61000 ms is the saved playback position, and PAUSED is stored along with it.
        acs.updateItem(played, 61000, CacheStatus.PAUSED);
        acs.setFilePath(played, "/x/a.mp3");
        acs.setComplete(played, true);
        // A DOWNLOADING status is not expected to survive the restart; it comes back as READY
        // below.
        acs.setStatus(pending, CacheStatus.DOWNLOADING);
        // Destroying the service starts AudioCacheSaver with the index, which is taken next.
        acsController.destroy();

        // the index travels to the saver as a parcelled intent extra, as it does between processes
        Intent save = nextStarted();
        Parcel parcel = Parcel.obtain();
        save.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        save = Intent.CREATOR.createFromParcel(parcel);
        // After unparcelling, the extras need the app's class loader so that AudioCacheMap can be
        // rebuilt.
        save.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);

        // A fresh service knows nothing until the loader has read the saved index back in.
        AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
        runLoader(restarted);
        assertEquals(61000, restarted.getProgress(played));
        // A complete item comes back as DOWNLOADED, not with the PAUSED status that was stored for
        // it.
        assertEquals(CacheStatus.DOWNLOADED, restarted.getStatus(played));
        assertTrue(restarted.isCached(played));
        assertEquals("/x/a.mp3", restarted.getFilePath(played));
        assertEquals(CacheStatus.READY, restarted.getStatus(pending));
    }
}
