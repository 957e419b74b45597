/*
 * Defines the game channel's frame as a hand-built protobuf-lite message: a command number, a text
 * string and one event member out of thirteen types. Senders fill it through Msg's setters, its
 * Builder or the static assign methods, and writeTo sends only the set fields while
 * getSerializedSize counts the same bytes; receivers call parseFrom, which reaches the
 * stream-reading branch of dynamicMethod. CMD maps command numbers to constants and back, and
 * DataCase does the same for the member numbers held in valueCase. Getters never return null: an
 * unset member reads as its type's default instance.
 */
package com.britenix.ekou.websocket.proto;

import app.socket.proto.BurstEvent;
import app.socket.proto.ChatTextEvent;
import app.socket.proto.CommonGestureEvent;
import app.socket.proto.DeepThroatEvent;
import app.socket.proto.DeviceEvent;
import app.socket.proto.EmojiEvent;
import app.socket.proto.GestureEvent;
import app.socket.proto.LocationEvent;
import app.socket.proto.ScoreEvent;
import app.socket.proto.TextEvent;
import app.socket.proto.TouchBatch;
import app.socket.proto.UserInfoEvent;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Objects;

/**
 * The game channel's protocol: Msg, the frame, and CMD, its command.
 */
public final class GameProtoMsg {

    /**
     * No instances: the class only groups Msg and CMD.
     */
    private GameProtoMsg() {
    }

