/*
 * Plays one audio file per start command through a single shared MediaPlayer and announces when it
 * finishes. If nothing is flagged as playing, a new player is created and the "soundfile" extra
 * plays at once. Otherwise the current player is stopped and released, and the new file starts
 * about one second later from a Handler. When a file completes, the service broadcasts
 * SONG_COMPLETE and stops itself, and onDestroy then stops and releases the player.
 */
package com.welnerio.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.welnerio.utils.AudioUtils;
import com.velfie.Consts;

import java.io.IOException;

public class BackgroundMusicPlayService extends Service
{
	/**
	 * Static so that the static StopService can reach the player. It is replaced by
	 * onStartCommand, by the delayed Runnable, and by the IllegalStateException path in play.
	 */
	private static MediaPlayer mediaPlayer = null;
	/**
	 * Set true only in onPrepared, and set false wherever the player is stopped or paused.
	 * onStartCommand checks it to choose between playing at once and stop-then-delay.
	 */
	private static boolean isPlaying = false;
	private String TAG = this.getClass().getSimpleName();
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, startId, startId);
		if(intent != null)
		{
			try
			{
				if (!isPlaying)
				{		
					mediaPlayer = new MediaPlayer();
					String soundfileName = intent.getExtras().getString("soundfile");
					if (soundfileName != null && soundfileName.compareTo("") != 0)
					{
						play(soundfileName);
					}
					else if (Consts.IS_DEBUG)
					{
						Log.v(TAG, "File is wrong " + soundfileName);
					}
				}
				else
				{
					// The old player is stopped and released before the one-second delay, so two
					// files never sound together. The Runnable then builds a fresh player for the
					// new file.
					if (mediaPlayer != null)
					{
						isPlaying = false;
						mediaPlayer.stop();
						mediaPlayer.release();
					}

					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							mediaPlayer = new MediaPlayer();
							String soundfileName = intent.getExtras().getString("soundfile");
							if (Consts.IS_DEBUG)
							{
								Log.i("soundfile in servicemy sounds", soundfileName);
							}
							if (soundfileName != null && soundfileName.compareTo("") != 0)
							{
								play(soundfileName);
							}
							else if (Consts.IS_DEBUG)
							{
								Log.v(TAG, "File is wrong " + soundfileName);
							}
						}
					}, 1000);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Not sticky, so the system does not recreate the service after the process is killed.
		return START_NOT_STICKY;
	
	}

	public void play(String file)
	{
		try
		{
			try
			{
				// The duration is only used for the debug log. Its own try block keeps a failure
				// here from stopping playback.
				long soundDuration = AudioUtils.getDuration(file);
				if (Consts.IS_DEBUG)
				{
					Log.v(TAG, "init " + soundDuration + " " + AudioUtils.getAudioInFormat(soundDuration));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (Consts.IS_DEBUG)
			{
				Log.v(TAG, "File playing " + file);
			}
			// The player is reset before setDataSource so that a player created just before always
			// starts from the idle state.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(file);
			// Playback begins only in onPrepared, which is also the only place isPlaying becomes
			// true.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					isPlaying = true;
					mediaPlayer.start();
				}
			});
			mediaPlayer.prepare();
			// On completion, other components are told through the broadcast, and the service
			// stops itself.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					if (Consts.IS_DEBUG)
					{
						Log.e(TAG,"Song Complete Listner calling");
					}
					Intent broadcastIntent=new Intent();
					broadcastIntent.setAction("com.welnerio.ui.intent.action.SONG_COMPLETE");
					sendBroadcast(broadcastIntent);
					Intent intent = new Intent(BackgroundMusicPlayService.this,BackgroundMusicPlayService.class);
					stopService(intent);
				}
			});
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (Consts.IS_DEBUG)
		{
			Log.w(TAG, "Music Service onDestroy");
		}
		try
		{
			if (mediaPlayer != null)
			{
				isPlaying = false;
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Despite its name, this only pauses the shared player and clears isPlaying. The service keeps
	 * running, and the next start command takes the play-at-once branch.
	 */
	public static void StopService()
	{
		try
		{
			if (mediaPlayer != null)
			{
				isPlaying = false;
				mediaPlayer.pause();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * When the user removes the app's task, the player is stopped and released. Any exception here
	 * is ignored.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
		
		try
		{
			
		if (Consts.IS_DEBUG)
		{
			Log.v(TAG, "onTaskRemoved");
		}
		
		if (mediaPlayer != null)
		{
			isPlaying = false;
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		
		}
		catch (Exception e)
		{
		}
	}
}
