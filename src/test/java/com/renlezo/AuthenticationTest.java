package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renlezo.authentication.AuthenticatorActivity;

import org.junit.Test;

import java.util.List;

public class AuthenticationTest extends Host {
    @Test
    public void startShowsSignInForm() {
        Activity activity = launch();
        assertTrue(activity instanceof AuthenticatorActivity);
        assertEquals(View.GONE, view(activity, R.id.ll_registration_container).getVisibility());
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.label_register_instead)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.action_title_login)));
        assertTrue(view(activity, R.id.et_email).isShown() && view(activity, R.id.et_password).isShown());
    }
}
