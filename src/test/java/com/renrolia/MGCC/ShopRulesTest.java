package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Shop rules: an item already owned is sold out and one dearer than the money cannot be bought;
 * in both the Yes/No options do not answer and nothing is paid.
 */
public class ShopRulesTest extends GameHarness {
	@Test
	public void soldOutAndNotEnoughMoney() throws Exception {
		startInEnglish();
		toMainMenu();
		ModeWorld.ms_iShopItem[0] = 1;
		savePlayer("ANN", 1100);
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
		press(FIRE); // Super ball, owned
		assertEquals("You already have this item.", detail());
		press(DOWN);
		press(FIRE);
		assertEquals(1100, ModeWorld.ms_iPlayerMoney);
		press(SOFT_RIGHT);
		press(DOWN);
		press(FIRE); // Brake, 1200$
		assertEquals("This hole, press hit again while the ball rolls to stop it right there.  You don't have enough money.", detail());
		press(DOWN);
		press(FIRE);
		assertEquals(1100, ModeWorld.ms_iPlayerMoney);
		assertEquals(0, ModeWorld.ms_iShopItem[1]);
	}
}
