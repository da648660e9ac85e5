/*
 * Exercises the client's video helpers under Robolectric: the H.264 and H.265 parameter-set
 * finders in Util on hand-built byte frames, and what VideoDecode and VideoHevcDecode return as a
 * ShadowMediaCodec decoder is fed frames. Test frames are built by joining the constant arrays,
 * and smallDecoder registers the AVC codec before the first decoder test builds its decoder.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import com.tellanor.clientcore.media.VideoDecode;
import com.tellanor.clientcore.media.VideoHevcDecode;
import com.tellanor.clientcore.util.Util;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {
	private static final byte[] SPS = { 0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f, 0x55 };
	private static final byte[] PPS = { 0, 0, 1, 0x68, (byte) 0xce, 0x3c };
	private static final byte[] SLICE = { 0, 0, 0, 1, 0x41, 0x22, 0x33 };
	private static final byte[] VPS_SPS_PPS = { 0, 0, 0, 1, 0x40, 0x01, 0x0c, 0, 0, 1, 0x42, 0x01, 0x01, 0x60,
			0, 0, 0, 1, 0x44, 0x01, (byte) 0xc1 };

	/**
	 * Concatenates the parts in argument order; for example, join(SPS, PPS, SLICE) gives 9 + 6 + 7
	 * = 22 bytes.
	 */
	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static void smallDecoder(String mime) {
		// The registered codec has 64-byte input and output buffers and copies input to output, so
		// a 22-byte frame fits and a 100-byte one does not.
		ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
	}

	@Test
	public void h264ParameterSetsAreFoundAfterThreeAndFourByteStartCodes() {
		byte[] frame = join(SLICE, SPS, PPS, SLICE);
		assertArrayEquals(SPS, Util.H264.getSPS(frame));
		assertArrayEquals(PPS, Util.H264.getPPS(frame));
		// A lone slice holds no SPS, and a slice followed by an SPS still has no PPS, so both
		// lookups give null.
		assertNull(Util.H264.getSPS(SLICE));
		assertNull(Util.H264.getPPS(join(SLICE, SPS)));
	}

	@Test
	public void hevcCsd0IsVpsSpsPpsWithinTheFirst200Bytes() {
		byte[] frame = join(VPS_SPS_PPS, SLICE);
		// VPS_SPS_PPS is 21 bytes and the frame is 28, so the window covers the whole frame;
		// below, a 200-byte zero prefix pushes the sets past the window's end.
		assertArrayEquals(VPS_SPS_PPS, Util.H265.getCsd0(frame, 0, Math.min(frame.length, 200)));
		byte[] late = join(new byte[200], VPS_SPS_PPS);
		assertNull(Util.H265.getCsd0(late, 0, 200));
	}

	@Test
	public void decodeReturnsTrueOnlyWhenAFrameIsDropped() {
		smallDecoder("video/avc");
		VideoDecode decode = new VideoDecode(null, 1280, 720);
		assertFalse(decode.Decode(SLICE));
		assertFalse(decode.Decode(join(SPS, PPS, SLICE)));
		assertFalse(decode.Decode(SLICE));
		// Each oversized frame gives its input buffer back, so the codec's 10 buffers outlast 10 of them.
		for (int i = 0; i < 10; i++) {
			assertTrue(decode.Decode(new byte[100]));
		}
		assertFalse(decode.Decode(SLICE));
		decode.Stop();
	}

	@Test
	public void hevcDecodeErrorAfter17ConsecutiveFailures() {
		VideoHevcDecode decode = new VideoHevcDecode(null, 1280, 720);
		assertFalse(decode.Decode(join(VPS_SPS_PPS, SLICE)));
		assertFalse(decode.Decode(SLICE));
		// Sixteen failed 600-byte frames leave DecodeError at 0; the seventeenth brings it to
		// -250.
		for (int i = 0; i < 16; i++) {
			assertTrue(decode.Decode(new byte[600]));
		}
		assertEquals(0, decode.DecodeError());
		assertTrue(decode.Decode(new byte[600]));
		assertEquals(-250, decode.DecodeError());
		decode.Stop();
	}
}
