/*
 * Feeds H.264 frames to an Android MediaCodec decoder that renders straight onto the given
 * Surface. The codec is created lazily: until a buffer yields both SPS and PPS, Decode queues
 * nothing; then it configures the decoder with them and starts a render thread. From then on the
 * caller's thread copies each frame into an input buffer while the render thread drains output
 * buffers and releases them to the Surface. The two threads share the codec field and the volatile
 * stop flag, and Stop ends the thread before stopping and releasing the codec.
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
public class VideoDecode {
    /**
     * Passed to configure, so decoded frames are rendered here and never copied back to the
     * caller.
     */
    private Surface _Surface = null;
    /**
     * Width and height are used only for createVideoFormat when the codec is built.
     */
    private int _SrcW = 0;
    private int _SrcH = 0;
    /**
     * Null until a buffer carrying SPS and PPS arrives, and again after Stop; Decode and the
     * render thread both test it for null.
     */
    private MediaCodec _MediaCodec = null;
    /**
     * Filled only on API 20 and below, where input buffers come once as an array indexed by
     * dequeueInputBuffer's result.
     */
    private ByteBuffer[] _InputBuffers = null;
    /**
     * Reused by every dequeueOutputBuffer call, and only the render thread touches it.
     */
    private MediaCodec.BufferInfo _BufferInfo = new MediaCodec.BufferInfo();
    private Thread _Thread = null;
    /**
     * Written by Stop on the caller's thread and polled by the render thread, so it is volatile to
     * make the change visible to the loop.
     */
    private volatile boolean _stop = false; 

    public VideoDecode(Surface tSurface, int srcW, int srcH)
    {
        _Surface = tSurface;
        _SrcW = srcW;
        _SrcH = srcH;
    }

    /**
     * Returns false when the frame was queued, or when no decoder exists yet because SPS/PPS were
     * missing or creation failed. Returns true when the frame was dropped for lack of an input
     * buffer, or when an exception reached the outer catch; true therefore means the frame did not
     * get into the decoder.
     */
    public final boolean Decode(byte[] buffer) {
        try {
            if (_MediaCodec == null) {
                // Both parameter sets must come from this same buffer; if either is missing, the
                // frame is discarded and creation is retried on the next call.
                byte[] sps = Util.H264.getSPS(buffer);
                byte[] pps = Util.H264.getPPS(buffer);
                if (sps != null && pps != null) {
                    try {
                        _MediaCodec = MediaCodec.createDecoderByType("video/avc");
                    } catch (IOException e) {
                        MyLog.e("MediaCodec.createDecoderByType error["+e.getLocalizedMessage()+"]");
                        e.printStackTrace();
                    }
                    if (null != _MediaCodec) {

                        MyLog.i("SPS:" + Util.ByteToHex(sps, sps.length, " "));
                        MyLog.i("PPS:" + Util.ByteToHex(pps, pps.length, " "));

                        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", _SrcW, _SrcH);
                        // Only for this named decoder, the max input size is raised to 1920*1080 =
                        // 2,073,600 bytes, which sizes its input buffers and so the capacity
                        // checked below.
                        if(Util.IsMediaCodecName("omx.allwinner.video.decoder.avc")) {
                            MyLog.i("Modity MediaFormat.KEY_MAX_INPUT_SIZE");
                            videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1920 * 1080);
                        }
                        // SPS goes in csd-0 and PPS in csd-1, so the decoder is primed before the
                        // first frame is queued.
                        videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                        videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                        videoFormat.setInteger("fast-output-mode", 1);
                        _MediaCodec.configure(videoFormat, _Surface, null, 0);
                        _MediaCodec.start();
                        // API 20 and below only offer the buffer array; from 21 each buffer is
                        // fetched by index in the input path below.
                        if (Build.VERSION.SDK_INT <= 20) {
                            _InputBuffers = _MediaCodec.getInputBuffers();
                        }else{
                            MyLog.i("User 21 Version");
                        }

                        _Thread = new Thread(){
                            @Override
                            public void run() {
                                MyLog.i("MediaCodec Render Thread Started");
                                try {
                                    while (false == _stop) {
                                        if (null == _MediaCodec) {
                                            MyLog.i("MediaCodec == null Thread exited");
                                            return;
                                        }

                                        // Waits up to 100 ms (the timeout is in microseconds), so
                                        // after Stop sets the flag the loop ends within about one
                                        // timeout.
                                        int outputBufferIndex = _MediaCodec.dequeueOutputBuffer(_BufferInfo, 100000);
                                        if (outputBufferIndex >= 0) {
                                            // Passing true renders the buffer to the Surface as it
                                            // is released; the loop then asks again at once for
                                            // more ready output.
                                            _MediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                                            continue;
                                        }

                                        // Status codes are only logged; TRY_AGAIN_LATER just means
                                        // the timeout passed with no output.
                                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                            MyLog.i("INFO_OUTPUT_BUFFERS_CHANGED");
                                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                            MyLog.i("New Format " + _MediaCodec.getOutputFormat());
                                        } else if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                                            MyLog.i("Unknown Output Index: " + outputBufferIndex);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception ends the loop and the thread, and nothing else
                                    // in this class drains output buffers.
                                    MyLog.e("MediaCodec.RenderThread error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
                                    e.printStackTrace();
                                }

                                MyLog.i("MediaCodec Render Thread Exited");
                            }
                        };
                        _Thread.setName("Render Thread");
                        _Thread.start();

                        MyLog.i("Create MediaCodec As Receive SPS PPS");
                    }
                }else{
                    MyLog.i("MediaCodec == null");
                }

            }
            if (null != _MediaCodec) {
                // Waits up to 50 ms for a free input buffer; on timeout the frame is dropped
                // rather than blocking the caller further.
                int inputBufferIndex = _MediaCodec.dequeueInputBuffer(50000);
                if (inputBufferIndex < 0) {
                    MyLog.w("there is no valid input buffer, drop this video frame true");
                    return true;
                }

                ByteBuffer buffer_input = null;
                if (Build.VERSION.SDK_INT <= 20) {
                    buffer_input = _InputBuffers[inputBufferIndex];
                } else {
                    buffer_input = _MediaCodec.getInputBuffer(inputBufferIndex);
                }
                // Resets position and limit so put writes from offset 0, matching the offset 0
                // passed to queueInputBuffer.
                buffer_input.clear();
                // A frame larger than the buffer's capacity hands the buffer back to the codec
                // empty, then throws here and is reported as true through the catch.
                if (buffer.length > buffer_input.capacity()) {
                    _MediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
                }
                buffer_input.put(buffer);
                // The whole frame is queued with presentation time 0 and no flags.
                _MediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.length, 0, 0);
            }

            return false;
        } catch (Exception e) {
            MyLog.e("MediaCodec.Decode error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The render thread is stopped and joined first, so it is no longer calling
     * dequeueOutputBuffer when the codec is stopped and released.
     */
    public final void Stop() {
        _stop = true;
        if (null != _Thread) {
            if (_Thread.isAlive()) {
                try {
                    MyLog.i("Begin Waiting Render Thread Finish");
                    // join has no timeout; it normally returns once the current 100 ms dequeue
                    // wait ends and the loop sees the flag.
                    _Thread.join();
                    MyLog.i("Render Thread Finished");
                } catch (InterruptedException e) {
                    MyLog.e("Render Thread InterruptedException["+e.getLocalizedMessage()+"]");
                    e.printStackTrace();
                }
            }
        }
        _Thread = null;

        if (null != _MediaCodec) {
            try
            {
                MyLog.i("MediaCodec.stop");
                // stop and release sit in separate try blocks, so a failing stop still lets
                // release run.
                _MediaCodec.stop();
            }catch (Exception e)
            {
                MyLog.e("MediaCodec.stop error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
                e.printStackTrace();
            }
            try
            {
                MyLog.i("MediaCodec.release");
                _MediaCodec.release();
            }catch(Exception e)
            {
                MyLog.e("MediaCodec.release error["+e.getClass().getName() + ", " + e.getLocalizedMessage()+"]");
                e.printStackTrace();
            }
            // Cleared so that a second Stop skips the codec calls.
            _MediaCodec = null;
        }
    }
}
