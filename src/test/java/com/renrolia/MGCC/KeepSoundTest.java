package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 30 and 28 from one start with sound on: the music each part of the game asks for, then the
 * MIDlet hidden and shown again as MicroEmulator does when its window is minimised and restored.
 * The host has no MIDI synthesizer: its player opens nothing yet reports STARTED once started, so
 * the clip SndManager chose and its player's state are what is asserted.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeepSoundTest extends GameHarness {
	@Test
	public void s1_job30_musicForTheMenusTheWorldAndTheCourse() throws Exception {
		startGame(3);
		waitFrames(5);
		tapOption(0); // sound: Yes
		waitState(4, 3000);
		waitFrames(5);
		assertMusic(SndManager.MUSIC_MAINMENU);
		tap(88, 100);
		waitState(5, 3000);
		press(FIRE);
		waitState(15, 3000);
		waitFrames(15);
		press(FIRE);
		waitState(16, 3000);
		waitFrames(15);
		press(FIRE);
		waitState(52, 5000);
		waitFrames(5);
		assertMusic(SndManager.MUSIC_WORLDMAP);
		while (Main.ms_iState == 52)
			press(FIRE); // the welcome pages, then Start
		waitState(56, 3000);
		for (int i = 0; i < 10 && Main.ms_iState == 56; i++)
			press(FIRE); // its page, the training course, its first hole
		waitState(103, 10000);
		waitFrames(10);
		assertMusic(SndManager.MUSIC_T_PRACTICE);
		assertFalse("MicroEmulator's Display.vibrate(0) is false: no vibration", Main.VIBRATION_SUPPORTED);
	}

	@Test
	public void s2_job28_hidingPausesTheGameAndItsMusic() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(Main.ms_bPaused);
		int iFrame = Main.ms_iFrame;
		waitFrames(10);
		assertEquals("the loop runs no frame", iFrame, Main.ms_iFrame);
		assertEquals(Player.PREFETCHED, musicPlayer().getState());
		MIDletBridge.getMIDletAccess().startApp();
		waitState(114, 3000); // the hole comes back in its pause menu
		waitFrames(5);
		assertMusic(SndManager.MUSIC_T_PRACTICE);
		press(FIRE); // Continue
		waitState(103, 3000);
	}

	static Player musicPlayer() throws Exception {
		java.lang.reflect.Field f = SndManager.class.getDeclaredField("ms_vMusicPlayer");
		f.setAccessible(true);
		return (Player) f.get(null);
	}

	static void assertMusic(int clip) throws Exception {
		assertEquals("clip", clip, SndManager.ms_iCurrentMusicClip);
		assertTrue("looping", SndManager.ms_bCurrentMusicLooping);
		assertEquals("player started", Player.STARTED, musicPlayer().getState());
	}
}
