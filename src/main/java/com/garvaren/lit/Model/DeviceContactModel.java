/*
 * Holds one contact read from the device, keyed by its device id, with an optional parsed phone
 * number and email. Equality and hash code use only deviceId, so two instances with the same id
 * count as one in sets and maps even when their phone or email differ.
 */
package com.garvaren.lit.Model;

import io.michaelrocks.libphonenumber.android.Phonenumber;

public class DeviceContactModel {
    private String deviceId;
    private Phonenumber.PhoneNumber phone;
    private String email;
    private String displayName; // this is from the device contact
    private String litId;

    public DeviceContactModel(String deviceId, String displayName) {
        this.deviceId = deviceId;
        this.displayName = displayName;
        // Email starts empty rather than null, so getEmail returns a non-null value until setEmail
        // is given null.
        this.email = "";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Phonenumber.PhoneNumber getPhone() {
        return phone;
    }

    public void setPhone(Phonenumber.PhoneNumber phone) {
        this.phone = phone;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // A missing phone prints as an empty string; litId is printed, but nothing in this class
        // sets it.
        return "DeviceContactModel{" +
                "deviceID='" + deviceId + '\'' +
                ", phone='" + (phone != null ? phone.toString() : "") + '\'' +
                ", email='" + email + '\'' +
                ", displayName='" + displayName + '\'' +
                ", LitID='" + litId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceContactModel that = (DeviceContactModel) o;

        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }
}
