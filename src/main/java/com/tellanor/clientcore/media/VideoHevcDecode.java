/*
 * Feeds H.265 frames to an Android MediaCodec decoder that renders onto the given Surface, with
 * the same threading and lifecycle as the H.264 decoder but configured from a single
 * codec-specific data block. The decoder is created lazily on the first buffer whose first 200
 * bytes yield csd-0. Creation also starts a render thread that drains output to the Surface while
 * the caller's thread queues input. Exceptions in Decode are counted as consecutive failures, and
 * enough of them set an error code that DecodeError reports. Decode and the render thread share
 * the codec field and the volatile stop flag, and Stop joins the thread before stopping and
 * releasing the codec.
 */
package com.tellanor.clientcore.media;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.tellanor.clientcore.util.MyLog;
import com.tellanor.clientcore.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class VideoHevcDecode {
    /**
     * Output target given to configure; decoded frames are rendered here.
     */
    private Surface _Surface = null;
    private int _SrcW = 0;
    private int _SrcH = 0;
    /**
     * Null until a buffer yields csd-0, and again after Stop; both threads test it before use.
     */
    private MediaCodec _MediaCodec = null;
    /**
     * Filled only on API 20 and below, where input buffers are taken from this array by index.
     */
    private ByteBuffer[] _InputBuffers = null;
    private MediaCodec.BufferInfo _BufferInfo = new MediaCodec.BufferInfo();
    private Thread _Thread = null;
    /**
     * Set by Stop and polled by the render thread, so it is volatile for cross-thread visibility.
     */
    private volatile boolean _stop = false;


    /**
     * Stays 0 until the failure count passes 15, then becomes -250; nothing in this class sets it
     * back, so it persists for the instance's life.
     */
    private int mDecodeErrorCode = 0;
    // number of consecutive decode failures
    private int mDecodeErrorCount = 0;

    public VideoHevcDecode(Surface tSurface, int srcW, int srcH)
    {
        _Surface = tSurface;
        _SrcW = srcW;
        _SrcH = srcH;
    }

    /**
     * Returns false when the frame was queued or no decoder exists yet, and true when the frame
     * was dropped for lack of an input buffer or an exception was caught.
     */
    public final boolean Decode(byte[] buffer){
        try {
            if (_MediaCodec == null) {
                // Resetting here means each call made while no decoder exists starts the failure
                // count over.
                mDecodeErrorCount = 0;
                // Only the first 200 bytes, or fewer for a shorter buffer, are searched; a buffer
                // without csd-0 is dropped and false is returned.
                byte[] csd0 = Util.H265.getCsd0(buffer, 0, Math.min(buffer.length, 200));
                if (csd0 != null) {
                    try {
                        _MediaCodec = MediaCodec.createDecoderByType("video/hevc");
                    } catch (IOException e) {
                        MyLog.e("VideoHevcDecode.createDecoderByType error["+e.getLocalizedMessage()+"]");
                        e.printStackTrace();
                    }
                    if (null != _MediaCodec) {

                        MyLog.i("CSD0:" + Util.ByteToHex(csd0, csd0.length, " "));

                        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/hevc", _SrcW, _SrcH);
                        // Only for this named decoder, the max input size is raised to 2,073,600
                        // bytes, which sizes its input buffers.
                        if(Util.IsMediaCodecName("omx.allwinner.video.decoder.hevc")) {
                            MyLog.i("Modity MediaFormat.KEY_MAX_INPUT_SIZE");
                            videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1920 * 1080);
                        }
                        // HEVC gets one csd-0 buffer and no csd-1, unlike the H.264 path.
                        videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
                        _MediaCodec.configure(videoFormat, _Surface, null, 0);
                        _MediaCodec.start();
                        // API 20 and below need the buffer array now; from 21 each buffer is
                        // fetched per index in the input path.
                        if (Build.VERSION.SDK_INT <= 20) {
                            _InputBuffers = _MediaCodec.getInputBuffers();
                        }else{
                            MyLog.i("User 21 Version");
                        }

                        _Thread = new Thread(){
                            @Override
                            public void run() {
                                MyLog.i("VideoHevcDecode Render Thread Started");
                                try {
                                    while (false == _stop) {
                                        if (null == _MediaCodec) {
                                            MyLog.i("VideoHevcDecode == null Thread exited");
                                            return;
                                        }

                                        // Waits up to 100 ms (microsecond units), which bounds how
                                        // long the loop takes to notice the stop flag.
                                        int outputBufferIndex = _MediaCodec.dequeueOutputBuffer(_BufferInfo, 100000);
                                        if (outputBufferIndex >= 0) {
                                            // Passing true renders the frame to the Surface on
                                            // release, then the loop polls again at once.
                                            _MediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                                            continue;
                                        }

                                        // Status codes are only logged; TRY_AGAIN_LATER means the
                                        // wait ended with no output.
                                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                            MyLog.i("VideoHevcDecode INFO_OUTPUT_BUFFERS_CHANGED");
                                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                            MyLog.i("VideoHevcDecode New Format " + _MediaCodec.getOutputFormat());
                                        } else if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                                            MyLog.i("VideoHevcDecode Unknown Output Index: " + outputBufferIndex);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception ends the thread, and no other code here drains
                                    // output.
                                    MyLog.e("VideoHevcDecode.RenderThread error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
                                    e.printStackTrace();
                                }

                                MyLog.i("VideoHevcDecode Render Thread Exited");
                            }
                        };
                        _Thread.setName("VideoHevcDecode Render Thread");
                        _Thread.start();

                        MyLog.i("Create VideoHevcDecode As Receive SPS PPS");
                    }
                }else{
                    MyLog.i("VideoHevcDecode == null");
                }
            }
            if (null != _MediaCodec) {
                // Waits up to 50 ms; a frame dropped here returns true without touching the
                // failure count.
                int inputBufferIndex = _MediaCodec.dequeueInputBuffer(50000);
                if (inputBufferIndex < 0) {
                    MyLog.w("VideoHevcDecode there is no valid input buffer, drop this video frame true");
                    return true;
                }

                ByteBuffer buffer_input = null;
                if (Build.VERSION.SDK_INT <= 20) {
                    buffer_input = _InputBuffers[inputBufferIndex];
                } else {
                    buffer_input = _MediaCodec.getInputBuffer(inputBufferIndex);
                }
                // Resets position and limit so the frame is written from offset 0, as
                // queueInputBuffer expects.
                buffer_input.clear();
                // A frame larger than the buffer's capacity hands the buffer back to the codec
                // empty, then throws here and counts as a failure.
                if (buffer.length > buffer_input.capacity()) {
                    _MediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
                }
                buffer_input.put(buffer);
                _MediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.length, 0, 0);

                // Only a successfully queued frame resets the count, so the counter tracks
                // consecutive exceptions.
                mDecodeErrorCount = 0;
            }

            return false;
        } catch (Exception e) {
            // The count grows from 1 to 16 over the first 16 failures; the 17th finds 16 > 15 and
            // sets the code to -250 instead of counting further.
            if(mDecodeErrorCount > 15) {
                mDecodeErrorCode = -250;
            } else {
                mDecodeErrorCount++;
            }

            MyLog.e("VideoHevcDecode.Decode error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Logs at error level on every call and returns 0 or -250.
     */
    public final int DecodeError() {
        MyLog.e("VideoHevcDecode DecodeError=" + mDecodeErrorCode);
        return mDecodeErrorCode;
    }

    /**
     * The thread is joined first, so it is no longer dequeuing output when the codec is stopped
     * and released.
     */
    public final void Stop() {
        _stop = true;
        if (null != _Thread) {
            if (_Thread.isAlive()) {
                try {
                    MyLog.i("VideoHevcDecode Begin Waiting Render Thread Finish");
                    // join has no timeout; it normally returns after the current 100 ms dequeue
                    // wait.
                    _Thread.join();
                    MyLog.i("VideoHevcDecode Render Thread Finished");
                } catch (InterruptedException e) {
                    MyLog.e("VideoHevcDecode Render Thread InterruptedException["+e.getLocalizedMessage()+"]");
                    e.printStackTrace();
                }
            }
        }
        _Thread = null;

        if (null != _MediaCodec) {
            try
            {
                MyLog.i("VideoHevcDecode.stop");
                // Kept apart from release, so a failing stop still lets release run.
                _MediaCodec.stop();
            }catch (Exception e)
            {
                MyLog.e("VideoHevcDecode.stop error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
                e.printStackTrace();
            }
            try
            {
                MyLog.i("VideoHevcDecode.release");
                _MediaCodec.release();
            }catch(Exception e)
            {
                MyLog.e("VideoHevcDecode.release error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
                e.printStackTrace();
            }
            // Cleared so a repeated Stop skips the codec calls.
            _MediaCodec = null;
        }
    }
}
