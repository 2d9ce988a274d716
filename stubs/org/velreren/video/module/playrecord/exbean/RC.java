// Stand-in for the host app's play-record entry.
package org.velreren.video.module.playrecord.exbean;

public class RC {
    public String albumId, tvId, videoName, ctype, nextTvid, tvYear, videoOrder, userId;
    public int channelId, keyType, terminalId, _pc;
    public long addtime, videoPlayTime, videoDuration;
}
