package cn.renvalio.commonlib.html5.jsonrpc;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the wrap of a server class: the class named &lt;Server&gt;_Rpc beside it, or, for a class
 * without own RPC methods, the wrap of its nearest superclass that has one.
 */
public final class RpcUtils {
    private static final Map<Class<?>, RpcWrap<?>> WRAPS = new HashMap<>();

    private RpcUtils() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> RpcWrap<T> find(Class<T> cls) {
        if (WRAPS.containsKey(cls)) {
            return (RpcWrap<T>) WRAPS.get(cls);
        }
        RpcWrap<?> wrap = null;
        try {
            wrap = (RpcWrap<?>) Class.forName(cls.getName() + "_Rpc", true, cls.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Class<?> superclass = cls.getSuperclass();
            if (superclass != null && superclass != Object.class) {
                wrap = find(superclass);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the wrap of " + cls.getName(), e);
        }
        WRAPS.put(cls, wrap);
        return (RpcWrap<T>) wrap;
    }
}
