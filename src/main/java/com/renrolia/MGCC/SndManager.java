/*
 * Static music and tone controller built on the MIDP media API, with all state held in static
 * fields. PlayMusic only records a request: the clip id, whether it loops and a start time.
 * Repeated UpdateMusic calls act on that request once the start time has passed. They close the
 * old player, create a MIDI player from a resource, realize it and start it, and restart a looping
 * clip whenever its player is no longer STARTED. PauseMusic saves the clip, UnpauseMusic requests
 * it again after a short delay, StopMusic cancels, and PlayTone sounds short fixed tones directly.
 */
package com.renrolia.MGCC;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

public class SndManager {

	public static final boolean SOUND_SUPPORTED = true;
	private static final boolean FX_SUPPORTED = false;

	static final byte MUSIC_NOMUSIC = -1;
	static final byte MUSIC_MAINMENU = 0x00;
	static final byte MUSIC_WORLDMAP = 0x01;
	static final byte MUSIC_YOUWIN = 0x02;
	static final byte MUSIC_RINGTONE = 0x03;
	static final byte MUSIC_T_PRACTICE = 0x04;
	static final byte MUSIC_T_AREA51 = 0x05;
	static final byte MUSIC_T_ZOMBIE = 0x06;
	static final byte MUSIC_T_JURASSIC = 0x07;
	static final byte MUSIC_T_ISLANDS = 0x08;

	static final String MUSIC_FILES[] = { "/m_menu.mid",  // 0
			"/m_world.mid", // 1
			"/m_youwin.mid", // 2
			"/m_ringtone.mid", // 3
			"/mg_training.mid", // 4
			"/mg_area51.mid", // 5
			"/mg_zombie.mid", // 6
			"/mg_jurassic.mid", // 7
			"/mg_islands.mid", // 8
	};

	static final byte FX_NOFX = -1;
	static final byte FX_MENU_OK = 0x00;
	static final byte FX_MENU_MOVE = 0x01;
	static final byte FX_MENU_BACK = 0x02;
	static final byte FX_BALL_HIT = 0x03;
	static final byte FX_BALL_BOUND = 0x04;
	static final byte FX_BALL_HOLE = 0x05;
	static final byte FX_A_COCK = 0x06;
	static final byte FX_A_COW = 0x07;
	static final byte FX_A_CROW = 0x08;
	static final byte FX_A_PIG = 0x09;
	static final String SNDFX_FILES[] = {"/m_open.wav", // 0
			"/m_select.wav", // 1
			"/m_back.wav", // 2
			"/b_hit.wav", // 3
			"/b_bound.wav", // 4
			"/b_hole.wav", // 5
			"/a_cock.wav", // 6
			"/a_cow.wav", // 7
			"/a_crow.wav", // 8
			"/a_pig.wav",  // 9
			};

	/**
	 * Volume levels indexed by ms_iSoundVolumeIndex: index 0 gives 0 and index 1 gives 90.
	 */
	static final int SOUND_VOLUME[] = { 0, 90 };

	public static boolean ms_bSound = false;
	/**
	 * Starts at the last entry, so tones play at volume 90 by default.
	 */
	static int ms_iSoundVolumeIndex = SOUND_VOLUME.length - 1;
	
	static boolean ms_bUpdatingSound = false;
	static boolean ms_bNewClip;

	static final int NUM_MUSIC = MUSIC_FILES.length;
	static final int NUM_SNDFX = SNDFX_FILES.length;

	static byte ms_iCurrentFXClip = FX_NOFX;

	/**
	 * Long.MAX_VALUE means nothing is pending, because UpdateMusic's time check can never pass.
	 */
	static long ms_lCurrentClipStartTime = Long.MAX_VALUE;
	private static Player ms_vMusicPlayer;
	/**
	 * One slot per effect file, so 10 slots that line up with the FX_ ids.
	 */
	public static Player[] ms_vSndFxPlayer = new Player[NUM_SNDFX];

	// Sound Data
	static final int NUM_MUSIC_CLIPS = MUSIC_FILES.length;
	static byte ms_iCurrentMusicClip = -1;
	static byte ms_iNewMusicClip = -1;
	static boolean ms_bCurrentMusicLooping;
	static boolean ms_bNewMusicLooping;

	static final int NUM_FX_CLIPS = SNDFX_FILES.length;

	// Media Types
	static final String MEDIAID_MID = "audio/midi";
	static final String MEDIAID_WAV = "audio/x-wav";
	static final String MEDIAID_AMR = "audio/amr";
	static final String MEDIAID_MP3 = "audio/mpeg";
	static String ms_zMediaId;

