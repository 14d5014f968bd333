package com.jalvora.id_770933262200604040;

import java.util.GregorianCalendar;

/**
 * An app that arrived through an app link and whose basic info is still being loaded. The list
 * shows it as a loading card until the real entry replaces it.
 */
public class JalvoRaDeeplinkApp extends JalvoRaApp {

    public JalvoRaDeeplinkApp(String id, String appName, GregorianCalendar scanDate, String imageAppIconURI) {
        super(id, appName, scanDate, imageAppIconURI);
    }
}
