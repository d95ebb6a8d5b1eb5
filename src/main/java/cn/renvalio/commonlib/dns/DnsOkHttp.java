/*
 * Lets an OkHttp client resolve hosts through DnsUtils, so every client that uses it shares that
 * class's static per-host cache.
 */
package cn.renvalio.commonlib.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/** OkHttp's Dns over DnsUtils. */
public class DnsOkHttp implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return DnsUtils.lookup(hostname);
    }
}
