/*
 * Holds one tracking event as four strings set by the caller, with no checks on any of them.
 * pointType has a setter but no getter, so it can only be read back through toString.
 */
package com.dorratia.cdk;

/**
 * One game event to track: its name, its value (the game's token) and pointExt, where "0" sends it
 * only once.
 */
public class EventInfo {
    private String pointType;
    private String pointName;
    private String pointValue;
    private String pointExt;

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointValue() {
        return pointValue;
    }

    public void setPointValue(String pointValue) {
        this.pointValue = pointValue;
    }

    public String getPointExt() {
        return pointExt;
    }

    public void setPointExt(String pointExt) {
        this.pointExt = pointExt;
    }

    /**
     * Meant for logging: it prints all four fields, and an unset field prints as "null".
     */
    @Override
    public String toString() {
        return "EventInfo{" +
                "pointType='" + pointType + '\'' +
                ", pointName='" + pointName + '\'' +
                ", pointValue='" + pointValue + '\'' +
                ", pointExt='" + pointExt + '\'' +
                '}';
    }
}
