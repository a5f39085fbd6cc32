package com.renrolia.MGCC;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MGCC extends MIDlet {
    public static Main ms_vMain;
    public static MGCC ms_vInstance;
    public static Display ms_vDisplay;
    public static Thread ms_vThread;
    public static String ms_zLanguage = "";
    public static String ms_zCountry;

    public static final String APP_VERSION = "1.0.0";
    public static final String APP_NAME = "Minigolf Crazy Championship";
    public static String ms_zMIDletVersion = APP_VERSION;
    public static String ms_zMIDletName = APP_NAME;

    boolean ms_bFirstBoot = false;
    private boolean ms_bDestroyed;

    public final void startApp() {
        // Setup runs only on the first call. Later calls come after a pause and only resume Main.
        if (!ms_bFirstBoot) {
            // Hay que coger las properties
            ms_zMIDletVersion = getAppProperty("MIDlet-Version");

            // Coge algunos valores de device
            Define.DEVICE_NUMCOLORS = Display.getDisplay(this).numColors();
            Define.DEVICE_NUMALPHAS = Display.getDisplay(this).numAlphaLevels();
            Define.DEVICE_MODEL = System.getProperty("microedition.platform");

            // Crea el Main y el thread que lo ejecutara
            ms_vInstance = this;
            ms_vMain = new Main(this);
            // Main's thread starts before Main is made the current screen.
            ms_vThread = new Thread(ms_vMain);
            ms_vThread.start();

            ms_vDisplay = Display.getDisplay(ms_vInstance);
            ms_vDisplay.setCurrent(ms_vMain);

            ms_bFirstBoot = true;

            // Al desactivar, se ha capturado la interrupcion
        } else {
            ms_vMain.showNotify();
        }
    }

    public final void pauseApp() {
        if (ms_vMain != null) {
            ms_vMain.hideNotify();
        }
    }

    public void quitApp() {
        // ms_vInstance is set only in startApp, so this needs a prior start.
        ms_vInstance.destroyApp(true);
    }

    public final void destroyApp(boolean unconditional) {
        try {
            // The guard stops a second destroy from running the shutdown again. An exception skips
            // the remaining steps and leaves the flag false.
            if (!ms_bDestroyed) {
                MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
                SndManager.FlushSndManager();
                GfxManager.UnloadGraphics();
                ms_vInstance.notifyDestroyed();
                System.gc();
                Main.ms_bFinishApp = true;
                ms_bDestroyed = true;
            }
        } catch (Exception e) {
        };
    }

    public static void checkLanguage() {
        // Not mandatory locale settings -> cancel
        String sLocale = System.getProperty("microedition.locale");
        // With no locale set, ms_zLanguage and ms_zCountry keep their previous values.
        if (sLocale == null || sLocale.equals("")) {
            return;
        }
        // Get language code
        int iEnd = sLocale.indexOf('-');

        // Attempt to finda proper language code separator, which on some phones isn't '-', but '_'
        if (iEnd == -1) {
            // For example, "en-US" gives "en" and "US", and "pt_BR" gives "pt" and "BR".
            iEnd = sLocale.indexOf('_');
        }

        // No separator: the whole locale is the language code
        if (iEnd == -1) {
            // For example, "de" sets only the language and leaves the country unchanged.
            ms_zLanguage = sLocale;
            return;
        }

        // Store language code
        ms_zLanguage = sLocale.substring(0, iEnd);

        // Keeps the part after the first separator for the country.
        sLocale = sLocale.substring(iEnd + 1);

        // Get country code

        // Attempt to finda proper country code separator, which on some phones isn't '-', but '_'
        iEnd = sLocale.indexOf('-');
        if (iEnd == -1) {
            iEnd = sLocale.indexOf('_');
            if (iEnd == -1) {
                // If no further separator follows, the whole remainder is the country.
                ms_zCountry = sLocale;
            } else {
                ms_zCountry = sLocale.substring(0, iEnd);
            }
        } else {
            ms_zCountry = sLocale.substring(0, iEnd);
        }
    }
}
