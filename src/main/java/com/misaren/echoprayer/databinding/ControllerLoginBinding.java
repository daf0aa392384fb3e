/*
 * Gives the login screen's eighteen views as final, typed fields. They cover the intro pager and
 * its dot indicator, the sign-up and log-in entry buttons, and four text fields with their three
 * dividers and two backgrounds. They also include the submit and forgot-password buttons, the
 * loading indicator and two labels. The subclass finds and casts each view once and passes it in,
 * and the references never change afterwards.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.misaren.widget.DotPageIndicator;
import com.misaren.widget.LoadingIndicatorView;

/**
 * Holds the login screen's views: the intro pager with its sign-up and log-in buttons, and the
 * form fields, dividers and buttons that fade in for logging in or signing up.
 */
public abstract class ControllerLoginBinding extends ViewDataBinding {
  public final Button btnForgotPassword;

  public final Button btnInitLogin;

  public final Button btnInitSignUp;

  public final Button btnSubmit;

  public final EditText etEmail;

  public final EditText etFirstName;

  public final EditText etLastName;

  public final EditText etPassword;

  public final View fieldsBackground;

  /**
   * LoadingIndicatorView and DotPageIndicator keep their own types, so their methods need no cast.
   */
  public final LoadingIndicatorView loadingIndicator;

  public final View loginDivider;

  public final View loginSignupBackground;

  public final View nameDivider;

  public final DotPageIndicator pageIndicator;

  public final View signupDivider;

  public final TextView tvLoginSignupLabel;

  public final TextView tvSignUpDetails;

  public final ViewPager viewPager;

  /**
   * Eighteen view parameters in field-name order. Several of them share the plain View type (the
   * backgrounds and dividers), so swapping two of those compiles and runs without error; check the
   * argument order by name.
   */
  protected ControllerLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnForgotPassword, Button btnInitLogin, Button btnInitSignUp, Button btnSubmit,
      EditText etEmail, EditText etFirstName, EditText etLastName, EditText etPassword,
      View fieldsBackground, LoadingIndicatorView loadingIndicator, View loginDivider,
      View loginSignupBackground, View nameDivider, DotPageIndicator pageIndicator,
      View signupDivider, TextView tvLoginSignupLabel, TextView tvSignUpDetails,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnForgotPassword = btnForgotPassword;
    this.btnInitLogin = btnInitLogin;
    this.btnInitSignUp = btnInitSignUp;
    this.btnSubmit = btnSubmit;
    this.etEmail = etEmail;
    this.etFirstName = etFirstName;
    this.etLastName = etLastName;
    this.etPassword = etPassword;
    this.fieldsBackground = fieldsBackground;
    this.loadingIndicator = loadingIndicator;
    this.loginDivider = loginDivider;
    this.loginSignupBackground = loginSignupBackground;
    this.nameDivider = nameDivider;
    this.pageIndicator = pageIndicator;
    this.signupDivider = signupDivider;
    this.tvLoginSignupLabel = tvLoginSignupLabel;
    this.tvSignUpDetails = tvSignUpDetails;
    this.viewPager = viewPager;
  }
}
