/*
 * Reports ad status, errors, progress and shown counts by ad id and type, and answers
 * record-saving, timeout and readiness queries.
 */
package com.jalnotra.data;

public interface AdStatusListener {
    void onFinish();

    void notifyStatus(int adsId, int adType, String status);

    void notifyError(int adsId, int adType, String msg);

    void notifyProgress(int adsId, int current, int total);

    /**
     * 通知前台展出数量
     */
    void notifyCount(int adType, int count);

    int saveRecord(String className, String hashCode, long reqAdCostTime);

    boolean isTimeout(long reqAdCostTime);

    boolean isReady2();
}
