/*
 * Codes a protobuf-lite message with two int32 fields, value at field 1 and time at field 2.
 * Fields equal to zero are left off the wire, so an all-zero event encodes to zero bytes.
 * getSerializedSize caches its result, which is sound because a built message never changes.
 * Parsing reads the two varints by tag and drops any other field. New events come from newBuilder,
 * whose setters copy the underlying instance before writing.
 */
package app.socket.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * A gesture or suck-mode command: its value and time (ms since start).
 */
public final class GestureEvent extends GeneratedMessageLite<GestureEvent, GestureEvent.Builder> implements MessageLiteOrBuilder {

    private static final GestureEvent DEFAULT_INSTANCE = new GestureEvent();
    private static volatile Parser<GestureEvent> PARSER;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private int value;
    private int time;

    public int getValue() {
        return value;
    }

    public int getTime() {
        return time;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Zero is the default and is not written; a reader sees 0 for an absent field.
        if (value != 0) {
            output.writeInt32(1, value);
        }
        if (time != 0) {
            output.writeInt32(2, time);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed; later calls return the cached total.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (value != 0) {
            // One tag byte plus the varint: a value of 1 adds 2 bytes, while a negative value is
            // sign-extended to 10 bytes and adds 11.
            size += CodedOutputStream.computeInt32Size(1, value);
        }
        if (time != 0) {
            size += CodedOutputStream.computeInt32Size(2, time);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static GestureEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<GestureEvent> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new GestureEvent();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                GestureEvent other = (GestureEvent) arg1;
                // Zero counts as absent, so a merge takes other's nonzero value and keeps this one
                // where other holds 0: merging value 5 with value 0 leaves 5.
                value = visitor.visitInt(value != 0, value, other.value != 0, other.value);
                time = visitor.visitInt(time != 0, time, other.time != 0, other.time);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 8 is field 1 as a varint; a repeated field 1 on the wire leaves
                            // the last value read.
                            case 8:
                                value = input.readInt32();
                                break;
                            case 16:
                                // Tag 16 is field 2 as a varint.
                                time = input.readInt32();
                                break;
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // Plain I/O errors are rewrapped as a protocol-buffer error so callers see one
                    // failure type, with the partly read message attached.
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (GestureEvent.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<GestureEvent, Builder> implements MessageLiteOrBuilder {

        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * copyOnWrite copies the instance if build may have handed it out already, so earlier
         * built events keep their values.
         */
        public Builder setValue(int value) {
            copyOnWrite();
            instance.value = value;
            return this;
        }

        /**
         * Setting 0 makes time absent on the wire, the same as never setting it.
         */
        public Builder setTime(int value) {
            copyOnWrite();
            instance.time = value;
            return this;
        }
    }
}
