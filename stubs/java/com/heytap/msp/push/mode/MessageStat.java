/*
 * Stand-in for the push SDK's message statistics bean (vendor code that no registry serves).
 */
package com.heytap.msp.push.mode;

public class MessageStat {
    private final int messageType;
    private final String packageName;
    private final String globalId;
    private final String taskId;
    private final String eventId;
    private final String property;
    private final String statisticsExtra;
    private final String dataExtra;

    public MessageStat(String packageName, String eventId) {
        this(0, packageName, null, null, eventId, null, null, null);
    }

    public MessageStat(int messageType, String packageName, String globalId, String taskId, String eventId,
            String property, String statisticsExtra, String dataExtra) {
        this.messageType = messageType;
        this.packageName = packageName;
        this.globalId = globalId;
        this.taskId = taskId;
        this.eventId = eventId;
        this.property = property;
        this.statisticsExtra = statisticsExtra;
        this.dataExtra = dataExtra;
    }

    @Override
    public String toString() {
        return packageName + "/" + eventId + " type=" + messageType + " global=" + globalId + " task=" + taskId
                + " property=" + property + " stat=" + statisticsExtra + " data=" + dataExtra;
    }
}
