/*
 * Holds one contact row as given to its constructor: the server id, campaign, name, number, and
 * the start time, status and duration, all kept as text. The fields are set only in the
 * constructor and read through getters, so an instance never changes after it is built.
 */
package com.velvoro.astdialplus.classes;

/**
 * One stored contact as the lead status list shows it.
 */
public class Lead {
    private Integer serverid;
    private String campaign;
    private String name;
    private String number;
    private String starttime;
    private String status;
    private String duration;

    /**
     * Arguments are stored as passed, with no checks, so null values reach the getters unchanged.
     */
    public Lead(Integer serverid, String campaign, String name, String number, String starttime, String status, String duration) {
        this.serverid = serverid;
        this.campaign = campaign;
        this.name = name;
        this.number = number;
        this.starttime = starttime;
        this.status = status;
        this.duration = duration;
    }

    public Integer getServerid() {
        return serverid;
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

    public String getStarttime() {
        return starttime;
    }

    public String getStatus() {
        return status;
    }

    public String getDuration() {
        return duration;
    }
}
