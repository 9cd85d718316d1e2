/*
 * An input stream that reads a source on a shared thread pool, passes each chunk to a subclass's
 * onProcessing, and pipes the same bytes to whoever reads this object. Callers construct it, call
 * execute, then read. When done, the worker closes both the source and the pipe's write end, and a
 * worker failure is rethrown to the reader once the pipe is drained. close cancels the worker.
 */
package com.ZallaVio.UnityPlugin.Common;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class PipeStreaming extends PipedInputStream
{
    /**
     * A cached pool shared by all instances; each running copy holds a thread while its writes
     * block on a full pipe.
     */
    private static ExecutorService service = Executors.newCachedThreadPool();

    protected InputStream in = null;
    private PipedOutputStream out = null;
    private FutureTask<Void> task = null;
    private volatile Exception failure = null;

    public PipeStreaming(InputStream in) throws Exception
    {
        // A 4096-byte pipe buffer, matching the worker's read buffer.
        super(4096);
        this.in = in;
        this.out = new PipedOutputStream(this);
        this.task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                try {
                    PipeStreaming.this.processingLoop();
                } catch (Exception e) {
                    PipeStreaming.this.failure = e;
                    if (Setup.debugMode) {
                        e.printStackTrace();
                    }
                } finally {
                    // Closing the write end lets the reader see end of stream instead of blocking
                    // forever.
                    PipeStreaming.this.closeInStream();
                    PipeStreaming.this.closeOutStream();
                }
            }
        }, null);
    }

    public void execute() {
        // Must be called before reading, or no bytes reach the pipe and reads block. The
        // FutureTask runs at most once, so a repeated call copies nothing more.
        service.execute(this.task);
    }

    protected abstract void onProcessing(byte[] buffer, int offset, int length) throws Exception;

    private void processingLoop() throws Exception
    {
        final byte[] buf = new byte[4096];
        int numBytesRead = 0;
        while(!Thread.interrupted())
        {
            numBytesRead = this.in.read(buf);
            if(numBytesRead > 0)
            {
                this.onProcessing(buf, 0, numBytesRead);
                // onProcessing sees each chunk before it is written, so changes it makes in place
                // are what the reader receives.
                this.out.write(buf, 0, numBytesRead);
            }
            // A read of -1 ends the source and stops the loop; a zero-byte read also stops it.
            if(numBytesRead <= 0) break;
        }
    }

    /**
     * Where the source or onProcessing failed, the reader gets that error at the end of the pipe
     * instead of a clean end. The pipe's bulk read takes its first byte from here too.
     */
    @Override
    public int read() throws IOException {
        int c = super.read();
        if (c < 0 && this.failure != null) {
            throw new IOException(this.failure);
        }
        return c;
    }

    @Override
    public void close() throws IOException {
        // Cancelling interrupts the worker, and closing the read end makes later pipe writes fail,
        // so the worker stops and closes the source.
        this.task.cancel(true);
        super.close();
    }

    private void closeInStream() {
        try {
            this.in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void closeOutStream() {
        try {
            this.out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
