/*
 * Checks whether a user profile has a nickname; a null profile or a null or empty nickname gives
 * false.
 */
package app.util2;

import android.text.TextUtils;

import com.britenix.ekou.common.response.UserProfileBean;

public class UserProfileUtils {

    public static boolean hasNickname(UserProfileBean userDetail) {
        if (userDetail == null) return false;
        return !TextUtils.isEmpty(userDetail.getNickname());
    }
}
