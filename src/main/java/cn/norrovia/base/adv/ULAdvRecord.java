/*
 * Formats ad steps as lines joined with '|', logs each one at info level, and keeps the latest 200
 * in memory.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;

import java.util.ArrayDeque;

/**
 * The ad record: each step of the ad objects as one line, kept (the latest ones) and logged.
 */
public class ULAdvRecord {
    private static final String TAG = "ULAdvRecord";
    private static final int MAX_RECORDS = 200;
    private static final ULAdvRecord instance = new ULAdvRecord();
    private final ArrayDeque<String> records = new ArrayDeque<>();

    public static ULAdvRecord getInstance() {
        return instance;
    }

    public String getRecordFormat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // A separator is added only once the builder already holds text.
            if (builder.length() > 0) {
                builder.append('|');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * Synchronized, so concurrent reporters cannot push the deque past its bound.
     */
    public synchronized void upDateAdvRecord(String record) {
        // Drops the oldest line first, so the deque never holds more than MAX_RECORDS lines.
        if (records.size() == MAX_RECORDS) {
            records.removeFirst();
        }
        records.addLast(record);
        ULLog.i(TAG, record);
    }
}