    /**
     * A message carries cmdValue, text and at most one member selected by valueCase. Members are
     * numbered 13 to 25 to match their wire field numbers, and valueCase 0 means no member is set.
     * Every branch that reads value casts it by valueCase, so the two fields must always change
     * together.
     */
    public static final class Msg extends
            GeneratedMessageLite<
                    Msg, Msg.Builder> implements
            MessageLiteOrBuilder {

        /**
         * A new message holds cmdValue 0, which reads as TOUCH, empty text and valueCase 0 with
         * value null; dynamicMethod and the static initializer create messages through this
         * constructor.
         */
        public Msg() {
        }

        /**
         * Only this number tells which type value holds. GestureEvent is stored under both 18 and 21,
         * so the case, not the object's class, decides which getter sees it.
         */
        public int valueCase = 0;
        /**
         * Null while valueCase is 0; otherwise an object of the type its case names, for example a
         * BurstEvent under 23.
         */
        public Object value;

        public DataCase getDataCase() {
            // The VISIT branch switches on this for the other message; for example 23 becomes
            // BURST and 0 becomes DATA_NOT_SET.
            return DataCase.forNumber(valueCase);
        }

        /*********************
         *
         *
         *    命令语句
         *
         *
         **********************/
        /*
         * 命令
         */
        public int cmdValue;

        /**
         * <pre>
         * 命令
         * </pre>
         */
        public CMD getCmd() {
            // Numbers fromNumber does not know come back as UNRECOGNIZED rather than null.
            CMD cmd = CMD.fromNumber(cmdValue);
            return cmd == null ? CMD.UNRECOGNIZED : cmd;
        }

        /**
         * <pre>
         * 命令
         * </pre>
         */
        public final void setCmd(CMD value) {
            // A null command is rejected before anything changes. UNRECOGNIZED is accepted and stores
            // its number -1, which writeTo then sends as field 11 because it is not 0.
            Objects.requireNonNull(value);

            // Only the number is kept, so parsing can store command numbers CMD has no constant
            // for, and getCmd turns the number back into a constant on each call.
            cmdValue = value.getNumber();

        }


        /*********************
         *
         *
         *  文本内容
         *
         *
         **********************/

        public String getText() {
            // setText, parsing and merging are the only writers of text, and none of them stores
            // null.
            return text;
        }

        /**
         * <pre>
         * 文本内容
         * </pre>
         */
        public final void setText(String value) {
            // Null throws before text changes, so a failed call leaves the message as it was.
            Objects.requireNonNull(value);

            text = value;
        }

        /**
         * Starts as "" so getText never returns null and writeTo can call isEmpty.
         */
        public String text = "";

        /**
         * <pre>
         * 触摸事件
         * </pre>
         */
        public TouchBatch getChangedTouches() {
            // No setter stores case 14; it is set only by parsing or merging.
            return valueCase == 14 ? (TouchBatch) value : TouchBatch.getDefaultInstance();
        }

        /*********************
         *
         *
         *    手势
         *
         *
         **********************/

        public GestureEvent getGesture() {
            // A default instance rather than null comes back when no gesture is set; getDataCase
            // tells an unset member apart from a set but empty one.
            if (valueCase == 18) {
                return (GestureEvent) value;
            }
            return GestureEvent.getDefaultInstance();
        }

        /**
         * Replaces whatever member was set before. After setGesture and then setBurst, valueCase is 23
         * and getGesture returns the default instance.
         */
        public final void setGesture(GestureEvent newValue) {
            // The null check comes first, so a rejected call leaves both value and valueCase
            // untouched.
            Objects.requireNonNull(newValue);
            value = newValue;
            valueCase = 18;
        }

        /*********************
         *
         *
         *      深喉
         *
         *
         **********************/

        public DeepThroatEvent getDeepThroat() {
            // Only case 22 returns the stored event; an unset message or any other member gives
            // the default instance.
            if (valueCase == 22) {
                return (DeepThroatEvent) value;
            }
            return DeepThroatEvent.getDefaultInstance();
        }


        /**
         * Like setGesture, this replaces any member set before and moves valueCase to 22.
         */
        public final void setDeepThroat(DeepThroatEvent newValue) {
            Objects.requireNonNull(newValue);
            value = newValue;
            valueCase = 22;
        }

        /*********************
         *
         *
         *      爆发
         *
         *
         **********************/

        public BurstEvent getBurst() {
            // Example: after setDeepThroat, valueCase is 22 and this returns the default
            // BurstEvent.
            if (valueCase == 23) {
                return (BurstEvent) value;
            }
            return BurstEvent.getDefaultInstance();
        }

        /**
         * After this, getDataCase returns BURST and writeTo sends the event as field 23; the
         * command is left as it was, so callers set it separately.
         */
        public final void setBurst(BurstEvent newValue) {
            Objects.requireNonNull(newValue);
            value = newValue;
            valueCase = 23;
        }

        /*********************
         *
         *
         *      吮吸
         *
         *
         **********************/

        public GestureEvent getSuckGesture() {
            // Returns the default instance when the GestureEvent was stored through setGesture (case
            // 18), even though the type matches.
            if (valueCase == 21) {
                return (GestureEvent) value;
            }
            return GestureEvent.getDefaultInstance();
        }

        /**
         * Takes the same GestureEvent type as setGesture but files it under 21, so writeTo sends
         * it as field 21 and only getSuckGesture returns it.
         */
        public final void setSuckGesture(GestureEvent newValue) {
            Objects.requireNonNull(newValue);
            value = newValue;
            valueCase = 21;
        }

        public CommonGestureEvent getCommonGesture() {
            // Like getChangedTouches, case 25 is set only by parsing or merging.
            return valueCase == 25 ? (CommonGestureEvent) value : CommonGestureEvent.getDefaultInstance();
        }

        /**
         * Writes command, text and then the single member in ascending field order; the parser
         * reads tags in a loop, so it does not depend on that order.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Zero is skipped, so a TOUCH command costs no bytes. A reader that sees no field 11 keeps
            // cmdValue 0, which is TOUCH.
            if (cmdValue
                    != CMD.TOUCH.getNumber()) {
                // The number goes out as a varint; a negative one such as the -1 of UNRECOGNIZED
                // takes ten bytes, as negative ints do in protobuf.
                output.writeEnum(11, cmdValue);
            }
            // Empty text is not written and reads back as "", the field's starting value. setText
            // rejects null, so null and "" never need telling apart.
            if (!text.isEmpty()) {
                // Written with a length prefix as UTF-8 bytes, which readStringRequireUtf8 checks
                // when this message is parsed.
                output.writeString(12, getText());
            }
            // At most one of the following branches fires, because valueCase holds a single number.
            // This list and the one in getSerializedSize must cover the same fields under the same
            // tests, or the reported size and the written bytes disagree.
            if (valueCase == 13) {
                // Each member goes out length-delimited with tag number×8+2, so field 13 starts
                // with 106, the tag the parser switches on.
                output.writeMessage(13, (EmojiEvent) value);
            }
            if (valueCase == 14) {
                // Members that only parsing or merging can set, such as this one, are still
                // written, so re-sending a parsed message keeps them.
                output.writeMessage(14, (TouchBatch) value);
            }


            /*********************
             *
             *
             *     聊天信息
             *
             *
             **********************/
            if (valueCase == 15) {
                // TextEvent in field 15 is a different type from the ChatTextEvent of field 24 and
                // from the plain text of field 12.
                output.writeMessage(15, (TextEvent) value);
            }

            /*********************
             *
             *
             *    地址
             *
             *
             **********************/
            if (valueCase == 16) {
                // No setter stores LocationEvent, UserInfoEvent, ScoreEvent or DeviceEvent; they
                // reach a message only through parsing or merging.
                output.writeMessage(16, (LocationEvent) value);
            }

            /*********************
             *
             *
             *      当前用户信息
             *
             *
             **********************/

            if (valueCase == 17) {
                // UserInfoEvent is field 17, written with tag 138 = 17×8+2.
                output.writeMessage(17, (UserInfoEvent) value);
            }

            /*********************
             *
             *
             *      手势
             *
             *
             **********************/
            if (valueCase == 18) {
                // Fields 18 and 21 carry the same GestureEvent type; only the field number tells a
                // reader which getter will return it.
                output.writeMessage(18, (GestureEvent) value);
            }

            /*********************
             *
             *
             *      得分
             *
             *
             **********************/

            if (valueCase == 19) {
                // ScoreEvent is field 19, tag 154.
                output.writeMessage(19, (ScoreEvent) value);
            }
            /*********************
             *
             *
             *      设备
             *
             *
             **********************/

            if (valueCase == 20) {
                // DeviceEvent is member field 20 (tag 162), separate from the DEVICE command,
                // whose number is 11.
                output.writeMessage(20, (DeviceEvent) value);
            }

            /*********************
             *
             *
             *      吮吸
             *
             *
             **********************/

            if (valueCase == 21) {
                // Tag 21×8+2 = 170, the parser's case for a suck gesture.
                output.writeMessage(21, (GestureEvent) value);
            }

            /*********************
             *
             *
             *      深喉
             *
             *
             **********************/

            if (valueCase == 22) {
                // Tag 22×8+2 = 178; a DeepThroatEvent set through setDeepThroat ends up here.
                output.writeMessage(22, (DeepThroatEvent) value);
            }


            /*********************
             *
             *
             *      爆发
             *
             *
             **********************/
            if (valueCase == 23) {
                // Tag 23×8+2 = 186; from field 16 on, every tag is 128 or more and takes two
                // varint bytes.
                output.writeMessage(23, (BurstEvent) value);
            }

            /*********************
             *
             *
             *      聊天信息
             *
             *
             **********************/

            if (valueCase == 24) {
                output.writeMessage(24, (ChatTextEvent) value);
            }
            if (valueCase == 25) {
                // Last member; a new member needs a branch here, one in getSerializedSize, a
                // parser case, a DataCase constant with a forNumber case, and a VISIT case.
                output.writeMessage(25, (CommonGestureEvent) value);
            }


        }

