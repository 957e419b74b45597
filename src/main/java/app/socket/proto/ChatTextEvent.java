/*
 * A protobuf-lite message with no fields: it serializes to zero bytes, and parsing reads and
 * discards every field, so any content a peer sends is lost here. dynamicMethod supplies the
 * library with fresh instances, builders, the parser and the frozen default instance.
 */
package app.socket.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * A chat text frame; the app reads none of its fields.
 */
public final class ChatTextEvent extends GeneratedMessageLite<ChatTextEvent, ChatTextEvent.Builder> implements MessageLiteOrBuilder {

    private static final ChatTextEvent DEFAULT_INSTANCE = new ChatTextEvent();
    private static volatile Parser<ChatTextEvent> PARSER;

    static {
        // Freezes the shared default instance before any parser or builder starts from it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
    }

    @Override
    public int getSerializedSize() {
        // Always 0 because nothing is ever written, so no size needs to be memoized.
        return 0;
    }

    public static ChatTextEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ChatTextEvent> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChatTextEvent();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ChatTextEvent other = (ChatTextEvent) arg1;
                // With no fields there is nothing to merge, so this instance is returned as it is.
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                try {
                    boolean done = false;
                    while (!done) {
                        // Tag 0 marks the end of input; every other tag belongs to a field this
                        // class does not keep.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default:
                                // skipField consumes the field; it returns false on an end-group
                                // tag, which ends the loop as well.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse errors leave as unchecked exceptions carrying the partial message; an
                    // IOException is first wrapped as InvalidProtocolBufferException.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // Also reached by fall-through from MERGE_FROM_STREAM, which then returns the default
            // instance.
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the class; PARSER is volatile, so one parser is built
                // and other threads see it once set.
                if (PARSER == null) {
                    synchronized (ChatTextEvent.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ChatTextEvent, Builder> implements MessageLiteOrBuilder {

        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
