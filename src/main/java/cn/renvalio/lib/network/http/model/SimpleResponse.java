package cn.renvalio.lib.network.http.model;

/** The servers' JSON envelope without data. */
public class SimpleResponse {
    public boolean success;
}
