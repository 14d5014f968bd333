package com.jalvora.id_770933262200604040;

import java.util.GregorianCalendar;

/**
 * An app in the home screen's list: its id, name, icon URL and the date it was last scanned or
 * opened. Lists sort newest first; an app without a date sorts last.
 */
public class JalvoRaApp implements Comparable<JalvoRaApp> {

    private String id;
    private String appName;
    private GregorianCalendar scanDate;
    private String imageAppIconURI;

    public JalvoRaApp(String id, String appName, GregorianCalendar scanDate, String imageAppIconURI) {
        this.id = id;
        this.appName = appName;
        this.scanDate = scanDate;
        this.imageAppIconURI = imageAppIconURI;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImageAppIconURI() {
        return imageAppIconURI;
    }

    public void setImageAppIconURI(String imageAppIconURI) {
        this.imageAppIconURI = imageAppIconURI;
    }

    public GregorianCalendar getScanDate() {
        return scanDate;
    }

    /**
     * Newest scan date first. A null date sorts after every dated app.
     */
    @Override
    public int compareTo(JalvoRaApp other) {
        if (scanDate == null && other.scanDate == null) {
            return 0;
        }
        if (scanDate == null) {
            return 1;
        }
        if (other.scanDate == null) {
            return -1;
        }
        return other.scanDate.compareTo(scanDate);
    }
}
