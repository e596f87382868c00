package cn.valbetor.ant.model;

import java.util.HashMap;
import java.util.Map;

public class AntCache {
    public static final Map<String, Object> persistentOfCache = new HashMap<String, Object>();

    /**
     * Looks up the key first and calls f only on a miss. A null result is stored as the string
     * "null" so a miss is not repeated. A real "null" string is therefore also returned as null.
     */
    public static <T> T execute(final CacheFunction<T> f) {
        String key = f.getKey();
        T ret = (T) persistentOfCache.get(key);
        if (ret != null) {
            return "null".equals(ret) ? null : ret;
        } else {
            // A failing call is not cached and its exception is thrown on, so the next call with
            // the same key tries again.
            try {
                ret = f.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            if (ret == null) {
                persistentOfCache.put(key, "null");
            } else {
                persistentOfCache.put(key, ret);
            }
            return ret;
        }
    }

    public interface CacheFunction<T> {
        public String getKey();

        public T call() throws Exception;
    }
}
