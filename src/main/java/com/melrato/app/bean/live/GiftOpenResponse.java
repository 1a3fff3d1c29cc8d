/*
 * Holds three boolean gift switches, room_switch, proton_switch and global_switch, read under data
 * and exposed through is-style getters; the class does not combine them.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

public class GiftOpenResponse extends ApiResponse {

    /**
     * Null when the response has no data object, so callers check it before reading any switch.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A missing key leaves its switch false.
     */
    public static class Data {
        public boolean room_switch;
        public boolean proton_switch;
        public boolean global_switch;

        public boolean isGlobal_switch() {
            return global_switch;
        }

        public void setGlobal_switch(boolean global_switch) {
            this.global_switch = global_switch;
        }

        public boolean isProton_switch() {
            return proton_switch;
        }

        public void setProton_switch(boolean proton_switch) {
            this.proton_switch = proton_switch;
        }

        public boolean isRoom_switch() {
            return room_switch;
        }

        public void setRoom_switch(boolean room_switch) {
            this.room_switch = room_switch;
        }
    }
}
