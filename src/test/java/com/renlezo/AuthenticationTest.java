/*
 * Drives sign-up and sign-in through the app's login screen under the Host harness. It checks the
 * results both in AccountManager and on the replacement server. Each test starts without an
 * account on the phone, so launch() lands on the authenticator form. Setup that a test does not
 * exercise, such as creating a user, goes straight to the server API.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlezo.authentication.AuthenticatorActivity;
import com.renlezo.view.activity.MainActivity;

import org.junit.Test;

import java.util.List;

public class AuthenticationTest extends Host {
    @Test
    public void startShowsSignInForm() {
        Activity activity = launch();
        assertTrue(activity instanceof AuthenticatorActivity);
        // A gone registration container is what marks the form as being in sign-in mode.
        assertEquals(View.GONE, view(activity, R.id.ll_registration_container).getVisibility());
        List<String> texts = texts(activity.getWindow().getDecorView());
        // The collected texts are the failure message, so a wrong screen shows what it held.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.label_register_instead)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.action_title_login)));
        assertTrue(view(activity, R.id.et_email).isShown() && view(activity, R.id.et_password).isShown());
    }

    @Test
    public void signUpAddsAccountAndOpensMainScreen() {
        Activity form = launch();
        click(view(form, R.id.tv_register_instead));
        this.<TextView>view(form, R.id.et_email).setText("ann@example.com");
        this.<TextView>view(form, R.id.et_password).setText("secret1");
        this.<TextView>view(form, R.id.et_handle).setText("ann");
        this.<TextView>view(form, R.id.et_fullname).setText("Ann Example");
        click(view(form, R.id.b_birthdate));
        // Android date pickers count months from zero, so 4 here is May and the birthdate becomes
        // 12 May 1990.
        pickDate(1990, 4, 12);
        // Submit is still disabled before the terms box is checked. The later click() asserts the
        // button is enabled, so it also checks that ticking the box turned it on.
        assertFalse(view(form, R.id.b_submit).isEnabled());
        this.<CheckBox>view(form, R.id.legalCheck).setChecked(true);
        // Leaving the screen and coming back keeps the sign-up form and what was typed.
        stack.stream().filter(c -> c.get() == form).findFirst().get().pause().stop().restart().resume();
        assertEquals(View.VISIBLE, view(form, R.id.ll_registration_container).getVisibility());
        assertEquals("ann", this.<TextView>view(form, R.id.et_handle).getText().toString());
        click(view(form, R.id.b_submit));

        // Sign-up finishes off the main thread, so the test polls until the main screen is in
        // front.
        waitFor("the main screen", () -> front() instanceof MainActivity);
        assertEquals(4, front().getActionBar().getTabCount());
        AccountManager am = AccountManager.get(app);
        Account account = am.getAccountsByType(App.gC(App.C.ACCOUNT_TYPE))[0];
        assertEquals("ann@example.com", account.name);
        assertEquals("ann", am.getUserData(account, AuthenticatorActivity.KEY_HANDLE));
        assertNotNull(am.peekAuthToken(account, App.gC(App.C.AUTH_TOKEN_TYPE)));
        // A fresh login with the same email and password is accepted, which shows the user now
        // exists on the server.
        assertEquals(200, server.call("POST", "/api/v1/tokens", null,
                "{\"email\":\"ann@example.com\",\"password\":\"secret1\"}").status);
        assertTrue(server.call("GET", "/api/v1/friends?status=1",
                am.peekAuthToken(account, App.gC(App.C.AUTH_TOKEN_TYPE)), null).status == 200);
    }

    @Test
    public void signInWithExistingUserOpensMainScreen() {
        // The user is made through the API only, so the app still starts with no account on the
        // phone.
        signUp("bob");
        MainActivity main = signIn("bob");
        assertEquals(4, main.getActionBar().getTabCount());
        Account account = AccountManager.get(app).getAccountsByType(App.gC(App.C.ACCOUNT_TYPE))[0];
        assertEquals("bob", AccountManager.get(app).getUserData(account, AuthenticatorActivity.KEY_HANDLE));
    }

    @Test
    public void wrongPasswordKeepsFormReady() {
        signUp("bob");
        Activity form = launch();
        this.<TextView>view(form, R.id.et_email).setText("bob@example.com");
        this.<TextView>view(form, R.id.et_password).setText("wrong");
        click(view(form, R.id.b_submit));
        // The refusal arrives asynchronously as a toast, so the test waits for its exact text.
        waitFor("the refusal", () -> "Nope, wanna try again?".equals(toast()));
        assertSame(form, front());
        assertTrue(view(form, R.id.b_submit).isEnabled());
        // A refused login adds no account.
        assertEquals(0, AccountManager.get(app).getAccountsByType(App.gC(App.C.ACCOUNT_TYPE)).length);
    }
}
