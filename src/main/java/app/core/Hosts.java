/*
 * Returns the system property named by key, or the given default when it is unset.
 */
package app.core;

/**
 * 服务器地址开关：调用处写的地址是默认值，同名系统属性（-Dkey=url 或 System.setProperty）把它指向别的主机。
 * REST uses the key "uekou.api.base".
 */
public final class Hosts {

    public static String get(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
