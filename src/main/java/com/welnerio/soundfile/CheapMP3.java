/*
 * Scans the whole file for MPEG audio frame headers, skipping a leading ID3v2 tag, and records one
 * gain for each Layer III frame through addFrame. parse steps from frame to frame by computed
 * lengths, frameLength checks and sizes a header, and readFrame reads the side info with bits. The
 * sample rate and samples per frame come from the last sound frame read.
 */
package com.welnerio.soundfile;

/**
 * Reads an MP3 (MPEG-1, -2 or -2.5, Layer III) frame by frame from its headers. A frame's gain
 * is the largest global gain of its granules that hold sound; a granule without coded bits is
 * silence and counts 0.
 */
public class CheapMP3 extends CheapSoundFile {

	private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192,
			224, 256, 320, 0 };
	private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128,
			144, 160, 0 };
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000, 0 };

	@Override
	protected void parse(byte[] data) {
		int pos = 0;
		// An ID3v2 tag in front: its size is 4 bytes of 7 bits each, plus a footer when flagged.
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// Example: size bytes 00 00 02 01 give (2 << 7) | 1 = 257, so the first header is
			// looked for at 10 + 257 = 267.
			pos = 10 + (((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14)
					| ((data[8] & 0x7f) << 7) | (data[9] & 0x7f));
			// Bit 0x10 of the ID3 flags byte marks a 10-byte footer after the tag.
			if ((data[5] & 0x10) != 0) {
				pos += 10;
			}
		}
		boolean synced = false;
		while (pos + 4 <= data.length) {
			int length = frameLength(data, pos);
			// Until a frame is found, a header counts only when another one follows it.
			if (length <= 0 || pos + length > data.length || (!synced
					&& pos + length != data.length && frameLength(data, pos + length) <= 0)) {
				// A rejected header moves on by one byte and drops sync, so the next candidate
				// must again be followed by a valid header. A frame that ends exactly at the
				// file's end needs no follower.
				pos++;
				synced = false;
				continue;
			}
			synced = true;
			readFrame(data, pos);
			pos += length;
			// Progress is reported after each frame; a false answer ends parsing and keeps the
			// frames read so far.
			if (!keepGoing(pos, data.length)) {
				return;
			}
		}
	}

	/** The frame's length in bytes, or 0 when no Layer III header starts at pos. */
	private int frameLength(byte[] data, int pos) {
		// All 11 sync bits must be set.
		if (pos + 4 > data.length || (data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0) {
			return 0;
		}
		int version = (data[pos + 1] >> 3) & 3;
		int layer = (data[pos + 1] >> 1) & 3;
		int bitrateIndex = (data[pos + 2] >> 4) & 15;
		int rateIndex = (data[pos + 2] >> 2) & 3;
		// Version 1 is reserved and layer bits 01 mean Layer III. Bitrate indexes 0 and 15 and
		// rate index 3 give no fixed frame size, so all of these are refused.
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return 0;
		}
		boolean mpeg1 = version == 3;
		int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
		// MPEG-2 (version 2) halves the rate and MPEG-2.5 (version 0) quarters it: rate index 0
		// gives 44100, 22050 or 11025.
		int sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		int padding = (data[pos + 2] >> 1) & 1;
		// Example: MPEG-1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417 bytes after
		// integer division, or 418 when the padding bit is set.
		return (mpeg1 ? 144 : 72) * bitrate / sampleRate + padding;
	}

	private void readFrame(byte[] data, int pos) {
		int version = (data[pos + 1] >> 3) & 3;
		boolean mpeg1 = version == 3;
		boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
		int channels = mono ? 1 : 2;
		// Side info follows the 4-byte header, after a 2-byte CRC when the protection bit is 0.
		int sideInfo = pos + 4 + ((data[pos + 1] & 1) == 0 ? 2 : 0);
		// These are the side info sizes in bytes; the tag check reads the 4 bytes just past them.
		int sideInfoLength = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
		// A Xing or Info frame describes the file and holds no sound.
		String tag = new String(data, sideInfo + sideInfoLength, 4);
		if (tag.equals("Xing") || tag.equals("Info")) {
			return;
		}
		mSampleRate = SAMPLE_RATES[(data[pos + 2] >> 2) & 3] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		mSamplesPerFrame = mpeg1 ? 1152 : 576;

		// Side info: main_data_begin, private bits (and scfsi in MPEG-1), then one block per
		// granule and channel: part2_3_length (12 bits), big_values (9), global_gain (8), ...
		int start = mpeg1 ? 9 + (mono ? 5 : 3) + 4 * channels : 8 + channels;
		// Example: MPEG-1 stereo blocks start at bit 9 + 3 + 4 * 2 = 20 and lie 59 bits apart.
		// MPEG-2 has a single granule and 63-bit blocks, with mono starting at bit 8 + 1 = 9.
		int block = mpeg1 ? 59 : 63;
		int granules = mpeg1 ? 2 : 1;
		int gain = 0;
		for (int i = 0; i < granules * channels; i++) {
			int bit = start + i * block;
			// global_gain sits 21 bits into the block, after the 12-bit part2_3_length and the
			// 9-bit big_values.
			if (bits(data, sideInfo, bit, 12) > 0) {
				gain = Math.max(gain, bits(data, sideInfo, bit + 21, 8));
			}
		}
		// The offset stored is the header's position, which getSeekableFrameOffset later returns.
		addFrame(pos, gain);
	}

	/** count bits (at most 24) starting bit bits into the bytes at offset, high bit first. */
	private static int bits(byte[] data, int offset, int bit, int count) {
		// Example: bytes 0xA0 0x00 read from bit 0 with count 3 give binary 101, which is 5.
		int value = 0;
		for (int i = 0; i < count; i++) {
			int b = bit + i;
			value = (value << 1) | ((data[offset + b / 8] >> (7 - b % 8)) & 1);
		}
		return value;
	}
}
