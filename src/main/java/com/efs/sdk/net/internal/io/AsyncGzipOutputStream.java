package com.efs.sdk.net.internal.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

/**
 * An output stream which accepts gzip-compressed data and writes it, decompressed on a
 * pooled background thread, to the wrapped {@link OutputStream}.
 */
public final class AsyncGzipOutputStream extends FilterOutputStream {

    /**
     * Completes once the background copy has decompressed all input and closed the target stream;
     * close() waits on it.
     */
    public final Future<Void> future;

    public AsyncGzipOutputStream(OutputStream out, Future<Void> future) {
        super(out);
        this.future = future;
    }

    /**
     * Returns an {@link AsyncGzipOutputStream} which writes decompressed data to the
     * specified {@link OutputStream}. The caller is responsible for closing the
     * returned stream.
     */
    public static AsyncGzipOutputStream wrap(OutputStream base) throws IOException {
        PipedInputStream pipedIn;
        PipedOutputStream pipedOut;
        pipedIn = new PipedInputStream();
        pipedOut = new PipedOutputStream(pipedIn);
        // The pipe reader runs on a pool thread because writes into a full pipe block until the
        // reader drains it, so reading and writing on one thread would stall.
        Future<Void> future = EXECUTOR.submit(new GzipCopyTask(pipedIn, base));
        return new AsyncGzipOutputStream(pipedOut, future);
    }

    @Override
    public final void close() throws IOException {
        try {
            // Closing the pipe ends the task's input, so it must come before the wait, or the wait
            // would never return.
            super.close();
        } catch (Throwable e) {
            // An I/O failure of the copy task must not hide the original failure.
            try {
                waitFor(future);
            } catch (IOException ignored) {
            }
            throw e;
        }
        waitFor(future);
    }

    /**
     * Returns the result from {@code task}, waiting as necessary.
     */
    public static <T> T waitFor(Future<T> task) throws IOException {
        // Interrupts are swallowed and the wait is retried, so this returns only after the task
        // has finished.
        while (true) {
            try {
                return task.get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof IOException) throw (IOException) cause;
                if (cause instanceof Error) throw (Error) cause;
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                // Checked causes other than IOException are wrapped unchecked.
                throw new RuntimeException(cause);
            }
        }
    }

    public static final class GzipCopyTask implements Callable<Void> {

        public final InputStream in;
        public final OutputStream out;

        public GzipCopyTask(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public final Void call() throws IOException {
            GZIPInputStream gzipIn = null;
            try {
                gzipIn = new GZIPInputStream(in);
                byte[] buffer = new byte[1024];
                int n;
                while ((n = gzipIn.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The task closes the pipe's read end and the wrapped stream itself, also when the
                // gzip header or the decompression fails.
                if (gzipIn != null) gzipIn.close();
                in.close();
                out.close();
            }
            return null;
        }
    }

    /**
     * Cached pool: each open stream holds one thread until its copy ends.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
