package cn.renvalio.lib.network.http.tag;

import java.util.concurrent.TimeUnit;

/** Connect, read and write timeouts of one request. */
public class Timeout {
    public final int connect, read, write;
    public final TimeUnit unit;

    public Timeout(int connect, int read, int write, TimeUnit unit) {
        this.connect = connect;
        this.read = read;
        this.write = write;
        this.unit = unit;
    }
}
