package com.britenix.ekou.websocket.proto;

import b.e.c.m;
import b.e.c.o;
import app.socket.proto.BurstEvent;
import app.socket.proto.ChatTextEvent;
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
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

/**
 * A message carries cmdValue, text and at most one member selected by valueCase. Members are
 * numbered 13 to 24 to match their wire field numbers, and valueCase 0 means no member is set.
 * Every branch that reads value casts it by valueCase, so the two fields must always change
 * together.
 */
public final class GameProtoMsg$Msg extends
        GeneratedMessageLite<
                GameProtoMsg$Msg, GameProtoMsg$Msg.Builder> implements
        m {

    public GameProtoMsg$Msg() {
    }

    /**
     * Only this number tells which type value holds. GestureEvent is stored under both 18 and 21,
     * so the case, not the object's class, decides which getter sees it.
     */
    public int valueCase = 0;
    public Object value;

    public DataCase getDataCase() {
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
    public GameProtoMsg$CMD getCmd() {
        // Numbers fromNumber does not know come back as UNRECOGNIZED rather than null.
        GameProtoMsg$CMD cmd = GameProtoMsg$CMD.fromNumber(cmdValue);
        return cmd == null ? GameProtoMsg$CMD.UNRECOGNIZED : cmd;
    }

    /**
     * <pre>
     * 命令
     * </pre>
     */
    public final void setCmd(GameProtoMsg$CMD value) {
        // A null command is rejected before anything changes. UNRECOGNIZED is accepted and stores
        // its number -1, which writeTo then sends as field 11 because it is not 0.
        Objects.requireNonNull(value);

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
        return text;
    }

    /**
     * <pre>
     * 文本内容
     * </pre>
     */
    public final void setText(String value) {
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
        if (valueCase == 22) {
            return (DeepThroatEvent) value;
        }
        return DeepThroatEvent.getDefaultInstance();
    }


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
        if (valueCase == 23) {
            return (BurstEvent) value;
        }
        return BurstEvent.getDefaultInstance();
    }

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

    public final void setSuckGesture(GestureEvent newValue) {
        Objects.requireNonNull(newValue);
        value = newValue;
        valueCase = 21;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Zero is skipped, so a TOUCH command costs no bytes. A reader that sees no field 11 keeps
        // cmdValue 0, which is TOUCH.
        if (cmdValue
                != GameProtoMsg$CMD.TOUCH.getNumber()) {
            output.A(11, cmdValue);
        }
        // Empty text is not written and reads back as "", the field's starting value. setText
        // rejects null, so null and "" never need telling apart.
        if (!text.isEmpty()) {
            output.H(12, getText());
        }
        // At most one of the following branches fires, because valueCase holds a single number.
        // This list and the one in getSerializedSize must cover the same fields under the same
        // tests, or the reported size and the written bytes disagree.
        if (valueCase == 13) {
            output.G(13, (EmojiEvent) value);
        }
        if (valueCase == 14) {
            output.G(14, (TouchBatch) value);
        }


        /*********************
         *
         *
         *     聊天信息
         *
         *
         **********************/
        if (valueCase == 15) {
            output.G(15, (TextEvent) value);
        }

        /*********************
         *
         *
         *    地址
         *
         *
         **********************/
        if (valueCase == 16) {
            output.G(16, (LocationEvent) value);
        }

        /*********************
         *
         *
         *      当前用户信息
         *
         *
         **********************/

        if (valueCase == 17) {
            output.G(17, (UserInfoEvent) value);
        }

        /*********************
         *
         *
         *      手势
         *
         *
         **********************/
        if (valueCase == 18) {
            output.G(18, (GestureEvent) value);
        }

        /*********************
         *
         *
         *      得分
         *
         *
         **********************/

        if (valueCase == 19) {
            output.G(19, (ScoreEvent) value);
        }
        /*********************
         *
         *
         *      设备
         *
         *
         **********************/

        if (valueCase == 20) {
            output.G(20, (DeviceEvent) value);
        }

        /*********************
         *
         *
         *      吮吸
         *
         *
         **********************/

        if (valueCase == 21) {
            output.G(21, (GestureEvent) value);
        }

        /*********************
         *
         *
         *      深喉
         *
         *
         **********************/

        if (valueCase == 22) {
            output.G(22, (DeepThroatEvent) value);
        }


        /*********************
         *
         *
         *      爆发
         *
         *
         **********************/
        if (valueCase == 23) {
            output.G(23, (BurstEvent) value);
        }

        /*********************
         *
         *
         *      聊天信息
         *
         *
         **********************/

        if (valueCase == 24) {
            output.G(24, (ChatTextEvent) value);
        }


    }

    @Override
    public int getSerializedSize() {
        // A value other than -1 is returned without recounting. Once counted, the total is stored
        // below.
        int size = c;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (cmdValue
                != GameProtoMsg$CMD.TOUCH.getNumber()) {
            size += CodedOutputStream.f(11, cmdValue);
        }
        if (!text.isEmpty()) {
            size += CodedOutputStream.q(12, getText());
        }
        if (valueCase == 13) {
            size += CodedOutputStream.o(13, (EmojiEvent) value);
        }
        if (valueCase == 14) {
            size += CodedOutputStream.o(14, (TouchBatch) value);
        }

        /*********************
         *
         *
         *     聊天信息
         *
         *
         **********************/
        if (valueCase == 15) {
            size += CodedOutputStream.o(15, (TextEvent) value);
        }
        /*********************
         *
         *
         *    地址
         *
         *
         **********************/
        if (valueCase == 16) {
            size += CodedOutputStream.o(16, (LocationEvent) value);
        }

        /*********************
         *
         *
         *      当前用户信息
         *
         *
         **********************/
        if (valueCase == 17) {
            size += CodedOutputStream.o(17, (UserInfoEvent) value);
        }

        /*********************
         *
         *
         *      手势
         *
         *
         **********************/
        if (valueCase == 18) {
            size += CodedOutputStream.o(18, (GestureEvent) value);
        }
        /*********************
         *
         *
         *      得分
         *
         *
         **********************/
        if (valueCase == 19) {
            size += CodedOutputStream.o(19, (ScoreEvent) value);
        }
        /*********************
         *
         *
         *     设备
         *
         *
         **********************/
        if (valueCase == 20) {
            size += CodedOutputStream.o(20, (DeviceEvent) value);
        }

        /*********************
         *
         *
         *      吮吸
         *
         *
         **********************/
        if (valueCase == 21) {
            size += CodedOutputStream.o(21, (GestureEvent) value);
        }
        /*********************
         *
         *
         *     深喉
         *
         *
         **********************/

        if (valueCase == 22) {
            size += CodedOutputStream.o(22, (DeepThroatEvent) value);
        }
        /*********************
         *
         *
         *    爆发
         *
         *
         **********************/
        if (valueCase == 23) {
            size += CodedOutputStream.o(23, (BurstEvent) value);
        }

        /*********************
         *
         *
         *     聊天信息
         *
         *
         **********************/
        if (valueCase == 24) {
            size += CodedOutputStream.o(24, (ChatTextEvent) value);
        }
        c = size;
        return size;
    }

    public static GameProtoMsg$Msg parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return w(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.d();
    }

    public static final class Builder extends
            GeneratedMessageLite.b_2<
                    GameProtoMsg$Msg, Builder> implements
            m {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <pre>
         * 命令
         * </pre>
         */

        public Builder setCmd(GameProtoMsg$CMD value) {
            // The Builder setters forward to the message's setters, so the same null checks and
            // member replacement apply.
            o();
            ((GameProtoMsg$Msg) b_4).setCmd(value);
            return this;
        }

        public Builder setText(String value) {
            o();
            ((GameProtoMsg$Msg) b_4).setText(value);
            return this;
        }

        public Builder setGesture(GestureEvent gesture) {
            o();

            ((GameProtoMsg$Msg) b_4).setGesture(gesture);
            return this;
        }

        public Builder setDeepThroat(DeepThroatEvent deepThroat) {
            o();

            ((GameProtoMsg$Msg) b_4).setDeepThroat(deepThroat);
            return this;
        }

        public Builder setBurst(BurstEvent burst) {
            o();

            ((GameProtoMsg$Msg) b_4).setBurst(burst);
            return this;
        }

        public Builder setSuckGesture(GestureEvent suckGesture) {
            o();

            ((GameProtoMsg$Msg) b_4).setSuckGesture(suckGesture);
            return this;
        }
    }

    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new GameProtoMsg$Msg();
            }
            case NEW_BUILDER: {
                return new GameProtoMsg$Msg.Builder();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case VISIT: {
                h_2 visitor =
                        (h_2) arg0;
                GameProtoMsg$Msg other = (GameProtoMsg$Msg) arg1;

                // cmd and text count as set only when non-zero and non-empty, the same tests
                // writeTo uses.
                cmdValue = visitor.c(cmdValue != 0,
                        cmdValue, other.cmdValue != 0, other.cmdValue);
                text = visitor.e(
                        !text.isEmpty(), text,
                        !other.text.isEmpty(), other.text);

                switch (other.getDataCase()) {

                    case CHANGEDTOUCHES: {
                        value = visitor.j(valueCase == 14,
                                value, other.value);
                        break;
                    }

                    case TEXT: {
                        value = visitor.j(valueCase == 15,
                                value, other.value);
                        break;
                    }
                    case LOCATION: {
                        value = visitor.j(valueCase == 16,
                                value, other.value);
                        break;
                    }
                    case USERINFO: {
                        value = visitor.j(valueCase == 17,
                                value, other.value);
                        break;
                    }
                    case GESTURE: {
                        value = visitor.j(valueCase == 18,
                                value, other.value);
                        break;
                    }
                    case SCORE: {
                        value = visitor.j(valueCase == 19,
                                value, other.value);
                        break;
                    }
                    case DEVICE: {
                        value = visitor.j(valueCase == 20,
                                value, other.value);
                        break;
                    }
                    case SUCKGESTURE: {
                        value = visitor.j(valueCase == 21,
                                value, other.value);
                        break;
                    }
                    case DEEPTHROAT: {
                        value = visitor.j(valueCase == 22,
                                value, other.value);
                        break;
                    }
                    case BURST: {
                        value = visitor.j(valueCase == 23,
                                value, other.value);
                        break;
                    }
                    case CHATTEXT: {
                        value = visitor.j(valueCase == 24,
                                value, other.value);
                        break;
                    }
                    case EMOJI: {
                        value = visitor.j(valueCase == 13,
                                value, other.value);
                        break;
                    }
                    // other has no member here. valueCase != 0 tells the visitor whether this
                    // message has one.
                    case DATA_NOT_SET: {
                        visitor.b(
                                valueCase != 0);
                        break;
                    }
                }
                // Inside this branch valueCase is taken from other only when other has a member
                // set. An unset other leaves this message's member and case as they were.
                if (visitor == g_2.a) {
                    int otherValueCase = other.valueCase;
                    if (otherValueCase != 0) {
                        valueCase = otherValueCase;
                    }
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                b.e.c.e_2 input =
                        (b.e.c.e_2) arg0;
                b.e.c.g_2 extensionRegistry =
                        (b.e.c.g_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Each tag is the field number times 8 plus the wire type. 88 is field 11
                        // as a varint (11×8+0), 98 is field 12 length-delimited (12×8+2), and 194
                        // is field 24 (24×8+2). A tag of 0 ends the loop.
                        int tag = input.u();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;

                            case 88: {
                                cmdValue = input.i();
                                break;
                            }
                            case 98: {
                                String s = input.t();

                                text = s;
                                break;
                            }
                            // When the same member was already set, the stored result comes out of
                            // subBuilder, which starts from the earlier value, rather than from
                            // the new parse alone. Any other earlier member is simply overwritten.
                            // The same holds for every case below.
                            case 106: {
                                EmojiEvent.Builder subBuilder = null;
                                if (valueCase == 13) {
                                    subBuilder = ((EmojiEvent) value).d();
                                }
                                value =
                                        input.m(
                                                EmojiEvent.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.r((EmojiEvent) value);
                                    value = subBuilder.l();
                                }
                                valueCase = 13;
                                break;
                            }
                            case 114: {
                                TouchBatch.Builder subBuilder = null;
                                if (valueCase == 14) {
                                    subBuilder = ((TouchBatch) value).d();
                                }
                                value =
                                        input.m(TouchBatch.parser(),
                                                extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.r((TouchBatch) value);
                                    value = subBuilder.l();
                                }
                                valueCase = 14;
                                break;
                            }
                            case 122: {
                                TextEvent.Builder subBuilder = null;
                                if (valueCase == 15) {
                                    subBuilder = ((TextEvent) value).d();
                                }
                                value =
                                        input.m(TextEvent.parser(),
                                                extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.r((TextEvent) value);
                                    value = subBuilder.l();
                                }
                                valueCase = 15;
                                break;
                            }
                            case 130:
                                LocationEvent.Builder subBuilder3 = null;

                                if (valueCase == 16) {
                                    subBuilder3 = ((LocationEvent) value).d();
                                }

                                value =
                                        input.m(
                                                LocationEvent.parser(), extensionRegistry);
                                if (subBuilder3 != null) {
                                    subBuilder3.r((LocationEvent) value);
                                    value = subBuilder3.l();
                                }

                                valueCase = 16;
                                break;
                            case 138:
                                UserInfoEvent.Builder subBuilder4 = null;

                                if (valueCase == 17) {
                                    subBuilder4 = ((UserInfoEvent) value).d();
                                }

                                value =
                                        input.m(
                                                UserInfoEvent.parser(), extensionRegistry);
                                if (subBuilder4 != null) {
                                    subBuilder4.r((UserInfoEvent) value);
                                    value = subBuilder4.l();
                                }

                                valueCase = 17;
                                break;
                            case 146:

                                GestureEvent.Builder subBuilder5 = null;

                                if (valueCase == 18) {
                                    subBuilder5 = ((GestureEvent) value).d();
                                }

                                value =
                                        input.m(
                                                GestureEvent.parser(), extensionRegistry);
                                if (subBuilder5 != null) {
                                    subBuilder5.r((GestureEvent) value);
                                    value = subBuilder5.l();
                                }

                                valueCase = 18;
                                break;
                            case 154:
                                ScoreEvent.Builder subBuilder6 = null;

                                if (valueCase == 19) {
                                    subBuilder6 = ((ScoreEvent) value).d();
                                }

                                value =
                                        input.m(
                                                ScoreEvent.parser(), extensionRegistry);
                                if (subBuilder6 != null) {
                                    subBuilder6.r((ScoreEvent) value);
                                    value = subBuilder6.l();
                                }

                                valueCase = 19;
                                break;

                            case 162:
                                DeviceEvent.Builder subBuilder7 = null;

                                if (valueCase == 20) {
                                    subBuilder7 = ((DeviceEvent) value).d();
                                }

                                value =
                                        input.m(
                                                DeviceEvent.parser(), extensionRegistry);
                                if (subBuilder7 != null) {
                                    subBuilder7.r((DeviceEvent) value);
                                    value = subBuilder7.l();
                                }

                                valueCase = 20;
                                break;
                            case 170:
                                GestureEvent.Builder subBuilder8 = null;

                                if (valueCase == 21) {
                                    subBuilder8 = ((GestureEvent) value).d();
                                }

                                value =
                                        input.m(
                                                GestureEvent.parser(), extensionRegistry);
                                if (subBuilder8 != null) {
                                    subBuilder8.r((GestureEvent) value);
                                    value = subBuilder8.l();
                                }

                                valueCase = 21;
                                break;
                            case 178:
                                DeepThroatEvent.Builder subBuilder9 = null;

                                if (valueCase == 22) {
                                    subBuilder9 = ((DeepThroatEvent) value).d();
                                }

                                value =
                                        input.m(
                                                DeepThroatEvent.parser(), extensionRegistry);
                                if (subBuilder9 != null) {
                                    subBuilder9.r((DeepThroatEvent) value);
                                    value = subBuilder9.l();
                                }

                                valueCase = 22;
                                break;
                            case 186:
                                BurstEvent.Builder subBuilder10 = null;

                                if (valueCase == 23) {
                                    subBuilder10 = ((BurstEvent) value).d();
                                }

                                value =
                                        input.m(
                                                BurstEvent.parser(), extensionRegistry);
                                if (subBuilder10 != null) {
                                    subBuilder10.r((BurstEvent) value);
                                    value = subBuilder10.l();
                                }

                                valueCase = 23;
                                break;
                            case 194:
                                ChatTextEvent.Builder subBuilder11 = null;

                                if (valueCase == 24) {
                                    subBuilder11 = ((ChatTextEvent) value).d();
                                }

                                value =
                                        input.m(
                                                ChatTextEvent.parser(), extensionRegistry);
                                if (subBuilder11 != null) {
                                    subBuilder11.r((ChatTextEvent) value);
                                    value = subBuilder11.l();
                                }

                                valueCase = 24;
                                break;
                            // Tags without a case go to input.x. A false result ends reading, and
                            // a true one keeps the loop going.
                            default: {
                                if (!input.x(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.h(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        InvalidProtocolBufferException wrapped =
                                new InvalidProtocolBufferException(e.getMessage());
                        wrapped.h(this);
                        throw new RuntimeException(wrapped);
                    }
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // PARSER is volatile so the unlocked first check sees a fully built parser. The
                // second check under the lock keeps two threads from each creating one.
                if (PARSER == null) {
                    synchronized (GameProtoMsg$Msg.class) {
                        if (PARSER == null) {
                            PARSER = new c_2<>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Shared by all threads. newBuilder and the Builder constructor start from it.
     */
    public static final GameProtoMsg$Msg DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new GameProtoMsg$Msg();
        DEFAULT_INSTANCE.t();
    }

    public static volatile o<GameProtoMsg$Msg> PARSER;

    /**
     * These numbers equal the members' wire field numbers, and valueCase stores them directly.
     */
    public enum DataCase
            implements b.e.c.i.a_2 {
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
        DATA_NOT_SET(0);
        private final int value;

        private DataCase(int value) {
            this.value = value;
        }

        /**
         * Returns null for numbers outside 0 and 13 to 24, so getDataCase is null if valueCase
         * holds anything else.
         */
        public static DataCase forNumber(int value) {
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
                case 0:
                    return DATA_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    public static GameProtoMsg$Msg getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * The assign methods change msg in place and keep its rules: null is rejected, and a member
     * set here replaces any other member.
     */
    public static void assignCmd(GameProtoMsg$Msg msg, GameProtoMsg$CMD value) {
        msg.setCmd(value);
    }

    public static void assignText(GameProtoMsg$Msg msg, String value) {
        msg.setText(value);
    }


    public static void assignGesture(GameProtoMsg$Msg msg, GestureEvent gesture) {
        msg.setGesture(gesture);
    }

    public static void assignSuckGesture(GameProtoMsg$Msg msg, GestureEvent suckGesture) {
        msg.setSuckGesture(suckGesture);
    }

    public static void assignDeepThroat(GameProtoMsg$Msg msg, DeepThroatEvent deepthroat) {
        msg.setDeepThroat(deepthroat);
    }

    public static void assignBurst(GameProtoMsg$Msg msg, BurstEvent burst) {
        msg.setBurst(burst);
    }
}
