/*
 * Gift ranking list; each entry gives a nickname, head icon, room and user ids, rank and proton
 * value, all kept as strings.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.util.List;

public class GiftRankingResponse extends ApiResponse {
    /**
     * Stays null when data is absent, and getData passes that null through unchanged.
     */
    public List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public void setData(List<Item> data) {
        this.data = data;
    }

    public static class Item {
        public String nickname;//昵称
        public String room_id;
        public String user_id;
        public String head_icon;//头像
        /**
         * Rank is a string, so ordering entries by it compares text: "10" sorts before "2".
         */
        public String rank;//排名
        /**
         * Held as text like rank, so numeric use needs parsing first.
         */
        public String proton;

        public String getHead_icon() {
            return head_icon;
        }

        public void setHead_icon(String head_icon) {
            this.head_icon = head_icon;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getProton() {
            return proton;
        }

        public void setProton(String proton) {
            this.proton = proton;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
