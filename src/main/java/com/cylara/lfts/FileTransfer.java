/*
 * Sends files to a server one at a time through the subclass's sendFrame. queue submits each file
 * to a single-thread executor. send streams the file and then blocks on a latch until onFrame
 * hands over DONE or ERROR, or the timeout passes. onFrame runs on whatever thread delivers frames
 * and reads the in-flight file from fields that send sets, so it applies to whichever file is
 * current. Results go through finish, which lets only the first one per file through. Callbacks
 * are posted to the Handler when there is one.
 */
package com.cylara.lfts;

import android.content.Context;
import android.os.Handler;

import com.cylara.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Client side of the file transfer. Every frame starts with a 2-byte big-endian method code:
 * BEGIN {"pkgName","fileName","size","type"}, DATA (bytes) and END go out, or CANCEL when the
 * sending is cancelled (the server drops what it received); the server answers ACK (long bytes
 * received), DONE (JSON result) or ERROR (message). One file is sent at a time.
 */
public abstract class FileTransfer {

    /**
     * Every code shares the high byte 0x71: frames going out use 0x710x, and replies use 0x711x.
     */
    public static final short BEGIN = 0x7101, DATA = 0x7102, END = 0x7103, CANCEL = 0x7104;
    public static final short ACK = 0x7111, DONE = 0x7112, ERROR = 0x7113;
    /**
     * Largest DATA payload, so a frame is at most 2 + 32768 bytes.
     */
    private static final int CHUNK = 32 * 1024;

    private final Handler handler;
    private final long progressIntervalMs;
    private final long timeoutMs;
    /**
     * A single thread means files go out strictly in queue order, one after another.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * State of the file in flight, written by send on the sender thread and read by onFrame on the
     * thread delivering frames.
     */
    private String pkgName;
    private File file;
    private long startTime;
    private long lastReport;
    private CountDownLatch finished;
    /**
     * queued holds packages waiting or sending, and cancelled those asked to stop. Both are keyed
     * by package name, so two files queued under one pkg share an entry.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    private final Set<String> queued = ConcurrentHashMap.newKeySet();

    public FileTransfer(Context context, Handler handler, long progressIntervalMs, long timeoutMs) {
        this.handler = handler;
        this.progressIntervalMs = progressIntervalMs;
        this.timeoutMs = timeoutMs;
    }

    /** True when the frame's method code belongs to this protocol. */
    public static boolean isTransferMethod(short method) {
        // Keeps only the high byte: 0x7112 & 0xFF00 = 0x7100 is accepted, while 0x7212 gives
        // 0x7200 and is not.
        return (method & 0xFF00) == 0x7100;
    }

    /** Queues a file of the given type; bytesPerSecond above 0 limits the sending rate. */
    public void queue(String pkg, File src, String type, int bytesPerSecond) {
        // Marked before the task is submitted, so a cancel issued right after queue still finds
        // it.
        queued.add(pkg);
        sender.execute(() -> send(pkg, src, type, bytesPerSecond));
    }

    /** Stops sending pkg, or drops it if its turn has not come; once its send is over, nothing. */
    public synchronized void cancel(String pkg) {
        // Synchronized with done, so a cancel cannot slip in between done's removals and leave a
        // stale mark for a later file under the same pkg.
        if (queued.contains(pkg)) {
            cancelled.add(pkg);
        }
    }

