// Stands in for Getui's BindAliasCmdMessage: the result of an alias bind.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    /** Action code of an alias-bind result. */
    public static final int ACTION_BIND_ALIAS_RESULT = 10010;

    private final String sn;
    private final String code;

    public BindAliasCmdMessage(String sn, String code) {
        super(ACTION_BIND_ALIAS_RESULT);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
