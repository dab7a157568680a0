/*
 * Carries account and VPN status fields mapped by Gson, and derives three login flags from them.
 * Each flag reads a custom-action string, first from the partial account's Locked entry and then
 * from the VPN's Locked entry. isLoginLocked and getHasBillingError test these strings against
 * fixed arrays through w_2.a. getHasCustomerAction only checks whether a non-empty string is
 * present. The flags read the current field values on each call, so setters change their next
 * result.
 */
package com.rallerex.vyprvpn.app.apimodel;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import q.y.w_2;

public final class Settings {
  @Expose @SerializedName("userid") public String userId;
  @Expose @SerializedName("external_id") public String externalId;
  @Expose @SerializedName("user_email") public String userEmail;
  @Expose @SerializedName("realm") public String realm;
  @Expose @SerializedName("registry") public Map<String, String> registry;
  /**
   * A primitive boolean, so a payload without "partial_sign_up" leaves it false rather than null.
   */
  @Expose @SerializedName("partial_sign_up") public boolean isPartialSignUp;
  @Expose @SerializedName("partial_account") public PartialAccount partialAccount;
  /**
   * Boxed Boolean, so null here means the key was missing from the payload, which is distinct from
   * an explicit false.
   */
  @Expose @SerializedName("confirmed") public Boolean confirmed;
  @Expose @SerializedName("vpn") public Vpn vpn;
  @Expose @SerializedName("faq") public String faq;

  public final String getExternalId() {
    return externalId;
  }

  public final void setExternalId(String externalId) {
    this.externalId = externalId;
  }

  public final String getFaq() {
    return faq;
  }

  public final void setFaq(String faq) {
    this.faq = faq;
  }

  public final Boolean getConfirmed() {
    return confirmed;
  }

  public final String getUserId() {
    return userId;
  }

  public final String getRealm() {
    return realm;
  }

  public final String getUserEmail() {
    return userEmail;
  }

  public final PartialAccount getPartialAccount() {
    return partialAccount;
  }

  public final Map<String, String> getRegistry() {
    return registry;
  }

  public final Vpn getVpn() {
    return vpn;
  }

  public final void setUserId(String userId) {
    this.userId = userId;
  }

  public final void setRealm(String realm) {
    this.realm = realm;
  }

  public final void setUserEmail(String userEmail) {
    this.userEmail = userEmail;
  }

  public final void setRegistry(Map<String, String> registry) {
    this.registry = registry;
  }

  public final void setPartialAccount(PartialAccount partialAccount) {
    this.partialAccount = partialAccount;
  }

  public final boolean isPartialSignUp() {
    return this.isPartialSignUp;
  }

  public final void setVpn(Vpn vpn) {
    this.vpn = vpn;
  }

  public final void setPartialSignUp(boolean isPartialSignUp) {
    this.isPartialSignUp = isPartialSignUp;
  }

  public final void setConfirmed(Boolean confirmed) {
    this.confirmed = confirmed;
  }

  /**
   * Passes the lockedValues array and the account's custom action to w_2.a first, and returns true
   * at once if that call is true. Only otherwise does it make the same call with the VPN's custom
   * action. A null partialAccount or Locked leaves accountCustomAction null for that first call.
   */
  public final boolean isLoginLocked() {
    String[] lockedValues = {
        "ContactSupport", "ConfirmationRequired"
    };
    String accountCustomAction = null;
    String vpnCustomAction = null;
    Locked locked = null;
    if (partialAccount != null) {
      locked = partialAccount.getLocked();
    }

    if (locked != null) {
      accountCustomAction = locked.getCustomAction();
    }
    if (w_2.a(lockedValues, accountCustomAction)) {
      return true;
    }
    if (vpn != null) {
      locked = vpn.getLocked();
    }

    if (locked != null) {
      vpnCustomAction = locked.getCustomAction();
    }
    return w_2.a(lockedValues, vpnCustomAction);
  }

  /**
   * Returns true if either source holds a non-empty custom action. The VPN entry is read only when
   * the account's action is empty.
   */
  public final boolean getHasCustomerAction() {
    String accountCustomAction = null;
    String vpnCustomAction = null;
    Locked locked = null;

    if (partialAccount != null) {
      locked = partialAccount.getLocked();
    }

    if (locked != null) {
      accountCustomAction = locked.getCustomAction();
    }
    // TextUtils.isEmpty is true for both null and "". An account with a Locked entry whose action
    // is "" therefore falls through to the VPN check, just as a missing entry does.
    if (TextUtils.isEmpty(accountCustomAction)) {
      if (vpn != null) {
        locked = vpn.getLocked();
      }

      if (locked != null) {
        vpnCustomAction = locked.getCustomAction();
      }
      if (TextUtils.isEmpty(vpnCustomAction)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Uses the same two-step order as isLoginLocked, but with a one-element array in place of the
   * two lock values.
   */
  public final boolean getHasBillingError() {

    String[] lockedValues = { "UpdateBilling" };
    String accountCustomAction = null;
    String vpnCustomAction = null;
    Locked locked = null;
    if (partialAccount != null) {
      locked = partialAccount.getLocked();
    }

    if (locked != null) {
      accountCustomAction = locked.getCustomAction();
    }
    if (w_2.a(lockedValues, accountCustomAction)) {
      return true;
    }
    if (vpn != null) {
      locked = vpn.getLocked();
    }

    if (locked != null) {
      vpnCustomAction = locked.getCustomAction();
    }
    return w_2.a(lockedValues, vpnCustomAction);
  }
}
