/*
 * Gson model of one command with an id, name, view string and description. Only the name has a
 * setter, so a command can be relabelled after parsing.
 */
package com.lorrono.operator.client.bean;

public class CommedBean {
    private int id;
    private String name;
    private String view;
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getView() {
        return view;
    }

    public String getDescription() {
        return description;
    }
}
