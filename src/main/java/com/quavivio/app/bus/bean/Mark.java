/*
 * Holds seven int markers (classic, hot, top, squareTop, sp, redpacket, alphaRec), each with a
 * getter and setter that pass the value through. Only top and squareTop also have boolean checks.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Mark implements Serializable {
    private static final long serialVersionUID = 1247884067381011008L;

    /**
     * All seven default to 0 when never set.
     */
    private int classic, hot, top, squareTop, sp, redpacket, alphaRec;

    public int getClassic() {
        return classic;
    }

    public void setClassic(int classic) {
        this.classic = classic;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * True only when top is exactly 1, so 0, 2 and -1 all give false. No other non-zero value
     * counts as set.
     */
    public boolean isTop() {
        if ((this.top) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the same rule as isTop, but for squareTop: only 1 gives true.
     */
    public boolean isSquareTop() {
        if ((this.squareTop) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setSquareTop(int squareTop) {
        this.squareTop = squareTop;
    }

    public int getSquareTop() {
        return squareTop;
    }

    public int getSp() {
        return sp;
    }

    public void setSp(int sp) {
        this.sp = sp;
    }

    public int getRedpacket() {
        return redpacket;
    }

    public void setRedpacket(int redpacket) {
        this.redpacket = redpacket;
    }

    public int getAlphaRec() {
        return alphaRec;
    }

    public void setAlphaRec(int alphaRec) {
        this.alphaRec = alphaRec;
    }

    @Override
    public String toString() {
        // Lists all seven raw int values rather than the boolean results.
        return "Mark{" +
                "classic=" + classic +
                ", hot=" + hot +
                ", top=" + top +
                ", squareTop=" + squareTop +
                ", sp=" + sp +
                ", redpacket=" + redpacket +
                ", alphaRec=" + alphaRec +
                '}';
    }

}
