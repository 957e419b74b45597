package app.invite.event;

/**
 * 邀请相关事件
 *
 */
public class InviteEvents {

}
