/*
 * A protobuf-lite message carrying one int32, speed, as field 1: it is written and sized only when
 * non-zero, read back from tag 8, and otherwise follows the same library dispatch as the other
 * messages here. getSpeed returns 0 both for an explicit zero and for a missing field, since zero
 * is never sent.
 */
package app.socket.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * A common-gesture command (dual control): its speed.
 */
public final class CommonGestureEvent extends GeneratedMessageLite<CommonGestureEvent, CommonGestureEvent.Builder> implements MessageLiteOrBuilder {

    private static final CommonGestureEvent DEFAULT_INSTANCE = new CommonGestureEvent();
    private static volatile Parser<CommonGestureEvent> PARSER;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * 0 is the default value and is never put on the wire.
     */
    private int speed;

    public int getSpeed() {
        return speed;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (speed != 0) {
            output.writeInt32(1, speed);
        }
    }

    @Override
    public int getSerializedSize() {
        // Cached in memoizedSerializedSize, where -1 means not computed yet.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (speed != 0) {
            // Example: speed 50 needs 1 tag byte plus 1 value byte, 2 in all; 300 needs 3; a
            // negative speed is sign-extended to a 10-byte varint, 11 in all.
            size += CodedOutputStream.computeInt32Size(1, speed);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static CommonGestureEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CommonGestureEvent> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CommonGestureEvent();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                // speed is not required, so every instance counts as initialized.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                CommonGestureEvent other = (CommonGestureEvent) arg1;
                // Presence is judged by a non-zero value, the same rule writeTo uses.
                speed = visitor.visitInt(speed != 0, speed, other.speed != 0, other.speed);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                try {
                    boolean done = false;
                    while (!done) {
                        // Tag 8 is field 1 with the varint wire type (1 * 8 + 0); tag 0 ends the
                        // input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                speed = input.readInt32();
                                break;
                            default:
                                // Fields this class does not know are skipped and not kept; false
                                // from skipField on an end-group tag stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partial message is attached before the error is rethrown unchecked.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // MERGE_FROM_STREAM falls through to here after its loop and returns the default
            // instance.
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Built at most once under the class lock; the volatile field publishes it to
                // other threads.
                if (PARSER == null) {
                    synchronized (CommonGestureEvent.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<CommonGestureEvent, Builder> implements MessageLiteOrBuilder {

        private Builder() {
            // The builder starts from the frozen default instance.
            super(DEFAULT_INSTANCE);
        }
    }
}
