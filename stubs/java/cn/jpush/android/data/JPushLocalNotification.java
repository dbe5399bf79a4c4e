package cn.jpush.android.data;

/**
 * Stand-in for the JPush client's local notification (the push service's Android SDK is not
 * served): what to show, and when ({@code broadcastTime}, ms since the epoch).
 */
public class JPushLocalNotification {
    private int builderId;
    private String content;
    private String title;
    private String extras;
    private long notificationId;
    private long broadcastTime;

    public int getBuilderId() { return builderId; }

    public void setBuilderId(int builderId) { this.builderId = builderId; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getExtras() { return extras; }

    public void setExtras(String extras) { this.extras = extras; }

    public long getNotificationId() { return notificationId; }

    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }

    public long getBroadcastTime() { return broadcastTime; }

    public void setBroadcastTime(long broadcastTime) { this.broadcastTime = broadcastTime; }
}
