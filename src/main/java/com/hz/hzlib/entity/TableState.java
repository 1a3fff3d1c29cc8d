/*
 * Carries one snapshot of wifi name, wifi and Bluetooth on/off flags, wifi strength and power
 * level. It can be parcelled and rebuilt through CREATOR. toString renders the snapshot as
 * JSON-style text.
 */
package com.hz.hzlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TableState implements Parcelable {
    private String wifiName = null;
    private boolean wifiState = false;
    private boolean blueToothState = false;
    private int wifiStrength = 0;
    /**
     * The default is 100 while every other field defaults to zero, false or null, so a blank state
     * reads as full power.
     */
    private int powerStrength = 100;

    public TableState() {
    }

    public TableState(String wifiName, boolean wifiState, boolean blueToothState, int wifiStrength, int powerStrength) {
        this.wifiName = wifiName;
        this.wifiState = wifiState;
        this.blueToothState = blueToothState;
        this.wifiStrength = wifiStrength;
        this.powerStrength = powerStrength;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public boolean isWifiState() {
        return wifiState;
    }

    public void setWifiState(boolean wifiState) {
        this.wifiState = wifiState;
    }

    public boolean isBlueToothState() {
        return blueToothState;
    }

    public void setBlueToothState(boolean blueToothState) {
        this.blueToothState = blueToothState;
    }

    public int getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiStrength(int wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    public int getPowerStrength() {
        return powerStrength;
    }

    public void setPowerStrength(int powerStrength) {
        this.powerStrength = powerStrength;
    }

    @Override
    public String toString() {
        // With the default constructor this yields {"wifiName":"null", "wifiState":false,
        // "blueToothState":false, "wifiStrength":0,"powerStrength":100}. A null name becomes the
        // quoted text "null", not a JSON null.
        return "{" +
                "\"wifiName\":" + "\"" + wifiName + "\"" +
                ", \"wifiState\":" + wifiState +
                ", \"blueToothState\":" + blueToothState +
                ", \"wifiStrength\":" + wifiStrength +
                ",\"powerStrength\":" + powerStrength +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wifiName);
        // Each boolean takes one byte, 1 for true and 0 for false. The write order is string,
        // byte, byte, int, int.
        dest.writeByte(this.wifiState ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blueToothState ? (byte) 1 : (byte) 0);
        dest.writeInt(this.wifiStrength);
        dest.writeInt(this.powerStrength);
    }

    public TableState(Parcel in) {
        this.wifiName = in.readString();
        // Any non-zero byte reads as true, so the 1 written for true comes back as true. The reads
        // follow the same order as writeToParcel.
        this.wifiState = in.readByte() != 0;
        this.blueToothState = in.readByte() != 0;
        this.wifiStrength = in.readInt();
        this.powerStrength = in.readInt();
    }

    public static final Creator<TableState> CREATOR = new Creator<TableState>() {
        @Override
        public TableState createFromParcel(Parcel source) {
            return new TableState(source);
        }

        @Override
        public TableState[] newArray(int size) {
            return new TableState[size];
        }
    };
}
