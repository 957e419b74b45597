package app.state;

public class ConnectionInfo {
}
