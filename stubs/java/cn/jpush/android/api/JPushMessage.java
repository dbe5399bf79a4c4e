package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

/**
 * Stand-in for the JPush client's result of an alias or tag operation, handed to the app's
 * {@link cn.jpush.android.service.JPushMessageReceiver} with the sequence the call was given.
 */
public class JPushMessage implements Serializable {
    final int sequence;
    /**
     * Never set in this stub, so every result reports 0 (success). JPush also reports failure
     * codes.
     */
    int errorCode;
    String alias;
    Set<String> tags;
    String checkTag;
    boolean tagCheckStateResult;

    JPushMessage(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() { return sequence; }

    public int getErrorCode() { return errorCode; }

    public String getAlias() { return alias; }

    public Set<String> getTags() { return tags; }

    public String getCheckTag() { return checkTag; }

    public boolean getTagCheckStateResult() { return tagCheckStateResult; }
}
