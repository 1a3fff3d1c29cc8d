// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

/** The account that logs in. */
public class TIMUser {
    private String accountType;
    private String identifier;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
