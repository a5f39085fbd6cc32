package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 11: a new player's world map: the welcome pages, the four places by key and by pointer, and
 * the pause pop-up (Continue, Achievements, Sound, Main menu; no vibration in the host).
 */
public class WorldMapTest extends GameHarness {
	@Test
	public void theMapItsPlacesAndThePausePopup() throws Exception {
		startInEnglish();
		toMainMenu();
		newPlayerToWorld();
		while (ModeWorld.ms_bExplPending[4])
			press(FIRE);
		assertEquals(2, ModeWorld.ms_iWorldOption);
		press(RIGHT);
		press(RIGHT);
		assertEquals(0, ModeWorld.ms_iWorldOption);
		press(LEFT);
		press(LEFT);
		press(LEFT);
		assertEquals(3, ModeWorld.ms_iWorldOption);
		press(FIRE);
		waitState(55, 2000);
		waitFrames(20);
		while (ModeWorld.ms_bExplPending[3]) // the shop's page, read once
			press(FIRE);
		tap(171, 201); // the back soft key
		waitState(52, 2000);
		press(UP);
		assertEquals(0, ModeWorld.ms_iWorldOption);
		waitFrames(30);
		// the tournament's place: frames 11 and 12 around the scene point
		tap(world("ms_iSceneX") - GfxManager.SPRITE_DATA[11][5] + 16, world("ms_iSceneY") - GfxManager.SPRITE_DATA[11][6] + 16);
		waitState(54, 2000);
		assertEquals(1, ModeWorld.ms_iWorldOption);
		waitFrames(20);
		while (ModeWorld.ms_bExplPending[1]) // the tournament's page, read once
			press(FIRE);
		press(SOFT_RIGHT);
		waitState(52, 2000);

		press(SOFT_RIGHT);
		assertEquals(4, Menu.ms_iNumOptions);
		assertEquals(73, Menu.ms_iOptionTextID[0][0]);
		press(FIRE); // Continue
		press(SOFT_RIGHT);
		press(DOWN);
		press(FIRE);
		waitState(58, 2000);
		press(SOFT_RIGHT);
		waitState(52, 2000);
		waitFrames(2);
		assertEquals("the pop-up opens again", 0, Menu.ms_iMarkedOption);
		press(DOWN);
		press(DOWN);
		boolean bSound = SndManager.ms_bSound;
		press(RIGHT);
		assertEquals(!bSound, SndManager.ms_bSound);
		press(DOWN);
		press(FIRE);
		waitState(5, 2000);
		assertSavedAsHeld();
	}
}
