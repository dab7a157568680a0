/*
 * Carries the texts, button events, button URLs and kind of a dialog as a Parcelable, so it can
 * travel inside an Intent. Callers fill it through setters. Enum values are stored as their
 * ordinal integers so they can be written with writeInt, and the getters turn them back into enum
 * values. writeToParcel and the private Parcel constructor must handle the same twelve fields in
 * the same order, which is what lets CREATOR rebuild a matching copy on the receiving side.
 */
package com.rallerex.vyprvpn.app.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class encapsulates data needed to display a dialog.
 * It can be passed within an intent.
 *
 */
public class DialogData implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name to rebuild a DialogData from a Parcel or
     * to allocate an array of them.
     */
    public static final Creator CREATOR =
            new Creator() {

                @Override
                public DialogData createFromParcel(final Parcel in) {
                    return new DialogData(in);
                }

                @Override
                public DialogData[] newArray(final int size) {
                    return new DialogData[size];
                }
            };
    private String title;
    private String message;
    private String okText;
    private String neutralText;
    private String cancelText;
    /**
     * Each button event defaults to UI_ACKNOWLEGE, so a button whose event is never set still
     * fires that event. Values are stored as ordinals, so reordering UiEventType constants changes
     * what existing values mean.
     */
    private Integer okEvent = AppConstants.UiEventType.UI_ACKNOWLEGE.ordinal();
    private Integer neutralEvent = AppConstants.UiEventType.UI_ACKNOWLEGE.ordinal();
    private Integer cancelEvent = AppConstants.UiEventType.UI_ACKNOWLEGE.ordinal();
    /**
     * A new instance starts as a loading dialog until one of the dialog type setters changes it.
     */
    private Integer dialogType = DialogType.DIALOG_TYPE_LOADING.ordinal();
    private String okUrl;
    private String neutralUrl;
    private String cancelUrl;

    public DialogData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: five texts, three event ordinals, three
     * URLs, then the type ordinal. Moving one read here without the matching write shifts every
     * later field.
     */
    private DialogData(final Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.okText = in.readString();
        this.neutralText = in.readString();
        this.cancelText = in.readString();
        this.okEvent = in.readInt();
        this.neutralEvent = in.readInt();
        this.cancelEvent = in.readInt();
        this.okUrl = in.readString();
        this.neutralUrl = in.readString();
        this.cancelUrl = in.readString();
        this.dialogType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.okText);
        dest.writeString(this.neutralText);
        dest.writeString(this.cancelText);
        dest.writeInt(this.okEvent);
        dest.writeInt(this.neutralEvent);
        dest.writeInt(this.cancelEvent);
        dest.writeString(this.okUrl);
        dest.writeString(this.neutralUrl);
        dest.writeString(this.cancelUrl);
        dest.writeInt(this.dialogType);
    }

    public String getTitle(String defaultText) {
        // Null means not set: getTitle("Retry?") returns "Retry?" until setTitle is given a
        // non-null value. The other text getters follow the same rule.
        return this.title != null ? title : defaultText;
    }

    public String getOkText(String defaultText) {
        return this.okText != null ? okText : defaultText;
    }

    public String getNeutralText(String defaultText) {
        return this.neutralText != null ? neutralText : defaultText;
    }

    public String getCancelText(String defaultText) {
        return this.cancelText != null ? cancelText : defaultText;
    }

    public String getMessage(String defaultText) {
        return this.message != null ? message : defaultText;
    }

    public AppConstants.UiEventType getOkEvent() {
        // Converts the stored ordinal back by indexing values(). An ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        return AppConstants.UiEventType.values()[this.okEvent];
    }

    public AppConstants.UiEventType getCancelEvent() {
        return AppConstants.UiEventType.values()[this.cancelEvent];
    }

    public AppConstants.UiEventType getNeutralEvent() {
        return AppConstants.UiEventType.values()[this.neutralEvent];
    }

    public DialogType getDialogType() {
        return DialogType.values()[this.dialogType];
    }

    /**
     * Returns the stored ordinal as decimal text, not the enum name. For a choose dialog this is
     * "2".
     */
    public String getDialogTypeName(){return this.dialogType.toString(); }

    public String getOkUrl() {
        return this.okUrl;
    }

    public String getNeutralUrl() {
        return this.neutralUrl;
    }

    public String getCancelUrl() {
        return this.cancelUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOkEvent(AppConstants.UiEventType okEvent) {
        // The event must be non-null, since its ordinal is taken here.
        this.okEvent = okEvent.ordinal();
    }

    public void setNeutralEvent(AppConstants.UiEventType okEvent) {
        this.neutralEvent = okEvent.ordinal();
    }

    public void setCancelEvent(AppConstants.UiEventType cancelEvent) {
        this.cancelEvent = cancelEvent.ordinal();
    }

    public void setDialogTypeLoading() {
        this.dialogType = DialogType.DIALOG_TYPE_LOADING.ordinal();
    }

    public void setDialogTypeAcknowledge() {
        this.dialogType = DialogType.DIALOG_TYPE_ACK.ordinal();
    }

    public void setDialogTypeChoose() {
        this.dialogType = DialogType.DIALOG_TYPE_CHOOSE.ordinal();
    }

    public void setDialogTypeThreeway() {
        this.dialogType = DialogType.DIALOG_TYPE_THREEWAY.ordinal();
    }

    public void setOkUrl(String neutralUrl) {
        this.okUrl = neutralUrl;
    }

    public void setNeutralUrl(String neutralUrl) {
        this.neutralUrl = neutralUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    /**
     * Takes a raw DialogType ordinal, for example 3 for DIALOG_TYPE_THREEWAY. It is not
     * range-checked here, so a bad value fails only later, when getDialogType indexes values().
     */
    public void setDialogType(Integer dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * The declared order defines the stored ordinals that travel through parcels. Reordering
     * constants changes the meaning of values already stored.
     */
    public enum DialogType{
        DIALOG_TYPE_LOADING,
        DIALOG_TYPE_ACK,
        DIALOG_TYPE_CHOOSE,
        DIALOG_TYPE_THREEWAY
    }

    /**
     * Compares only kind, title and message, treating an unset title or message as the empty
     * string. Button texts, events and URLs are ignored, so two dialogs that differ only in button
     * labels count as equal.
     */
    public boolean equals(DialogData otherDialogData){
        return this.getDialogType() == otherDialogData.getDialogType() &&
                this.getTitle("").equals(otherDialogData.getTitle("")) &&
                this.getMessage("").equals(otherDialogData.getMessage(""));
    }
}
