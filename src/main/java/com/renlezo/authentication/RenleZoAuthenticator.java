/*
 * Answers AccountManager requests for the app's account type. Both addAccount and getAuthToken
 * build a result Bundle. When no token can be given, that Bundle carries an Intent for
 * AuthenticatorActivity built by loginIntent, along with the caller's response object, which the
 * activity can use to send the outcome back. The remaining callbacks give fixed answers or throw.
 */
package com.renlezo.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The account authenticator for the app's account type. Adding an account and fetching a missing
 * token both answer with AuthenticatorActivity, where the user logs in; a stored token is
 * answered directly.
 */
public class RenleZoAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used to reach the AccountManager and as the package context for the login Intent.
     */
    private final Context mContext;

    public RenleZoAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        final Bundle bundle = new Bundle();
        // With KEY_INTENT in the result, AccountManager starts that activity instead of receiving
        // an account; true marks the login as a new account.
        bundle.putParcelable(AccountManager.KEY_INTENT,
                loginIntent(response, accountType, authTokenType, true));
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        // Reads only the token already cached for this account and type; nothing is fetched from a
        // server here.
        final String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);

        final Bundle bundle = new Bundle();
        // TextUtils.isEmpty treats both null and an empty string as no token.
        if (!TextUtils.isEmpty(authToken)) {
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // No stored token: the user logs in again, which stores the account's new password.
            bundle.putParcelable(AccountManager.KEY_INTENT,
                    loginIntent(response, account.type, authTokenType, false));
        }
        return bundle;
    }

    private Intent loginIntent(AccountAuthenticatorResponse response, String accountType,
                               String authTokenType, boolean isAddingNewAccount) {
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Only the account type is passed; the account's name is not, even when called from
        // getAuthToken.
        intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
        // true when called from addAccount, false when called from getAuthToken.
        intent.putExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, isAddingNewAccount);
        return intent;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No display label is given for any token type.
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        final Bundle bundle = new Bundle();
        // Reports false whatever features are asked for, including an empty list.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }
}
