/*
 * Process-wide mutable static settings: a view type, download-confirm flag, identifier.
 */
package com.jalnotra.utils;

public class OuterValueTable {
    public static int videoViewType = 0;
    public static boolean downloadConfirm = true;//是否开启下载二次确认(默认开启)
    public static String OAID="";//oaid
}
