/*
 * Codes a protobuf-lite message with two int32 fields, time at field 1 and type at field 2, and a
 * repeated TouchPoint list at field 3. Zero scalars are left off the wire. Each point is written
 * as its own length-delimited entry, so an empty list adds nothing. Parsing appends one point per
 * field-3 entry, using TouchPoint's parser for the nested bytes. The list starts as a shared
 * immutable empty list and is copied into a modifiable one before the first add, whether in
 * parsing or in Builder. MAKE_IMMUTABLE freezes it once a message is built.
 */
package app.socket.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

/**
 * The touches of one touch event: time (ms since start), type (0 move, 1 cancel, 2 leave, 3 start, 4 end) and points.
 */
public final class TouchBatch extends GeneratedMessageLite<TouchBatch, TouchBatch.Builder> implements MessageLiteOrBuilder {

    private static final TouchBatch DEFAULT_INSTANCE = new TouchBatch();
    private static volatile Parser<TouchBatch> PARSER;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private int time;
    private int type;
    /**
     * Starts as the library's shared empty list, which cannot be added to; both parsing and
     * addPoints swap in a mutable copy before the first add.
     */
    private Internal.ProtobufList<TouchPoint> points = emptyProtobufList();

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public List<TouchPoint> getPointsList() {
        // The list itself is returned, not a copy; once the message is built it is frozen, so
        // callers cannot add to it.
        return points;
    }

    public int getPointsCount() {
        return points.size();
    }

    public TouchPoint getPoints(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getPointsCount() - 1.
        return points.get(index);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (time != 0) {
            output.writeInt32(1, time);
        }
        if (type != 0) {
            output.writeInt32(2, type);
        }
        // Repeated field: each point gets its own field-3 tag, in list order, and an empty list
        // writes nothing.
        for (TouchPoint item : points) {
            output.writeMessage(3, item);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (time != 0) {
            size += CodedOutputStream.computeInt32Size(1, time);
        }
        if (type != 0) {
            size += CodedOutputStream.computeInt32Size(2, type);
        }
        for (TouchPoint item : points) {
            // Each point costs one tag byte, a varint length, and its own size: a 6-byte point
            // adds 1 + 1 + 6 = 8 bytes.
            size += CodedOutputStream.computeMessageSize(3, item);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static TouchBatch parseFrom(byte[] data) throws InvalidProtocolBufferException {
        // Parses one whole array; malformed bytes raise InvalidProtocolBufferException.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static TouchBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<TouchBatch> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TouchBatch();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes the list too, since a frozen message with a growable list could still
                // change.
                points.makeImmutable();
                return null;
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                TouchBatch other = (TouchBatch) arg1;
                time = visitor.visitInt(time != 0, time, other.time != 0, other.time);
                type = visitor.visitInt(type != 0, type, other.type != 0, other.type);
                // Under a merge the lists are joined, not replaced: two points here merged with
                // three from other leave five, in that order.
                points = visitor.visitList(points, other.points);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                // Passed to the nested parse for each TouchPoint.
                com.google.protobuf.ExtensionRegistryLite registry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                time = input.readInt32();
                                break;
                            case 16:
                                type = input.readInt32();
                                break;
                            // Tag 26 is field 3 with wire type 2, a length-delimited nested
                            // message.
                            case 26:
                                if (!points.isModifiable()) {
                                    // The first point read replaces the shared empty list with a
                                    // modifiable copy; later points reuse it.
                                    points = mutableCopy(points);
                                }
                                // Reads the length, parses that many bytes with TouchPoint's
                                // parser, and appends the result; each entry becomes its own
                                // element.
                                points.add(input.readMessage(TouchPoint.parser(), registry));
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
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (TouchBatch.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<TouchBatch, Builder> implements MessageLiteOrBuilder {

        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setTime(int value) {
            copyOnWrite();
            instance.time = value;
            return this;
        }

        public Builder setType(int value) {
            copyOnWrite();
            instance.type = value;
            return this;
        }

        public Builder addPoints(TouchPoint value) {
            copyOnWrite();
            // Same guard as in parsing: the default or a frozen list is copied before the add.
            if (!instance.points.isModifiable()) {
                instance.points = mutableCopy(instance.points);
            }
            // No null check is made here; the value goes into the list as given.
            instance.points.add(value);
            return this;
        }
    }
}
