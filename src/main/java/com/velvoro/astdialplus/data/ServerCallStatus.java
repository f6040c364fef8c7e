package com.velvoro.astdialplus.data;

/**
 * A call as the dialling server knows it: the number it came from and the agent it rang.
 */
public class ServerCallStatus {
    /**
     * Null until CallStatus fills it, and again after a failed query.
     */
    private String source;
    private String destination;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
