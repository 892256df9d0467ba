/*
 * Runs URLDownloads through a Cronet engine with at most mMaxConcurrency in flight. The waiting
 * deque and running list are changed only inside tasks on mBackgroundExecutor. With the default
 * single-thread executor these tasks run one at a time in order, which also ensures initHttpClient
 * has built mRequestFactory before the first start task. queueDownload resets and enqueues;
 * startNextDownload moves the head into the running list, starts its request and schedules itself
 * again. Completion and cancellation remove the download, and completion starts the next.
 */
package fi.selbenix.common.urldownload;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;

import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;

public class URLDownloadQueue implements IUrlDownloadQueue, CronetRequestCompletionListener {

    private final Deque<URLDownload> mURLDownloads;
    private final List<URLDownload> mRunningURLDownloads;
    private final String mName;
    private final UrlDownloadFactory mUrlDownloadFactory;

    private int mMaxConcurrency;

    private Executor mBackgroundExecutor;
    @Nullable
    private CronetEngine mCronetEngine;
    @Nullable
    private CronetRequestFactory mRequestFactory;

    public URLDownloadQueue(final String name, Context context, UrlDownloadFactory urlDownloadFactory) {
        this(name, Executors.newSingleThreadExecutor(), context, urlDownloadFactory);
    }

    public URLDownloadQueue(final String name, final Context context) {
        this(name, context, new UrlDownloadFactory() {
            @Override
            public URLDownload downloadToMemory(final URL url) {
                return new URLDownload(url);
            }

            @Override
            public URLDownload downloadToFile(final URL url, final File file) {
                return new URLDownload(url, file);
            }
        });
    }

    public URLDownloadQueue(final String name, Executor executor, Context context, UrlDownloadFactory urlDownloadFactory) {
        // Default of ten parallel downloads until setMaxConcurrentDownloads changes it.
        mMaxConcurrency = 10;
        mName = name;
        mBackgroundExecutor = executor;
        mUrlDownloadFactory = urlDownloadFactory;
        mURLDownloads = new ArrayDeque<URLDownload>();
        mRunningURLDownloads = new ArrayList<URLDownload>();
        initHttpClient(context);
    }

    private void initHttpClient(Context context) {
        mBackgroundExecutor.execute(() -> {
            // The certificate-pinning setting is read once here, when the engine is built.
            mCronetEngine = CronetFactory.INSTANCE.create(
                    context,
                    UrlDownloadQueueSettings.INSTANCE.isCertificatePinningDisabled()
            );
            // The queue passes itself as completion listener, so finished requests come back
            // through onDownloadCompleted and free their slot.
            mRequestFactory = new CronetRequestFactory(
                    mCronetEngine,
                    Executors.newSingleThreadExecutor(),
                    this);
        });
    }

    public void setMaxConcurrentDownloads(int maxConcurrentDownloads) {
        // Values below 1 are ignored with a warning; a valid value is checked the next time a
        // start task runs.
        if (maxConcurrentDownloads < 1) {
            Log.warn("1 is the minimum concurrency for URLDownloadQueue");
            return;
        }
        mMaxConcurrency = maxConcurrentDownloads;
    }

    private synchronized void startNextDownload() {
        mBackgroundExecutor.execute(() -> {
            // When all slots are busy the task stops; a later completion schedules another start.
            if (mRunningURLDownloads.size() >= mMaxConcurrency) {
                return;
            }

            URLDownload download = mURLDownloads.pollFirst();
            if (download == null) {
                return;
            }

            // Canceled entries are dropped from the deque and the next one is tried at once.
            if (download.isCanceled()) {
                startNextDownload();
                return;
            }

            mRunningURLDownloads.add(download);
            // Links the download to this queue so its cancel() can reach cancelDownload.
            download.setQueue(this);

            Log.debug("Starting download for URL: " + download.getURL());
            download.notifyListenerOnStart();

            Request request = mRequestFactory.request(download);

            try {
                // An IllegalArgumentException is logged as a missing content type. The download is
                // removed from the running list and the next start is scheduled, then the
                // exception is rethrown inside the executor task.
                request.start();
            } catch (IllegalArgumentException iae) {
                Log.error("Missing content type for URL: " + download.getURL());
                mRunningURLDownloads.remove(download);
                startNextDownload();
                throw iae;
            }
            // Each start schedules another to fill the free slots: three queued downloads with ten
            // slots start in three tasks, and a fourth finds the deque empty.
            startNextDownload();
        });
    }

    @Override
    public UrlDownloadFactory getUrlDownloadFactory() {
        return mUrlDownloadFactory;
    }

    @Override
    public synchronized void queueDownload(URLDownload download) {
        queueDownload(download, false);
    }

    @Override
    public synchronized void queueDownload(final URLDownload download, boolean firstInQueue) {
        mBackgroundExecutor.execute(() -> {
            download.setQueue(this);
            // Resetting before enqueueing clears old results and the canceled flag, so finished or
            // canceled downloads can be reused.
            download.reset();

            if (firstInQueue) {
                mURLDownloads.addFirst(download);
            } else {
                mURLDownloads.addLast(download);
            }
            startNextDownload();
        });
    }

    @Override
    public synchronized void prioritizeDownloadWithCancellationOfPreviousInstances(final URLDownload download) {
        mBackgroundExecutor.execute(() -> {
            // Only waiting downloads are compared; a running one with the same URL keeps going.
            // The cancelDownload tasks posted by cancel() run before the queueDownload task posted
            // below.
            ArrayList<URLDownload> downloads = new ArrayList<>(mURLDownloads);
            for (URLDownload d : downloads) {
                if (d.getURL().equals(download.getURL())) {
                    d.cancel();
                }
            }
            queueDownload(download, true);
        });
    }

    @Override
    public synchronized void cancelAllDownloads() {
        mBackgroundExecutor.execute(() -> {
            // Both collections are copied and cleared before canceling, so the cancelDownload
            // tasks that cancel() posts find nothing left to remove.
            ArrayList<URLDownload> waitingDownloads = new ArrayList<>(mURLDownloads);
            ArrayList<URLDownload> runningDownloads = new ArrayList<>(mRunningURLDownloads);

            mURLDownloads.clear();
            mRunningURLDownloads.clear();

            for (URLDownload download : runningDownloads) {
                download.cancel();
            }

            for (URLDownload download : waitingDownloads) {
                download.cancel();
            }
        });
    }

    @Override
    public void onDownloadCompleted(URLDownload download) {
        mBackgroundExecutor.execute(() -> {
            mRunningURLDownloads.remove(download);
            startNextDownload();
        });
    }

    /**
     * Called from URLDownload.cancel and removes the download from whichever collection holds it.
     * No start is scheduled here, so a freed running slot is filled on the next queueDownload or
     * completion.
     */
    public void cancelDownload(URLDownload download) {
        mBackgroundExecutor.execute(() -> {
            Log.debug("Canceling download for URL: " + download.getURL());
            mRunningURLDownloads.remove(download);
            mURLDownloads.remove(download);
        });
    }

    @Override
    @NonNull
    public String toString() {
        return "URLDownloadQueue{" +
                "mURLDownloads=" + mURLDownloads +
                ", mRunningURLDownloads=" + mRunningURLDownloads +
                ", mName='" + mName + '\'' +
                ", mUrlDownloadFactory=" + mUrlDownloadFactory +
                ", mMaxConcurrency=" + mMaxConcurrency +
                '}';
    }
}
