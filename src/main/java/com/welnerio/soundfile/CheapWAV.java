/*
 * Reads WAV files by walking their RIFF chunks. The "fmt " chunk sets the format, channels, sample
 * rate and sample size, and the "data" chunk is then cut into frames and scored. header works the
 * other way round: it builds the fixed 44-byte header that the recorder and the seek test put in
 * front of raw 16-bit mono samples.
 */
package com.welnerio.soundfile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a PCM WAV file (8, 16, 24 or 32 bits a sample) in frames of 1024 samples. A frame's
 * gain is the root mean square of its samples, on a 16-bit scale.
 */
public class CheapWAV extends CheapSoundFile {

	private static final int SAMPLES_PER_FRAME = 1024;

	/** The 44-byte header of a 16-bit mono PCM WAV file whose samples take dataBytes. */
	public static byte[] header(int sampleRate, int dataBytes) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The fields are the RIFF size (36 + data bytes), the fmt size 16, PCM format 1, one
		// channel, the sample rate, a byte rate of 2 bytes a sample, block align 2 and 16 bits.
		// Example: 8000 Hz for 3 seconds is 48000 data bytes and a RIFF size of 48036.
		header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
		return header.array();
	}

	@Override
	protected void parse(byte[] data) throws IOException {
		if (data.length < 12 || !tag(data, 0, "RIFF") || !tag(data, 8, "WAVE")) {
			throw new IOException("Not a WAV file");
		}
		int channels = 0, bitsPerSample = 0, format = 0;
		// Chunks begin after the 12-byte RIFF/WAVE header.
		int pos = 12;
		while (pos + 8 <= data.length) {
			int size = int32(data, pos + 4);
			int body = pos + 8;
			if (tag(data, pos, "fmt ") && size >= 16) {
				format = int16(data, body);
				channels = int16(data, body + 2);
				mSampleRate = int32(data, body + 4);
				bitsPerSample = int16(data, body + 14);
				// WAVE_FORMAT_EXTENSIBLE keeps the real format at the start of its sub-format.
				if (format == 0xfffe && size >= 26) {
					format = int16(data, body + 24);
				}
			} else if (tag(data, pos, "data")) {
				// A data chunk met before any fmt chunk fails here, because format is still 0.
				if (format != 1 || channels < 1 || bitsPerSample % 8 != 0 || bitsPerSample == 0
						|| bitsPerSample > 32 || mSampleRate <= 0) {
					throw new IOException("Unsupported WAV encoding " + format + "/" + bitsPerSample);
				}
				// A size left unset by a streaming writer means "up to the end of the file".
				int end = size <= 0 || body + (long) size > data.length ? data.length : body + size;
				readSamples(data, body, end, channels, bitsPerSample / 8);
				return;
			}
			// A size of 2 GiB or more reads as negative and ends the walk.
			if (size < 0) {
				break;
			}
			// Chunks are padded to an even length, so an odd size skips one extra byte.
			pos = body + size + (size & 1);
		}
		throw new IOException("WAV file without data");
	}

	private void readSamples(byte[] data, int start, int end, int channels, int bytesPerSample) {
		mSamplesPerFrame = SAMPLES_PER_FRAME;
		// Example: 16-bit stereo gives 1024 * 2 * 2 = 4096 bytes a frame. The last frame may be
		// shorter, but it must hold one sample of every channel.
		int frameBytes = SAMPLES_PER_FRAME * channels * bytesPerSample;
		for (int frame = start; frame + channels * bytesPerSample <= end; frame += frameBytes) {
			int frameEnd = Math.min(end, frame + frameBytes);
			double sum = 0;
			int count = 0;
			// Every channel's samples go into one sum, so a stereo frame's gain mixes both
			// channels.
			for (int s = frame; s + bytesPerSample <= frameEnd; s += bytesPerSample) {
				// The top 8 or 16 bits of the little-endian sample; 8-bit samples are unsigned.
				int value = bytesPerSample == 1 ? ((data[s] & 0xff) - 128) << 8
						: (data[s + bytesPerSample - 1] << 8) | (data[s + bytesPerSample - 2] & 0xff);
				// Example: the 8-bit sample 0xFF gives (255 - 128) << 8 = 32512; for 24- and
				// 32-bit samples only the two highest bytes count.
				sum += (double) value * value;
				count++;
			}
			// count is at least 1, because the outer loop only enters a frame that holds a whole
			// sample of every channel.
			addFrame(frame, (int) Math.sqrt(sum / count));
			if (!keepGoing(frameEnd, data.length)) {
				return;
			}
		}
	}

	private static boolean tag(byte[] data, int pos, String tag) {
		return pos + 4 <= data.length && new String(data, pos, 4).equals(tag);
	}

	private static int int16(byte[] data, int pos) {
		// Both are little-endian; int32 of the bytes ff ff ff ff is -1.
		return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
	}

	private static int int32(byte[] data, int pos) {
		return int16(data, pos) | int16(data, pos + 2) << 16;
	}
}
