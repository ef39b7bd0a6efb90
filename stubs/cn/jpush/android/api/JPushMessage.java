// Stand-in for JPush's alias/tag operation result (cn.jpush.android.api.JPushMessage).
// It travels from JPushInterface to JPushMessageReceiver as the extras of a broadcast.
package cn.jpush.android.api;

import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushMessage {
    public static final int OP_ALIAS = 1;
    public static final int OP_TAGS = 2;

    private static final String EXTRA_OP = "cn.jpush.android.standin.OP";
    private static final String EXTRA_SEQUENCE = "cn.jpush.android.standin.SEQUENCE";
    private static final String EXTRA_ERROR_CODE = "cn.jpush.android.standin.ERROR_CODE";
    private static final String EXTRA_ALIAS = "cn.jpush.android.standin.ALIAS";
    private static final String EXTRA_TAGS = "cn.jpush.android.standin.TAGS";

    private final int op;
    private final int sequence;
    private final int errorCode;
    private final String alias;
    private final Set<String> tags;

    public JPushMessage(int op, int sequence, int errorCode, String alias, Set<String> tags) {
        this.op = op;
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags == null ? null : new LinkedHashSet<>(tags);
    }

    public void writeTo(Intent intent) {
        intent.putExtra(EXTRA_OP, op);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_ALIAS, alias);
        if (tags != null) {
            intent.putExtra(EXTRA_TAGS, tags.toArray(new String[0]));
        }
    }

    public static JPushMessage readFrom(Intent intent) {
        String[] tagArray = intent.getStringArrayExtra(EXTRA_TAGS);
        return new JPushMessage(intent.getIntExtra(EXTRA_OP, 0), intent.getIntExtra(EXTRA_SEQUENCE, 0),
                intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_ALIAS),
                tagArray == null ? null : new LinkedHashSet<>(Arrays.asList(tagArray)));
    }

    public int getOp() {
        return op;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias=" + alias + ", tags=" + tags + "}";
    }
}
