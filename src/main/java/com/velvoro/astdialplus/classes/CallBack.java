/*
 * Holds one callback row as given to its constructor: the server and dial ids, the campaign, the
 * contact's name, number and comments, and the callback time as text. The fields are set only in
 * the constructor and read through getters, so an instance never changes after it is built.
 */
package com.velvoro.astdialplus.classes;

/**
 * One scheduled callback as the callback list shows it.
 */
public class CallBack {
    private Integer serverid;
    private Integer dialid;
    private String campaign;
    private String name;
    private String number;
    private String comments;
    private String cbtime;

    /**
     * Arguments are stored as passed, with no checks, so null ids or strings reach the getters
     * unchanged.
     */
    public CallBack(Integer serverid, Integer dialid, String campaign, String name, String number, String comments, String cbtime) {
        this.serverid = serverid;
        this.dialid = dialid;
        this.campaign = campaign;
        this.name = name;
        this.number = number;
        this.comments = comments;
        this.cbtime = cbtime;
    }

    public Integer getServerid() {
        return serverid;
    }

    public Integer getDialid() {
        return dialid;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getComments() {
        return comments;
    }

    public String getCbtime() {
        return cbtime;
    }
}
