/*
 * Lets the user choose between the built-in VYPRDNS mode and two alternative IPv4 DNS addresses,
 * each typed into four octet fields, and stores the choice through the application's dataManager.
 * The eight fields are read in list order: indices 0-3 form the primary group and 4-7 the
 * alternate group. Each field's tag points to the next field so focus can jump forward. Text and
 * focus listeners range-check each octet and re-save the whole group. onResume fills the fields
 * from preferences and selects the mode. Back and home both run validateAndSave, which either
 * applies both groups and finishes or shows a dialog whose cancel reverts to VYPRDNS.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.AccountDialogs;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.widgets.DNSActivityLinearLayout;

import java.util.ArrayList;

/**
 * Acts as the change listener for both mode radio buttons, and as the DialogHost that hands the
 * invalid-address dialog its callbacks by fragment tag.
 */
public class DNSActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener, DialogBuilder.DialogHost {
    private EditText primaryOctet1Field;
    private EditText primaryOctet2Field;
    private EditText primaryOctet3Field;
    private EditText primaryOctet4Field;
    private EditText alternateOctet1Field;
    private EditText alternateOctet2Field;
    private EditText alternateOctet3Field;
    private EditText alternateOctet4Field;
    /**
     * List order matters: buildGroupAddress, onResume and the i / 4 grouping all assume the four
     * primary fields come first, then the four alternate fields.
     */
    private ArrayList<EditText> octetFields;
    private RadioButton vyprRadioButton;
    private RadioButton alternateRadioButton;
    private RadioGroup vyprRadioGroup;
    private RadioGroup alternateRadioGroup;
    private DNSActivityLinearLayout vyprBar;
    private DNSActivityLinearLayout alternateBar;
    private TextView descriptionText;
    private View parentLayout;
    /**
     * Static and shared by all eight watchers: beforeTextChanged stores the field's number before
     * an edit so afterTextChanged can restore it. For example, "25" becomes "256", which is then
     * reverted to "25"; an empty field is stored as 0, so an out-of-range first entry becomes "0".
     */
    protected static int currentOctet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        parentLayout = findViewById(R.id.parentLayout);

        vyprBar = (DNSActivityLinearLayout) findViewById(R.id.bar_dns_vypr);
        alternateBar = (DNSActivityLinearLayout) findViewById(R.id.bar_dns_alt);

