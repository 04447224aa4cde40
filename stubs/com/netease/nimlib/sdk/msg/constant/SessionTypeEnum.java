// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.
package com.netease.nimlib.sdk.msg.constant;

/** Kind of conversation. Only one-to-one (P2P) sessions exist in the stand-in. */
public enum SessionTypeEnum {
    None(-1),
    P2P(0);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this value; unknown values give P2P. */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return P2P;
    }
}
