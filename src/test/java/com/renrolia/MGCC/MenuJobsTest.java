/*
 * Walks the menus of one start in order: the sound question, the splash, the main menu, options,
 * the info pages, the soft-key icons, then Exit. Each test relies on the state and marked option
 * the previous one left behind. Assertions read the game's statics, the option labels through
 * options(), and screen pixels; the last test checks what Exit wrote to MGCCSYS and MGCCPLY.
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3 to 8 and 29, played in turn from one start: each test goes on from where the last one
 * left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest extends GameHarness {
	/**
	 * The pixel checks look for this colour at the left soft-key spot (12, 196) and the right one
	 * (164, 196).
	 */
	static final int ICON = 0x99D877; // the soft-key icons' placeholder colour

	@Test
	public void s1_job03_soundQuestion() throws Exception {
		startGame(3);
		waitFrames(5);
		assertEquals("Yes|No", options());
		tapOption(0);
		waitState(4, 3000);
		assertTrue(SndManager.ms_bSound);
	}

	@Test
	public void s2_job04_splashUntilTouched() throws Exception {
		waitFrames(30);
		assertEquals(4, Main.ms_iState);
		tap(88, 100);
		waitState(5, 3000);
	}

	@Test
	public void s3_job05_mainMenuAndItsBackground() throws Exception {
		waitFrames(5);
		assertEquals("Play|Options|Info|Exit", options());
		long lTime = ModeMenu.ms_lTimeMenu;
		press(UP);
		// UP from the first option wraps to the last, Exit at index 3; DOWN wraps back to 0.
		assertEquals(3, Menu.ms_iMarkedOption);
		press(DOWN);
		assertEquals(0, Menu.ms_iMarkedOption);
		// The background timer must have moved on during the two presses.
		assertTrue(ModeMenu.ms_lTimeMenu > lTime);
	}

	@Test
	public void s4_job06_optionsTurnTheSoundOff() throws Exception {
		press(DOWN);
		press(FIRE);
		waitState(6, 3000);
		waitFrames(5);
		assertEquals("On|Language", options());
		// RIGHT switches the first option in place from On to Off and turns the sound off at once,
		// with no confirming press.
		press(RIGHT);
		assertEquals("Off|Language", options());
		assertFalse(SndManager.ms_bSound);
		press(SOFT_RIGHT);
		waitState(5, 3000);
	}

	@Test
	public void s5_job07_achievementsHelpAndAbout() throws Exception {
		press(DOWN);
		press(FIRE);
		waitState(8, 3000);
		waitFrames(5);
		assertEquals("Achievements|Help|About", options());
		press(FIRE);
		waitState(11, 3000);
		press(LEFT);
		// LEFT from the first achievements page wraps to the last page, index 10.
		assertEquals("the 21st cup has a page", 10, ModeMenu.ms_iMsgBoxPage);
		// The drag turns the page forward past the last, back to page 0.
		drag(150, 40, 100);
		assertEquals(0, ModeMenu.ms_iMsgBoxPage);
		press(SOFT_RIGHT);
		waitState(8, 3000);
		press(DOWN);
		press(FIRE);
		waitState(10, 3000);
		for (int i = 0; i < 3; i++)
			press(RIGHT); // to the last of the four pages
		assertEquals(3, field(ModeMenu.class, "ms_iHelpPage"));
		press(FIRE); // shows the page at once
		// After the page is shown, the state is still the help screen; the next FIRE leaves it.
		assertEquals(10, Main.ms_iState);
		press(FIRE);
		waitState(8, 3000);
		press(DOWN);
		press(FIRE);
		waitState(9, 3000);
		press(FIRE);
		assertEquals(9, Main.ms_iState);
		press(SOFT_RIGHT);
		waitState(8, 3000);
		press(SOFT_RIGHT);
		waitState(5, 3000);
	}

	@Test
	public void s6_job29_softKeyIconsAndTaps() throws Exception {
		waitFrames(10);
		assertTrue(pixelSoon(ICON, 12, 196));
		// The main menu draws only the left icon; the options screen below draws both.
		assertNotEquals(ICON, pixel(164, 196));
		press(UP);
		// The left soft key confirms the marked option, Options after the UP.
		tapSoftLeft();
		waitState(6, 3000);
		waitFrames(10);
		assertTrue(pixelSoon(ICON, 12, 196));
		assertTrue(pixelSoon(ICON, 164, 196));
		tapSoftRight();
		waitState(5, 3000);
	}

	@Test
	public void s7_job08_exitSavesAndEnds() throws Exception {
		press(UP);
		press(UP);
		press(FIRE);
		waitState(12, 3000);
		waitFrames(5);
		assertEquals("Yes|No", options());
		// FIRE on the confirmation goes back to the main menu, so the option marked at first is
		// No.
		press(FIRE);
		waitState(5, 3000);
		press(FIRE);
		waitState(12, 3000);
		waitFrames(5);
		tapOption(0);
		waitFrames(10);
		assertTrue(Main.ms_bFinishApp);
		java.io.DataInputStream sys = record("MGCCSYS");
		// The system record holds the language file first, then vibration, which is skipped, then
		// the sound flag turned off in job 6.
		assertEquals("/en.lng", sys.readUTF());
		sys.readBoolean();
		assertFalse(sys.readBoolean());
		// No player was created in this start, so the saved name is empty.
		assertEquals("", record("MGCCPLY").readUTF());
	}
}
