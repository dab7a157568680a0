/*
 * Drives a combined sign-up and sign-in screen whose form switches between login and
 * create-account modes and can carry a new account into a Google Play subscription purchase.
 * Clicks start a login or create-account call, and results return as EventBus events on the main
 * thread, which open the main screen, a confirmation screen, the upgrade screen or the billing
 * flow. A products event builds the BillingClient and loads SKU details, and a completed purchase
 * sends its token to a subscription call whose result event triggers a final login. The flags
 * isLoggingIn, launchPurchaseFlow and handlingPurchaseUpdate carry in-flight state between these
 * steps.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.Adjust;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.api.ApiClient;
import com.rallerex.vyprvpn.app.common.analytics.AdjustManager;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;
import com.rallerex.vyprvpn.app.common.util.ActivityClassResolver;
import com.rallerex.vyprvpn.app.common.util.DeviceTypes;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseUtils;
import com.rallerex.vyprvpn.app.datamodel.request.CreateAccountRequest;
import com.rallerex.vyprvpn.app.frontend.PasswordFieldWatcher;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ActivityMain;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsUpgradeActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.AccountDialogs;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.SimpleAlertDialog;
import com.rallerex.vyprvpn.app.service.controller.AccountApiCallbacks;
import com.rallerex.vyprvpn.app.service.controller.AccountController;
import com.rallerex.vyprvpn.app.service.controller.ServiceController;
import com.rallerex.vyprvpn.app.service.events.AccountUnconfirmedEvent;
import com.rallerex.vyprvpn.app.service.events.CheckPartialOrFraudErrorEvent;
import com.rallerex.vyprvpn.app.service.events.CreateAccountSuccessEvent;
import com.rallerex.vyprvpn.app.service.events.GoogleInAppProductsEvent;
import com.rallerex.vyprvpn.app.service.events.GoogleInAppPurchaseEvent;
import com.rallerex.vyprvpn.app.service.events.PasswordResetEvent;
import com.rallerex.vyprvpn.app.service.events.PoorConnectionEvent;
import com.rallerex.vyprvpn.app.service.events.UserAcknowledgeDialogEvent;
import com.rallerex.vyprvpn.app.service.events.UserAcknowledgeToastEvent;
import com.rallerex.vyprvpn.app.service.events.UserSessionEvent;

import debug.log.DebugLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for both modes. It is the PurchasesUpdatedListener for its own BillingClient and the
 * DialogBuilder host that resolves dialog listeners by tag.
 */
@SuppressWarnings("SimplifiableIfStatement")
public class CreateAccountOrLoginActivity extends BaseLoginActivity implements PurchasesUpdatedListener, DialogBuilder.DialogHost {

  // ---------------------------
  // region Constants
  // ---------------------------

  private static final int REQUEST_CODE_FORGOT_PASSWORD = 100;
  /**
   * Result code that onActivityResult treats as a completed password reset. Its value 1 equals
   * Activity.RESULT_FIRST_USER, so it is distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
   */
  private static final int RESULT_PASSWORD_RESET = 1;

  /**
   * Read on every mode update. 1 selects the subscription-trial path: terms with subscription
   * terms, the free-trial button label, a price subtitle and a Play purchase for a partial
   * account. Any other value uses the plain create-account labels and sends partial accounts to
   * the upgrade screen. Being public and static, a change affects all later instances, but it only
   * shows here at the next updateLoginMode or setLoading call.
   */
  public static int trialMode = 1;

