package app.state;

public class SessionFlags {
}