        /**
         * Must count exactly the bytes writeTo produces, because an enclosing message writes this
         * number as the length prefix before those bytes.
         */
        @Override
        public int getSerializedSize() {
            // A value other than -1 is returned without recounting. Once counted, the total is stored
            // below.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            // Counting restarts from zero, and only fields writeTo would send are added.
            size = 0;
            if (cmdValue
                    != CMD.TOUCH.getNumber()) {
                // Example: BURST is 13, so the field costs 1 tag byte and 1 value byte, 2 in all.
                size += CodedOutputStream.computeEnumSize(11, cmdValue);
            }
            if (!text.isEmpty()) {
                // Tag, length varint and UTF-8 bytes: "hi" counts 1 + 1 + 2 = 4.
                size += CodedOutputStream.computeStringSize(12, getText());
            }
            if (valueCase == 13) {
                // Tag, nested size as a varint, then the nested bytes; an empty EmojiEvent still
                // counts 2, so a set but empty member is sent and its case survives the trip.
                size += CodedOutputStream.computeMessageSize(13, (EmojiEvent) value);
            }
            if (valueCase == 14) {
                size += CodedOutputStream.computeMessageSize(14, (TouchBatch) value);
            }

            /*********************
             *
             *
             *     聊天信息
             *
             *
             **********************/
            if (valueCase == 15) {
                size += CodedOutputStream.computeMessageSize(15, (TextEvent) value);
            }
            /*********************
             *
             *
             *    地址
             *
             *
             **********************/
            if (valueCase == 16) {
                // LocationEvent under 16 is the first member whose tag, 130, needs two bytes.
                size += CodedOutputStream.computeMessageSize(16, (LocationEvent) value);
            }

            /*********************
             *
             *
             *      当前用户信息
             *
             *
             **********************/
            if (valueCase == 17) {
                size += CodedOutputStream.computeMessageSize(17, (UserInfoEvent) value);
            }

            /*********************
             *
             *
             *      手势
             *
             *
             **********************/
            if (valueCase == 18) {
                // Example: a 5-byte GestureEvent counts 2 + 1 + 5 = 8, because tag 146 needs two
                // bytes.
                size += CodedOutputStream.computeMessageSize(18, (GestureEvent) value);
            }
            /*********************
             *
             *
             *      得分
             *
             *
             **********************/
            if (valueCase == 19) {
                size += CodedOutputStream.computeMessageSize(19, (ScoreEvent) value);
            }
            /*********************
             *
             *
             *     设备
             *
             *
             **********************/
            if (valueCase == 20) {
                // DeviceEvent counts two tag bytes for tag 162, its size varint and its own bytes.
                size += CodedOutputStream.computeMessageSize(20, (DeviceEvent) value);
            }

            /*********************
             *
             *
             *      吮吸
             *
             *
             **********************/
            if (valueCase == 21) {
                // Counted exactly like field 18, since both hold a GestureEvent; only the field
                // number differs, and both numbers have two-byte tags.
                size += CodedOutputStream.computeMessageSize(21, (GestureEvent) value);
            }
            /*********************
             *
             *
             *     深喉
             *
             *
             **********************/

            if (valueCase == 22) {
                size += CodedOutputStream.computeMessageSize(22, (DeepThroatEvent) value);
            }
            /*********************
             *
             *
             *    爆发
             *
             *
             **********************/
            if (valueCase == 23) {
                // BurstEvent under 23, tag 186; setBurst is the usual way it gets here.
                size += CodedOutputStream.computeMessageSize(23, (BurstEvent) value);
            }

            /*********************
             *
             *
             *     聊天信息
             *
             *
             **********************/
            if (valueCase == 24) {
                // ChatTextEvent under 24 has no setter; it is counted once parsing or merging has
                // set it.
                size += CodedOutputStream.computeMessageSize(24, (ChatTextEvent) value);
            }
            if (valueCase == 25) {
                // The cast here must name the same type as in writeTo and in the parser case for
                // 25.
                size += CodedOutputStream.computeMessageSize(25, (CommonGestureEvent) value);
            }
            // Stored for the next call; from then on the early return above skips all counting.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Reads a whole byte array; the runtime creates the new message and fills it through the
         * stream-reading branch of dynamicMethod. A frame with no fields parses to TOUCH, empty
         * text and no member.
         */
        public static Msg parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder() {
            // Builders start from the default instance, so a new builder has command TOUCH, no
            // text and no member.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Msg, Builder> implements
                MessageLiteOrBuilder {
            /**
             * Same starting point as newBuilder: the shared empty DEFAULT_INSTANCE.
             */
            public Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <pre>
             * 命令
             * </pre>
             */

            public Builder setCmd(CMD value) {
                // The Builder setters forward to the message's setters, so the same null checks and
                // member replacement apply.
                copyOnWrite();
                ((Msg) instance).setCmd(value);
                return this;
            }

            public Builder setText(String value) {
                // copyOnWrite before each change keeps a message the builder has already built
                // from being altered by later setter calls.
                copyOnWrite();
                ((Msg) instance).setText(value);
                return this;
            }

            public Builder setGesture(GestureEvent gesture) {
                // Null reaches Msg.setGesture, which throws before the working copy changes.
                copyOnWrite();

                ((Msg) instance).setGesture(gesture);
                return this;
            }

            public Builder setDeepThroat(DeepThroatEvent deepThroat) {
                copyOnWrite();

                ((Msg) instance).setDeepThroat(deepThroat);
                return this;
            }

            public Builder setBurst(BurstEvent burst) {
                copyOnWrite();

                ((Msg) instance).setBurst(burst);
                return this;
            }

            public Builder setSuckGesture(GestureEvent suckGesture) {
                // Setters chain, and each member setter replaces the last:
                // setGesture(g).setSuckGesture(g) ends with case 21 only.
                copyOnWrite();

                ((Msg) instance).setSuckGesture(suckGesture);
                return this;
            }
        }

        /**
         * The single entry point the protobuf-lite runtime calls for creating, merging, parsing
         * and finding the parser; method picks the branch, and what arg0 and arg1 hold depends on
         * it.
         */
        @Override
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // A fresh mutable message for the runtime to fill, for example as the target
                    // of parsing.
                    return new Msg();
                }
                case NEW_BUILDER: {
                    // A builder over DEFAULT_INSTANCE, the same as newBuilder returns.
                    return new Msg.Builder();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case VISIT: {
                    // arg0 is the visitor and arg1 the message whose fields are visited against
                    // this one's.
                    Visitor visitor =
                            (Visitor) arg0;
                    // other is only read; every change goes to this message's fields.
                    Msg other = (Msg) arg1;

                    // cmd and text count as set only when non-zero and non-empty, the same tests
                    // writeTo uses.
                    cmdValue = visitor.visitInt(cmdValue != 0,
                            cmdValue, other.cmdValue != 0, other.cmdValue);
                    // With merging, a value absent in other keeps this one: a TOUCH (0) command in
                    // other leaves this message's BURST, and an empty other text leaves the old
                    // text.
                    text = visitor.visitString(
                            !text.isEmpty(), text,
                            !other.text.isEmpty(), other.text);

                    // The switch follows other's member, and each case passes whether this message
                    // holds the same member, so the visitor can combine two values of one type or
                    // take other's.
                    switch (other.getDataCase()) {

                        case CHANGEDTOUCHES: {
                            // Example: both holding case 14 pass true with the two TouchBatch
                            // values; this holding case 18 passes false, with this GestureEvent
                            // beside other's TouchBatch.
                            value = visitor.visitOneofMessage(valueCase == 14,
                                    value, other.value);
                            break;
                        }

                        case TEXT: {
                            value = visitor.visitOneofMessage(valueCase == 15,
                                    value, other.value);
                            break;
                        }
                        case LOCATION: {
                            value = visitor.visitOneofMessage(valueCase == 16,
                                    value, other.value);
                            break;
                        }
                        case USERINFO: {
                            value = visitor.visitOneofMessage(valueCase == 17,
                                    value, other.value);
                            break;
                        }
                        case GESTURE: {
                            // Gesture and suck gesture stay apart here too: other's case 21 never
                            // merges into this case 18, because the flag compares case numbers.
                            value = visitor.visitOneofMessage(valueCase == 18,
                                    value, other.value);
                            break;
                        }
                        case SCORE: {
                            value = visitor.visitOneofMessage(valueCase == 19,
                                    value, other.value);
                            break;
                        }
                        case DEVICE: {
                            value = visitor.visitOneofMessage(valueCase == 20,
                                    value, other.value);
                            break;
                        }
                        case SUCKGESTURE: {
                            value = visitor.visitOneofMessage(valueCase == 21,
                                    value, other.value);
                            break;
                        }
                        case DEEPTHROAT: {
                            value = visitor.visitOneofMessage(valueCase == 22,
                                    value, other.value);
                            break;
                        }
                        case BURST: {
                            value = visitor.visitOneofMessage(valueCase == 23,
                                    value, other.value);
                            break;
                        }
                        case CHATTEXT: {
                            value = visitor.visitOneofMessage(valueCase == 24,
                                    value, other.value);
                            break;
                        }
                        // EMOJI is listed last but still matches valueCase 13; the cases here may
                        // come in any order.
                        case EMOJI: {
                            value = visitor.visitOneofMessage(valueCase == 13,
                                    value, other.value);
                            break;
                        }
                        case COMMONGESTURE: {
                            value = visitor.visitOneofMessage(valueCase == 25,
                                    value, other.value);
                            break;
                        }
                        // other has no member here. valueCase != 0 tells the visitor whether this
                        // message has one.
                        case DATA_NOT_SET: {
                            visitor.visitOneofNotSet(
                                    valueCase != 0);
                            break;
                        }
                    }
                    // Inside this branch valueCase is taken from other only when other has a member
                    // set. An unset other leaves this message's member and case as they were.
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        int otherValueCase = other.valueCase;
                        if (otherValueCase != 0) {
                            valueCase = otherValueCase;
                        }
                    }
                    // Returns this message, now holding the merged fields.
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    // arg0 is the input stream and arg1 the extension registry handed on to each
                    // nested parse.
                    com.google.protobuf.CodedInputStream input =
                            (com.google.protobuf.CodedInputStream) arg0;
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                            (com.google.protobuf.ExtensionRegistryLite) arg1;
                    // done is set by tag 0 or by skipField returning false; every other tag loops
                    // back for the next one.
                    boolean done = false;
                    while (!done) {
                        try {
                            // Each tag is the field number times 8 plus the wire type. 88 is field 11
                            // as a varint (11×8+0), 98 is field 12 length-delimited (12×8+2), and 194
                            // is field 24 (24×8+2). A tag of 0 ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    // readTag returns 0 once the input is used up, so this is how
                                    // a whole frame ends.
                                    done = true;
                                    break;

                                case 88: {
                                    // The raw number is stored as read, whether or not CMD has a
                                    // constant for it.
                                    cmdValue = input.readEnum();
                                    break;
                                }
                                case 98: {
                                    // readStringRequireUtf8 throws InvalidProtocolBufferException
                                    // on bytes that are not valid UTF-8, which the catch below
                                    // handles.
                                    String s = input.readStringRequireUtf8();

                                    // A later field 12 in the same stream replaces the earlier
                                    // text; strings are not merged.
                                    text = s;
                                    break;
                                }
                                // When the same member was already set, the stored result comes out of
                                // subBuilder, which starts from the earlier value, rather than from
                                // the new parse alone. Any other earlier member is simply overwritten.
                                // The same holds for every case below.
                                case 106: {
                                    // 106 = 13×8+2, an EmojiEvent.
                                    EmojiEvent.Builder subBuilder = null;
                                    if (valueCase == 13) {
                                        subBuilder = ((EmojiEvent) value).toBuilder();
                                    }
                                    // readMessage reads a length, then parses exactly that many
                                    // bytes with the EmojiEvent parser, so a nested message cannot
                                    // run into the next field.
                                    value =
                                            input.readMessage(
                                                    EmojiEvent.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom((EmojiEvent) value);
                                        value = subBuilder.buildPartial();
                                    }
                                    // The case is set only after the value is read, so a read that
                                    // throws leaves valueCase at its earlier number.
                                    valueCase = 13;
                                    break;
                                }
                                // 114 = 14×8+2, a TouchBatch.
                                case 114: {
                                    TouchBatch.Builder subBuilder = null;
                                    if (valueCase == 14) {
                                        subBuilder = ((TouchBatch) value).toBuilder();
                                    }
                                    value =
                                            input.readMessage(TouchBatch.parser(),
                                                    extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom((TouchBatch) value);
                                        value = subBuilder.buildPartial();
                                    }
                                    valueCase = 14;
                                    break;
                                }
                                // 122 = 15×8+2, a TextEvent.
                                case 122: {
                                    TextEvent.Builder subBuilder = null;
                                    if (valueCase == 15) {
                                        subBuilder = ((TextEvent) value).toBuilder();
                                    }
                                    value =
                                            input.readMessage(TextEvent.parser(),
                                                    extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom((TextEvent) value);
                                        value = subBuilder.buildPartial();
                                    }
                                    valueCase = 15;
                                    break;
                                }
                                // 130 = 16×8+2; readTag returns two-byte tags like this one as a
                                // single int.
                                case 130:
                                    LocationEvent.Builder subBuilder3 = null;

                                    if (valueCase == 16) {
                                        subBuilder3 = ((LocationEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    LocationEvent.parser(), extensionRegistry);
                                    if (subBuilder3 != null) {
                                        subBuilder3.mergeFrom((LocationEvent) value);
                                        value = subBuilder3.buildPartial();
                                    }

                                    valueCase = 16;
                                    break;
                                // 138 = 17×8+2, a UserInfoEvent.
                                case 138:
                                    UserInfoEvent.Builder subBuilder4 = null;

                                    if (valueCase == 17) {
                                        subBuilder4 = ((UserInfoEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    UserInfoEvent.parser(), extensionRegistry);
                                    if (subBuilder4 != null) {
                                        subBuilder4.mergeFrom((UserInfoEvent) value);
                                        value = subBuilder4.buildPartial();
                                    }

                                    valueCase = 17;
                                    break;
                                // 146 = 18×8+2, a gesture.
                                case 146:

                                    GestureEvent.Builder subBuilder5 = null;

                                    if (valueCase == 18) {
                                        subBuilder5 = ((GestureEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    GestureEvent.parser(), extensionRegistry);
                                    if (subBuilder5 != null) {
                                        subBuilder5.mergeFrom((GestureEvent) value);
                                        value = subBuilder5.buildPartial();
                                    }

                                    valueCase = 18;
                                    break;
                                // 154 = 19×8+2, a ScoreEvent.
                                case 154:
                                    ScoreEvent.Builder subBuilder6 = null;

                                    if (valueCase == 19) {
                                        subBuilder6 = ((ScoreEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    ScoreEvent.parser(), extensionRegistry);
                                    if (subBuilder6 != null) {
                                        subBuilder6.mergeFrom((ScoreEvent) value);
                                        value = subBuilder6.buildPartial();
                                    }

                                    valueCase = 19;
                                    break;

                                // 162 = 20×8+2, a DeviceEvent.
                                case 162:
                                    DeviceEvent.Builder subBuilder7 = null;

                                    if (valueCase == 20) {
                                        subBuilder7 = ((DeviceEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    DeviceEvent.parser(), extensionRegistry);
                                    if (subBuilder7 != null) {
                                        subBuilder7.mergeFrom((DeviceEvent) value);
                                        value = subBuilder7.buildPartial();
                                    }

                                    valueCase = 20;
                                    break;
                                // 170 = 21×8+2: the same GestureEvent parser as tag 146, but the
                                // result is filed under case 21.
                                case 170:
                                    GestureEvent.Builder subBuilder8 = null;

                                    if (valueCase == 21) {
                                        subBuilder8 = ((GestureEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    GestureEvent.parser(), extensionRegistry);
                                    if (subBuilder8 != null) {
                                        subBuilder8.mergeFrom((GestureEvent) value);
                                        value = subBuilder8.buildPartial();
                                    }

                                    valueCase = 21;
                                    break;
                                // 178 = 22×8+2, a DeepThroatEvent.
                                case 178:
                                    DeepThroatEvent.Builder subBuilder9 = null;

                                    if (valueCase == 22) {
                                        subBuilder9 = ((DeepThroatEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    DeepThroatEvent.parser(), extensionRegistry);
                                    if (subBuilder9 != null) {
                                        subBuilder9.mergeFrom((DeepThroatEvent) value);
                                        value = subBuilder9.buildPartial();
                                    }

                                    valueCase = 22;
                                    break;
                                // 186 = 23×8+2, a BurstEvent.
                                case 186:
                                    BurstEvent.Builder subBuilder10 = null;

                                    if (valueCase == 23) {
                                        subBuilder10 = ((BurstEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    BurstEvent.parser(), extensionRegistry);
                                    if (subBuilder10 != null) {
                                        subBuilder10.mergeFrom((BurstEvent) value);
                                        value = subBuilder10.buildPartial();
                                    }

                                    valueCase = 23;
                                    break;
                                case 194:
                                    ChatTextEvent.Builder subBuilder11 = null;

                                    if (valueCase == 24) {
                                        subBuilder11 = ((ChatTextEvent) value).toBuilder();
                                    }

                                    value =
                                            input.readMessage(
                                                    ChatTextEvent.parser(), extensionRegistry);
                                    if (subBuilder11 != null) {
                                        subBuilder11.mergeFrom((ChatTextEvent) value);
                                        value = subBuilder11.buildPartial();
                                    }

                                    valueCase = 24;
                                    break;
                                // 202 = 25×8+2, a CommonGestureEvent.
                                case 202: {
                                    CommonGestureEvent.Builder subBuilder = null;
                                    if (valueCase == 25) {
                                        subBuilder = ((CommonGestureEvent) value).toBuilder();
                                    }
                                    value =
                                            input.readMessage(CommonGestureEvent.parser(),
                                                    extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom((CommonGestureEvent) value);
                                        value = subBuilder.buildPartial();
                                    }
                                    valueCase = 25;
                                    break;
                                }
                                // Tags without a case go to input.skipField. A false result ends reading, and
                                // a true one keeps the loop going.
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // The partly filled message is attached before wrapping, so whoever
                            // unwraps the exception can see what was read before the failure.
                            e.setUnfinishedMessage(this);
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            // Other I/O errors become an InvalidProtocolBufferException with the
                            // same text, so both paths throw the same kind of exception inside the
                            // RuntimeException.
                            InvalidProtocolBufferException wrapped =
                                    new InvalidProtocolBufferException(e.getMessage());
                            wrapped.setUnfinishedMessage(this);
                            throw new RuntimeException(wrapped);
                        }
                    }
                }
                case GET_DEFAULT_INSTANCE: {
                    // The shared frozen message with no fields set, which the parser and every
                    // builder start from.
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // PARSER is volatile so the unlocked first check sees a fully built parser. The
                    // second check under the lock keeps two threads from each creating one.
                    if (PARSER == null) {
                        synchronized (Msg.class) {
                            if (PARSER == null) {
                                // The parser creates each message it reads from DEFAULT_INSTANCE.
                                PARSER = new DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    // Later calls return the same parser.
                    return PARSER;
                }
                default: {
                    // Any method value with no branch above is refused.
                    throw new UnsupportedOperationException();
                }
            }
        }

        /**
         * Shared by all threads. newBuilder and the Builder constructor start from it.
         */
        public static final Msg DEFAULT_INSTANCE;

        static {
            // Built once when the class loads, before any builder or parser can start from it;
            // makeImmutable then freezes it for sharing.
            DEFAULT_INSTANCE = new Msg();
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Null until the first GET_PARSER call, which sets it once.
         */
        public static volatile Parser<Msg> PARSER;

        /**
         * These numbers equal the members' wire field numbers, and valueCase stores them directly.
         */
        public enum DataCase
                implements Internal.EnumLite {
            /**
             * EMOJI is 13, the lowest member number; numbers 1 to 10 are not used by this message,
             * and 11 and 12 belong to cmd and text.
             */
            EMOJI(13),
            CHANGEDTOUCHES(14),
            TEXT(15),
            LOCATION(16),
            USERINFO(17),
            GESTURE(18),
            SCORE(19),
            DEVICE(20),
            SUCKGESTURE(21),
            DEEPTHROAT(22),
            BURST(23),
            CHATTEXT(24),
            COMMONGESTURE(25),
            /**
             * DATA_NOT_SET is 0, the case a new message holds.
             */
            DATA_NOT_SET(0);
            private final int value;

            private DataCase(int value) {
                this.value = value;
            }

            /**
             * Returns null for numbers outside 0 and 13 to 25, so getDataCase is null if valueCase
             * holds anything else.
             */
            public static DataCase forNumber(int value) {
                // getDataCase passes valueCase straight here. Example: 19 gives SCORE, 0 gives
                // DATA_NOT_SET and 26 gives null.
                switch (value) {
                    case 13:
                        return EMOJI;
                    case 14:
                        return CHANGEDTOUCHES;
                    case 15:
                        return TEXT;
                    case 16:
                        return LOCATION;
                    case 17:
                        return USERINFO;
                    case 18:
                        return GESTURE;
                    case 19:
                        return SCORE;
                    case 20:
                        return DEVICE;
                    case 21:
                        return SUCKGESTURE;
                    case 22:
                        return DEEPTHROAT;
                    case 23:
                        return BURST;
                    case 24:
                        return CHATTEXT;
                    case 25:
                        return COMMONGESTURE;
                    case 0:
                        return DATA_NOT_SET;
                    default:
                        return null;
                }
            }

            public int getNumber() {
                // The number valueCase stores for this case.
                return this.value;
            }
        }

        /**
         * Same object as DEFAULT_INSTANCE: its getters give TOUCH, empty text and the default
         * instance of every member.
         */
        public static Msg getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }


        /**
         * The assign methods change msg in place and keep its rules: null is rejected, and a member
         * set here replaces any other member.
         */
        public static void assignCmd(Msg msg, CMD value) {
            msg.setCmd(value);
        }

        /**
         * Like setText, rejects null and then leaves text unchanged.
         */
        public static void assignText(Msg msg, String value) {
            msg.setText(value);
        }


        public static void assignGesture(Msg msg, GestureEvent gesture) {
            msg.setGesture(gesture);
        }

        /**
         * Files the gesture under case 21, not 18, exactly as setSuckGesture does.
         */
        public static void assignSuckGesture(Msg msg, GestureEvent suckGesture) {
            msg.setSuckGesture(suckGesture);
        }

        public static void assignDeepThroat(Msg msg, DeepThroatEvent deepthroat) {
            msg.setDeepThroat(deepthroat);
        }

        public static void assignBurst(Msg msg, BurstEvent burst) {
            msg.setBurst(burst);
        }
    }

    /**
     * Numbers are sent as Msg field 11, so existing ones must not change. TOUCH, being 0, is the value
     * a message carries when the field is absent.
     */
    public enum CMD
            implements Internal.EnumLite {
        /*
           触摸输入
         */
        TOUCH(0),
        /*
        表情
         */
        EMOJI(1),
        /*
        地址
         */
        LOCATION(2),
        /*
        用户信息
         */
        USERINFO(3),
        /*
        游戏结束
         */
        GAMEOVER(4),
        /*
        频道
         */
        CHANNEL(5),
        /*
        文本聊天
         */
        TEXT(6),
        /**
         * As with every constant here, the number given, not the order of declaration, is what
         * goes on the wire.
         */
        PING(7),
        PONG(8),
        /*
        手势
         */
        GESTURE(9),
        /*
        得分数据
         */
        SCORE(10),
        /**
         * Command DEVICE is 11, which is unrelated to field number 11 that carries the command.
         */
        DEVICE(11),
        /*
        Deep throat
         */
        DEEP_THROAT(12),
        /*
        爆发
         */
        BURST(13),
        /*
        Suck gesture
         */
        SUCK_GESTURE(14),
        /**
         * Nothing in Msg ties a command to a member: setting CHAT_TEXT does not set field 24, and
         * a member setter does not change the command.
         */
        CHAT_TEXT(15),
        /*
        Common gesture
         */
        COMMON_GESTURE(16),
        UNRECOGNIZED(-1),
        ;

        /**
         * Returns null for any number without a case here, including -1. A constant added without a
         * case here reads back as UNRECOGNIZED through Msg.getCmd.
         */
        public static CMD fromNumber(int value) {
            // Example: 12 gives DEEP_THROAT and 17 gives null.
            switch (value) {
                case 0:
                    return TOUCH;
                case 1:
                    return EMOJI;
                case 2:
                    return LOCATION;
                case 3:
                    return USERINFO;
                case 4:
                    return GAMEOVER;
                case 5:
                    return CHANNEL;
                case 6:
                    return TEXT;
                case 7:
                    return PING;
                case 8:
                    return PONG;
                case 9:
                    return GESTURE;
                case 10:
                    return SCORE;
                case 11:
                    return DEVICE;
                case 12:
                    return DEEP_THROAT;
                case 13:
                    return BURST;
                case 14:
                    return SUCK_GESTURE;
                case 15:
                    return CHAT_TEXT;
                case 16:
                    return COMMON_GESTURE;
                default:
                    return null;
            }
        }

        @Override
        public final int getNumber() {
            // The number passed to the constructor, the one writeTo sends as field 11.
            return value;
        }

        /**
         * Public as well as readable through getNumber; both give the same number.
         */
        public final int value;


        private CMD(int value) {
            this.value = value;
        }

    }
}
