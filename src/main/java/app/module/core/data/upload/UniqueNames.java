/*
 * Both methods return a random UUID as 32 hex characters with its dashes removed.
 */
package app.module.core.data.upload;

import java.util.UUID;

/**
 * 生成唯一的 oss key 与本地文件名
 */
public final class UniqueNames {

    public static String generateOssKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
