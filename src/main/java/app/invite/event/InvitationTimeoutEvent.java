/*
 * Holds the id of an invitation that timed out and its invitee list.
 */
package app.invite.event;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class InvitationTimeoutEvent {
    public String inviteID;
    public List<String> inviteeList;
}
