// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

public enum TIMElemType {
    Text,
    Image,
    Custom
}