	static boolean ms_bPausedClip;
	static boolean ms_bPausedCurrentLooping;
	static byte ms_iPausedCurrentClip;

	/**
	 * Runs StopFX, then closes and clears every effect slot in turn.
	 */
	static void DeleteFX() {

		SndManager.StopFX();
		for (byte i = 0; i < SndManager.ms_vSndFxPlayer.length; i++) {
			DeleteFX(i);
		}

	}

	static void DeleteFX(byte _iIndex) {

		// Any exception from close is ignored, and the slot is set to null either way.
		if (SndManager.ms_vSndFxPlayer != null) {

			try {
				SndManager.ms_vSndFxPlayer[_iIndex].close();
			} catch (Exception ex) {

			}
			SndManager.ms_vSndFxPlayer[_iIndex] = null;

		}

	}

	static void LoadFX(byte index) {
		ms_vSndFxPlayer[index] = null;

	}

	/**
	 * Returns at once while Main.ms_bPaused is set. ms_bUpdatingSound stays true for the whole
	 * body, so other code can tell an update is running.
	 */
	static void UpdateMusic() {

		if (Main.ms_bPaused) {
			return;
		}

		ms_bUpdatingSound = true;
		// Change to the requested music clip
		if (System.currentTimeMillis() >= ms_lCurrentClipStartTime) {

			if (ms_bSound) {

				// Only a newly requested clip or a clip marked as looping gets past this point, so
				// a finished one-shot clip stays silent.
				if (ms_bNewClip || (ms_bCurrentMusicLooping)) {

					// The player is only touched for a new clip, when no clip is set or when the player is not STARTED.
					if (ms_bNewClip || ms_iCurrentMusicClip == -1 || ms_vMusicPlayer == null || ms_vMusicPlayer.getState() != Player.STARTED) {

						if (ms_bNewClip) {

							// PlayMusic has already stored the requested id in
							// ms_iCurrentMusicClip, so this close runs for any requested id other
							// than -1.
							if (ms_iCurrentMusicClip != -1) {

								// close current clip
								try {
									ms_vMusicPlayer.close();
								} catch (Exception e) {
									MiscUtils.DebugMsg("*ERR UpdtSnd-close of sound(" + ms_iCurrentMusicClip + ") failed: Exc " + e.toString() + " -- "
											+ e.getMessage() + " - Frame " + Main.ms_iFrame);
								}
								ms_vMusicPlayer = null;
							}

							// The pending request becomes the current clip here, together with its
							// looping flag.
							ms_iCurrentMusicClip = ms_iNewMusicClip;
							ms_bCurrentMusicLooping = ms_bNewMusicLooping;
						} else {
							try
							{
								// Looping path: the existing player is kept, deallocated if it has
								// stopped, and then started again below.
								if (!(ms_vMusicPlayer.getState() == Player.STARTED)) {

									ms_vMusicPlayer.deallocate();
								}
							} catch (Exception e) {
							}

						}

						// A new player is built only after the old one was closed. Its resource
						// comes from MUSIC_FILES by clip id, e.g. id 1 gives "/m_world.mid".
						if (ms_vMusicPlayer == null) {
							try {
								ms_vMusicPlayer = Manager.createPlayer(MGCC.ms_vInstance.getClass().getResourceAsStream(MUSIC_FILES[ms_iCurrentMusicClip]),
										MEDIAID_MID);

							} catch (Exception ex) {
							}
						}

						// If realize fails, the player is dropped so the next new-clip request
						// builds it again.
						if (ms_vMusicPlayer != null && ms_vMusicPlayer.getState() != Player.REALIZED) {
							try {
								ms_vMusicPlayer.realize();

							} catch (Exception e) {
								ms_vMusicPlayer = null;
							}
						}

						try {
							ms_vMusicPlayer.start();

						} catch (Exception e) {

						}

					}

				}

			}
			// Cleared after the first attempt, so later calls take only the looping branch.
			ms_bNewClip = false; // set false after playing it for the first time (in case it was looping music)

		}
		ms_bUpdatingSound = false;

	}

	/**
	 * Does nothing while sound is off. _iDelay is in milliseconds: a value of 500 makes
	 * UpdateMusic start the clip once currentTimeMillis reaches now + 500.
	 */
	static void PlayMusic(byte _iSoundID, boolean _bLooping, int _iDelay) {

		if (!ms_bSound) {
			return;
		}

		ms_zMediaId = MEDIAID_MID;

		ms_bNewMusicLooping = _bLooping;
		ms_lCurrentClipStartTime = System.currentTimeMillis() + _iDelay;
		ms_iCurrentMusicClip = _iSoundID;
		ms_iNewMusicClip = _iSoundID;
		ms_bNewClip = true;

	}

