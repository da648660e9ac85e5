/*
 * Parses Annex-B video buffers to pull out their parameter-set NAL units, and holds small helpers
 * for hex dumps and codec lookup. findNals locates every start code, and copyNal cuts out one unit
 * from its start code up to the next unit. H264 returns the first SPS or PPS it finds. H265
 * gathers the first VPS, SPS and PPS and joins them into a single codec-config blob.
 */
package com.tellanor.clientcore.util;

import android.media.MediaCodecList;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * Finds the NAL units of an Annex-B buffer between off and end. Returns, for each unit, the
     * start of its start code (3 or 4 bytes) and the index of its header byte.
     */
    private static int[][] findNals(byte[] buf, int off, int end) {
        // Every start code takes at least three bytes, so (end - off) / 3 + 1 slots is enough. For
        // example, 10 bytes give 4 slots, and the array is trimmed to the count actually found.
        int[][] nals = new int[(end - off) / 3 + 1][];
        int n = 0;
        // The bound i + 3 < end only accepts a start code when a header byte follows it inside the
        // range, so a 00 00 01 at the very end is ignored.
        for (int i = off; i + 3 < end; i++) {
            if (buf[i] == 0 && buf[i + 1] == 0 && buf[i + 2] == 1) {
                // A zero just before 00 00 01 is counted as part of a 4-byte start code. The i >
                // off test keeps the read from going below the range.
                int begin = (i > off && buf[i - 1] == 0) ? i - 1 : i;
                nals[n++] = new int[] { begin, i + 3 };
                // Together with the loop's i++ this jumps past the three start-code bytes, so the
                // search resumes at the header byte.
                i += 2;
            }
        }
        int[][] result = new int[n][];
        System.arraycopy(nals, 0, result, 0, n);
        return result;
    }

    /**
     * Copies the NAL unit at index k of nals (start code included), up to the next unit or end.
     */
    private static byte[] copyNal(byte[] buf, int[][] nals, int k, int end) {
        int stop = k + 1 < nals.length ? nals[k + 1][0] : end;
        byte[] nal = new byte[stop - nals[k][0]];
        System.arraycopy(buf, nals[k][0], nal, 0, nal.length);
        return nal;
    }

    public static class H264 {
        private static byte[] getNal(byte[] buffer, int type) {
            int[][] nals = findNals(buffer, 0, buffer.length);
            for (int k = 0; k < nals.length; k++) {
                // The low five bits of an H.264 NAL header give the unit type, with 7 for SPS and
                // 8 for PPS. Only the first match is returned, and null comes back when none is
                // found.
                if ((buffer[nals[k][1]] & 0x1f) == type) {
                    return copyNal(buffer, nals, k, buffer.length);
                }
            }
            return null;
        }

        public static byte[] getSPS(byte[] buffer) {
            return getNal(buffer, 7);
        }

        public static byte[] getPPS(byte[] buffer) {
            return getNal(buffer, 8);
        }
    }

    public static class H265 {
        /**
         * Returns the VPS, SPS and PPS found between off and off + len, joined in that order, or
         * null when one of them is missing.
         */
        public static byte[] getCsd0(byte[] buffer, int off, int len) {
            int end = off + len;
            int[][] nals = findNals(buffer, off, end);
            byte[][] sets = new byte[3][];
            for (int k = 0; k < nals.length; k++) {
                // An H.265 NAL type sits in bits 1 to 6 of the first header byte. For example,
                // header 0x40 gives (0x40 >> 1) & 0x3f = 32, which is VPS.
                int type = (buffer[nals[k][1]] >> 1) & 0x3f;
                // Types 32, 33 and 34 map to slots 0, 1 and 2, which fixes the output order as
                // VPS, SPS, PPS. Only the first unit of each type is kept, and later duplicates
                // are skipped.
                if (type >= 32 && type <= 34 && sets[type - 32] == null) {
                    sets[type - 32] = copyNal(buffer, nals, k, end);
                }
            }
            if (sets[0] == null || sets[1] == null || sets[2] == null) {
                return null;
            }
            // Each set still carries its own start code, so the joined blob stays Annex-B
            // formatted.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] set : sets) {
                out.write(set, 0, set.length);
            }
            return out.toByteArray();
        }
    }

    public static String ByteToHex(byte[] buffer, int len, String sep) {
        StringBuilder sb = new StringBuilder();
        // The loop stops at len or at the buffer's end, whichever comes first, so a len that is
        // too large is harmless.
        for (int i = 0; i < len && i < buffer.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            // Masking with 0xff keeps negative bytes to two digits. For example, byte -1 prints as
            // "FF", and {0x00, 0x1F} with sep " " gives "00 1F".
            sb.append(String.format("%02X", buffer[i] & 0xff));
        }
        return sb.toString();
    }

    public static boolean IsMediaCodecName(String name) {
        // Walks the full codec list on every call and compares names without regard to case.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            if (MediaCodecList.getCodecInfoAt(i).getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
