package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1: the loading bar, the logo for about 3 s, then, with no saved language and no locale, the
 * default language (English) and the sound question.
 */
public class StartTest extends GameHarness {
	@Test
	public void firstStartShowsTheLogoThenAsksForSound() throws Exception {
		startGame(1);
		long logo = System.currentTimeMillis();
		waitState(3, 10000);
		assertTrue("the logo stays about 3 s", System.currentTimeMillis() - logo >= 2500);
		assertEquals(0, Main.ms_iLanguage);
		assertEquals("English", Main.ms_vTextLanguageMenu[0]);
		assertEquals("Sound", Main.ms_vText[Main.TXT_SOUND].replace(":", "").trim());
	}
}
