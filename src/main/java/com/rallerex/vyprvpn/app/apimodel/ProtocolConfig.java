/*
 * Holds one Protocol entry for each of four protocol variants, mapped by Gson from the JSON keys
 * in the annotations; any key that is absent leaves its field null.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProtocolConfig {
  /**
   * The JSON key "Chameleon" fills the v1 field and "Chameleon:v2" fills the v2 field, so a
   * payload holding only the v2 key leaves chameleonV1 null.
   */
  @Expose @SerializedName("Chameleon") public Protocol chameleonV1;
  @Expose @SerializedName("Chameleon:v2") public Protocol chameleonV2;
  @Expose @SerializedName("OpenVPN-160") public Protocol openVPN160;
  @Expose @SerializedName("OpenVPN-256") public Protocol openVPN256;

  public Protocol getChameleonV1() {
    return chameleonV1;
  }

  public Protocol getChameleonV2() {
    return chameleonV2;
  }

  public Protocol getOpenVPN160() {
    return openVPN160;
  }

  public Protocol getOpenVPN256() {
    return openVPN256;
  }

  public void setChameleonV1(Protocol chameleonV1) {
    this.chameleonV1 = chameleonV1;
  }

  public void setChameleonV2(Protocol chameleonV2) {
    this.chameleonV2 = chameleonV2;
  }

  public void setOpenVPN160(Protocol openVPN160) {
    this.openVPN160 = openVPN160;
  }

  public void setOpenVPN256(Protocol openVPN256) {
    this.openVPN256 = openVPN256;
  }
}
