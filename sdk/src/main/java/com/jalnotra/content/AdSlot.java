/*
 * Holds one slot's result as plain fields: the raw response body or the error text, a status code,
 * a request type, report and extra data, and the track, impression, click and close URLs. Nothing
 * ties the fields together, so a reader must test each one itself. Setting a response body does
 * not clear the error text or change the status code.
 */
package com.jalnotra.content;

import java.io.Serializable;

/**
 * Serializable holder for one slot's response, error text and tracking URLs, and every setter
 * stores its value unchanged. No explicit serialVersionUID is declared, so changing its fields
 * breaks deserializing earlier copies.
 */
public final class AdSlot implements Serializable {
    /**
     * Null until setResponseBody runs, as are all String fields here except statusCode.
     */
    public final String getResponseBody() {
        return responseBody;
    }

    public final void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private String responseBody;
    private String errorMessage;

    public final String getReportData() {
        return reportData;
    }

    public final void setReportData(String reportData) {
        this.reportData = reportData;
    }

    public final String getExtraData() {
        return extraData;
    }

    public final void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    private String reportData;

    private String extraData;

    /**
     * Primitive, so it starts at 0 and cannot be null.
     */
    private int requestType = 0;

    /**
     * Returns 0 both when never set and when set to 0; the two cannot be told apart.
     */
    public final int getRequestType(){
        return requestType;
    }

    public final void setRequestType(int requestType){
        this.requestType = requestType;
    }

    /**
     * Holds the text "9999" until setStatusCode runs. It is a String, so compare it with equals
     * rather than ==.
     */
    private String statusCode = "9999";

    /**
     * Returns "9999" until set and null after setStatusCode(null), so test it with
     * "9999".equals(code), which also copes with null.
     */
    public final String getStatusCode() {
        return statusCode;
    }
    public final void setStatusCode(final String code) {
        this.statusCode = code;
    }
    private String trackUrl;

    public final String getTrackUrl() {
        return trackUrl;
    }

    public final void setTrackUrl(final String trackUrl) {
        this.trackUrl = trackUrl;
    }

    private String impressUrl;

    public final String getImpressUrl() {
        return impressUrl;
    }

    public final void setImpressUrl(final String impressUrl) {
        this.impressUrl = impressUrl;
    }

    private String clickTrackUrl;

    public final String getClickTrackUrl() {
        return clickTrackUrl;
    }

    public final void setClickTrackUrl(final String clickTrackUrl) {
        this.clickTrackUrl = clickTrackUrl;
    }

    private String closeUrl;

    public final String getCloseUrl() {
        return closeUrl;
    }

    public final void setCloseUrl(final String closeUrl) {
        this.closeUrl = closeUrl;
    }
}
