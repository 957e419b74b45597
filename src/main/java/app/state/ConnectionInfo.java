package app.state;

public class ConnectionInfo extends ReFetchUserProfileEvent {
}
