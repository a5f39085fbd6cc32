/*
 * Opens the achievements from the world's pause pop-up, turns their pages by key and by a pointer
 * drag, and goes back to the world.
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 17: the achievements from the world's pause pop-up, paged by key and by dragging, and back
 * to the pop-up.
 */
public class WorldAchievementsTest extends GameHarness {
	@Test
	public void achievementsFromTheWorld() throws Exception {
		startInEnglish();
		toMainMenu();
		savePlayer("ANN", 100);
		continueToWorld();
		press(SOFT_RIGHT);
		press(DOWN);
		press(FIRE);
		waitState(58, 2000);
		assertEquals(0, ModeMenu.ms_iMsgBoxPage);
		press(RIGHT);
		assertEquals(1, ModeMenu.ms_iMsgBoxPage);
		press(LEFT);
		// Two lefts from page 1 wrap past page 0 to the last page, 10.
		press(LEFT);
		assertEquals("the 21st cup has a page here too", 10, ModeMenu.ms_iMsgBoxPage);
		// Dragging from x 150 to x 60 moves on from page 10, which wraps to page 0.
		display().pointerPressed(150, 100);
		waitFrames(2);
		display().pointerDragged(60, 100);
		waitFrames(2);
		display().pointerReleased(60, 100);
		waitFrames(2);
		assertEquals("a drag to the left turns the page on", 0, ModeMenu.ms_iMsgBoxPage);
		press(SOFT_RIGHT);
		waitState(52, 2000);
		waitFrames(2);
		assertEquals("back in the pause pop-up", 4, Menu.ms_iNumOptions);
	}
}