        vyprRadioButton = (RadioButton) findViewById(R.id.radiobutton_dns_vypr);
        alternateRadioButton = (RadioButton) findViewById(R.id.radiobutton_dns_alt);
        vyprRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_dns_vypr);
        alternateRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_dns_alt);
        vyprRadioButton.setOnCheckedChangeListener(this);
        alternateRadioButton.setOnCheckedChangeListener(this);

        octetFields = new ArrayList<>();
        // On an IME action it moves focus to the field stored in the tag. Returning false leaves
        // the default editor-action handling in place.
        EditText.OnEditorActionListener numListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EditText editText = (EditText) v;
                if (editText.getTag() != null) {
                    ((View) editText.getTag()).requestFocus();
                }
                return false;
            }
        };

        //there are 8 octets
        primaryOctet1Field = (EditText) findViewById(R.id.editTextdns1field1);
        octetFields.add(primaryOctet1Field);
        primaryOctet2Field = (EditText) findViewById(R.id.editTextdns1field2);
        octetFields.add(primaryOctet2Field);
        primaryOctet3Field = (EditText) findViewById(R.id.editTextdns1field3);
        octetFields.add(primaryOctet3Field);
        primaryOctet4Field = (EditText) findViewById(R.id.editTextdns1field4);
        octetFields.add(primaryOctet4Field);

        alternateOctet1Field = (EditText) findViewById(R.id.editTextdns2field1);
        octetFields.add(alternateOctet1Field);
        alternateOctet2Field = (EditText) findViewById(R.id.editTextdns2field2);
        octetFields.add(alternateOctet2Field);
        alternateOctet3Field = (EditText) findViewById(R.id.editTextdns2field3);
        octetFields.add(alternateOctet3Field);
        alternateOctet4Field = (EditText) findViewById(R.id.editTextdns2field4);
        octetFields.add(alternateOctet4Field);

        descriptionText = (TextView) findViewById(R.id.DNSsettings_VyprDNS_description_textView);
        //makes link clickable
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        //bind listeners to octet fields
        for (int i = 0; i < octetFields.size(); i++) {
            // Each field keeps its group index, i / 4, so fields 0-3 save to DNS1 and fields 4-7
            // save to DNS2 through the same listener code.
            final EditText myOctetField = octetFields.get(i);

            //this is so we can use the same function for all of the octet fields
            final int group = (i / 4);

            // Per keystroke the order is beforeTextChanged, onTextChanged, then afterTextChanged;
            // currentOctet must be captured first for the revert to work.
            myOctetField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //prevents crash when nothing in the field
                    String str = s.toString();
                    if (!str.isEmpty()) {
                        currentOctet = Integer.valueOf(str);
                    } else {
                        currentOctet = 0;
                    }
                }

                // A single-character deletion returns early, so backspacing never triggers the
                // jump below.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //check to see if we should move to the next field automatically
                    if ((before == 1) && (count == 0))
                        return;

                    // The jump fires on three digits, or on two digits above 25, because no third
                    // digit can keep those in range: "26" can only grow to 260 or more. "25" stays
                    // put so 250-255 can still be typed.
                    if (((s.length() == 2) && (Integer.valueOf(s.toString()) > 25))
                            || (s.length() == 3)) {
                        if (myOctetField.getTag() != null) {
                            //we have just finished entering a two or three digit number
                            //that is greater than 25 so we should move to the next field
                            //if there is one
                            ((View) myOctetField.getTag()).requestFocus();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field skips the range check but still rebuilds and applies its
                    // group, so clearing every field of a group stores the default address.
                    if (!s.toString().isEmpty()) {
                        int octetNum = Integer.valueOf(s.toString());
                        // s.replace re-enters this watcher with the restored text, and that second
                        // pass runs the save path below.
                        if ((octetNum > 255) || (octetNum < 0)) {
                            //out of range, so dont allow this change
                            s.replace(0, s.length(), String.valueOf(currentOctet));
                            return;
                        }
                    }
                    // Saving happens on every valid keystroke. For example, fields "8","8","",""
                    // give "8.8.." and digits "88", which is neither valid nor empty, so
                    // applyDnsGroup stores nothing yet.
                    String[] strs = buildGroupAddress(group);
                    applyDnsGroup(group, strs[0], strs[1]);
                }
            });

            // Losing focus saves the group again. Gaining focus puts the cursor at the end so new
            // digits append to the existing ones.
            myOctetField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String[] strs = buildGroupAddress(group);
                        applyDnsGroup(group, strs[0], strs[1]);
                    } else {
                        EditText editText = (EditText) v;
                        editText.setSelection(editText.getText().length());
                    }
                }
            });

            myOctetField.setOnEditorActionListener(numListener);

            // the last field has no next field, so no tag
            if (i < (octetFields.size() - 1)) {
                // Field 3's tag is field 4, so focus flows from the primary group into the
                // alternate group. Field 7, the last, gets no tag and stops the chain.
                myOctetField.setTag(octetFields.get(i + 1));
            }
        }

        // Choosing VYPRDNS by tapping its bar checks the button, which triggers onCheckedChanged,
        // swaps the active bar and drops focus from the primary fields.
        vyprBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vyprRadioButton.setChecked(true);
                alternateBar.setViewGroupIsActive(false);
                vyprBar.setViewGroupIsActive(true);
                showNotificationIfConnected();
                clearOctetFocus();
            }
        });

        alternateBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alternateRadioButton.setChecked(true);
                vyprBar.setViewGroupIsActive(false);
                alternateBar.setViewGroupIsActive(true);
                showNotificationIfConnected();
                // Descendant focus must be re-enabled before requestFocus, because vyprBar's focus
                // listener may have set FOCUS_BLOCK_DESCENDANTS, and that would refuse focus to
                // the octet field.
                alternateBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                primaryOctet1Field.requestFocus();
            }
        });

        // Once vyprBar takes focus, the octet fields inside alternateBar are blocked from taking
        // focus.
        vyprBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alternateBar.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        });
    }

    /**
     * The empty body means this screen does nothing when the base class calls it.
     */
    @Override
    public final void lockOrientationIfNeeded() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Missing preferences read as "". Splitting "" yields one element, so the length check
        // below skips filling.
        String dns1 = VpnApplication.getInstance().dataManager.preferences.getString("AlternativeDns1", "");
        String dns2 = VpnApplication.getInstance().dataManager.preferences.getString("AlternativeDns2", "");

        String[] dns1_octets = dns1.split("\\.");
        String[] dns2_octets = dns2.split("\\.");

        // Hide the default DNS strings in the UI.
        if (!dns1.equals("123.123.123.123")) {
            //valid string with 4 octets
            if (dns1_octets.length == 4) {
                for (int i = 0; i < 4; i++) {
                    octetFields.get(i).setText(dns1_octets[i]);
                }
            }
        }
        if (!dns2.equals("123.123.123.123")) {
            //valid string with 4 octets
            if (dns2_octets.length == 4) {
                for (int i = 0; i < 4; i++) {
                    octetFields.get(i + 4).setText(dns2_octets[i]);
                }
            }
        }
        // Any mode other than VYPRDNS shows the alternate layout. setChecked calls
        // onCheckedChanged only when the checked state actually changes.
        VpnConstants.DnsMode dnsMode = VpnApplication.getInstance().dataManager.getDnsMode();
        switch (dnsMode) {
            case VYPRDNS:
                vyprRadioButton.setChecked(true);
                vyprBar.setViewGroupIsActive(true);
                alternateBar.setViewGroupIsActive(false);
                updateHints(true);
                clearOctetFocus();
                break;
            default:
                alternateRadioButton.setChecked(true);
                vyprBar.setViewGroupIsActive(false);
                alternateBar.setViewGroupIsActive(true);
                updateHints(false);
                focusFirstOctet();
                break;
        }
        // Lets the alternate bar's octet fields take focus whenever the alternate option is
        // selected on resume.
        if (alternateRadioButton.isChecked()) {
            alternateBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /**
     * Runs for each button whose state changes, so one switch can call it twice.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        vyprRadioGroup.clearCheck();
        alternateRadioGroup.clearCheck();

        // The branch follows vyprRadioButton's current state. The snackbar appears only when the
        // stored mode actually differs, and octet editing is enabled only in alternate mode.
        if (vyprRadioButton.isChecked()) {
            if (VpnApplication.getInstance().dataManager.getDnsMode() != VpnConstants.DnsMode.VYPRDNS) {
                showNotificationIfConnected();
            }
            VpnApplication.getInstance().dataManager.setDnsMode(VpnConstants.DnsMode.VYPRDNS);
            setOctetsEnabled(false);
            updateHints(true);
        } else {
            if (VpnApplication.getInstance().dataManager.getDnsMode() != VpnConstants.DnsMode.ALTERNATIVE) {
                showNotificationIfConnected();
            }
            VpnApplication.getInstance().dataManager.setDnsMode(VpnConstants.DnsMode.ALTERNATIVE);
            setOctetsEnabled(true);
            updateHints(false);
            focusFirstOctet();
        }
    }

    /**
     * Disabled fields keep their text, so addresses survive a switch back to VYPRDNS.
     */
    private void setOctetsEnabled(boolean enabled) {
        for (EditText octet : octetFields) {
            octet.setEnabled(enabled);
        }
    }

    /**
     * The hint is "123" only when all eight fields are empty and VYPRDNS is in use. A single digit
     * in any field clears the hints everywhere.
     */
    private void updateHints(boolean isVyprDnsUsed) {
        String octetBuff = "";
        for (EditText octet : octetFields) {
            octetBuff += octet.getText().toString();
        }

        // Show the placeholder hint only when no octet is set and VyprDNS is used.
        String hintString = (octetBuff.isEmpty() && isVyprDnsUsed) ? "123" : "";

        for (EditText octet : octetFields) {
            octet.setHint(hintString);
        }
    }

    /**
     * super is never called, so back leaves the screen only through the finish() calls in
     * validateAndSave or the dialog's cancel.
     */
    @Override
    public void onBackPressed() {
        validateAndSave();
    }

    /**
     * Applies the value of the input group at index {@param which} with the contents of {@param formatted} and {@param unformatted}
     *
     * @param which       an integer representing the dns group that changed
     * @param formatted   a string representing the complete dns (separated with periods)
     * @param unformatted a string representing the complete dns (digits only)
     */
    final void applyDnsGroup(int which, String formatted, String unformatted) {
        // If the contents of which field passes validation, apply it
        if (DeviceUtils.isValidIpAddress(formatted)) {
            if (which == 0) {
                // change preference of DNS1
                VpnApplication.getInstance().dataManager.setAlternativeDns1(formatted);
            } else if (which == 1) {
                // change preference of DNS2
                VpnApplication.getInstance().dataManager.setAlternativeDns2(formatted);
            }
            // Runs on every valid apply, including each keystroke that completes a valid address.
            showNotificationIfConnected();
        } else if (TextUtils.isEmpty(unformatted)) {
            // If empty, default it
            if (which == 0) {
                VpnApplication.getInstance().dataManager.setAlternativeDns1("123.123.123.123");
            } else if (which == 1) {
                VpnApplication.getInstance().dataManager.setAlternativeDns2("123.123.123.123");
            }
        }
    }

    private void showNotificationIfConnected() {
        // Any state other than DISCONNECTED counts as connected. A snackbar already on screen is
        // not stacked.
        if ((VpnApplication.getInstance().serviceController.connectionStatus.state != VpnConstants.ConnectionState.DISCONNECTED) && !isSnackbarShown()) {
            showSnackbar(parentLayout, R.string.settings_dns_notification_v2);
        }
    }

    private void focusFirstOctet() {
        // Put the focus on the first octet and show the keyboard after a short delay.
        octetFields.get(0).requestFocus();
        // The keyboard request waits 100 ms after requestFocus. SHOW_FORCED raises the keyboard
        // even though the focus change was not user-initiated.
        octetFields.get(0).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(octetFields.get(0), InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Only the primary fields 0-3 lose focus and selection; the alternate fields are left as they
     * are.
     */
    private void clearOctetFocus() {
        // Clear focus and selection from the primary DNS fields.
        octetFields.get(0).clearFocus();
        octetFields.get(1).clearFocus();
        octetFields.get(2).clearFocus();
        octetFields.get(3).clearFocus();
        octetFields.get(0).setSelected(false);
        octetFields.get(1).setSelected(false);
        octetFields.get(2).setSelected(false);
        octetFields.get(3).setSelected(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow runs the same save-and-finish path as back.
            case android.R.id.home:
                // Use the home "back arrow" button as the save action
                validateAndSave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void validateAndSave() {
        String[] groupStrings1 = buildGroupAddress(0);
        String[] groupStrings2 = buildGroupAddress(1);

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(octetFields.get(0).getWindowToken(), 0);

        String formattedDns1 = groupStrings1[0];
        String unformattedDns1 = groupStrings1[1];
        String formattedDns2 = groupStrings2[0];
        String unformattedDns2 = groupStrings2[1];

        boolean valid;

        if (alternateRadioButton.isChecked()) {
            if (TextUtils.isEmpty(unformattedDns1)) {
                valid = false;
            } else if (DeviceUtils.isValidIpAddress(formattedDns1)) {
                valid = (TextUtils.isEmpty(unformattedDns2) || DeviceUtils.isValidIpAddress(formattedDns2));
            } else {
                valid = false;
            }
        } else {
            valid = true;
        }

        // Both groups are applied even in VYPRDNS mode, so typed addresses are kept for later use.
        if (valid) {
            applyDnsGroup(0, groupStrings1[0], groupStrings1[1]);
            applyDnsGroup(1, groupStrings2[0], groupStrings2[1]);
            finish();
        } else {
            AccountDialogs.newConfirmDialog(
                    getString(R.string.settings_dns_invalid), getString(R.string.settings_dns_dialog_text),
                    getString(R.string.settings_dns_dialog_reenter),
                    getString(R.string.settings_dns_dialog_cancel))
                    .show(getSupportFragmentManager(), "invalidDnsDialog");
        }
    }

    /**
     * Returns a two entry String[] of the strings corresponding to the input fields at {@param which}
     *
     * @param which - a region of the dns
     * @return a String[] where the first result is the actual IPv4 String (i.e. separated with periods),
     * and the second i.e.[1] result is the unformatted String (digits only)
     */
    private String[] buildGroupAddress(int which) {
        String[] result = new String[2];

        String buffDotted = "";
        String buffDigits = "";
        // For which = 1 this reads fields 4-7.
        int firstOctetIndex = which * 4;
        int lastOctetIndex = firstOctetIndex + 4;

        // Example: fields "1","","3","4" give dotted "1..3.4" and digits "134". Empty fields still
        // add their separator, so the dotted form always has four parts.
        for (int i = firstOctetIndex; i < lastOctetIndex; i++) {
            String next = octetFields.get(i).getText().toString();
            buffDigits += next;
            buffDotted += next;
            buffDotted += ".";
        }

        // Drops the trailing "." left by the loop; the buffer always has at least four dots here.
        buffDotted = buffDotted.substring(0, (buffDotted.length() - 1));

        result[0] = buffDotted;
        result[1] = buffDigits;

        return result;
    }

    @Override
    public final DialogBuilder.DialogListener getDialogListener(String fragmentTag) {
        // Only the "invalidDnsDialog" tag gets callbacks; any other tag gets null.
        switch (fragmentTag) {
            case "invalidDnsDialog":
                return invalidDnsDialogListener;
            default:
                return null;
        }
    }

    /**
     * Reenter does nothing, so the activity stays open for editing. Cancel forces VYPRDNS mode and
     * finishes without storing the invalid addresses.
     */
    private AccountDialogs.ConfirmDialogCallbacks invalidDnsDialogListener = new AccountDialogs.ConfirmDialogCallbacks() {
        @Override
        public final void onDialogReenter() {

        }

        @Override
        public final void onDialogCancel() {
            VpnApplication.getInstance().dataManager.setDnsMode(VpnConstants.DnsMode.VYPRDNS);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(alternateOctet1Field.getWindowToken(), 0);
            finish();
        }
    };
}
