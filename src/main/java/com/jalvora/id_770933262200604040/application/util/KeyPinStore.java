package com.jalvora.id_770933262200604040.application.util;

import android.content.Context;

import com.jalvora.id_770933262200604040.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Certificate pinning for the backend: an SSLContext that trusts only the certificate shipped as
 * res/raw/pinned_server_cert.pem, so a TLS connection succeeds only against a server that
 * presents that certificate.
 */
public class KeyPinStore {

    private static KeyPinStore instance;

    private final KeyStore keyStore;
    private SSLContext sslContext;

    /**
     * Loads the shipped certificate into an otherwise empty key store.
     */
    private KeyPinStore(Context context)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate certificate;
        InputStream in = context.getResources().openRawResource(R.raw.pinned_server_cert);
        try {
            certificate = cf.generateCertificate(in);
        } finally {
            in.close();
        }
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("backend", certificate);
    }

    /**
     * The single store, loaded from the certificate on the first call.
     */
    public static synchronized KeyPinStore getInstance(Context context)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException {
        if (instance == null) {
            instance = new KeyPinStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A TLS context whose trust manager accepts only the pinned certificate. Built on the first
     * call and reused afterwards.
     */
    public synchronized SSLContext getSslContext()
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (sslContext == null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            sslContext = context;
        }
        return sslContext;
    }
}
