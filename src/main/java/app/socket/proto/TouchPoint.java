/*
 * Holds one touch as a protobuf lite message with three scalar fields, and converts it to and from
 * the wire format. Values are set only through Builder, and parsing goes through parser(), whose
 * parser runs dynamicMethod with MERGE_FROM_STREAM on a fresh instance. writeTo and
 * getSerializedSize must skip exactly the same fields, because the cached size is used to frame
 * the bytes that are written.
 */
package app.socket.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * One touch of a batch: its identifier and page position.
 */
public final class TouchPoint extends GeneratedMessageLite<TouchPoint, TouchPoint.Builder> implements MessageLiteOrBuilder {

    /**
     * Shared frozen instance that every builder starts from and that the parser copies.
     */
    private static final TouchPoint DEFAULT_INSTANCE = new TouchPoint();
    /**
     * Created lazily in GET_PARSER. It is volatile so the double-checked lock there publishes a
     * fully built parser.
     */
    private static volatile Parser<TouchPoint> PARSER;

    static {
        // Frozen before any caller can reach it, so no builder or parse ever changes the shared
        // default.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private long identifier;
    private float x;
    private float y;

    public long getIdentifier() {
        return identifier;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Zero values are left out, as proto3 defaults are. A touch at 0,0 with identifier 0 therefore
     * writes no bytes and still parses back equal.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (identifier != 0L) {
            output.writeInt64(1, identifier);
        }
        if (x != 0F) {
            output.writeFloat(2, x);
        }
        if (y != 0F) {
            output.writeFloat(3, y);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. After the first call the cached value is
        // returned, which is correct because the fields never change once the message is built.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (identifier != 0L) {
            size += CodedOutputStream.computeInt64Size(1, identifier);
        }
        if (x != 0F) {
            size += CodedOutputStream.computeFloatSize(2, x);
        }
        if (y != 0F) {
            size += CodedOutputStream.computeFloatSize(3, y);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static TouchPoint getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<TouchPoint> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Single entry point the protobuf lite runtime calls to create, merge, copy and parse. Each
     * case answers one of its requests.
     */
    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TouchPoint();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                // A non-null result reports the message as initialized, which always holds because
                // no field is required.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                TouchPoint other = (TouchPoint) arg1;
                // Merges other into this. For each field the visitor is told which side holds a
                // non-zero value, and it returns the value to keep.
                identifier = visitor.visitLong(identifier != 0L, identifier, other.identifier != 0L, other.identifier);
                x = visitor.visitFloat(x != 0F, x, other.x != 0F, other.x);
                y = visitor.visitFloat(y != 0F, y, other.y != 0F, other.y);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag is the field number shifted left by three plus the wire type. So 8
                        // is field 1 as a varint, and 21 and 29 are fields 2 and 3 as 32-bit fixed
                        // values. Tag 0 means the input has ended.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                identifier = input.readInt64();
                                break;
                            case 21:
                                x = input.readFloat();
                                break;
                            case 29:
                                y = input.readFloat();
                                break;
                            default:
                                // Unknown fields are skipped, so input with extra fields still
                                // parses. skipField returns false on an end-group tag, which also
                                // ends the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly read message is attached to the exception before it is wrapped,
                    // so a caller can see what was parsed.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // After a successful merge, MERGE_FROM_STREAM falls through to here and returns the
            // default instance. The parsed values stay in this.
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (TouchPoint.class) {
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

    /**
     * Each setter calls copyOnWrite first, so an instance already returned from build is not
     * changed by later sets.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<TouchPoint, Builder> implements MessageLiteOrBuilder {

        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setIdentifier(long value) {
            copyOnWrite();
            instance.identifier = value;
            return this;
        }

        public Builder setX(float value) {
            copyOnWrite();
            instance.x = value;
            return this;
        }

        public Builder setY(float value) {
            copyOnWrite();
            instance.y = value;
            return this;
        }
    }
}