  static {
    // Runs once at class load, before any instance inflates its layout, so AppCompat can load
    // vector drawables from resources on older platform versions.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  // endregion

  // ---------------------------
  // region Fields
  // ---------------------------

  private EditText usernameField;
  private EditText passwordField;

  private TextView infoTextView;
  TextView switchTextView;
  private TextView passwordToggleView;
  private TextView tosTextView;
  private TextView forgotPasswordView;

  private TextView titleView;
  private TextView subtitleView;

  private ServiceController accountService;

  private Button loginButton;
  private ProgressBar progressBar;
  private PasswordFieldWatcher passwordVisibilityHelper;
  /**
   * True while a login, create-account or purchase step is in flight. While it is set,
   * setButtonText keeps the spinner instead of a label. It is saved and restored across
   * recreation.
   */
  private boolean isLoggingIn = false;
  /**
   * Picks which mode updateLoginMode renders and which request the poor-connection retry repeats.
   * It is set from the launch intent and flipped by the switch link. It is forced true once the
   * account_created flag exists or the account is fraud locked.
   */
  private boolean loginMode = false;

  private View otherStatesContainer;
  private ImageView logoImage;

  /**
   * Application settings cached at creation. Here it is only used to record that an account was
   * created on this device.
   */
  private AppSettings userData;

  /**
   * A new client is built on each products event. startPurchaseFlow and the empty-purchase
   * fallback in onPurchasesUpdated both use it.
   */
  BillingClient billingClient;
  /**
   * Only assigned inside the SKU query callback of billingClient, so a non-null value means a
   * client has been built. While it is null, the subtitle shows no price and startPurchaseFlow
   * shows an error.
   */
  SkuDetails skuDetails;
  /**
   * Re-entry guard for Play purchase updates. It is set when a non-cancel update is taken, and
   * cleared on each error path, on a poor-connection event and when the subscription API answers.
   * While it is set, further updates, including cancels, are ignored.
   */
  private boolean handlingPurchaseUpdate = false;
  /**
   * Cleared only in onRestoreInstanceState. showPurchaseError checks it so no dialog fragment is
   * shown after state is saved, which the fragment manager rejects with an exception.
   */
  private boolean instanceStateSaved = false;  // for checking if onSaveInstanceState has been called
  /**
   * Set when the activity is launched with the launch_purchase_flow extra. The SKU callback then
   * starts the purchase as soon as details arrive, and onAccountUnconfirmed refreshes the session
   * instead of launching a purchase itself. startPurchaseFlow clears it.
   */
  boolean launchPurchaseFlow = false;

  // endregion

  // ---------------------------
  // region Lifecycle
  // ---------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // state
    setContentView(R.layout.activity_create_account_or_login);

    userData = VpnApplication.getInstance().appSettings;

    //region views

    // login screen
    forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
    forgotPasswordView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Started for a result so onActivityResult can show the reset dialog when this activity
        // returns RESULT_PASSWORD_RESET.
        Intent intent = new Intent(CreateAccountOrLoginActivity.this, ForgotPasswordActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
      }
    });

    usernameField = (EditText) findViewById(R.id.loginscreen_username);
    usernameField.addTextChangedListener(usernameWatcher);
    passwordField = (EditText) findViewById(R.id.loginscreen_password);
    passwordField.setTypeface(Typeface.DEFAULT);
    passwordField.setTransformationMethod(new PasswordTransformationMethod());
    // The field starts hidden. This exact type combination is what togglePasswordVisibility and
    // updateLoginMode compare against to detect the hidden state.
    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    passwordVisibilityHelper = new PasswordFieldWatcher(passwordField);
    PasswordFieldWatcher.configure(passwordField);
    // passwordWatcher enables the button and shows the eye toggle. The focus listener hides the
    // keyboard when the field loses focus.
    passwordField.addTextChangedListener(passwordWatcher);
    passwordField.setOnFocusChangeListener(passwordFocusListener);
    otherStatesContainer = findViewById(R.id.create_account_or_login_otherstates_container);
    titleView = (TextView) findViewById(R.id.t3dTitle);
    subtitleView = (TextView) findViewById(R.id.t3dSubTitle);
    logoImage = (ImageView) findViewById(R.id.loginscreen_logo);

    if (DeviceUtils.shouldFocusInput(this)) {
      usernameField.requestFocus();
    }

    passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The key event can be null for IME actions, so it is checked before reading its key code.
        // Enter or Done only clicks the button when it is enabled (both fields filled) and
        // clickable (no request in flight), so a second submit is not sent.
        if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
          // login button click
          if (loginButton.isEnabled() && loginButton.isClickable()) {
            loginButton.performClick();
          }
        }
        // Returning false also lets the default editor action handling run.
        return false;
      }
    });

    //endregion

    //activity_main buttons
    loginButton = (Button) findViewById(R.id.loginscreen_login_button);
    // The editor listener above reads loginButton only when it fires, so assigning the button
    // after attaching that listener is fine.
    loginButton.setOnClickListener(loginClickListener);

    passwordToggleView = (TextView) findViewById(R.id.login_screen_activity_password_view_toggle);
    // Kept hidden until the password has text. updatePasswordToggleVisibility keeps it in step
    // with the field.
    passwordToggleView.setVisibility(View.INVISIBLE);
    passwordToggleView.setOnClickListener(togglePasswordListener);

    infoTextView = (TextView) findViewById(R.id.create_account_or_login_otherstate_textview_info);
    switchTextView = (TextView) findViewById(R.id.create_account_or_login_otherstate_textview_switch);

    //fat finger corner case
    final View parent = (View) switchTextView.getParent();
    // Posted so it runs after layout, when the switch link has a real hit rectangle. Each edge
    // moves by 15% of its own coordinate, not of the view size: top 100, bottom 140, left 0 and
    // right 200 become 85, 161, 0 and 230. The same delegate is set on the parent and the
    // grandparent.
    parent.post(new Runnable() {
      public void run() {
        final Rect rect = new Rect();
        switchTextView.getHitRect(rect);
        double factor = 0.15;
        rect.top -= rect.top * factor;
        rect.bottom += rect.bottom * factor;
        rect.left -= rect.left * factor;
        rect.right += rect.right * factor;

        TouchDelegate touchDelegate = new TouchDelegate(rect, switchTextView);
        parent.setTouchDelegate(touchDelegate);
        ((View) parent.getParent()).setTouchDelegate(touchDelegate);
      }
    });
    switchTextView.setOnClickListener(switchClickListener);
    // Underlines the switch link by adding the paint flag to the flags already set.
    switchTextView.setPaintFlags(switchTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Tints the spinner with the disabled-button text color.
    progressBar.getIndeterminateDrawable()
            .setColorFilter(getResources().getColor(R.color.create_account_or_login_button_disabled_text), PorterDuff.Mode.SRC_IN);

    Intent intent = getIntent();
    // A true LoginActivityBooleanFlag extra opens the screen in login mode.
    if (!loginMode && intent.getExtras() != null) {
      loginMode = intent.getExtras().getBoolean("LoginActivityBooleanFlag", false);
    }

    //already have an account created on this device? hide switching panel
    if (DatabaseUtils.isFlagSet(this, "account_created")) {
      // onUserSessionUpdate sets account_created after a successful login. From then on it
      // overrides the extra and hides the switch panel on every later launch.
      loginMode = true;
      otherStatesContainer.setVisibility(View.GONE);
    }

    // Runs after progressBar and loginButton are looked up, because setLoading uses both.
    isLoggingIn = false;
    setLoading(false);

    accountService = VpnApplication.getInstance().serviceController;

    tosTextView = (TextView) findViewById(R.id.create_account_or_login_tos);
    // The link movement method is needed for ClickableSpan taps to register, and the transparent
    // highlight hides the press color.
    tosTextView.setMovementMethod(LinkMovementMethod.getInstance());
    tosTextView.setHighlightColor(Color.TRANSPARENT);

    final String TERMS = getString(R.string.terms_of_service);
    final String SUBSCRIPTION_TERMS = getString(R.string.subscription_terms);

    String styledtext;
    // The trial format takes two arguments, the terms text and the subscription-terms text. The
    // other format takes only the terms.
    if (trialMode == 1) {
      styledtext = getResources().getString(R.string.logintos_subscription, TERMS, SUBSCRIPTION_TERMS);
    } else {
      styledtext = getResources().getString(R.string.logintos, TERMS);
    }

    tosTextView.setText(styledtext);
    // Both links are added to this one SpannableString, so the second setText keeps the first link
    // too.
    Spannable spans = new SpannableString(tosTextView.getText());

    // indexOf finds the first place the terms text appears. If it is absent (-1), no span is added
    // and the text stays plain. For example, terms found at 20 with length 16 gives a span from 20
    // to 36.
    int start = styledtext.indexOf(TERMS);
    if (start != -1) {
      int end = start + TERMS.length();
      spans.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          // The terms URL goes through appSettings.buildUrl before opening. The subscription-terms
          // link below opens its resource URL directly.
          String termsOfServiceUrl = VpnApplication.getInstance().appSettings.buildUrl(getString(R.string.url_terms_of_service));
          DeviceUtils.openUrl(termsOfServiceUrl, CreateAccountOrLoginActivity.this);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
          // Paints the link in the link color with an underline.
          tp.setColor(getBaseContext().getResources().getColor(R.color.text_color_link));
          tp.setUnderlineText(true);
        }
      }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tosTextView.setText(spans);
    }

    // The same lookup for the subscription-terms text, reusing start.
    start = styledtext.indexOf(SUBSCRIPTION_TERMS);
    if (start != -1) {
      int end = start + SUBSCRIPTION_TERMS.length();
      spans.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          DeviceUtils.openUrl(getString(R.string.url_subscription_terms), CreateAccountOrLoginActivity.this);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
          tp.setColor(getBaseContext().getResources().getColor(R.color.text_color_link));
          tp.setUnderlineText(true);
        }
      }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tosTextView.setText(spans);
    }

    // Restores the in-flight flag and the typed credentials. Empty strings are skipped so the
    // fields keep their defaults. loginMode comes back separately in onRestoreInstanceState.
    if (savedInstanceState != null) {
      isLoggingIn = savedInstanceState.getBoolean("IsLoggingIn", false);

      String userName = savedInstanceState.getString("userName", "");
      String password = savedInstanceState.getString("password", "");
      if (!TextUtils.isEmpty(userName)) {
        usernameField.setText(userName);
      }
      if (!TextUtils.isEmpty(password)) {
        passwordField.setText(password);
      }
    }

    // Asks the account controller to update the session on every creation, including recreation
    // after a configuration change.
    refreshSession();

    DebugLog.debug("Checking intent in onCreate");
    // Runs last because handleIntent uses loginButton, the fields and accountService, all assigned
    // above.
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Handles a purchase-flow request that arrives while this activity already exists.
    DebugLog.debug("Checking intent in onNewIntent");
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    // Acts only on a true launch_purchase_flow extra. It marks a request in flight, locks the
    // button, shows the spinner and fetches settings. The purchase itself starts later, from the
    // SKU callback, once that callback sees launchPurchaseFlow.
    if (intent != null && intent.getExtras() != null && intent.getBooleanExtra("launch_purchase_flow", false)) {
      launchPurchaseFlow = true;
      isLoggingIn = true;
      loginButton.setClickable(false);
      setLoading(true);
      AccountController accountController = accountService.accountController;
      usernameField.getText().toString().trim();
      passwordField.getText().toString().trim();
      accountController.fetchSettings();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Marked first so a purchase error arriving after this point skips its dialog.
    instanceStateSaved = true;
    outState.putBoolean("loginMode", loginMode);
    outState.putBoolean("IsLoggingIn", isLoggingIn);
    // The typed username and password are saved so onCreate can put them back after recreation.
    if (usernameField.getText() != null) {
      outState.putString("userName", usernameField.getText().toString());
    }
    if (passwordField.getText() != null) {
      outState.putString("password", passwordField.getText().toString());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onCreate and before onResume, so updateLoginMode in onResume renders the restored
    // mode, with false as the default. Clearing instanceStateSaved lets showPurchaseError show
    // dialogs again.
    loginMode = savedInstanceState.getBoolean("loginMode", false);
    instanceStateSaved = false;
  }

  /**
   * Required by DialogBuilder.DialogHost and does nothing here.
   */
  public final void onDialogDismissed() {
  }

  @Override
  public void onResume() {
    super.onResume();

    // Non-empty stored credentials replace restored or typed text on every resume. Empty stored
    // values leave the fields as they are.
    String username = VpnApplication.getInstance().appSettings.getUsername();
    if (!TextUtils.isEmpty(username)) {
      usernameField.setText(username);
    }
    String password = VpnApplication.getInstance().appSettings.getPassword();
    if (!TextUtils.isEmpty(password)) {
      passwordField.setText(password);
    }
    // Called directly because setText only reaches passwordWatcher when the text actually changes.
    updatePasswordToggleVisibility();

    // Re-renders labels, hints and listeners on each resume, so a changed trialMode or loginMode
    // shows up. It also resets the password to hidden.
    updateLoginMode();
  }

  // endregion

  // ---------------------------
  // region Helper Methods
  // ---------------------------

  private void updatePasswordToggleVisibility() {
    // INVISIBLE rather than GONE, so the toggle keeps its layout space.
    if (passwordField.getText().toString().isEmpty()) {
      passwordToggleView.setVisibility(View.INVISIBLE);
    } else {
      passwordToggleView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * true blanks the label so only the spinner shows. false picks the label: login mode gives the
   * login text, otherwise trialMode 1 gives the free-trial text, and any other value gives the
   * create text.
   */
  private void setLoading(boolean val) {
    if (val) {
      progressBar.setVisibility(View.VISIBLE);
      loginButton.setText("");
    } else {
      progressBar.setVisibility(View.INVISIBLE);

      int buttonText;
      if (loginMode) {
        buttonText = R.string.createaccountorlogin_login_button;
      } else if (trialMode == 1) {
        buttonText = R.string.createaccountorlogin_start_free_trial_button;
      } else {
        buttonText = R.string.createaccountorlogin_create_button;
      }
      loginButton.setText(buttonText);
    }
  }

  private void togglePasswordVisibility() {
    // Maintain selection when changing input types
    int start = passwordField.getSelectionStart();
    // The selection is saved because swapping the transformation and input type can move the
    // cursor. It is restored at the end, so a cursor at 5 stays at 5.
    int end = passwordField.getSelectionEnd();

    // Only the exact hidden combination counts as hidden. Any other input type is treated as
    // visible and switched back to hidden.
    if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
      passwordToggleView.setText(getString(R.string.createaccountorlogin_password_view_toggle_text_hide));
      passwordField.setTransformationMethod(null);
      passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {
      passwordToggleView.setText(getString(R.string.createaccountorlogin_password_view_toggle_text_show));
      passwordField.setTransformationMethod(new PasswordTransformationMethod());
      passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    // Restore selection number
    passwordField.setSelection(start, end);
  }

  private void updateLoginMode() {
    // Toggles only when the field is not already hidden, so the password always ends hidden after
    // a mode update.
    if (passwordField.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
      togglePasswordVisibility();  // login screen always displays hidden password
    }
    // Login mode hides the terms, title and subtitle, shows forgot-password, uses the login
    // listener and the login logo sizes. It hides the switch panel again once account_created
    // exists.
    if (loginMode) {  // Login mode actions
      // hide switching layout
      if (DatabaseUtils.isFlagSet(this, "account_created")) {
        otherStatesContainer.setVisibility(View.GONE);
      }
      infoTextView.setText(getString(R.string.createaccountorlogin_need_account));
      switchTextView.setText(getString(R.string.createaccountorlogin_sign_up_underline));
      setButtonText(getString(R.string.createaccountorlogin_login_button));
      usernameField.setHint(R.string.createaccountorlogin_login_username_hint);
      passwordField.setHint(R.string.createaccountorlogin_login_password_hint);
      tosTextView.setVisibility(View.INVISIBLE);
      loginButton.setOnClickListener(loginClickListener);
      forgotPasswordView.setVisibility(View.VISIBLE);
      titleView.setVisibility(View.GONE);
      subtitleView.setVisibility(View.GONE);
      setLogoMargins(logoImage,
              getResources().getDimension(R.dimen.createaccountorlogin_logo_vertical_margin),
              getResources().getDimension(R.dimen.createaccountorlogin_logo_vertical_margin),
              getResources().getDimension(R.dimen.createaccountorlogin_image_height));
    } else { // Create account mode actions
      infoTextView.setText(getString(R.string.createaccountorlogin_already_have));
      switchTextView.setText(getString(R.string.createaccountorlogin_log_in_underline));
      // Set through setButtonText so a request in flight keeps the spinner instead of a label.
      setButtonText((trialMode == 1) ? getString(R.string.createaccountorlogin_start_free_trial_button) : getString(R.string.createaccountorlogin_d3trial_create_button));
      usernameField.setHint(R.string.createaccountorlogin_create_username_hint);
      passwordField.setHint(R.string.createaccountorlogin_create_password_hint);
      tosTextView.setVisibility(View.VISIBLE);
      // Swapping the click listener here decides whether the button logs in or creates an account.
      loginButton.setOnClickListener(createAccountClickListener);
      forgotPasswordView.setVisibility(View.GONE);
      titleView.setVisibility(View.VISIBLE);
      subtitleView.setVisibility(View.VISIBLE);
      // Trial mode shows the price subtitle, with or without a price depending on whether SKU
      // details have loaded.
      if (trialMode == 1) {
        updatePriceSubtitle();
      } else {
        subtitleView.setText(R.string.createaccountorlogin_d3trial_subtitle);
      }
      setLogoMargins(logoImage,
              getResources().getDimension(R.dimen.createaccountorlogin_logo_vertical_margin_3dtrialmode),
              getResources().getDimension(R.dimen.createaccountorlogin_logo_vertical_margin_3dtrialmode),
              getResources().getDimension(R.dimen.createaccountorlogin_image_height_3dtrialmode));
    }
  }

  private void setButtonText(CharSequence text) {
    // While a request is in flight the spinner stays and the label is blanked, so switching mode
    // mid-request still shows only the spinner.
    if (isLoggingIn) {
      setLoading(true);
      loginButton.setText("");
    } else {
      loginButton.setText(text);
    }
  }

  private static void setLogoMargins(View view, float top, float bottom, float height) {
    // The cast needs MarginLayoutParams, or it throws ClassCastException. The float dimensions are
    // truncated, so 24.7 becomes 24. The params object is edited in place.
    ViewGroup.MarginLayoutParams screenContainerLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    screenContainerLayoutParams.topMargin = (int) top;
    screenContainerLayoutParams.bottomMargin = (int) bottom;
    screenContainerLayoutParams.height = (int) height;
  }

  private void refreshSession() {
    // Called at creation and when a purchase-flow launch finds a partial account that is not
    // locked.
    accountService.accountController.updateSession(true);
  }

  @Override
  protected final void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the keyboard tied to the password field's window, then lets the base class do its own
    // hiding.
    imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    super.hideKeyboard();
  }

  private void resetLoginState() {
    // Puts back the idle label, ends the in-flight state and closes the keyboard.
    setLoading(false);
    isLoggingIn = false;
    hideKeyboard();
  }

  private void openUpgradeScreen() {
    resetLoginState();
    // The upgrade screen is opened on top, and this activity is not finished.
    Intent intent = new Intent(CreateAccountOrLoginActivity.this, SettingsUpgradeActivity.class);
    startActivity(intent);
  }

  // Sends the create account request to the API with the given credentials
  private void sendCreateAccountRequest(String username, String password) {
    boolean threeDayTrial = false;
    AccountController accountController = accountService.accountController;
    // Account plan 2 marks the request as a three-day trial. The analytics event below labels the
    // same value "3-day trial".
    if (VpnApplication.getInstance().appSettings.getAccountPlan() == 2) {
      threeDayTrial = true;
    }
    // Credentials go into the credential store before the call. A null value is not stored but is
    // still passed into the request.
    if (username != null) {
      accountController.credentialStore.setUsername(username);
    }
    if (password != null) {
      accountController.credentialStore.setPassword(password);
    }
    CreateAccountRequest request = new CreateAccountRequest(username, password);
    request.threeDayTrial = threeDayTrial;
    AccountApiCallbacks callbacks = accountController.serviceHub.accountApiCallbacks;
    AppSettings settings = VpnApplication.getInstance().appSettings;
    // The client uses the host and credentials from the settings, with credentials enabled, two
    // retries and request logging. The call is queued asynchronously, and CreateAccountCallback
    // receives the shared callbacks and this request.
    ApiClient.Builder apiBuilder = new ApiClient.Builder(settings.getApiHost());
    apiBuilder.username = settings.getUsername();
    apiBuilder.password = settings.getPassword();
    apiBuilder.useCredentials = true;
    apiBuilder.retryCount = 2;
    apiBuilder.logRequests = true;
    apiBuilder.build().createUbaAccount(request).enqueue(new AccountApiCallbacks.CreateAccountCallback(callbacks, request));
  }


  // endregion

  // ---------------------------
  // region Event Handlers
  // ---------------------------

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserSessionUpdate(UserSessionEvent e) {
    DebugLog.debug("User session updated");
    // Every session update ends the in-flight state first, whether the session is valid or not.
    isLoggingIn = false;
    setLoading(false);

    if (VpnApplication.getInstance().appSettings.isSessionValid()) {
      DebugLog.debug("User session is valid");
      // Detaches the text listeners so later field changes stop toggling the button while the
      // screen is leaving.
      usernameField.removeTextChangedListener(usernameWatcher);
      passwordField.removeTextChangedListener(passwordVisibilityHelper);
      passwordField.removeTextChangedListener(passwordWatcher);
      hideKeyboard();

      // analytics event
      AnalyticsEvent event = new AnalyticsEvent.AnalyticsEventBuilder("Login").build();
      VpnApplication.getInstance().analyticsTracker.track(event, true);

      // The branch order matters. A non-empty next task wins over a fraud lock, a partial account
      // and the normal main-screen launch, so those checks are skipped when the extra is present.
      final String nextTask = getIntent().getStringExtra("LoginActivityFlagNextTask");
      AppSettings prefs = VpnApplication.getInstance().appSettings;

      if (!TextUtils.isEmpty(nextTask)) {
        // Builds a new task with the main screen at the bottom and the resolved activity on top. A
        // name the resolver cannot map leaves only the main screen. This branch does not finish
        // the activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent homeIntent = new Intent(this, ActivityMain.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        stackBuilder.addNextIntent(homeIntent);
        Class<?> nextActivity = ActivityClassResolver.resolve(nextTask);
        if (nextActivity != null) {
          Intent activityIntent = new Intent(this, nextActivity);
          stackBuilder.addNextIntent(activityIntent);
        }
        stackBuilder.startActivities();
      } else if (prefs.isFraudLocked()) {
        DebugLog.debug("Account is fraud locked");

        //confirm fraud locked account
        loginMode = true;
        updateLoginMode();
        VpnApplication.getInstance().appSettings.setAccountLocked(true);
        ConfirmAccountActivity.launch(this, true, false);
      } else if (prefs.isAccountPartial()) {
        // For a partial account, trial mode starts the Play purchase and keeps the spinner and
        // locked button. Otherwise the upgrade screen opens.
        if (trialMode == 1) {
          DebugLog.debug("Starting purchase flow after user session update");
          startPurchaseFlow();
          setLoading(true);
          loginButton.setClickable(false);
        } else {
          openUpgradeScreen();
        }
      } else {
        // open main window
        DebugLog.debug("Opening main screen after login");
        // Setting account_created makes every later creation of this screen start in login mode
        // with the switch panel hidden.
        DatabaseUtils.setFlag(this, "account_created");
        // Launch activity_main screen.
        Intent intent = new Intent(this, ActivityMain.class);
        // Clears the task so Back cannot return here, then finishes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
      }
    } else {
      DebugLog.debug("User session is not valid");
      // An invalid session re-enables the button so the user can try again.
      loginButton.setClickable(true);
      loginButton.setEnabled(true);
    }
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserAcknowledgeToastRequest(UserAcknowledgeToastEvent e) {
    DebugLog.debug("Received an error to display on toast");
    // Shown with the base class's simple alert, not as a toast.
    showSimpleAlert(e.message);
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserAcknowledgeDialogRequest(UserAcknowledgeDialogEvent e) {
    DebugLog.debug("Received an error to display on dialog");
    // Shown as a dialog fragment under a fixed tag.
    SimpleAlertDialog
            .newInstance(e.message)
            .show(getSupportFragmentManager(), "VyprSimpleAlert");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCreateAccountSuccess(CreateAccountSuccessEvent successEvent) {
    DebugLog.debug("Create account call was successful");
    //analytics event for create account success
    AnalyticsEvent event = new AnalyticsEvent.AnalyticsEventBuilder("Create Account")
            .addProperty("plan", VpnApplication.getInstance().appSettings.getAccountPlan() == 2 ? "3-day trial" : "free")
            .build();
    VpnApplication.getInstance().analyticsTracker.track(event, true);

    //adjust event
    AdjustManager.Event adjustEvent = AdjustManager.Event.CREATE_ACCOUNT_SUCCESS;
    if (AdjustManager.isImproveVyprvpnEnabled()) {
      // Tracked only when both AdjustManager's check and the default Adjust instance are enabled.
      // The stored user-id hash is attached as a callback parameter when one exists.
      AdjustEvent adjustTrackingEvent = new AdjustEvent(adjustEvent.toString());

      if (AdjustManager.isImproveVyprvpnEnabled()) {
        if (VpnApplication.getInstance().appSettings.getUserIdHash() != null) {
          String userId_hash = VpnApplication.getInstance().appSettings.getUserIdHash();
          adjustTrackingEvent.addCallbackParameter("userid", userId_hash);

        }

        //dispatch adjust event
        AdjustInstance adjust = Adjust.getDefaultInstance();
        if (adjust.isEnabled()) {
          adjust.trackEvent(adjustTrackingEvent);
        }
      }
    }

    //check if this account is fraud locked after the create account call
    if (trialMode == 1) {
      DebugLog.debug("Calling settings API to see if the account is locked");
      // Trial mode fetches settings instead of logging in, so the next screen depends on the
      // account state that comes back.
      AccountController accountController = accountService.accountController;
      usernameField.getText().toString().trim();
      passwordField.getText().toString().trim();
      accountController.fetchSettings();
    } else {
      DebugLog.debug("Calling settings API for login");
      // Non-trial mode logs in with the trimmed field values, so " bob " is sent as "bob".
      accountService.accountController.login(usernameField.getText().toString().trim(), passwordField.getText().toString().trim());
    }
    // Written in both branches. This preference key is separate from the account_created flag
    // checked in onCreate.
    userData.preferences.putBoolean("AccountCreatedOnThisDevice", true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGoogleInAppProductsResponse(GoogleInAppProductsEvent googleInAppProductsUpdateEvent) {
    DebugLog.debug("Products API call was successful");
    final ArrayList<String> products = googleInAppProductsUpdateEvent.products;

    // products should always have at least one element - the product must exist
    if (products == null || products.size() <= 0 || TextUtils.isEmpty(products.get(0))) {
      DebugLog.debug("Error in products API response: null or zero products");
      return;
    }

    // setup billing library
    DebugLog.debug("Setting up billing library");
    // Each products event builds a new client with this activity as the purchase listener and
    // pending purchases enabled for one-time products, then connects asynchronously.
    BillingClient.Builder builder = BillingClient.newBuilder(this);
    builder.setListener(this);
    billingClient = builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        DebugLog.debug("Billing library setup completed");
        SkuDetailsParams.Builder skuParamsBuilder = SkuDetailsParams.newBuilder();
        // The SKU query is sent from the setup callback, after the connection attempt finishes.
        // Only the first product id is queried, as a "subs" type.
        skuParamsBuilder.setSkusList(products.subList(0, 1)).setType("subs");
        // Get products from API
        DebugLog.debug("Fetching SKU details: %s", products.get(0));
        billingClient.querySkuDetailsAsync(skuParamsBuilder.build(), new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            DebugLog.debug("Fetching SKU details complete");
            SkuDetails skuDetails;
            // A null or empty list leaves any earlier skuDetails in place. Otherwise the first
            // entry is stored, the subtitle is refreshed, and a pending launchPurchaseFlow starts
            // the purchase.
            if (skuDetailsList == null) {
              DebugLog.debug("SKU details is null");
            } else if (skuDetailsList.size() > 0) {
              skuDetails = skuDetailsList.get(0);

              CreateAccountOrLoginActivity.this.skuDetails = skuDetails;
              updatePriceSubtitle();

              if (launchPurchaseFlow) {
                DebugLog.debug("Starting purchase flow after billing setup > sku details response");
                startPurchaseFlow();
              }
            } else {
              DebugLog.debug("SKU details is empty");
            }
          }
        });
      }

      @Override
      public void onBillingServiceDisconnected() {
        // A disconnect is only logged, and no reconnect is tried here.
        DebugLog.debug("Billing service disconnected");
      }
    });
  }

  /**
   * Shows the full price and a one-twelfth price once SKU details exist. Otherwise it shows the
   * same subtitle without a price. Both strings go through Html.fromHtml.
   */
  void updatePriceSubtitle() {
    // Update the price on the subtitle
    if (skuDetails != null) {
      // Formatting always uses Locale.ENGLISH, with the currency taken from skuDetails.getPriceCurrencyCode().
      // Currency.getInstance throws on a null code or an unknown code.
      NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
      formatter.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
      // The price micros are divided by 1,000,000 for the full price and by 12,000,000 for the
      // twelfth. For example, 59,990,000 micros in USD formats as $59.99 and 4.999…, which rounds
      // to $5.00.
      subtitleView.setText(Html.fromHtml(getString(
              R.string.createaccountorlogin_d3trial_subtitle_cancel_anytime_with_price,
              formatter.format(skuDetails.getPriceAmountMicros() / (double) 1000000),
              formatter.format(skuDetails.getPriceAmountMicros() / (double) 12000000)
      )));
    } else {
      subtitleView.setText(Html.fromHtml(getString(R.string.createaccountorlogin_d3trial_subtitle_cancel_anytime_without_price)));
    }
  }

  /**
   * Returns the form to idle and shows a generic error dialog. It does not touch
   * handlingPurchaseUpdate, which callers clear themselves.
   */
  private void showPurchaseError() {
    if (!instanceStateSaved) {  // check if onSaveInstanceState has been called
      isLoggingIn = false;
      setLoading(false);
      loginButton.setClickable(true);
      loginButton.setEnabled(true);
      // The label follows the same rule as updateLoginMode and is applied after isLoggingIn is
      // cleared, so it is not blanked.
      setButtonText(loginMode ? getString(R.string.createaccountorlogin_login_button) : trialMode == 1 ? getString(R.string.createaccountorlogin_start_free_trial_button) : getString(R.string.createaccountorlogin_d3trial_create_button));
      SimpleAlertDialog.newInstance(
              getString(R.string.something_went_wrong),
              getString(R.string.mobile_only_error_message))
              .show(getSupportFragmentManager(), "VyprSimpleAlert");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPoorConnectionEvent(PoorConnectionEvent poorConnectionEvent) {
    DebugLog.debug("Marking handlingPurchaseUpdate as false in onPoorConnectionEvent");
    // Clears the purchase guard so later Play updates are handled again.
    handlingPurchaseUpdate = false;

    DebugLog.debug("Received poor connection event");
    // stop progressbar spinwheel
    isLoggingIn = false;
    setLoading(false);
    loginButton.setClickable(true);
    loginButton.setEnabled(true);

    // Try again repeats the request that matches loginMode at the time of the click, using the
    // current field text trimmed.
    DialogBuilder.create(this)
            .title(R.string.create_account_poor_connection_title)
            .content(R.string.create_account_poor_connection_body)
            .positiveText(R.string.login_error_dialog_try_again)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                //user has clicked on try again
                if (loginMode) {
                  isLoggingIn = true;
                  loginButton.setClickable(false);
                  setLoading(true);
                  accountService.accountController.login(usernameField.getText().toString().trim(), passwordField.getText().toString().trim());
                } else {
                  isLoggingIn = true;
                  loginButton.setClickable(false);
                  setLoading(true);

                  // API call to create account
                  String username = usernameField.getText().toString().trim();
                  String password = passwordField.getText().toString().trim();
                  DebugLog.debug("Calling create account API");
                  sendCreateAccountRequest(username, password);
                }
              }
            })
            .show();

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAccountUnconfirmed(AccountUnconfirmedEvent eventUnconfirmed) {
    DebugLog.debug("Received account confirmed event: fraudlocked " + eventUnconfirmed.fraudLocked + ", partial " + eventUnconfirmed.partial);
    // partial true means the account still needs a purchase or unlock. false sends the user to
    // email confirmation.
    if (eventUnconfirmed.partial) {   //partial event
      // Check the fraudlock status and prompt corresponding dialogs
      if (eventUnconfirmed.fraudLocked) {
        resetLoginState();
        loginMode = true;
        updateLoginMode();
        VpnApplication.getInstance().appSettings.setAccountLocked(true);
        ConfirmAccountActivity.launch(this, true, false);
      } else { // not locked
        if (trialMode == 1) {
          // While launchPurchaseFlow is still set, the purchase is left to the SKU callback and
          // only the session is refreshed. Otherwise the purchase starts now.
          if (launchPurchaseFlow) {
            refreshSession();
          } else {
            DebugLog.debug("Starting purchase flow after account unconfirmed event: account not locked");
            startPurchaseFlow();
            setLoading(true);
            loginButton.setClickable(false);
          }
        } else { // trialMode not on
          openUpgradeScreen();
        }
      }
    } else {  //completed event
      // Go to email confirmation dialog
      resetLoginState();
      // A completed account resets the form, then opens email confirmation.
      ConfirmAccountActivity.launch(this, false, false);
    }
  }

  void startPurchaseFlow() {
    // Cleared first so the SKU callback cannot start a second flow later.
    launchPurchaseFlow = false;
    if (skuDetails == null) {
      DebugLog.debug("SKU details is empty: %s", this);
      showPurchaseError();
    } else {
      DebugLog.debug("SKU details is not empty: %s", this);
      try {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        DebugLog.debug("Starting purchase flow");
        // A response code of 0 (OK in Play Billing) means the flow opened, and the result arrives
        // in onPurchasesUpdated. Any other code, or any exception, shows the error.
        int responseCode = billingClient.launchBillingFlow(this, flowParams).getResponseCode();
        if (responseCode != 0) {
          DebugLog.debug("Could not start purchase flow");
          showPurchaseError();
        }
      } catch (Exception e) {
        DebugLog.debug("Error in starting purchase flow");
        e.printStackTrace();
        showPurchaseError();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPasswordReset(PasswordResetEvent event) {
    // Only a successful reset shows the dialog. Failures are ignored here.
    if (event.successful) {
      showForgotPasswordDialog();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCheckPartialOrFraudError(CheckPartialOrFraudErrorEvent errorEvent) {
    DebugLog.debug("Error on checking if account is partial or locked");
    showPurchaseError();
  }

  @Override
  public final DialogBuilder.DialogListener getDialogListener(String tag) {
    AccountDialogs.ConfirmDialogCallbacks callbacks = null;

    // Only the accountAlreadyConfirmedDialog tag maps to listener callbacks, taken from a static
    // field of ConfirmAccountActivity. Any other tag returns null.
    switch (tag) {
      case "accountAlreadyConfirmedDialog":
        callbacks = ConfirmAccountActivity.accountDialogCallbacks;
        break;
    }

    return callbacks;
  }

  // Result handler for asynchronous activities
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);

    // If our Forgot Password activity completed correctly, show the success dialog
    if (requestCode == REQUEST_CODE_FORGOT_PASSWORD && resultCode == RESULT_PASSWORD_RESET) {
      // Shows the same dialog as onPasswordReset.
      showForgotPasswordDialog();
    }
  }

  @Override
  public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    int responseCode = billingResult.getResponseCode();
    // Updates that arrive while the guard is set are dropped entirely. Response code 1 is a
    // cancel, which returns the form to idle without taking the guard.
    if (!handlingPurchaseUpdate) {
      if (responseCode == 1) {
        // Handle an error caused by a user cancelling the purchase flow.
        isLoggingIn = false;
        setLoading(false);
        loginButton.setClickable(true);
      } else {
        // Any other code takes the guard and keeps the spinner. The guard stays set until the
        // subscription result event or an error path clears it.
        setLoading(true);
        loginButton.setClickable(false);
        handlingPurchaseUpdate = true;
        DebugLog.debug("Received purchase update %s", this);

        // Ensure the purchase list is valid
        if (purchases != null && purchases.size() > 0) {
          handlePurchaseResult(responseCode, purchases);
        } else {
          DebugLog.debug("Purchase list is empty, calling purchase history");
          billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
              int responseCode = billingResult.getResponseCode();
              // No purchase found ends the attempt with an error and releases the guard.
              if (purchases == null || purchases.size() == 0) {
                DebugLog.debug("Purchase history called but no purchase was found");
                showPurchaseError();
                DebugLog.debug("Marking handlingPurchaseUpdate as false in onPurchaseUpdated");
                handlingPurchaseUpdate = false;
              } else {
                DebugLog.debug("Found a purchase from google play history");
                handlePurchaseResult(responseCode, purchases);
              }
            }
          });
        }
      }
    }
  }

  private void handlePurchaseResult(int responseCode, List<Purchase> purchases) {
    // Only response code 0 counts as success. Only the first purchase and its first SKU are used,
    // each non-empty value is saved, and the pending flag is set only when both are present. For
    // example, token "abc" and product "p1" are saved, marked pending, and sent.
    if (responseCode == 0) {
      DebugLog.debug("Purchase successful");
      Purchase purchase = purchases.get(0);
      if (purchase != null) {
        String purchaseToken = purchase.getPurchaseToken();
        if (!TextUtils.isEmpty(purchaseToken)) {
          VpnApplication.getInstance().appSettings.setPurchaseToken(purchaseToken);
        }
        String productId = purchase.getSkus().get(0);
        if (!TextUtils.isEmpty(productId)) {
          VpnApplication.getInstance().appSettings.setPurchaseProductId(productId);
        }

        if (!TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(productId)) {
          VpnApplication.getInstance().appSettings.setPurchasePending(true);
        }
      }
      // Reading back from settings means a token and product id saved by an earlier unfinished
      // attempt are sent when the current purchase lacks them.
      String token = VpnApplication.getInstance().appSettings.getPurchaseToken();
      String productId = VpnApplication.getInstance().appSettings.getPurchaseProductId();
      if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(productId)) {
        DebugLog.debug("Calling subscription API");
        // The guard stays set here and is cleared when the subscription result event arrives.
        VpnApplication.getInstance().serviceController.accountController.sendSubscription(token, productId);
      } else {
        DebugLog.debug("Purchase product token or ID is null");
        showPurchaseError();
        DebugLog.debug("Marking handlingPurchaseUpdate as false in handleInAppPurchaseResponse inner else");
        handlingPurchaseUpdate = false;
      }
    } else {
      DebugLog.error("Purchase failure in onPurchaseUpdated");
      showPurchaseError();
      DebugLog.debug("Marking handlingPurchaseUpdate as false in handleInAppPurchaseResponse outer else");
      handlingPurchaseUpdate = false;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGoogleInAppPurchaseEvent(GoogleInAppPurchaseEvent purchaseEvent) {
    DebugLog.debug("Marking handlingPurchaseUpdate as false in onGoogleInAppPurchaseEvent");
    // Cleared first, whatever the outcome, so Play updates are handled again.
    handlingPurchaseUpdate = false;
    DebugLog.debug("Received response of subscription API");

    // A null token in the result shows the error without reading the result code.
    if (purchaseEvent.token == null) {
      DebugLog.debug("Subscription API call token is null");
      showPurchaseError();
    } else { //handle the purchase response
      switch (purchaseEvent.result) {
        case RESULT_OK:
          DebugLog.debug("Subscription API response is successful");
          //clear the token and subscription id since successful
          VpnApplication.getInstance().appSettings.setPurchaseProductId("");
          VpnApplication.getInstance().appSettings.setPurchaseToken("");
          VpnApplication.getInstance().appSettings.setPurchasePending(false);
          DebugLog.debug("Calling settings API after purchase");
          accountService.accountController.login(usernameField.getText().toString().trim(), passwordField.getText().toString().trim());
          break;
        case RESULT_ERROR:
        // These errors keep the saved token and pending flag, so a later handlePurchaseResult
        // without a fresh token sends them again.
        case RESULT_ERROR_CREDENTIALS:
          DebugLog.debug("Subscription API responded with error");
          showPurchaseError();
          break;
        case RESULT_ERROR_TOKEN_IS_USED:
          //clear the token and subscription id since the token was already used
          VpnApplication.getInstance().appSettings.setPurchaseProductId("");
          VpnApplication.getInstance().appSettings.setPurchaseToken("");
          VpnApplication.getInstance().appSettings.setPurchasePending(false);
          DebugLog.debug("Subscription API responded with 'token already used'");
          showPurchaseError();
          break;
      }
    }
  }

  // endregion

  // ---------------------------
  // region Listeners
  // ---------------------------

  private TextWatcher usernameWatcher = new TextWatcher() {
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
      String username = usernameField.getText().toString();
      String password = passwordField.getText().toString();

      // The button is enabled only when both untrimmed fields are non-empty. For example, "bob"
      // with an empty password stays disabled.
      if (username.length() > 0 && (password.length() > 0)) {
        loginButton.setEnabled(true);
      } else {
        loginButton.setEnabled(false);
      }
    }
  };

  private TextWatcher passwordWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // The same rule as usernameWatcher, needed in both watchers because a change to either field
    // can flip it.
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
      String username = usernameField.getText().toString();
      String password = passwordField.getText().toString();

      if (username.length() > 0 && (password.length() > 0)) {
        loginButton.setEnabled(true);
      } else {
        loginButton.setEnabled(false);
      }
    }

    public void afterTextChanged(Editable s) {
      // Shows or hides the eye toggle after each edit.
      updatePasswordToggleVisibility();
    }
  };

  View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // Hides the keyboard when focus leaves the password field.
      if (!hasFocus) {
        hideKeyboard();
      }
    }
  };

  View.OnClickListener loginClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The button is made unclickable, not disabled, and the spinner is shown.
      // onUserSessionUpdate or the poor-connection handler make it clickable again.
      isLoggingIn = true;
      loginButton.setClickable(false);
      setLoading(true);
      accountService.accountController.login(usernameField.getText().toString().trim(), passwordField.getText().toString().trim());
    }
  };

  View.OnClickListener createAccountClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The same lock as login. The outcome arrives as a create-account success or a
      // poor-connection event.
      isLoggingIn = true;
      loginButton.setClickable(false);
      setLoading(true);

      // API call to create account
      String username = usernameField.getText().toString().trim();
      String password = passwordField.getText().toString().trim();
      DebugLog.debug("Calling create account API");
      sendCreateAccountRequest(username, password);
    }
  };

  View.OnClickListener togglePasswordListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      togglePasswordVisibility();
    }
  };

  View.OnClickListener switchClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only device type 3 switches modes in place. Any other type opens the external sign-up URL
      // and leaves loginMode unchanged.
      if (DeviceTypes.getDeviceType() == 3) {
        // change login/createaccount mode
        loginMode = !loginMode;
        updateLoginMode();
      } else {
        String url = getString(R.string.url_sign_up_third_party);
        DeviceUtils.openUrl(url, CreateAccountOrLoginActivity.this);
      }
    }
  };

  // endregion
}