    private void send(String pkg, File src, String type, int bytesPerSecond) {
        // A file cancelled before its turn is skipped without any frame or callback.
        if (cancelled.contains(pkg)) {
            done(pkg);
            return;
        }
        pkgName = pkg;
        file = src;
        // A fresh latch per file, which finish counts down once, so a reply can end only the wait
        // for the current file.
        finished = new CountDownLatch(1);
        // startTime anchors both the rate limit and the speed reported by onProgress.
        startTime = lastReport = System.currentTimeMillis();
        try (InputStream in = new FileInputStream(src)) {
            byte[] head = new JSONObject().put("pkgName", pkg).put("fileName", src.getName())
                    .put("size", src.length()).put("type", type).toString().getBytes(StandardCharsets.UTF_8);
            // BEGIN carries the JSON header, e.g.
            // {"pkgName":"p","fileName":"a.bin","size":70000,"type":"t"}. If it fails to send, no
            // data follows and the file fails.
            boolean sent = sendFrame(frame(BEGIN, head, head.length));
            byte[] buffer = new byte[CHUNK];
            long total = 0;
            int n;
            while (sent && (n = in.read(buffer)) > 0) {
                // remove both tests and clears the mark. CANCEL goes out with no body, and no
                // success or failure callback follows for this file.
                if (cancelled.remove(pkg)) {
                    sendFrame(frame(CANCEL, buffer, 0));
                    return;
                }
                sent = sendFrame(frame(DATA, buffer, n));
                total += n;
                // Pacing uses the total sent since start. At 16384 B/s, after two 32768-byte
                // chunks total is 65536, so the next chunk is due at startTime + 4000 ms and the
                // thread sleeps until then. With bytesPerSecond at 0, due is 0 and there is never
                // a wait.
                long due = bytesPerSecond > 0 ? startTime + total * 1000 / bytesPerSecond : 0;
                if (due > System.currentTimeMillis()) {
                    Thread.sleep(due - System.currentTimeMillis());
                }
            }
            // An empty file sends only BEGIN and END. A failed DATA or END frame becomes an
            // exception and is reported through onFailure.
            if (!sent || !sendFrame(frame(END, buffer, 0))) {
                throw new IllegalStateException("send failed");
            }
            // The wait ends as soon as onFrame counts the latch down. With no answer in time, a
            // TimeoutException is reported as the failure.
            if (!finished.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("no answer in " + timeoutMs + " ms");
            }
        } catch (Exception e) {
            Log.error("lfts", "send " + src + " " + e);
            // Reported only if no DONE or ERROR has already counted the latch down, so an
            // exception after a result never adds a second one. A missing file also ends here.
            finish(() -> onFailure(pkg, src.getPath(), src.length(), e.getMessage(), e));
        } finally {
            // Runs on every exit, cancel included, so the pkg can be queued and cancelled afresh.
            done(pkg);
        }
    }

    private synchronized void done(String pkg) {
        queued.remove(pkg);
        cancelled.remove(pkg);
    }

    private static ByteBuffer frame(short method, byte[] data, int length) {
        // Two bytes of method code, then the payload. flip readies the buffer for reading from
        // position 0. END and CANCEL pass length 0, so only the code goes out.
        ByteBuffer buffer = ByteBuffer.allocate(2 + length);
        buffer.putShort(method).put(data, 0, length).flip();
        return buffer;
    }

    /** Feeds a frame received from the server. */
    public void onFrame(ByteBuffer frame) {
        // The code is read at absolute index 0 while the body is read from the current position,
        // so frames are expected to start at position 0.
        short method = frame.getShort(0);
        byte[] body = new byte[frame.remaining() - 2];
        frame.position(frame.position() + 2);
        frame.get(body);
        // Snapshot of the current file. Frames that arrive before any file has started are
        // ignored.
        String pkg = pkgName;
        File src = file;
        if (src == null) {
            return;
        }
        if (method == ACK) {
            long received = ByteBuffer.wrap(body).getLong();
            long now = System.currentTimeMillis();
            // Reports at most once per progressIntervalMs, but an ACK for the full size always
            // reports. 65536 of 131072 bytes after 2000 ms gives progress 0.5 and a speed of 32768
            // B/s.
            if (now - lastReport >= progressIntervalMs || received == src.length()) {
                lastReport = now;
                // Math.max(1, ...) avoids dividing by zero for an ACK in the start millisecond,
                // and for an empty file in the progress below.
                float speed = received * 1000f / Math.max(1, now - startTime);
                post(() -> onProgress(pkg, src.getName(), received / (float) Math.max(1, src.length()), speed));
            }
        } else if (method == DONE) {
            // The DONE body is passed through as the JSON result string.
            finish(() -> onSuccess(pkg, src.getPath(), new String(body, StandardCharsets.UTF_8)));
        } else if (method == ERROR) {
            String message = new String(body, StandardCharsets.UTF_8);
            finish(() -> onFailure(pkg, src.getPath(), src.length(), message, new Exception(message)));
        }
    }

    private void finish(Runnable callback) {
        CountDownLatch latch = finished;
        // getCount() > 0 lets only the first of DONE, ERROR or a send failure through for a file.
        // Later ones are dropped.
        if (latch != null && latch.getCount() > 0) {
            latch.countDown();
            post(callback);
        }
    }

    private void post(Runnable callback) {
        // Without a handler, callbacks run directly on the sender thread or on the thread that
        // called onFrame.
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }

    /** Progress from 0 to 1 and the speed in bytes per second. */
    public void onProgress(String pkgName, String fileName, float progress, float speed) {
        Log.info("lfts", "progress " + pkgName + " " + progress);
    }

    /** Sends one frame to the server. */
    public abstract boolean sendFrame(ByteBuffer message);

    /**
     * The default success and failure hooks only log, and subclasses override them to act on the
     * result.
     */
    public void onSuccess(String pkgName, String filePath, String json) {
        Log.info("lfts", "success " + pkgName + " " + json);
    }

    public void onFailure(String pkgName, String filePath, long totalSize, String message, Exception e) {
        Log.info("lfts", "failure " + pkgName + " " + message);
    }
}
