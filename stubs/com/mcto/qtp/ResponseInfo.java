// Stand-in for the timing of a network-diagnostics request (times in seconds from the start, speed in bytes/s).
package com.mcto.qtp;

public class ResponseInfo {
    String serverIp = "";
    double resolveTime, connectTime, startTransTime, avgDownloadSpeed;

    public String serverIP() {
        return serverIp;
    }

    public double resolveTime() {
        return resolveTime;
    }

    public double connectTime() {
        return connectTime;
    }

    public double startTransTime() {
        return startTransTime;
    }

    public double avgDownloadSpeed() {
        return avgDownloadSpeed;
    }
}
