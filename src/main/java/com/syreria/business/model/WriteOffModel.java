/*
 * Serializable record of ten values, four int and six String, with a getter and a setter for each
 * and no logic of its own. The no-argument constructor leaves the ints at 0 and the Strings null.
 */
package com.syreria.business.model;

import java.io.Serializable;

/**
 * None of the fields is transient, so Java serialization writes all ten.
 */
public class WriteOffModel implements Serializable {
    private int price;
    private String vtime;
    private int sells;
    private int type;
    private String FACE;
    private String code;
    private String NICKNAME;
    private String name;
    private int sums;
    private String ctime;

    public WriteOffModel() {
    }

    /**
     * Parameter order matches field order: price, vtime, sells, type, FACE, code, NICKNAME, name,
     * sums, ctime; swapping two same-typed arguments such as sells and sums still compiles.
     */
    public WriteOffModel(int price, String vtime, int sells, int type, String FACE, String code, String NICKNAME, String name, int sums, String ctime) {
        this.price = price;
        this.vtime = vtime;
        this.sells = sells;
        this.type = type;
        this.FACE = FACE;
        this.code = code;
        this.NICKNAME = NICKNAME;
        this.name = name;
        this.sums = sums;
        this.ctime = ctime;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getVtime() {
        return vtime;
    }

    public void setVtime(String vtime) {
        this.vtime = vtime;
    }

    public int getSells() {
        return sells;
    }

    public void setSells(int sells) {
        this.sells = sells;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFACE() {
        return FACE;
    }

    public void setFACE(String FACE) {
        this.FACE = FACE;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSums() {
        return sums;
    }

    public void setSums(int sums) {
        this.sums = sums;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
