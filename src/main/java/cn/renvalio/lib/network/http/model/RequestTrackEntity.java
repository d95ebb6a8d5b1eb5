/*
 * A plain data holder: its public fields are set directly and read back through the getters.
 * Nothing here computes or checks the values. Request and response byte counts are kept separately
 * for headers and body.
 */
package cn.renvalio.lib.network.http.model;

/** Timings (ms) and byte counts of one HTTP call, for the network statistics. */
public class RequestTrackEntity {
    public String url;
    public String funFrom;
    public long callDt, dnsDt, secureDt, firstPackageDt, bodySize;
    public long requestBodyByteCount, requestHeadersByteCount, responseBodyByteCount, responseHeadersByteCount;

    public String getUrl() { return url; }
    public String getFunFrom() { return funFrom; }
    public long getCallDt() { return callDt; }
    public long getDnsDt() { return dnsDt; }
    public long getSecureDt() { return secureDt; }
    public long getFirstPackageDt() { return firstPackageDt; }
    public long getBodySize() { return bodySize; }
    public long getRequestBodyByteCount() { return requestBodyByteCount; }
    public long getRequestHeadersByteCount() { return requestHeadersByteCount; }
    public long getResponseBodyByteCount() { return responseBodyByteCount; }
    public long getResponseHeadersByteCount() { return responseHeadersByteCount; }
}
