/*
 * A Serializable, fully settable record describing one command option through several string
 * fields, a frist flag, an int tag and a list of ValueMsg choices that each pair a value with
 * params. Because every field can be set, it can be built field by field and passed whole as an
 * Intent extra, for example through BaseActivity.doActivity.
 */
package com.lorrono.operator.client.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ComTypeMsg implements Serializable {
    private String label;
    private String name;
    private String type;
    private String value;
    private String showName;
    private String paramName;
    private String paramValue;
    private boolean frist;
    private int tag;
    /**
     * Declared as ArrayList rather than List so the field's type is itself Serializable; its
     * ValueMsg elements implement Serializable too, which Java serialization needs for the whole
     * list.
     */
    private ArrayList<ValueMsg> msgArrayList;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public boolean isFrist() {
        return frist;
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public ArrayList<ValueMsg> getMsgArrayList() {
        return msgArrayList;
    }

    public void setMsgArrayList(ArrayList<ValueMsg> msgArrayList) {
        this.msgArrayList = msgArrayList;
    }

    public static class ValueMsg implements Serializable {
        /**
         * The fields are public and also have accessors; both paths read and write the same state.
         */
        public String value;
        public String params;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }
    }
}
