/*
 * One button toggles recording. startRecording opens the microphone and starts a thread that
 * streams it into the file, and stopping ends the microphone and waits for that thread before the
 * path is used. The recorder field doubles as the recording flag, so it must be null whenever no
 * recording runs. onPause ends a running recording without moving on.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.soundfile.CheapWAV;
import com.welnerio.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records a new sound from the microphone into Consts.SDCARD_DIR_MY_SOUND as a WAV file, which
 * CheapSoundFile reads for the waveform of a velfie: Record starts, Stop
 * finishes the file, sets outPath and goes on to AddLanguage with it as "soundfilename". The
 * chain's result is handed back to the caller.
 */
public class AudioEditActivity extends Activity implements View.OnClickListener {

	/** The last recorded sound, read (and cleared) by AddThreeTag. */
	public static String outPath;

	private static final int RATE = 44100;

	private AudioRecord recorder;
	private Thread writer;
	private String recordingPath;
	private Button btnRecord;
	private TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_audio_edit);
		tvStatus = (TextView) findViewById(R.id.tv_record_status);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// recorder is non-null exactly while a recording runs, so the button's action follows it.
		if (recorder == null)
			startRecording();
		else
			stopRecording();
	}

	private void startRecording() {
		Consts.SDCARD_DIR_MY_SOUND.mkdirs();
		// The millisecond timestamp in the name keeps each recording in its own file.
		recordingPath = new File(Consts.SDCARD_DIR_MY_SOUND, "sound_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
		// The platform's minimum buffer for this format sizes both the recorder and the writer's
		// reads.
		final int bufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			recorder.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			new ToastUtils(this).showToast("Could not record: " + e.getMessage());
			return;
		}
		// The thread keeps its own copies of the recorder and path, so later changes to the fields
		// do not reach it.
		final AudioRecord source = recorder;
		final String path = recordingPath;
		writer = new Thread() {
			@Override
			public void run() {
				writeWav(source, path, bufferSize);
			}
		};
		writer.start();
		tvStatus.setText("Recording...");
		btnRecord.setText("Stop");
	}

	/** Writes what the microphone gives, until the recording stops, as a 16-bit mono PCM WAV file. */
	private static void writeWav(AudioRecord source, String path, int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		try {
			RandomAccessFile out = new RandomAccessFile(path, "rw");
			out.setLength(0);
			// 44 zero bytes hold the place of the header, which is written once the data size is
			// known.
			out.write(new byte[44]);
			// The loop ends only when the recorder leaves the recording state, that is after
			// endRecording calls stop.
			while (source.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				int read = source.read(buffer, 0, buffer.length);
				if (read > 0)
					out.write(buffer, 0, read);
			}
			out.seek(0);
			// Example: 10 seconds at 44100 Hz make 882000 sample bytes, so the file is 882044
			// bytes and the header is given 882000.
			out.write(CheapWAV.header(RATE, (int) out.length() - 44));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Stops the microphone and waits until the file is written. */
	private void endRecording() {
		// Stopping makes the writer's loop end, join waits until the header is written, and only
		// then is the recorder released.
		recorder.stop();
		try {
			writer.join();
		} catch (InterruptedException e) {
			// An interrupted wait sets the thread's interrupt flag again for later code.
			Thread.currentThread().interrupt();
		}
		recorder.release();
		recorder = null;
	}

	private void stopRecording() {
		endRecording();
		// outPath is set only here and never on pause, so a recording abandoned by leaving the
		// screen is not handed on.
		outPath = recordingPath;
		showIdle();

		Intent intent = new Intent(this, AddLanguage.class);
		intent.putExtra("soundfilename", outPath);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the AddLanguage call above; when the chain is cancelled this screen stays
		// open.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// All the extras AddLanguage returned go back to the caller unchanged.
			setResult(RESULT_OK, new Intent().putExtras(data.getExtras()));
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends a recording that is still running, without a sound to add.
		if (recorder != null) {
			endRecording();
			showIdle();
		}
	}

	private void showIdle() {
		tvStatus.setText("Tap Record and make your sound");
		btnRecord.setText("Record");
	}
}
