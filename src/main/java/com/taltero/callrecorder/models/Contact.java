package com.taltero.callrecorder.models;

/**
 * A contact excluded from recording, stored as JSON in the excluded contacts list.
 */
public class Contact {
    private String name;
    private String number;
    private long c_ID;

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setC_ID(long c_ID) {
        this.c_ID = c_ID;
    }
}
