package app.state;

/**
 * 请求重新获取自己的用户资料
 */
public class ReFetchUserProfileEvent {
}
