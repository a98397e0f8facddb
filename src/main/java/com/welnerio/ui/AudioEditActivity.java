package com.welnerio.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.utils.ToastUtils;

import java.io.File;

/**
 * Records a new sound from the microphone into Consts.SDCARD_DIR_MY_SOUND: Record starts, Stop
 * finishes the file, sets outPath and goes on to AddLanguage with it as "soundfilename". The
 * chain's result is handed back to the caller.
 */
public class AudioEditActivity extends Activity implements View.OnClickListener {

	/** The last recorded sound, read (and cleared) by AddThreeTag. */
	public static String outPath;

	private MediaRecorder recorder;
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
		if (recorder == null)
			startRecording();
		else
			stopRecording();
	}

	private void startRecording() {
		Consts.SDCARD_DIR_MY_SOUND.mkdirs();
		recordingPath = new File(Consts.SDCARD_DIR_MY_SOUND, "sound_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordingPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			new ToastUtils(this).showToast("Could not record: " + e.getMessage());
			return;
		}
		tvStatus.setText("Recording...");
		btnRecord.setText("Stop");
	}

	private void stopRecording() {
		recorder.stop();
		recorder.release();
		recorder = null;
		outPath = recordingPath;
		showIdle();

		Intent intent = new Intent(this, AddLanguage.class);
		intent.putExtra("soundfilename", outPath);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent().putExtras(data.getExtras()));
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends a recording that is still running, without a sound to add.
		if (recorder != null) {
			recorder.release();
			recorder = null;
			showIdle();
		}
	}

	private void showIdle() {
		tvStatus.setText("Tap Record and make your sound");
		btnRecord.setText("Record");
	}
}
