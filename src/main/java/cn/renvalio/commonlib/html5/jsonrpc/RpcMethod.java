package cn.renvalio.commonlib.html5.jsonrpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON-RPC method a server method answers. Each server class with such methods has a
 * &lt;Server&gt;_Rpc wrap (RpcWrap) that dispatches them.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface RpcMethod {
    String value();
}
