/*
 * Models the IM server configuration reply: an ApiResponse whose data object carries a domain, a
 * node list, TCP and WebSocket ports, heartbeat values and a nested Backoff block of delay, factor
 * and jitter values. The classes only hold values; nothing here computes delays or picks a node.
 */
package com.melrato.app.bean.im;

import app.network.response.ApiResponse;

import java.io.Serializable;

public class IMServerResponse extends ApiResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Serializable payload under the response's data field; getters return the stored references,
     * so getNodes hands out the same array and changes to it are seen by every holder of this
     * Data.
     */
    public static class Data implements Serializable {

        public Backoff backoff;
        public String domain;
        public int heartbeat;
        public int heartbeat_max;
        /**
         * Null until set, so callers must check before indexing or reading its length.
         */
        public String[] nodes;
        public int tcp_port;
        public int ws_port;
        public int wss_port;

        public Backoff getBackoff() {
            return backoff;
        }

        public String getDomain() {
            return domain;
        }

        public int getHeartbeat() {
            return heartbeat;
        }

        public int getHeartbeat_max() {
            return heartbeat_max;
        }

        public String[] getNodes() {
            return nodes;
        }

        public int getTcp_port() {
            return tcp_port;
        }

        public int getWs_port() {
            return ws_port;
        }

        public int getWss_port() {
            return wss_port;
        }

        public void setBackoff(Backoff backoff) {
            this.backoff = backoff;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setHeartbeat(int heartbeat) {
            this.heartbeat = heartbeat;
        }

        public void setHeartbeat_max(int heartbeat_max) {
            this.heartbeat_max = heartbeat_max;
        }

        public void setNodes(String[] nodes) {
            this.nodes = nodes;
        }

        public void setTcp_port(int tcp_port) {
            this.tcp_port = tcp_port;
        }

        public void setWs_port(int ws_port) {
            this.ws_port = ws_port;
        }

        public void setWss_port(int wss_port) {
            this.wss_port = wss_port;
        }

    }

    /**
     * Holds two integer delay limits and float factor and jitter exactly as set; there are no
     * range checks, so zero or negative values pass through unchanged.
     */
    public static class Backoff implements Serializable {

        public int base_dealy;
        public float factor;
        public float jitter;
        public int max_dealy;

        public int getBase_dealy() {
            return base_dealy;
        }

        public float getFactor() {
            return factor;
        }

        public float getJitter() {
            return jitter;
        }

        public int getMax_dealy() {
            return max_dealy;
        }

        public void setBase_dealy(int base_dealy) {
            this.base_dealy = base_dealy;
        }

        public void setFactor(float factor) {
            this.factor = factor;
        }

        public void setJitter(float jitter) {
            this.jitter = jitter;
        }

        public void setMax_dealy(int max_dealy) {
            this.max_dealy = max_dealy;
        }

    }

}
