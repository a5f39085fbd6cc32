package com.renrolia.MGCC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Job 27: the records an earlier start saved (settings, a player with money, items, course
 * progress, records and counters, achievements) are what this start continues with, and quitting
 * through the game's Exit saves them back as they were, with this session's play time added.
 */
public class KeepProgressTest extends GameHarness {
	@Test
	public void quittingAndStartingAgainContinuesTheSamePlayer() throws Exception {
		System.setProperty("microedition.locale", "xx-YY");
		startGame(1);
		byte[] sys = earlierSystem(), ply = earlierPlayer(), ach = earlierAchievements();
		saveRecord("MGCCSYS", sys);
		saveRecord("MGCCPLY", ply);
		saveRecord("MGCCACH", ach);
		waitState(3, 10000);
		assertEquals("\u00bfActivar el sonido?", Main.ms_vText[Main.TXT_ACTIVATE_SND_]);
		assertEquals(0, SndManager.ms_iSoundVolumeIndex);
		waitFrames(5);
		tapOption(1); // sound: No, as saved
		waitState(4, 3000);
		tap(88, 100);
		waitState(5, 3000);
		assertTrue(ModeMenu.ms_bAchievements[11]);
		press(FIRE);
		waitState(13, 3000);
		press(FIRE); // Continue
		waitState(52, 5000);
		waitFrames(10);
		assertEquals("KEEP      ", ModeMenu.ms_sName);
		assertEquals(3, ModeWorld.ms_iPlayer);
		assertEquals(100, ModeWorld.ms_iPlayerMoney);
		assertArrayEquals(new byte[] {4, 2, 0, -1}, ModeWorld.ms_iTnmtCup);
		assertEquals(2, ModeWorld.ms_iTnmtHole[2]);
		assertEquals(1, ModeWorld.ms_iShopItem[0]);
		assertEquals(14, ModeWorld.ms_iTnmtScores[1][3][2]);

		press(SOFT_RIGHT); // the map's pause pop-up: Main menu
		press(UP);
		press(FIRE);
		waitState(5, 3000);
		waitFrames(5);
		press(UP); // Exit, Yes
		press(FIRE);
		waitState(12, 3000);
		waitFrames(5);
		tapOption(0);
		waitFrames(10);
		assertTrue(Main.ms_bFinishApp);
		assertArrayEquals("MGCCSYS", sys, stored("MGCCSYS"));
		byte[] played = stored("MGCCPLY");
		assertTrue("the time played this session is added", java.nio.ByteBuffer.wrap(played, 24, 8).getLong() > 3723000);
		System.arraycopy(played, 24, ply, 24, 8);
		assertArrayEquals("MGCCPLY", ply, played);
		assertArrayEquals("MGCCACH", ach, stored("MGCCACH"));
	}

	/** Spanish, vibration off, sound off, the volume at its first (silent) step. */
	static byte[] earlierSystem() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(1); o.writeUTF("/es.lng"); o.writeBoolean(false); o.writeBoolean(false); o.writeInt(0);
		return b.toByteArray();
	}

	/** MGCCPLY as MiscUtils.SavePlayer lays it out, every field away from a new player's value. */
	static byte[] earlierPlayer() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(1); o.writeUTF("KEEP      "); o.writeInt(3); o.writeInt(100); o.writeLong(3723000);
		o.writeInt(2); o.writeInt(1); o.writeInt(5); o.writeInt(6); o.writeInt(40); o.writeInt(12);
		o.writeShort(6);
		for (int i = 0; i < 6; i++) o.writeInt(i + 1);
		o.writeShort(4); o.write(new byte[] {4, 2, 0, -1});
		o.writeShort(4); o.write(new byte[] {-1, -1, 2, -1});
		o.writeShort(4);
		for (int w = 0; w < 4; w++) {
			o.writeShort(9);
			for (int r = 0; r < 9; r++) {
				o.writeShort(6);
				for (int c = 0; c < 6; c++) o.writeByte(w * 9 + r + c);
			}
		}
		o.writeShort(8); o.write(new byte[] {1, 1, 0, -1, 1, -1, -1, -1});
		o.writeInt(1); o.writeInt(0);
		o.writeShort(7);
		for (int i = 0; i < 7; i++) o.writeBoolean(false);
		return b.toByteArray();
	}

	static byte[] earlierAchievements() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(1); o.writeShort(21);
		for (int i = 0; i < 21; i++) o.writeBoolean(i == 0 || i == 3 || i == 11);
		return b.toByteArray();
	}

	static byte[] stored(String store) throws Exception {
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}
}
