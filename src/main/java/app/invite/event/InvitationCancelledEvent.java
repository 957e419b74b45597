/*
 * Carries the invitation id, the inviter and the extra data of a cancellation.
 */
package app.invite.event;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class InvitationCancelledEvent {
    public String inviteID;
    public String inviter;
    public String data;
}
