/*
 * Plants a saved system record and a saved player while the game starts, then checks that the
 * language and the player they name are used. The two tests share one game in name order: job09
 * carries on from the sound question that job01 reached.
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 1 at a second start, and job 9: what a first start saved (Spanish, player ANA) is found.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecondStartTest extends GameHarness {
	@Test
	public void job01_theSavedLanguageIsUsed() throws Exception {
		// The locale matches no language, so the Spanish text asserted below cannot come from it.
		System.setProperty("microedition.locale", "xx-YY");
		startGame(1);
		ByteArrayOutputStream sys = new ByteArrayOutputStream(), ply = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(sys);
		// Writes version 1, the language file, two flags and an int. The player record below also
		// starts with version 1.
		o.writeInt(1); o.writeUTF("/es.lng"); o.writeBoolean(true); o.writeBoolean(false); o.writeInt(0);
		saveRecord("MGCCSYS", sys.toByteArray());
		o = new DataOutputStream(ply);
		// The name, padded to ten characters, is read back unchanged in job09, and 500 is the
		// money asserted at the end.
		o.writeInt(1); o.writeUTF("ANA       "); o.writeInt(2); o.writeInt(500); o.writeLong(0);
		for (int i = 0; i < 6; i++) o.writeInt(0);
		for (int i = 0; i < 5; i++) o.writeShort(0);
		o.writeInt(0); o.writeInt(0); o.writeShort(0);
		saveRecord("MGCCPLY", ply.toByteArray());
		waitState(3, 10000);
		assertEquals("\u00bfActivar el sonido?", Main.ms_vText[Main.TXT_ACTIVATE_SND_]);
	}

	@Test
	public void job09_continueOrNewGame() throws Exception {
		press(FIRE);
		waitState(4, 3000);
		press(FIRE);
		waitState(5, 5000);
		assertEquals("ANA       ", ModeMenu.ms_sName);
		press(FIRE);
		waitState(13, 3000);
		waitFrames(5);
		assertEquals("Continuar|Nueva partida", options());
		press(DOWN);
		press(FIRE);
		waitState(14, 3000);
		press(SOFT_RIGHT);
		waitState(5, 3000);
		press(FIRE);
		waitState(13, 3000);
		waitFrames(5);
		// Makes the same choice as the keys above, this time by pointer.
		tapOption(1);
		waitState(14, 3000);
		waitFrames(5);
		tapOption(0);
		waitState(15, 3000);
		press(SOFT_RIGHT);
		waitState(5, 3000);
		continueToWorld();
		assertTrue("the map, or a rival calling", Main.ms_iState == 52 || Main.ms_iState == 57);
		assertEquals(500, ModeWorld.ms_iPlayerMoney);
	}
}
