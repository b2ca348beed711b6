/*
 * Binds AccountManager to one authenticator, built in onCreate and kept for the service's life.
 */
package com.renlezo.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lets the system's AccountManager reach RenleZoAuthenticator.
 */
public class AuthenticatorService extends Service {
    private RenleZoAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new RenleZoAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns that authenticator's binder; Android always runs onCreate before
        // onBind.
        return mAuthenticator.getIBinder();
    }
}
