/*
 * Codes a protobuf-lite message with a bool at field 1 (state) and an int32 at field 2 (time).
 * writeTo and getSerializedSize emit only fields that differ from their defaults. dynamicMethod
 * answers the library's requests for new instances, builders, merging, stream parsing and the
 * shared parser. Everything starts from the frozen DEFAULT_INSTANCE: builders copy it, parser()
 * wraps it, and parsing fills fresh instances made from it. A built message is not changed
 * afterwards; new values go through Builder.
 */
package app.socket.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Deep throat on or off, with its time (ms since start).
 */
public final class DeepThroatEvent extends GeneratedMessageLite<DeepThroatEvent, DeepThroatEvent.Builder> implements MessageLiteOrBuilder {

    /**
     * Shared empty message; the static block freezes it so nothing can alter the values every
     * builder and parse starts from.
     */
    private static final DeepThroatEvent DEFAULT_INSTANCE = new DeepThroatEvent();
    /**
     * Made lazily in GET_PARSER; volatile so the double-checked lock there hands other threads a
     * fully built parser.
     */
    private static volatile Parser<DeepThroatEvent> PARSER;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private boolean state;
    private int time;

    public boolean getState() {
        return state;
    }

    public int getTime() {
        return time;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Proto3 style: false is the default, so it is left off the wire and a reader sees false
        // anyway.
        if (state) {
            output.writeBool(1, state);
        }
        if (time != 0) {
            output.writeInt32(2, time);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (state) {
            size += CodedOutputStream.computeBoolSize(1, state);
        }
        if (time != 0) {
            // One tag byte plus the varint: a time of 300 needs 2 bytes, so 3 in all; a negative
            // time is sign-extended to 10 bytes, so 11.
            size += CodedOutputStream.computeInt32Size(2, time);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static DeepThroatEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<DeepThroatEvent> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DeepThroatEvent();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                DeepThroatEvent other = (DeepThroatEvent) arg1;
                // The bool doubles as its own presence flag, so a merge takes other's state only
                // when it is true; a false there never clears a true here.
                state = visitor.visitBoolean(state, state, other.state, other.state);
                time = visitor.visitInt(time != 0, time, other.time != 0, other.time);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag is the field number shifted left by three plus the wire type: 8 is
                        // field 1 as a varint, 16 is field 2 as a varint, and 0 marks end of
                        // input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                state = input.readBool();
                                break;
                            case 16:
                                time = input.readInt32();
                                break;
                            default:
                                // Unknown fields are skipped and dropped; false comes back on an
                                // end-group tag, which ends this message.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // MERGE_FROM_STREAM has no return of its own, so after its loop control falls through
            // into this case.
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The unlocked test keeps later calls lock-free; the locked test stops two threads
                // from each building a parser.
                if (PARSER == null) {
                    synchronized (DeepThroatEvent.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<DeepThroatEvent, Builder> implements MessageLiteOrBuilder {

        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setState(boolean value) {
            copyOnWrite();
            instance.state = value;
            return this;
        }

        public Builder setTime(int value) {
            copyOnWrite();
            instance.time = value;
            return this;
        }
    }
}
