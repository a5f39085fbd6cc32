package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 2: a phone locale that names no shipped language opens the language list at the first
 * start (state 2); later Options / Language (state 7) opens it again. Each choice loads its texts
 * and is saved in MGCCSYS.
 */
public class LanguageTest extends GameHarness {
	@Test
	public void chooseWithKeysThenFromOptionsWithThePointer() throws Exception {
		System.setProperty("microedition.locale", "xx-YY");
		startGame(2);
		waitFrames(5);
		assertEquals("English|Espa\u00f1ol|Brasileiro", options());
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitState(3, 3000);
		assertEquals("Ativar o som?", Main.ms_vText[Main.TXT_ACTIVATE_SND_]);
		assertEquals("/br.lng", record("MGCCSYS").readUTF());

		press(FIRE);
		waitState(4, 3000);
		press(FIRE);
		waitState(5, 5000);
		press(DOWN);
		press(FIRE);
		waitState(6, 3000);
		waitFrames(5);
		tapOption(Menu.ms_iNumOptions - 1);
		waitState(7, 3000);
		waitFrames(5);
		assertEquals("English|Espa\u00f1ol|Brasileiro", options());
		tapOption(1);
		waitState(6, 3000);
		assertEquals("Opciones", Main.ms_vText[Main.TXT_OPTIONS]);
		assertEquals("/es.lng", record("MGCCSYS").readUTF());
	}
}
