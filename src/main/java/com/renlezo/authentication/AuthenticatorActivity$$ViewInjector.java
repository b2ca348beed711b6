/*
 * Binds the authenticator screen's views to the activity's fields by resource id and attaches
 * click handlers to three of them. The register-instead text calls toggleFormMode, the birthdate
 * button calls pickBirthDate and the submit button calls submit. Each handler is wrapped in a
 * DebouncingOnClickListener, so taps in quick succession are dropped. reset nulls the ten view
 * fields but leaves the listeners on the views.
 */
package com.renlezo.authentication;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renlezo.R;

public class AuthenticatorActivity$$ViewInjector<T extends AuthenticatorActivity> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup message names both the field and the method, so a missing view reports both
    // bindings.
    view = finder.findRequiredView(source, R.id.tv_register_instead, "field 'viewRegisterInstead' and method 'toggleFormMode'");
    target.viewRegisterInstead = finder.castView(view, R.id.tv_register_instead, "field 'viewRegisterInstead'");
    // The listener is set on the found view itself, which is the same view the field holds after
    // the cast.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // toggleFormMode takes no argument, so the clicked view is dropped.
          target.toggleFormMode();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_registration_container, "field 'viewRegistrationPartLinearLayout'");
    target.viewRegistrationPartLinearLayout = finder.castView(view, R.id.ll_registration_container, "field 'viewRegistrationPartLinearLayout'");
    view = finder.findRequiredView(source, R.id.et_email, "field 'viewEmail'");
    target.viewEmail = finder.castView(view, R.id.et_email, "field 'viewEmail'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'viewPassword'");
    target.viewPassword = finder.castView(view, R.id.et_password, "field 'viewPassword'");
    view = finder.findRequiredView(source, R.id.et_handle, "field 'viewHandle'");
    target.viewHandle = finder.castView(view, R.id.et_handle, "field 'viewHandle'");
    view = finder.findRequiredView(source, R.id.et_fullname, "field 'viewFullname'");
    target.viewFullname = finder.castView(view, R.id.et_fullname, "field 'viewFullname'");
    view = finder.findRequiredView(source, R.id.b_birthdate, "field 'viewBirthdateButton' and method 'pickBirthDate'");
    target.viewBirthdateButton = finder.castView(view, R.id.b_birthdate, "field 'viewBirthdateButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The clicked view is forwarded as the method's parameter.
          target.pickBirthDate(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.legalCheck, "field 'viewLegalCheck'");
    target.viewLegalCheck = finder.castView(view, R.id.legalCheck, "field 'viewLegalCheck'");
    view = finder.findRequiredView(source, R.id.legalText, "field 'viewLegalText'");
    target.viewLegalText = finder.castView(view, R.id.legalText, "field 'viewLegalText'");
    view = finder.findRequiredView(source, R.id.b_submit, "field 'viewSubmitButton' and method 'submit'");
    target.viewSubmitButton = finder.castView(view, R.id.b_submit, "field 'viewSubmitButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // submit reads the tag of the view passed here to choose login or register, so the
          // clicked button itself has to be forwarded.
          target.submit(p0);
        }
      });
  }

  /**
   * Only fields are cleared; the three click listeners stay attached to their views.
   */
  public void reset(T target) {
    target.viewRegisterInstead = null;
    target.viewRegistrationPartLinearLayout = null;
    target.viewEmail = null;
    target.viewPassword = null;
    target.viewHandle = null;
    target.viewFullname = null;
    target.viewBirthdateButton = null;
    target.viewLegalCheck = null;
    target.viewLegalText = null;
    target.viewSubmitButton = null;
  }
}
