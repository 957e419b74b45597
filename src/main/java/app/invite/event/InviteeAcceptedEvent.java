/*
 * Carries the invitation id, the accepting invitee and the accompanying data.
 */
package app.invite.event;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class InviteeAcceptedEvent {
    public String inviteID;
    public String invitee;
    public String data;
}
