package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 14: a saved player with 3000$ buys the Super ball and the Bronze putter; the items and the
 * money are saved.
 */
public class ShopTest extends GameHarness {
	@Test
	public void buyingItemsWithMoney() throws Exception {
		startInEnglish();
		toMainMenu();
		savePlayer("ANN", 3000);
		continueToWorld();
		if (Main.ms_iState == 57) { // a rival calls: no
			press(SOFT_RIGHT);
			waitState(52, 2000);
			waitFrames(20);
		}
		press(LEFT);
		press(FIRE);
		waitState(55, 2000);
		waitFrames(20);
		assertEquals("items 0, 1, 2 and the first putter are for sale", 4, Menu.ms_iNumOptions);
		press(FIRE); // Super ball, 1000$
		assertEquals("For one hit the ball rolls twice as far, and walls and slopes slow it less.  Buy it for 1000$?", detail());
		waitFrames(10);
		press(DOWN); // Yes
		press(FIRE);
		assertEquals(2000, ModeWorld.ms_iPlayerMoney);
		assertEquals(1, ModeWorld.ms_iShopItem[0]);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE); // Bronze putter, 500$
		waitFrames(10);
		press(DOWN);
		press(FIRE);
		assertEquals(1500, ModeWorld.ms_iPlayerMoney);
		assertEquals("the putter is the first card", 1, ModeWorld.ms_iNewCard);
		assertEquals("and stays sold", 1, ModeWorld.ms_iShopItem[4]);
		// a second start loads the record saved with the purchases
		ModeWorld.ms_iPlayerMoney = ModeWorld.ms_iNewCard = ModeWorld.ms_iShopItem[0] = 0;
		MiscUtils.RmsLoadSaveData("MGCCPLY", 1);
		assertEquals(1500, ModeWorld.ms_iPlayerMoney);
		assertEquals(1, ModeWorld.ms_iShopItem[0]);
		assertEquals(1, ModeWorld.ms_iNewCard);
	}
}
