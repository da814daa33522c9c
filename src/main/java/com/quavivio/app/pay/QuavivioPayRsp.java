package com.quavivio.app.pay;

import com.google.gson.annotations.SerializedName;
import com.quavivio.app.redpacket.util.RedPacketInfo;

import java.io.Serializable;

/**
 * A pay order made by the server (recharge 1111, red packet 1100): its id, an error the server put
 * in instead of an order (code 10002 = pay error), and the signed WeChat app-pay parameters that
 * PayProcessor hands to WeChat.
 */
public class QuavivioPayRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String order_id;
    private PayError error;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;
    /**
     * The red packet the order pays for; only in the red packet reply (1100).
     */
    private RedPacketInfo redpacket;

    public static class PayError implements Serializable {

        private static final long serialVersionUID = 1L;

        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public String getOrder_id() {
        return order_id;
    }

    public PayError getError() {
        return error;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public RedPacketInfo getRedpacket() {
        return redpacket;
    }
}
