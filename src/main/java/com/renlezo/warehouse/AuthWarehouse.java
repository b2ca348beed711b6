package com.renlezo.warehouse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.App;
import com.renlezo.model.User;
import com.renlezo.network.requests.DeviceRegistrationRequest;

import java.io.IOException;

/**
 * Holds the account's auth token and the GCM registration state. mAuthToken is filled either at
 * once from peekAuthToken or later by RenlezoAMCallback.
 */
public class AuthWarehouse {
    private String mAuthToken;
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private GoogleCloudMessaging gcm;
    private String regid;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
	private AccountManager mAccountManager;
	
	public AuthWarehouse() {
		mAccountManager = AccountManager.get(App.getContext());
		
		// Called with no Activity, so it never prompts. If no token is cached yet, one is
		// requested in the background and the field fills in when the callback runs.
		getAuthToken();
	}
	
    /**
     * The stored GCM registration is tied to this versionCode, so an app update makes it stale.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
	
	/**
	 * 
	 * @param context Activity used to prompt the user; may be null
	 * @return true if a Renlezo Account exists and an auth token is available
	 */
	public boolean checkAuthentication(Activity context) {
		// With an Activity, a missing account starts the add-account flow and a missing token
		// starts a prompt. Both are asynchronous, so this returns false until a later call finds
		// the token.
		Account account = checkAccount(context);
		boolean rc = false;
		
		if (account != null) {
			mAuthToken = checkAuthToken(account, context);
			if (mAuthToken != null) {
				rc = true;
			}
		}
		
		return rc;
	}
	
	public String getAuthToken() {
		// The field is the cache.
		String authToken = null;
		
		// A cached token is returned as is; only an empty cache goes back to the AccountManager.
		if (this.mAuthToken != null) {
			authToken = this.mAuthToken;
		} else {
			// With no Activity there is no UI, and this returns null until the callback has stored
			// a token.
			Account account = checkAccount(null);
			if (account != null) {
				this.mAuthToken = checkAuthToken(account, null);
				authToken = this.mAuthToken;
			}
		}
		
		return authToken;
	}
	
    /**
     * Invalidates the auth token for the account so a fresh authentication is needed on next attempt.
     * The cache is emptied too, so getAuthToken asks the AccountManager again.
     */
	public void revokeToken(String token) {
		String accountType = App.gC(App.C.ACCOUNT_TYPE);
		mAccountManager.invalidateAuthToken(accountType, token);
		mAuthToken = null;
	}
	
	public User getCurrentUser() {
		User currentUser = new User();
		// Precondition: at least one account of this type exists, and its "ID" user data is a
		// number Long.decode accepts. Otherwise this throws.
		Account currentAccount = mAccountManager.getAccountsByType(App.gC(App.C.ACCOUNT_TYPE))[0];
		
		currentUser.setId(Long.decode(mAccountManager.getUserData(currentAccount, "ID")));
		currentUser.setHandle(mAccountManager.getUserData(currentAccount, "HANDLE"));
		currentUser.setFullname(mAccountManager.getUserData(currentAccount, "FULLNAME"));
		currentUser.setEmail(mAccountManager.getUserData(currentAccount, "EMAIL"));
		currentUser.setBirthdate(mAccountManager.getUserData(currentAccount, "BIRTHDATE"));
		currentUser.setAvatarUrl(mAccountManager.getUserData(currentAccount, "PROFILE_PIC_URL"));
		
		return currentUser;
	}
	
	private Account checkAccount(Activity context) {
		Account account = null;
		
		Account[] accounts = mAccountManager.getAccountsByType(App.gC(App.C.ACCOUNT_TYPE));

        // Zero accounts always yields null, even when the add-account flow is started. With
        // several accounts the first is used.
        switch (accounts.length) {
            case 0:
            	// For now we'll assume we can only nudge the user if we have a context.
            	if (context != null) {
            		mAccountManager.addAccount(
            				App.gC(App.C.ACCOUNT_TYPE), 
            				App.gC(App.C.AUTH_TOKEN_TYPE), 
            				null, 
            				null, 
            				context, 
            				new RenlezoAMCallback(), 
            				null);
            	}
                break;
            case 1:
                account = accounts[0];
                break;
            default: // More than 1 account matching our type; use the first one.
                account = accounts[0];
                break;
        }
        
        return account;
	}
	
