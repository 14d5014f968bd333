package com.jalvora.id_770933262200604040.translation;

/**
 * The texts the end-user login flow shows.
 */
public interface LoginTranslation {

    /** Shown on an email or password field left empty. */
    String getErrorFieldEmpty();

    /** Shown when the backend refuses a login or cannot be reached. */
    String getErrorLoginFailed();

    /** Shown once the user has logged out. */
    String getErrorLogoutSuccessful();
}
