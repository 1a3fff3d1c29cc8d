/*
 * Reply carrying the refund figures for an order, split into a quark part and a cash part: what
 * was charged, what is refunded and the service charge on each. Every field is public and, apart
 * from refund_amount, also has a bean-style getter and setter that read and write the field
 * directly. Gson can therefore fill the fields while callers use the accessors, and both see the
 * same values. OrderRefundResponse extends this type, so any field added here also appears in
 * refund results.
 */
package com.melrato.app.bean.order;

import app.network.response.ApiResponse;

public class OrderRefundAmountResponse extends ApiResponse {

    /**
     * Quark-side charged and refunded amounts; the cash pair follows with the same layout.
     */
    public int charged_quark;
    public int refund_quark;

    public int charged_cash;
    public int refund_cash;

    /**
     * Service charge split the same way, one value per side.
     */
    public int service_charge_quark;
    public int service_charge_cash;
    /**
     * Has no getter or setter, so it is read through the field only.
     */
    @Deprecated
    public int refund_amount;
    /**
     * Its getter uses the "is" prefix that bean naming gives booleans.
     */
    public boolean need_refund_quark;
    /**
     * A single service charge kept next to the split ones; nothing in this class relates it to
     * them.
     */
    public int service_charge;

    public int getService_charge() {
        return service_charge;
    }

    public void setService_charge(int service_charge) {
        this.service_charge = service_charge;
    }

    public int getRefund_quark() {
        return refund_quark;
    }

    public void setRefund_quark(int refund_quark) {
        this.refund_quark = refund_quark;
    }

    public boolean isNeed_refund_quark() {
        return need_refund_quark;
    }

    public void setNeed_refund_quark(boolean need_refund_quark) {
        this.need_refund_quark = need_refund_quark;
    }

    public int getCharged_quark() {
        return charged_quark;
    }

    public void setCharged_quark(int charged_quark) {
        this.charged_quark = charged_quark;
    }

    public int getCharged_cash() {
        return charged_cash;
    }

    public void setCharged_cash(int charged_cash) {
        this.charged_cash = charged_cash;
    }

    public int getRefund_cash() {
        return refund_cash;
    }

    public void setRefund_cash(int refund_cash) {
        this.refund_cash = refund_cash;
    }

    public int getService_charge_quark() {
        return service_charge_quark;
    }

    public void setService_charge_quark(int service_charge_quark) {
        this.service_charge_quark = service_charge_quark;
    }

    public int getService_charge_cash() {
        return service_charge_cash;
    }

    public void setService_charge_cash(int service_charge_cash) {
        this.service_charge_cash = service_charge_cash;
    }
}