	static void PlayFX(byte _iFXID, int _bLoopCount) {
	}

	public static void StopFX() {
	}

	/**
	 * Closes the player unless it is only REALIZED. The finally block nulls the reference even if
	 * close throws. Resetting the start time stops UpdateMusic from acting until the next
	 * PlayMusic call.
	 */
	public static void StopMusic() {

		if (ms_iCurrentMusicClip == -1) {
			return;
		}

		ms_bNewClip = false; // cancel any new sound that has been requested

		if (ms_vMusicPlayer != null && ms_vMusicPlayer.getState() != Player.REALIZED) {
			try {
				ms_vMusicPlayer.close();
			} finally {
				ms_vMusicPlayer = null;
			}

		}

		ms_bNewMusicLooping = false;
		ms_bCurrentMusicLooping = false;
		ms_lCurrentClipStartTime = Long.MAX_VALUE;

	}

	/**
	 * The clip and its looping flag are saved for UnpauseMusic only when a player exists and is
	 * not merely REALIZED. A MediaException from stop is ignored.
	 */
	static void PauseMusic() {

		if (ms_iCurrentMusicClip == -1) {
			return;
		}

		ms_bNewClip = false; // cancel any new sound that has been requested

		if (ms_vMusicPlayer != null) {
			if (ms_vMusicPlayer.getState() != Player.REALIZED) {
				ms_bPausedClip = true;
				ms_iPausedCurrentClip = ms_iCurrentMusicClip;
				ms_bPausedCurrentLooping = ms_bCurrentMusicLooping;

				try {
					ms_vMusicPlayer.stop();

				} catch (MediaException ex) {

				}
			}

		}

		ms_bNewMusicLooping = false;
		ms_bCurrentMusicLooping = false;
		ms_lCurrentClipStartTime = Long.MAX_VALUE;

	}

	static void UnpauseMusic() {

		if (!ms_bSound) {
			return;
		}

		if (ms_bPausedClip) {

			// request the paused clip again as a new clip
			ms_bNewMusicLooping = ms_bPausedCurrentLooping;
			// The paused clip is requested again as a new clip 100 ms from now.
			// ms_iCurrentMusicClip is left as it is, so UpdateMusic first closes the old player.
			ms_lCurrentClipStartTime = System.currentTimeMillis() + 100; // 100 milliseconds delay
			ms_iNewMusicClip = ms_iPausedCurrentClip;
			ms_bNewClip = true;
			ms_bPausedClip = false;
		}

	}
	
	public static final int TONE_MOVE = 0;
	public static final int TONE_SELECT = 1;
	public static final int TONE_BACK = 2;
	
    /**
     * ToneControl.C4 is middle C, and ±8 moves by 8 semitones. MOVE is one 50 ms tone. SELECT
     * rises and BACK falls, each as 50 ms then 200 ms. Unknown types play nothing, and any
     * exception is ignored.
     */
    public static void PlayTone(int _iType)
    {

        try
		{
		    if( SndManager.ms_bSound )
		    {
		    	if(_iType == TONE_MOVE){
					Manager.playTone(ToneControl.C4 + 8, 50, SndManager.SOUND_VOLUME[SndManager.ms_iSoundVolumeIndex]);
		    	}else if(_iType == TONE_SELECT){
					Manager.playTone(ToneControl.C4, 50, SndManager.SOUND_VOLUME[SndManager.ms_iSoundVolumeIndex]);
					Manager.playTone(ToneControl.C4 + 8, 200, SndManager.SOUND_VOLUME[SndManager.ms_iSoundVolumeIndex]);
		    	}else if(_iType == TONE_BACK){
					Manager.playTone(ToneControl.C4, 50, SndManager.SOUND_VOLUME[SndManager.ms_iSoundVolumeIndex]);
					Manager.playTone(ToneControl.C4 - 8, 200, SndManager.SOUND_VOLUME[SndManager.ms_iSoundVolumeIndex]);
		    	}
		    }
		} catch( Exception ex) {
			
		}
    }

	static void FlushSndManager() {

		// Clearing the flag first makes PlayMusic, UnpauseMusic and PlayTone return early, and
		// UpdateMusic skips starting any player.
		SndManager.ms_bSound = false; // will cause quick exit of any sound calls in other threads

		SndManager.StopMusic();
		SndManager.DeleteFX();

	}

}
