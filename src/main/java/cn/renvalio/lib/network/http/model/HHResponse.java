package cn.renvalio.lib.network.http.model;

/** The servers' JSON envelope: {"success": …, "data": …}. */
public class HHResponse<T> {
    public boolean success;
    public T data;
}