	private String checkAuthToken(Account account, Activity context) {
		String token = mAccountManager.peekAuthToken(
				account,
				App.gC(App.C.AUTH_TOKEN_TYPE));
		
		String authToken = null;
		
        // getAuthToken is asynchronous, so this returns null and RenlezoAMCallback stores the
        // token later. Without an Activity, notifyAuthFailure=true posts a system notification if
        // the user must act. With one, the authenticator's UI is launched from that Activity.
        if (token == null) {
        	if (context == null) {
        		mAccountManager.getAuthToken(
        				account, 
        				App.gC(App.C.AUTH_TOKEN_TYPE), 
        				null, 
        				true, 
        				new RenlezoAMCallback(),
        				null);
        	} else {
        		mAccountManager.getAuthToken(
        				account, 
        				App.gC(App.C.AUTH_TOKEN_TYPE), 
        				null, 
        				context, 
        				new RenlezoAMCallback(),
        				null);
        	}
        } else {
        	authToken = token;
        }
        return authToken;
	}

    /**
     * Registers with GCM only when there is no current stored registration and the user is
     * authenticated.
     */
    public void checkGCMRegistration() {
        final String regid = this.getRegistrationId(App.getContext());

        // getRegistrationId never returns null; "" means absent or stale.
        if (regid.isEmpty() && Warehouse.getInstance().checkAuthentication(null)) {
            registerGCMInBackground();
        }
    }


    private void registerGCMInBackground() {
        // gcm.register blocks on the network, hence the AsyncTask. The result message is not used.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(App.getContext());
                    }
                    // The field is set here so RegistrationListener can persist it once the server
                    // accepts it.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Send the registration ID to the server so it can push messages to this device.
                    sendRegistrationIdToBackend(regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    private void sendRegistrationIdToBackend(String regid) {
		String authToken = getAuthToken();

    	Warehouse.getInstance().getSpiceManager().execute(new DeviceRegistrationRequest(authToken, regid), new RegistrationListener(authToken));
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so the ID is on disk before this returns.
        editor.commit();
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        } else {
	        // Check if app was updated; if so, it must clear the registration ID
	        // since the existing regID is not guaranteed to work with the new
	        // app version.
	        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	        int currentVersion = getAppVersion(context);
	        if (registeredVersion != currentVersion) {
	            return "";
	        }
        }
        return registrationId;
    }
    
    private SharedPreferences getGCMPreferences(Context context) {
        // The stored registration lives under this file name; renaming it loses it.
        return context.getSharedPreferences("com.renlezo gcm", Context.MODE_PRIVATE);
    }

    /**
     * Shared by addAccount and getAuthToken. A result bundle without a token sets the cache to
     * null. Failures are only logged and leave the cache unchanged.
     */
    private class RenlezoAMCallback implements AccountManagerCallback<Bundle> {
		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				mAuthToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
			} catch (AuthenticatorException e) {
				Crashlytics.logException(e);
			} catch (OperationCanceledException e) {
				Crashlytics.logException(e);
			} catch (IOException e) {
				Crashlytics.logException(e);
			}
		}
    	
    }
    
    private class RegistrationListener implements RequestListener<Void> {

        private String mAuthToken;

        public RegistrationListener(String token) {
            mAuthToken = token;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // TODO figure out the appropriate way to handle failure.
            regid = null;
            Warehouse.getInstance().handleSpiceException(e, mAuthToken);
        }

        @Override
        public void onRequestSuccess(Void success) {
            // Persists the regid field set in registerGCMInBackground, together with the current
            // versionCode.
            storeRegistrationId(App.getContext(), regid);
        }

    }
	
}
