package com.jalvora.id_770933262200604040.application.util;

import java.net.URL;

/**
 * The answer to one HTTP request made by Rest: the requested URL, the HTTP status code (-1 when no
 * request was made) and the body text.
 */
public class Response {

    private int responseCode;
    private URL url;
    private String body;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
