/*
 * Models the mapping from touch gestures to call and media actions on a BLE device, and moves it
 * to and from the device. A mapping is a grid of gestures by slot (call gestures in slots A to D,
 * plus stream and Alt stream gestures), held as enum constants whose byte values are the wire
 * format. It comes in three sizes, 25, 36 or 42 action bytes. Which fields are null decides which
 * size is built for the set command, and the length byte at index 2 of a response decides which
 * parse routine fills the object. The set-then-read-back methods write the whole grid with
 * setTouchFunctions and then overwrite this object with what getTouchFunction reads back.
 * toIntegerArray and createByInt turn the grid into a flat int array and back.
 */
package com.daltanor.phonecooler.model;

import android.util.Log;
import android.util.SparseIntArray;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.phonecooler.R;

/**
 * Mutable holder for one complete gesture map. It extends Commands for sendCommand, the
 * request/response call that every device round trip here goes through. Fields start null. A
 * layout-specific consume method, a default factory, createByInt or clone must fill them before
 * equals, toString, the command builder or the collapsing getters are used, because those
 * dereference the base fields directly.
 */
public class TouchFunction extends Commands {

    /**
     * Shared per-side defaults that getDefaultSettings hands out and resetTouchMapping writes to
     * the device. Nothing in this class assigns them, so they hold whatever the rest of the
     * program stores, and they stay null until it does. Because they are shared references, a
     * caller that mutates the returned object changes the default for every later reset.
     */
    public static TouchFunction defaultTouchFunctionsLeft;
    public static TouchFunction defaultTouchFunctionsRight;
    public static SparseIntArray callValueToIndexMap = new SparseIntArray();
    public static SparseIntArray streamValueToIndexMap = new SparseIntArray();
    public static SparseIntArray streamDoubleTapHoldValueIndexMap = new SparseIntArray();
    public static SparseIntArray callDoubleTapHoldValueIndexMap = new SparseIntArray();

    /**
     * Opcode placed first in the three-byte read request built by createGetTouchFunctionsCommand.
     */
    static byte GET_TOUCH_FUNCTIONS = (byte) 0x23;
    /**
     * Opcode placed first in every write command built by createSetTouchFunctionCommand, whatever
     * the layout size.
     */
    static byte SET_TOUCH_FUNCTION = (byte) 0xa3;

    /**
     * Call gestures for slot A. Every slot holds the same seven gestures. The five tap and
     * 2-second fields are present in all layouts, the Hold4Sec field joins in the 36-byte layout
     * and the DoubleHold2Sec field in the 42-byte layout. A null optional field means this object
     * was built or read in a smaller layout.
     */
    private CallFunction callSingleTapA;
    private CallFunction callDoubleTapA;
    private CallFunction callTrippleTapA;
    private CallFunction callTrippleHold2SecA;
    private CallFunction callHold2SecA;
    private CallFunction callHold4SecA;
    private CallFunction callDoubleHold2SecA;

    private CallFunction callSingleTapB;
    private CallFunction callDoubleTapB;
    private CallFunction callTrippleTapB;
    private CallFunction callTrippleHold2SecB;
    private CallFunction callHold2SecB;
    private CallFunction callHold4SecB;
    private CallFunction callDoubleHold2SecB;

    private CallFunction callSingleTapC;
    private CallFunction callDoubleTapC;
    private CallFunction callTrippleTapC;
    private CallFunction callTrippleHold2SecC;
    private CallFunction callHold2SecC;
    private CallFunction callHold4SecC;
    private CallFunction callDoubleHold2SecC;

    private CallFunction callSingleTapD;
    private CallFunction callDoubleTapD;
    private CallFunction callTrippleTapD;
    private CallFunction callTrippleHold2SecD;
    private CallFunction callHold2SecD;
    private CallFunction callHold4SecD;
    private CallFunction callDoubleHold2SecD;

    /**
     * Stream gestures use the same seven-gesture pattern as a call slot. Hold4Sec appears from the
     * 36-byte layout and DoubleHold2Sec from the 42-byte layout.
     */
    private StreamFunction streamSingleTap;
    private StreamFunction streamDoubleTap;
    private StreamFunction streamTrippleTap;
    private StreamFunction streamTrippleHold2Sec;
    private StreamFunction streamHold2Sec;
    private StreamFunction streamHold4Sec;
    private StreamFunction streamDoubleHold2Sec;

    /**
     * Alt stream gestures are absent (null) in the 25-byte layout. The setCommon methods write
     * each Alt field alongside its base stream field, except that a volume choice sets the Alt
     * copy to DISABLE.
     */
    private StreamFunction streamSingleTapAlt;
    private StreamFunction streamDoubleTapAlt;
    private StreamFunction streamTrippleTapAlt;
    private StreamFunction streamTrippleHold2SecAlt;
    private StreamFunction streamHold2SecAlt;
    private StreamFunction streamHold4SecAlt;
    private StreamFunction streamDoubleHold2SecAlt;

    /**
     * Formats a byte as two upper-case hex digits. Formatter treats a negative Byte as unsigned,
     * so CallFunction.DISABLE's (byte) 0xFE prints as "FE" and not as a sign-extended int. The
     * instance toString uses this for each field value.
     */
    public static String toString(byte input) {
        return String.format("%02X", input);
    }

    /**
     * The two zero bytes after the opcode carry no settings. The device's reply is expected to put
     * a layout length at index 2, which getTouchFunction switches on.
     */
    static byte[] createGetTouchFunctionsCommand() {
        return new byte[]{GET_TOUCH_FUNCTIONS, 0, 0};
    }

    /**
     * Compares action byte values field by field, not enum identity or object identity, and
     * returns at the first mismatch. The base call and stream fields are read without null checks,
     * so both objects must have them filled. Optional fields count only when both sides hold them.
     * For example, a 25-byte object and a 36-byte object with the same 25 base values compare
     * equal. The V1 and V2 defaults differ because streamHold2Sec is 0x02 in one and 0x05 in the
     * other.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof TouchFunction)) {
            return false;
        }

        TouchFunction _other = (TouchFunction) o;
        // Slot A's five always-present call gestures. The same unconditional five-check block then
        // repeats for B, C and D.
        if (this.callSingleTapA.getValue() != _other.callSingleTapA.getValue()) {
            return false;
        }
        if (this.callDoubleTapA.getValue() != _other.callDoubleTapA.getValue()) {
            return false;
        }
        if (this.callTrippleTapA.getValue() != _other.callTrippleTapA.getValue()) {
            return false;
        }
        if (this.callTrippleHold2SecA.getValue() != _other.callTrippleHold2SecA.getValue()) {
            return false;
        }
        if (this.callHold2SecA.getValue() != _other.callHold2SecA.getValue()) {
            return false;
        }
        // The null guards let a grid without 4-second fields match one that has them. Only a real
        // value difference on both sides fails the comparison.
        if (this.callHold4SecA != null && _other.callHold4SecA != null && callHold4SecA.getValue() != _other.callHold4SecA.getValue()) {
            return false;
        }
        if (this.callSingleTapB.getValue() != _other.callSingleTapB.getValue()) {
            return false;
        }
        if (this.callDoubleTapB.getValue() != _other.callDoubleTapB.getValue()) {
            return false;
        }
        if (this.callTrippleTapB.getValue() != _other.callTrippleTapB.getValue()) {
            return false;
        }
        if (this.callTrippleHold2SecB.getValue() != _other.callTrippleHold2SecB.getValue()) {
            return false;
        }
        if (this.callHold2SecB.getValue() != _other.callHold2SecB.getValue()) {
            return false;
        }

        if (this.callHold4SecB != null && _other.callHold4SecB != null && callHold4SecB.getValue() != _other.callHold4SecB.getValue()) {
            return false;
        }

        if (this.callSingleTapC.getValue() != _other.callSingleTapC.getValue()) {
            return false;
        }
        if (this.callDoubleTapC.getValue() != _other.callDoubleTapC.getValue()) {
            return false;
        }
        if (this.callTrippleTapC.getValue() != _other.callTrippleTapC.getValue()) {
            return false;
        }
        if (this.callTrippleHold2SecC.getValue() != _other.callTrippleHold2SecC.getValue()) {
            return false;
        }
        if (this.callHold2SecC.getValue() != _other.callHold2SecC.getValue()) {
            return false;
        }

        if (this.callHold4SecC != null && _other.callHold4SecC != null && callHold4SecC.getValue() != _other.callHold4SecC.getValue()) {
            return false;
        }

        if (this.callSingleTapD.getValue() != _other.callSingleTapD.getValue()) {
            return false;
        }
        if (this.callDoubleTapD.getValue() != _other.callDoubleTapD.getValue()) {
            return false;
        }
        if (this.callTrippleTapD.getValue() != _other.callTrippleTapD.getValue()) {
            return false;
        }
        if (this.callTrippleHold2SecD.getValue() != _other.callTrippleHold2SecD.getValue()) {
            return false;
        }
        if (this.callHold2SecD.getValue() != _other.callHold2SecD.getValue()) {
            return false;
        }

        if (this.callHold4SecD != null && _other.callHold4SecD != null && callHold4SecD.getValue() != _other.callHold4SecD.getValue()) {
            return false;
        }

        // The five base stream gestures, compared without null guards like the base call fields
        // above.
        if (this.streamSingleTap.getValue() != _other.streamSingleTap.getValue()) {
            return false;
        }
        if (this.streamDoubleTap.getValue() != _other.streamDoubleTap.getValue()) {
            return false;
        }
        if (this.streamTrippleTap.getValue() != _other.streamTrippleTap.getValue()) {
            return false;
        }
        if (this.streamTrippleHold2Sec.getValue() != _other.streamTrippleHold2Sec.getValue()) {
            return false;
        }
        if (this.streamHold2Sec.getValue() != _other.streamHold2Sec.getValue()) {
            return false;
        }

        if (this.streamHold4Sec != null && _other.streamHold4Sec != null && streamHold4Sec.getValue() != _other.streamHold4Sec.getValue()) {
            return false;
        }

        // Alt gestures are compared only when both objects carry them, so a 25-byte grid never
        // fails on these.
        if (this.streamSingleTapAlt != null && _other.streamSingleTapAlt != null && streamSingleTapAlt.getValue() != _other.streamSingleTapAlt.getValue()) {
            return false;
        }
        if (this.streamDoubleTapAlt != null && _other.streamDoubleTapAlt != null && streamDoubleTapAlt.getValue() != _other.streamDoubleTapAlt.getValue()) {
            return false;
        }
        if (this.streamTrippleTapAlt != null && _other.streamTrippleTapAlt != null && streamTrippleTapAlt.getValue() != _other.streamTrippleTapAlt.getValue()) {
            return false;
        }
        if (this.streamTrippleHold2SecAlt != null && _other.streamTrippleHold2SecAlt != null && streamTrippleHold2SecAlt.getValue() != _other.streamTrippleHold2SecAlt.getValue()) {
            return false;
        }
        if (this.streamHold2SecAlt != null && _other.streamHold2SecAlt != null && streamHold2SecAlt.getValue() != _other.streamHold2SecAlt.getValue()) {
            return false;
        }

        if (this.streamHold4SecAlt != null && _other.streamHold4SecAlt != null && streamHold4SecAlt.getValue() != _other.streamHold4SecAlt.getValue()) {
            return false;
        }

        // Double-hold fields follow the same rule: they count only when both objects carry them.
        if (callDoubleHold2SecA != null && _other.callDoubleHold2SecA != null && callDoubleHold2SecA.getValue() != _other.callDoubleHold2SecA.getValue()) {
            return false;
        }

        if (callDoubleHold2SecB != null && _other.callDoubleHold2SecB != null && callDoubleHold2SecB.getValue() != _other.callDoubleHold2SecB.getValue()) {
            return false;
        }
        if (callDoubleHold2SecC != null && _other.callDoubleHold2SecC != null && callDoubleHold2SecC.getValue() != _other.callDoubleHold2SecC.getValue()) {
            return false;
        }
        if (callDoubleHold2SecD != null && _other.callDoubleHold2SecD != null && callDoubleHold2SecD.getValue() != _other.callDoubleHold2SecD.getValue()) {
            return false;
        }


        // Both stream double-hold fields are compared under the same both-present rule, including
        // the Alt one, which the defaults leave DISABLE.
        if (streamDoubleHold2Sec != null && _other.streamDoubleHold2Sec != null && streamDoubleHold2Sec.getValue() != _other.streamDoubleHold2Sec.getValue()) {
            return false;
        }
        if (streamDoubleHold2SecAlt != null && _other.streamDoubleHold2SecAlt != null && streamDoubleHold2SecAlt.getValue() != _other.streamDoubleHold2SecAlt.getValue()) {
            return false;
        }
        // Reached only when no compared pair differed. Fields present on just one side have been
        // ignored.
        return true;
    }

    /**
     * Returns the shared default for the requested side, or null if none was stored. The result is
     * the live static instance, not a copy.
     */
    public static TouchFunction getDefaultSettings(boolean isLeft) {
        return isLeft ? defaultTouchFunctionsLeft : defaultTouchFunctionsRight;
    }

    /**
     * Builds the smallest grid. Only the 25 base fields are set and the Hold4Sec, Alt and
     * DoubleHold2Sec fields stay null, so createSetTouchFunctionCommand picks the 25-byte (0x19)
     * layout and toIntegerArray returns 25 ints for it.
     */
    public static TouchFunction getDefaultSettingsV1() {
        TouchFunction touchFunction = new TouchFunction();
        touchFunction.callSingleTapA = CallFunction.ANSWER;
        touchFunction.callDoubleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecA = CallFunction.DISABLE;
        touchFunction.callHold2SecA = CallFunction.REJECT;

        // Slot B maps single tap to END_CALL while slot A maps it to ANSWER, which is the same A/B
        // pair that setCallSingleTap writes for either choice.
        touchFunction.callSingleTapB = CallFunction.END_CALL;
        touchFunction.callDoubleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold2SecB = CallFunction.DISABLE;

        touchFunction.callSingleTapC = CallFunction.DISABLE;
        touchFunction.callDoubleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
        touchFunction.callTrippleTapC = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecC = CallFunction.DISABLE;
        touchFunction.callHold2SecC = CallFunction.REJECT;

        touchFunction.callSingleTapD = CallFunction.DISABLE;
        touchFunction.callDoubleTapD = CallFunction.SWITCH_CALL;
        touchFunction.callTrippleTapD = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecD = CallFunction.DISABLE;
        touchFunction.callHold2SecD = CallFunction.END_CALL;


        // In this grid the 2-second hold triggers the voice assistant (0x02). The later defaults
        // use ANC (0x05) or DISABLE for the same gesture.
        touchFunction.streamSingleTap = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTap = StreamFunction.MUSIC_NEXT_TRACK;
        touchFunction.streamTrippleTap = StreamFunction.MUSIC_PREVIOUS_TRACK;
        touchFunction.streamTrippleHold2Sec = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2Sec = StreamFunction.ENABLE_DISABLE_VOICE_ASSISTANT;

        return touchFunction;
    }

    /**
     * Adds the four call Hold4Sec fields, streamHold4Sec and all six Alt fields but leaves every
     * DoubleHold2Sec field null. That is exactly the set of non-null fields that sends
     * createSetTouchFunctionCommand down its 36-byte (0x24) branch.
     */
    public static TouchFunction getDefaultSettingsV2() {
        TouchFunction touchFunction = new TouchFunction();
        touchFunction.callSingleTapA = CallFunction.ANSWER;
        touchFunction.callDoubleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecA = CallFunction.DISABLE;
        touchFunction.callHold2SecA = CallFunction.REJECT;
        // Every call slot gets DISABLE for the 4-second hold, so getCall4Sec on this grid scans
        // all four and falls through to DISABLE.
        touchFunction.callHold4SecA = CallFunction.DISABLE;

        touchFunction.callSingleTapB = CallFunction.END_CALL;
        touchFunction.callDoubleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold4SecB = CallFunction.DISABLE;

        touchFunction.callSingleTapC = CallFunction.DISABLE;
        touchFunction.callDoubleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
        touchFunction.callTrippleTapC = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecC = CallFunction.DISABLE;
        touchFunction.callHold2SecC = CallFunction.REJECT;
        touchFunction.callHold4SecC = CallFunction.DISABLE;

        touchFunction.callSingleTapD = CallFunction.DISABLE;
        touchFunction.callDoubleTapD = CallFunction.SWITCH_CALL;
        touchFunction.callTrippleTapD = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecD = CallFunction.DISABLE;
        touchFunction.callHold2SecD = CallFunction.END_CALL;
        touchFunction.callHold4SecD = CallFunction.DISABLE;

        touchFunction.streamSingleTap = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTap = StreamFunction.MUSIC_NEXT_TRACK;
        touchFunction.streamTrippleTap = StreamFunction.MUSIC_PREVIOUS_TRACK;
        touchFunction.streamTrippleHold2Sec = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2Sec = StreamFunction.ANC_ON_OFF_TRANSPARENCY;
        // The 4-second stream hold goes to PAIRING, in both the base and the Alt stream groups.
        touchFunction.streamHold4Sec = StreamFunction.PAIRING;


        // Alt stream gestures copy the base group except that double and triple tap are DISABLE
        // here, where the base group uses next and previous track.
        touchFunction.streamSingleTapAlt = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleHold2SecAlt = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2SecAlt = StreamFunction.ANC_ON_OFF_TRANSPARENCY;
        touchFunction.streamHold4SecAlt = StreamFunction.PAIRING;


        return touchFunction;
    }

    /**
     * Fills all 42 fields, so createSetTouchFunctionCommand and toIntegerArray both take their
     * 42-byte (0x2a) path. The left-side variants put VOLUME_DOWN on every call double-hold.
     * getDefaultSettingsV3Right starts from this grid and only swaps the double-hold fields.
     */
    public static TouchFunction getDefaultSettingsV3Left() {
        TouchFunction touchFunction = new TouchFunction();
        touchFunction.callSingleTapA = CallFunction.ANSWER;
        touchFunction.callDoubleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecA = CallFunction.DISABLE;
        touchFunction.callHold2SecA = CallFunction.REJECT;
        touchFunction.callHold4SecA = CallFunction.DISABLE;
        // Each call slot's double-hold is VOLUME_DOWN. With all four double-hold fields non-null,
        // getCallDoubleHold2Sec returns a value instead of NOT_AVAILABLE.
        touchFunction.callDoubleHold2SecA = CallFunction.VOLUME_DOWN;

        touchFunction.callSingleTapB = CallFunction.END_CALL;
        touchFunction.callDoubleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold4SecB = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecB = CallFunction.VOLUME_DOWN;


        touchFunction.callSingleTapC = CallFunction.DISABLE;
        touchFunction.callDoubleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
        touchFunction.callTrippleTapC = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecC = CallFunction.DISABLE;
        touchFunction.callHold2SecC = CallFunction.REJECT;
        touchFunction.callHold4SecC = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecC = CallFunction.VOLUME_DOWN;


        touchFunction.callSingleTapD = CallFunction.DISABLE;
        touchFunction.callDoubleTapD = CallFunction.SWITCH_CALL;
        touchFunction.callTrippleTapD = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecD = CallFunction.DISABLE;
        touchFunction.callHold2SecD = CallFunction.END_CALL;
        touchFunction.callHold4SecD = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecD = CallFunction.VOLUME_DOWN;


        touchFunction.streamSingleTap = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTap = StreamFunction.MUSIC_NEXT_TRACK;
        touchFunction.streamTrippleTap = StreamFunction.MUSIC_PREVIOUS_TRACK;
        touchFunction.streamTrippleHold2Sec = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2Sec = StreamFunction.ANC_ON_OFF_TRANSPARENCY;
        touchFunction.streamHold4Sec = StreamFunction.PAIRING;
        // The base stream double-hold gets VOLUME_DOWN while its Alt copy stays DISABLE, the same
        // split that setCommonDoubleHold2Sec produces for a volume choice.
        touchFunction.streamDoubleHold2Sec = StreamFunction.VOLUME_DOWN;


        touchFunction.streamSingleTapAlt = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleHold2SecAlt = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2SecAlt = StreamFunction.ANC_ON_OFF_TRANSPARENCY;
        touchFunction.streamHold4SecAlt = StreamFunction.PAIRING;
        touchFunction.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        return touchFunction;
    }


    /**
     * Same 42-field shape as getDefaultSettingsV3Left. The differences are END_CALL for slot D's
     * single tap and DISABLE for both 2-second stream holds, where the V3 grid has DISABLE and
     * ANC.
     */
    public static TouchFunction getDefaultSettingsT3Left() {
        TouchFunction touchFunction = new TouchFunction();
        touchFunction.callSingleTapA = CallFunction.ANSWER;
        touchFunction.callDoubleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecA = CallFunction.DISABLE;
        touchFunction.callHold2SecA = CallFunction.REJECT;
        touchFunction.callHold4SecA = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecA = CallFunction.VOLUME_DOWN;

        touchFunction.callSingleTapB = CallFunction.END_CALL;
        touchFunction.callDoubleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold4SecB = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecB = CallFunction.VOLUME_DOWN;


        touchFunction.callSingleTapC = CallFunction.DISABLE;
        touchFunction.callDoubleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
        touchFunction.callTrippleTapC = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecC = CallFunction.DISABLE;
        touchFunction.callHold2SecC = CallFunction.REJECT;
        touchFunction.callHold4SecC = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecC = CallFunction.VOLUME_DOWN;


        // Unlike the V3 and V2 grids, slot D maps single tap to END_CALL. getCallSingleTap still
        // reports ANSWER, because slot A is checked first and is not DISABLE.
        touchFunction.callSingleTapD = CallFunction.END_CALL;
        touchFunction.callDoubleTapD = CallFunction.SWITCH_CALL;
        touchFunction.callTrippleTapD = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecD = CallFunction.DISABLE;
        touchFunction.callHold2SecD = CallFunction.END_CALL;
        touchFunction.callHold4SecD = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecD = CallFunction.VOLUME_DOWN;


        touchFunction.streamSingleTap = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTap = StreamFunction.MUSIC_NEXT_TRACK;
        touchFunction.streamTrippleTap = StreamFunction.MUSIC_PREVIOUS_TRACK;
        touchFunction.streamTrippleHold2Sec = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        // The 2-second stream hold is DISABLE here in both the base and the Alt group.
        touchFunction.streamHold2Sec = StreamFunction.DISABLE;
        touchFunction.streamHold4Sec = StreamFunction.PAIRING;
        touchFunction.streamDoubleHold2Sec = StreamFunction.VOLUME_DOWN;


        touchFunction.streamSingleTapAlt = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleHold2SecAlt = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2SecAlt = StreamFunction.DISABLE;
        touchFunction.streamHold4SecAlt = StreamFunction.PAIRING;
        touchFunction.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        return touchFunction;
    }



    /**
     * Same values as getDefaultSettingsT3Left except that both 2-second stream holds use
     * ANC_ON_OFF_TRANSPARENCY, as in the V3 grid.
     */
    public static TouchFunction getDefaultSettingsT2V2Left() {
        TouchFunction touchFunction = new TouchFunction();
        touchFunction.callSingleTapA = CallFunction.ANSWER;
        touchFunction.callDoubleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleTapA = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecA = CallFunction.DISABLE;
        touchFunction.callHold2SecA = CallFunction.REJECT;
        touchFunction.callHold4SecA = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecA = CallFunction.VOLUME_DOWN;

        touchFunction.callSingleTapB = CallFunction.END_CALL;
        touchFunction.callDoubleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleTapB = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold2SecB = CallFunction.DISABLE;
        touchFunction.callHold4SecB = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecB = CallFunction.VOLUME_DOWN;


        touchFunction.callSingleTapC = CallFunction.DISABLE;
        touchFunction.callDoubleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
        touchFunction.callTrippleTapC = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecC = CallFunction.DISABLE;
        touchFunction.callHold2SecC = CallFunction.REJECT;
        touchFunction.callHold4SecC = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecC = CallFunction.VOLUME_DOWN;


        touchFunction.callSingleTapD = CallFunction.END_CALL;
        touchFunction.callDoubleTapD = CallFunction.SWITCH_CALL;
        touchFunction.callTrippleTapD = CallFunction.DISABLE;
        touchFunction.callTrippleHold2SecD = CallFunction.DISABLE;
        touchFunction.callHold2SecD = CallFunction.END_CALL;
        touchFunction.callHold4SecD = CallFunction.DISABLE;
        touchFunction.callDoubleHold2SecD = CallFunction.VOLUME_DOWN;


        touchFunction.streamSingleTap = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTap = StreamFunction.MUSIC_NEXT_TRACK;
        touchFunction.streamTrippleTap = StreamFunction.MUSIC_PREVIOUS_TRACK;
        touchFunction.streamTrippleHold2Sec = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2Sec = StreamFunction.ANC_ON_OFF_TRANSPARENCY;
        touchFunction.streamHold4Sec = StreamFunction.PAIRING;
        touchFunction.streamDoubleHold2Sec = StreamFunction.VOLUME_DOWN;


        touchFunction.streamSingleTapAlt = StreamFunction.MUSIC_PLAY_PAUSE;
        touchFunction.streamDoubleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleTapAlt = StreamFunction.DISABLE;
        touchFunction.streamTrippleHold2SecAlt = StreamFunction.ENABLE_DISABLE_GAMING_MODE;
        touchFunction.streamHold2SecAlt = StreamFunction.ANC_ON_OFF_TRANSPARENCY;
        touchFunction.streamHold4SecAlt = StreamFunction.PAIRING;
        touchFunction.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        return touchFunction;
    }

    /**
     * Builds the matching right-side grid by taking the left one and changing only the six
     * double-hold fields, so the two sides differ in nothing else. The call slots and the base
     * stream double-hold switch to VOLUME_UP, and the Alt double-hold is set to DISABLE, the value
     * it already had.
     */
    public static TouchFunction getDefaultSettingsT3Right() {
        TouchFunction touchFunction = getDefaultSettingsT3Left();
        touchFunction.callDoubleHold2SecA = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecB = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecC = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecD = CallFunction.VOLUME_UP;
        touchFunction.streamDoubleHold2Sec = StreamFunction.VOLUME_UP;
        touchFunction.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        return touchFunction;
    }


    /**
     * Right-side counterpart of getDefaultSettingsT2V2Left, made the same way: copy the left grid
     * and move the double-hold fields from VOLUME_DOWN to VOLUME_UP.
     */
    public static TouchFunction getDefaultSettingsT2V2Right() {
        TouchFunction touchFunction = getDefaultSettingsT2V2Left();
        touchFunction.callDoubleHold2SecA = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecB = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecC = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecD = CallFunction.VOLUME_UP;
        touchFunction.streamDoubleHold2Sec = StreamFunction.VOLUME_UP;
        touchFunction.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        return touchFunction;
    }

    /**
     * Right-side counterpart of getDefaultSettingsV3Left. Only the double-hold fields change, so
     * equals between the left and right grid fails at the first call double-hold comparison.
     */
    public static TouchFunction getDefaultSettingsV3Right() {
        TouchFunction touchFunction = getDefaultSettingsV3Left();
        touchFunction.callDoubleHold2SecA = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecB = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecC = CallFunction.VOLUME_UP;
        touchFunction.callDoubleHold2SecD = CallFunction.VOLUME_UP;
        touchFunction.streamDoubleHold2Sec = StreamFunction.VOLUME_UP;
        touchFunction.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        return touchFunction;
    }

    // Picks the V3, V2 or V1 command layout depending on which fields are set.
    static byte[] createSetTouchFunctionCommand(TouchFunction touchSettings) {

        // The 36- or 42-byte layout needs all eleven listed fields non-null: the six Alt stream
        // fields, the four call Hold4Sec fields and streamHold4Sec. If any one is null, for
        // example in the V1 default, the 25-byte branch is taken and the optional fields are not
        // sent even when others are set.
        if (touchSettings.streamSingleTapAlt != null && touchSettings.callHold4SecA != null && touchSettings.streamDoubleTapAlt != null && touchSettings.streamTrippleTapAlt != null && touchSettings.streamTrippleHold2SecAlt != null && touchSettings.streamHold2SecAlt != null && touchSettings.streamHold4SecAlt != null && touchSettings.callHold4SecB != null && touchSettings.callHold4SecC != null && touchSettings.callHold4SecD != null && touchSettings.streamHold4Sec != null) {
            System.out.println("");
            // Only the four call double-hold fields decide between 42 and 36 bytes. The stream
            // double-hold fields are not tested here but are read in the 42-byte array, so callers
            // setting the call ones must fill those too.
            if (touchSettings.callDoubleHold2SecA != null && touchSettings.callDoubleHold2SecB != null && touchSettings.callDoubleHold2SecC != null && touchSettings.callDoubleHold2SecD != null) {
                System.out.println();
                // Byte 2 is 0x2a (42), followed by 42 action bytes, 45 in total. The order is slot
                // A's seven gestures, then B, C and D, then seven stream and seven Alt stream
                // gestures. consumeTouchMappingResponseV3 reads a reply in the same order from
                // index 3 to 44.
                return new byte[]{SET_TOUCH_FUNCTION, 0x00, (byte) 0x2a, touchSettings.callSingleTapA.getValue(), touchSettings.callDoubleTapA.getValue(), touchSettings.callTrippleTapA.getValue(), touchSettings.callTrippleHold2SecA.getValue(), touchSettings.callHold2SecA.getValue(), touchSettings.callHold4SecA.getValue(), touchSettings.callDoubleHold2SecA.getValue(), touchSettings.callSingleTapB.getValue(), touchSettings.callDoubleTapB.getValue(), touchSettings.callTrippleTapB.getValue(), touchSettings.callTrippleHold2SecB.getValue(), touchSettings.callHold2SecB.getValue(), touchSettings.callHold4SecB.getValue(), touchSettings.callDoubleHold2SecB.getValue(), touchSettings.callSingleTapC.getValue(), touchSettings.callDoubleTapC.getValue(), touchSettings.callTrippleTapC.getValue(), touchSettings.callTrippleHold2SecC.getValue(), touchSettings.callHold2SecC.getValue(), touchSettings.callHold4SecC.getValue(), touchSettings.callDoubleHold2SecC.getValue(), touchSettings.callSingleTapD.getValue(), touchSettings.callDoubleTapD.getValue(), touchSettings.callTrippleTapD.getValue(), touchSettings.callTrippleHold2SecD.getValue(), touchSettings.callHold2SecD.getValue(), touchSettings.callHold4SecD.getValue(), touchSettings.callDoubleHold2SecD.getValue(), touchSettings.streamSingleTap.getValue(), touchSettings.streamDoubleTap.getValue(), touchSettings.streamTrippleTap.getValue(), touchSettings.streamTrippleHold2Sec.getValue(), touchSettings.streamHold2Sec.getValue(), touchSettings.streamHold4Sec.getValue(), touchSettings.streamDoubleHold2Sec.getValue(), touchSettings.streamSingleTapAlt.getValue(), touchSettings.streamDoubleTapAlt.getValue(), touchSettings.streamTrippleTapAlt.getValue(), touchSettings.streamTrippleHold2SecAlt.getValue(), touchSettings.streamHold2SecAlt.getValue(), touchSettings.streamHold4SecAlt.getValue(), touchSettings.streamDoubleHold2SecAlt.getValue()};
            } else {
                // 0x24 is 36, the count of action bytes that follow: six per call slot (24), six
                // stream and six Alt (12). The 39-byte command uses the same offsets that
                // consumeTouchMappingResponseV2 reads, index 3 to 38.
                return new byte[]{SET_TOUCH_FUNCTION, 0x00, (byte) 0x24, touchSettings.callSingleTapA.getValue(), touchSettings.callDoubleTapA.getValue(), touchSettings.callTrippleTapA.getValue(), touchSettings.callTrippleHold2SecA.getValue(), touchSettings.callHold2SecA.getValue(), touchSettings.callHold4SecA.getValue(), touchSettings.callSingleTapB.getValue(), touchSettings.callDoubleTapB.getValue(), touchSettings.callTrippleTapB.getValue(), touchSettings.callTrippleHold2SecB.getValue(), touchSettings.callHold2SecB.getValue(), touchSettings.callHold4SecB.getValue(), touchSettings.callSingleTapC.getValue(), touchSettings.callDoubleTapC.getValue(), touchSettings.callTrippleTapC.getValue(), touchSettings.callTrippleHold2SecC.getValue(), touchSettings.callHold2SecC.getValue(), touchSettings.callHold4SecC.getValue(), touchSettings.callSingleTapD.getValue(), touchSettings.callDoubleTapD.getValue(), touchSettings.callTrippleTapD.getValue(), touchSettings.callTrippleHold2SecD.getValue(), touchSettings.callHold2SecD.getValue(), touchSettings.callHold4SecD.getValue(), touchSettings.streamSingleTap.getValue(), touchSettings.streamDoubleTap.getValue(), touchSettings.streamTrippleTap.getValue(), touchSettings.streamTrippleHold2Sec.getValue(), touchSettings.streamHold2Sec.getValue(), touchSettings.streamHold4Sec.getValue(), touchSettings.streamSingleTapAlt.getValue(), touchSettings.streamDoubleTapAlt.getValue(), touchSettings.streamTrippleTapAlt.getValue(), touchSettings.streamTrippleHold2SecAlt.getValue(), touchSettings.streamHold2SecAlt.getValue(), touchSettings.streamHold4SecAlt.getValue()};
            }
        } else {
            System.out.println("");
            // 0x19 is 25: five gestures per call slot (20) plus five stream gestures. This 28-byte
            // command lines up with consumeTouchMappingResponseV1, which reads index 3 to 27.
            return new byte[]{SET_TOUCH_FUNCTION, 0x00, (byte) 0x19, touchSettings.callSingleTapA.getValue(), touchSettings.callDoubleTapA.getValue(), touchSettings.callTrippleTapA.getValue(), touchSettings.callTrippleHold2SecA.getValue(), touchSettings.callHold2SecA.getValue(), touchSettings.callSingleTapB.getValue(), touchSettings.callDoubleTapB.getValue(), touchSettings.callTrippleTapB.getValue(), touchSettings.callTrippleHold2SecB.getValue(), touchSettings.callHold2SecB.getValue(), touchSettings.callSingleTapC.getValue(), touchSettings.callDoubleTapC.getValue(), touchSettings.callTrippleTapC.getValue(), touchSettings.callTrippleHold2SecC.getValue(), touchSettings.callHold2SecC.getValue(), touchSettings.callSingleTapD.getValue(), touchSettings.callDoubleTapD.getValue(), touchSettings.callTrippleTapD.getValue(), touchSettings.callTrippleHold2SecD.getValue(), touchSettings.callHold2SecD.getValue(), touchSettings.streamSingleTap.getValue(), touchSettings.streamDoubleTap.getValue(), touchSettings.streamTrippleTap.getValue(), touchSettings.streamTrippleHold2Sec.getValue(), touchSettings.streamHold2Sec.getValue()};
        }
    }

    /**
     * Parses a 25-byte-layout reply, starting at index 3 because the first three bytes are the
     * header checked by getTouchFunction. Each slot takes five consecutive bytes, so slot C starts
     * at 3 + 2 × 5 = 13. Fields outside this layout are left as they were, which is null on a new
     * object. Unknown bytes become NOT_AVAILABLE, and a reply shorter than 28 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public void consumeTouchMappingResponseV1(byte[] response) {
        callSingleTapA = CallFunction.getByValue(response[3]);
        callDoubleTapA = CallFunction.getByValue(response[4]);
        callTrippleTapA = CallFunction.getByValue(response[5]);
        callTrippleHold2SecA = CallFunction.getByValue(response[6]);
        callHold2SecA = CallFunction.getByValue(response[7]);
        callSingleTapB = CallFunction.getByValue(response[8]);
        callDoubleTapB = CallFunction.getByValue(response[9]);
        callTrippleTapB = CallFunction.getByValue(response[10]);
        callTrippleHold2SecB = CallFunction.getByValue(response[11]);
        callHold2SecB = CallFunction.getByValue(response[12]);
        callSingleTapC = CallFunction.getByValue(response[13]);
        callDoubleTapC = CallFunction.getByValue(response[14]);
        callTrippleTapC = CallFunction.getByValue(response[15]);
        callTrippleHold2SecC = CallFunction.getByValue(response[16]);
        callHold2SecC = CallFunction.getByValue(response[17]);
        callSingleTapD = CallFunction.getByValue(response[18]);
        callDoubleTapD = CallFunction.getByValue(response[19]);
        callTrippleTapD = CallFunction.getByValue(response[20]);
        callTrippleHold2SecD = CallFunction.getByValue(response[21]);
        callHold2SecD = CallFunction.getByValue(response[22]);
        // Stream gestures follow the four call slots at 3 + 4 × 5 = 23.
        streamSingleTap = StreamFunction.getByValue(response[23]);
        streamDoubleTap = StreamFunction.getByValue(response[24]);
        streamTrippleTap = StreamFunction.getByValue(response[25]);
        streamTrippleHold2Sec = StreamFunction.getByValue(response[26]);
        streamHold2Sec = StreamFunction.getByValue(response[27]);
    }

    /**
     * Parses a 36-byte-layout reply with six bytes per call slot. callHold4SecB, for example, sits
     * at 3 + 1 × 6 + 5 = 14. DoubleHold2Sec fields are not touched. The reply must be at least 39
     * bytes long.
     */
    public void consumeTouchMappingResponseV2(byte[] response) {
        callSingleTapA = CallFunction.getByValue(response[3]);
        callDoubleTapA = CallFunction.getByValue(response[4]);
        callTrippleTapA = CallFunction.getByValue(response[5]);
        callTrippleHold2SecA = CallFunction.getByValue(response[6]);
        callHold2SecA = CallFunction.getByValue(response[7]);
        callHold4SecA = CallFunction.getByValue(response[8]);
        callSingleTapB = CallFunction.getByValue(response[9]);
        callDoubleTapB = CallFunction.getByValue(response[10]);
        callTrippleTapB = CallFunction.getByValue(response[11]);
        callTrippleHold2SecB = CallFunction.getByValue(response[12]);
        callHold2SecB = CallFunction.getByValue(response[13]);
        callHold4SecB = CallFunction.getByValue(response[14]);
        callSingleTapC = CallFunction.getByValue(response[15]);
        callDoubleTapC = CallFunction.getByValue(response[16]);
        callTrippleTapC = CallFunction.getByValue(response[17]);
        callTrippleHold2SecC = CallFunction.getByValue(response[18]);
        callHold2SecC = CallFunction.getByValue(response[19]);
        callHold4SecC = CallFunction.getByValue(response[20]);
        callSingleTapD = CallFunction.getByValue(response[21]);
        callDoubleTapD = CallFunction.getByValue(response[22]);
        callTrippleTapD = CallFunction.getByValue(response[23]);
        callTrippleHold2SecD = CallFunction.getByValue(response[24]);
        callHold2SecD = CallFunction.getByValue(response[25]);
        callHold4SecD = CallFunction.getByValue(response[26]);
        // Stream gestures start at 3 + 4 × 6 = 27, and the Alt group follows six bytes later at
        // 33.
        streamSingleTap = StreamFunction.getByValue(response[27]);
        streamDoubleTap = StreamFunction.getByValue(response[28]);
        streamTrippleTap = StreamFunction.getByValue(response[29]);
        streamTrippleHold2Sec = StreamFunction.getByValue(response[30]);
        streamHold2Sec = StreamFunction.getByValue(response[31]);
        streamHold4Sec = StreamFunction.getByValue(response[32]);
        streamSingleTapAlt = StreamFunction.getByValue(response[33]);
        streamDoubleTapAlt = StreamFunction.getByValue(response[34]);
        streamTrippleTapAlt = StreamFunction.getByValue(response[35]);
        streamTrippleHold2SecAlt = StreamFunction.getByValue(response[36]);
        streamHold2SecAlt = StreamFunction.getByValue(response[37]);
        streamHold4SecAlt = StreamFunction.getByValue(response[38]);
    }


    /**
     * Parses a 42-byte-layout reply with seven bytes per call slot. callDoubleHold2SecC sits at 3
     * + 2 × 7 + 6 = 23. After this every field of the object is non-null, because getByValue
     * returns NOT_AVAILABLE and not null for unknown bytes. The reply must be at least 45 bytes
     * long.
     */
    public void consumeTouchMappingResponseV3(byte[] response) {
        callSingleTapA = CallFunction.getByValue(response[3]);
        callDoubleTapA = CallFunction.getByValue(response[4]);
        callTrippleTapA = CallFunction.getByValue(response[5]);
        callTrippleHold2SecA = CallFunction.getByValue(response[6]);
        callHold2SecA = CallFunction.getByValue(response[7]);
        callHold4SecA = CallFunction.getByValue(response[8]);
        callDoubleHold2SecA = CallFunction.getByValue(response[9]);
        callSingleTapB = CallFunction.getByValue(response[10]);
        callDoubleTapB = CallFunction.getByValue(response[11]);
        callTrippleTapB = CallFunction.getByValue(response[12]);
        callTrippleHold2SecB = CallFunction.getByValue(response[13]);
        callHold2SecB = CallFunction.getByValue(response[14]);
        callHold4SecB = CallFunction.getByValue(response[15]);
        callDoubleHold2SecB = CallFunction.getByValue(response[16]);
        callSingleTapC = CallFunction.getByValue(response[17]);
        callDoubleTapC = CallFunction.getByValue(response[18]);
        callTrippleTapC = CallFunction.getByValue(response[19]);
        callTrippleHold2SecC = CallFunction.getByValue(response[20]);
        callHold2SecC = CallFunction.getByValue(response[21]);
        callHold4SecC = CallFunction.getByValue(response[22]);
        callDoubleHold2SecC = CallFunction.getByValue(response[23]);
        callSingleTapD = CallFunction.getByValue(response[24]);
        callDoubleTapD = CallFunction.getByValue(response[25]);
        callTrippleTapD = CallFunction.getByValue(response[26]);
        callTrippleHold2SecD = CallFunction.getByValue(response[27]);
        callHold2SecD = CallFunction.getByValue(response[28]);
        callHold4SecD = CallFunction.getByValue(response[29]);
        callDoubleHold2SecD = CallFunction.getByValue(response[30]);
        // Stream gestures start at 3 + 4 × 7 = 31, and the Alt group at 38, seven bytes later.
        streamSingleTap = StreamFunction.getByValue(response[31]);
        streamDoubleTap = StreamFunction.getByValue(response[32]);
        streamTrippleTap = StreamFunction.getByValue(response[33]);
        streamTrippleHold2Sec = StreamFunction.getByValue(response[34]);
        streamHold2Sec = StreamFunction.getByValue(response[35]);
        streamHold4Sec = StreamFunction.getByValue(response[36]);
        streamDoubleHold2Sec = StreamFunction.getByValue(response[37]);
        streamSingleTapAlt = StreamFunction.getByValue(response[38]);
        streamDoubleTapAlt = StreamFunction.getByValue(response[39]);
        streamTrippleTapAlt = StreamFunction.getByValue(response[40]);
        streamTrippleHold2SecAlt = StreamFunction.getByValue(response[41]);
        streamHold2SecAlt = StreamFunction.getByValue(response[42]);
        streamHold4SecAlt = StreamFunction.getByValue(response[43]);
        streamDoubleHold2SecAlt = StreamFunction.getByValue(response[44]);
        System.out.println();
    }

    /**
     * Reads the device's current grid. It sends the three-byte request, then picks the parse
     * routine from the length byte in the reply. If the length byte matches none of the three
     * layouts, the returned object has every field null and equals, toString or the array methods
     * will fail on it. Timeout and interruption from sendCommand pass straight to the caller.
     */
    public static TouchFunction getTouchFunction(String deviceAddress, RazerBleAdapter razerBleAdapter) throws BleDeviceTimeoutException, InterruptedException {
        TouchFunction result = new TouchFunction();

        byte[] response = sendCommand(deviceAddress, razerBleAdapter, TouchFunction.createGetTouchFunctionsCommand());
        // Index 2 holds the same length values the set command writes: 0x19 (25), 0x24 (36) or
        // 0x2a (42).
        if (response[2] == (byte) 0x19) {
            result.consumeTouchMappingResponseV1(response);
        } else if (response[2] == (byte) 0x24) {
            result.consumeTouchMappingResponseV2(response);
        } else if (response[2] == (byte) 0x2a) {
            result.consumeTouchMappingResponseV3(response);
        }
        return result;
    }

    /**
     * Null-safe wrapper around toIntegerArray. A null argument, or any exception such as a
     * NullPointerException from an unfilled base field, gives null instead of throwing.
     */
    public static int[] toIntArray(TouchFunction touchFunction) {
        if (touchFunction != null) {
            try {
                return touchFunction.toIntegerArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    /**
     * Flattens the 36-byte layout in wire order, without the three header bytes. Each byte is
     * sign-extended when widened to int, so DISABLE (0xFE) becomes -2. The (byte) cast in
     * createByInt turns -2 back into 0xFE, so the round trip keeps every value.
     */
    public int[] toIntegerArrayV2() {
        return
                new int[]{
                        callSingleTapA.getValue(), callDoubleTapA.getValue(), callTrippleTapA.getValue(), callTrippleHold2SecA.getValue(), callHold2SecA.getValue(), callHold4SecA.getValue(),
                        callSingleTapB.getValue(), callDoubleTapB.getValue(), callTrippleTapB.getValue(), callTrippleHold2SecB.getValue(), callHold2SecB.getValue(), callHold4SecB.getValue(),
                        callSingleTapC.getValue(), callDoubleTapC.getValue(), callTrippleTapC.getValue(), callTrippleHold2SecC.getValue(), callHold2SecC.getValue(), callHold4SecC.getValue(),
                        callSingleTapD.getValue(), callDoubleTapD.getValue(), callTrippleTapD.getValue(), callTrippleHold2SecD.getValue(), callHold2SecD.getValue(), callHold4SecD.getValue(),
                        streamSingleTap.getValue(), streamDoubleTap.getValue(), streamTrippleTap.getValue(), streamTrippleHold2Sec.getValue(), streamHold2Sec.getValue(), streamHold4Sec.getValue(),
                        streamSingleTapAlt.getValue(), streamDoubleTapAlt.getValue(), streamTrippleTapAlt.getValue(), streamTrippleHold2SecAlt.getValue(), streamHold2SecAlt.getValue(), streamHold4SecAlt.getValue()
                };
    }

    /**
     * 42-int form in the same order as the 42-byte command. Every optional field must be set,
     * otherwise it throws a NullPointerException.
     */
    public int[] toIntegerArrayV3() {
        return
                new int[]{
                        callSingleTapA.getValue(), callDoubleTapA.getValue(), callTrippleTapA.getValue(), callTrippleHold2SecA.getValue(), callHold2SecA.getValue(), callHold4SecA.getValue(), callDoubleHold2SecA.getValue(),
                        callSingleTapB.getValue(), callDoubleTapB.getValue(), callTrippleTapB.getValue(), callTrippleHold2SecB.getValue(), callHold2SecB.getValue(), callHold4SecB.getValue(), callDoubleHold2SecB.getValue(),
                        callSingleTapC.getValue(), callDoubleTapC.getValue(), callTrippleTapC.getValue(), callTrippleHold2SecC.getValue(), callHold2SecC.getValue(), callHold4SecC.getValue(), callDoubleHold2SecC.getValue(),
                        callSingleTapD.getValue(), callDoubleTapD.getValue(), callTrippleTapD.getValue(), callTrippleHold2SecD.getValue(), callHold2SecD.getValue(), callHold4SecD.getValue(), callDoubleHold2SecD.getValue(),
                        streamSingleTap.getValue(), streamDoubleTap.getValue(), streamTrippleTap.getValue(), streamTrippleHold2Sec.getValue(), streamHold2Sec.getValue(), streamHold4Sec.getValue(), streamDoubleHold2Sec.getValue(),
                        streamSingleTapAlt.getValue(), streamDoubleTapAlt.getValue(), streamTrippleTapAlt.getValue(), streamTrippleHold2SecAlt.getValue(), streamHold2SecAlt.getValue(), streamHold4SecAlt.getValue(), streamDoubleHold2SecAlt.getValue()
                };
    }

    /**
     * 25-int form holding only the base fields. It works on any filled object, whatever layout its
     * optional fields belong to.
     */
    public int[] toIntegerArrayV1() {
        return
                new int[]{
                        callSingleTapA.getValue(), callDoubleTapA.getValue(), callTrippleTapA.getValue(), callTrippleHold2SecA.getValue(), callHold2SecA.getValue(),
                        callSingleTapB.getValue(), callDoubleTapB.getValue(), callTrippleTapB.getValue(), callTrippleHold2SecB.getValue(), callHold2SecB.getValue(),
                        callSingleTapC.getValue(), callDoubleTapC.getValue(), callTrippleTapC.getValue(), callTrippleHold2SecC.getValue(), callHold2SecC.getValue(),
                        callSingleTapD.getValue(), callDoubleTapD.getValue(), callTrippleTapD.getValue(), callTrippleHold2SecD.getValue(), callHold2SecD.getValue(),
                        streamSingleTap.getValue(), streamDoubleTap.getValue(), streamTrippleTap.getValue(), streamTrippleHold2Sec.getValue(), streamHold2Sec.getValue()
                };
    }

    /**
     * Uses the same eleven-field test as createSetTouchFunctionCommand for choosing the larger
     * layouts. Within them, the 42-int form is picked when the A and B call double-hold fields are
     * set. The array length (25, 36 or 42) is what createByInt later uses to choose a layout.
     */
    public int[] toIntegerArray() {
        if (this.callHold4SecA != null && streamSingleTapAlt != null && streamDoubleTapAlt != null && streamTrippleTapAlt != null && streamTrippleHold2SecAlt != null && streamHold2SecAlt != null && streamHold4SecAlt != null && callHold4SecB != null && callHold4SecC != null && callHold4SecD != null && streamHold4Sec != null) {
            if (this.callDoubleHold2SecA != null && this.callDoubleHold2SecB != null) {
                return toIntegerArrayV3();
            } else {
                return toIntegerArrayV2();
            }
        } else {
            return toIntegerArrayV1();
        }
    }

    /**
     * Rebuilds a grid from toIntegerArray's output, choosing the layout by array length. A null
     * array returns null. A length other than 25, 36 or 42 returns a new object with every field
     * null, not null. An exception while filling returns null after printing the stack trace.
     */
    public static TouchFunction createByInt(int[] settings) {

        if (settings == null) {
            return null;
        }

        TouchFunction result = null;
        try {
            result = new TouchFunction();
            // 24 + 1 is 25, the V1 length: twenty call gestures followed by five stream gestures.
            if (24 + 1 == settings.length) {
                // The (byte) cast keeps the low eight bits, so 254 and -2 both become 0xFE and map
                // to DISABLE. Values outside the enum's bytes become NOT_AVAILABLE.
                result.callSingleTapA = CallFunction.getByValue((byte) settings[0]);
                result.callDoubleTapA = CallFunction.getByValue((byte) settings[1]);
                result.callTrippleTapA = CallFunction.getByValue((byte) settings[2]);
                result.callTrippleHold2SecA = CallFunction.getByValue((byte) settings[3]);
                result.callHold2SecA = CallFunction.getByValue((byte) settings[4]);
                result.callSingleTapB = CallFunction.getByValue((byte) settings[5]);
                result.callDoubleTapB = CallFunction.getByValue((byte) settings[6]);
                result.callTrippleTapB = CallFunction.getByValue((byte) settings[7]);
                result.callTrippleHold2SecB = CallFunction.getByValue((byte) settings[8]);
                result.callHold2SecB = CallFunction.getByValue((byte) settings[9]);
                result.callSingleTapC = CallFunction.getByValue((byte) settings[10]);
                result.callDoubleTapC = CallFunction.getByValue((byte) settings[11]);
                result.callTrippleTapC = CallFunction.getByValue((byte) settings[12]);
                result.callTrippleHold2SecC = CallFunction.getByValue((byte) settings[13]);
                result.callHold2SecC = CallFunction.getByValue((byte) settings[14]);
                result.callSingleTapD = CallFunction.getByValue((byte) settings[15]);
                result.callDoubleTapD = CallFunction.getByValue((byte) settings[16]);
                result.callTrippleTapD = CallFunction.getByValue((byte) settings[17]);
                result.callTrippleHold2SecD = CallFunction.getByValue((byte) settings[18]);
                result.callHold2SecD = CallFunction.getByValue((byte) settings[19]);
                result.streamSingleTap = StreamFunction.getByValue((byte) settings[20]);
                result.streamDoubleTap = StreamFunction.getByValue((byte) settings[21]);
                result.streamTrippleTap = StreamFunction.getByValue((byte) settings[22]);
                result.streamTrippleHold2Sec = StreamFunction.getByValue((byte) settings[23]);
                result.streamHold2Sec = StreamFunction.getByValue((byte) settings[24]);
            } else if (36 == settings.length) {
                result.callSingleTapA = CallFunction.getByValue((byte) settings[0]);
                result.callDoubleTapA = CallFunction.getByValue((byte) settings[1]);
                result.callTrippleTapA = CallFunction.getByValue((byte) settings[2]);
                result.callTrippleHold2SecA = CallFunction.getByValue((byte) settings[3]);
                result.callHold2SecA = CallFunction.getByValue((byte) settings[4]);
                result.callHold4SecA = CallFunction.getByValue((byte) settings[5]);
                result.callSingleTapB = CallFunction.getByValue((byte) settings[6]);
                result.callDoubleTapB = CallFunction.getByValue((byte) settings[7]);
                result.callTrippleTapB = CallFunction.getByValue((byte) settings[8]);
                result.callTrippleHold2SecB = CallFunction.getByValue((byte) settings[9]);
                result.callHold2SecB = CallFunction.getByValue((byte) settings[10]);
                result.callHold4SecB = CallFunction.getByValue((byte) settings[11]);
                result.callSingleTapC = CallFunction.getByValue((byte) settings[12]);
                result.callDoubleTapC = CallFunction.getByValue((byte) settings[13]);
                result.callTrippleTapC = CallFunction.getByValue((byte) settings[14]);
                result.callTrippleHold2SecC = CallFunction.getByValue((byte) settings[15]);
                result.callHold2SecC = CallFunction.getByValue((byte) settings[16]);
                result.callHold4SecC = CallFunction.getByValue((byte) settings[17]);
                result.callSingleTapD = CallFunction.getByValue((byte) settings[18]);
                result.callDoubleTapD = CallFunction.getByValue((byte) settings[19]);
                result.callTrippleTapD = CallFunction.getByValue((byte) settings[20]);
                result.callTrippleHold2SecD = CallFunction.getByValue((byte) settings[21]);
                result.callHold2SecD = CallFunction.getByValue((byte) settings[22]);
                result.callHold4SecD = CallFunction.getByValue((byte) settings[23]);
                result.streamSingleTap = StreamFunction.getByValue((byte) settings[24]);
                result.streamDoubleTap = StreamFunction.getByValue((byte) settings[25]);
                result.streamTrippleTap = StreamFunction.getByValue((byte) settings[26]);
                result.streamTrippleHold2Sec = StreamFunction.getByValue((byte) settings[27]);
                result.streamHold2Sec = StreamFunction.getByValue((byte) settings[28]);
                result.streamHold4Sec = StreamFunction.getByValue((byte) settings[29]);
                result.streamSingleTapAlt = StreamFunction.getByValue((byte) settings[30]);
                result.streamDoubleTapAlt = StreamFunction.getByValue((byte) settings[31]);
                result.streamTrippleTapAlt = StreamFunction.getByValue((byte) settings[32]);
                result.streamTrippleHold2SecAlt = StreamFunction.getByValue((byte) settings[33]);
                result.streamHold2SecAlt = StreamFunction.getByValue((byte) settings[34]);
                result.streamHold4SecAlt = StreamFunction.getByValue((byte) settings[35]);
            } else if (42 == settings.length) {
                result.callSingleTapA = CallFunction.getByValue((byte) settings[0]);
                result.callDoubleTapA = CallFunction.getByValue((byte) settings[1]);
                result.callTrippleTapA = CallFunction.getByValue((byte) settings[2]);
                result.callTrippleHold2SecA = CallFunction.getByValue((byte) settings[3]);
                result.callHold2SecA = CallFunction.getByValue((byte) settings[4]);
                result.callHold4SecA = CallFunction.getByValue((byte) settings[5]);
                result.callDoubleHold2SecA = CallFunction.getByValue((byte) settings[6]);
                result.callSingleTapB = CallFunction.getByValue((byte) settings[7]);
                result.callDoubleTapB = CallFunction.getByValue((byte) settings[8]);
                result.callTrippleTapB = CallFunction.getByValue((byte) settings[9]);
                result.callTrippleHold2SecB = CallFunction.getByValue((byte) settings[10]);
                result.callHold2SecB = CallFunction.getByValue((byte) settings[11]);
                result.callHold4SecB = CallFunction.getByValue((byte) settings[12]);
                result.callDoubleHold2SecB = CallFunction.getByValue((byte) settings[13]);
                result.callSingleTapC = CallFunction.getByValue((byte) settings[14]);
                result.callDoubleTapC = CallFunction.getByValue((byte) settings[15]);
                result.callTrippleTapC = CallFunction.getByValue((byte) settings[16]);
                result.callTrippleHold2SecC = CallFunction.getByValue((byte) settings[17]);
                result.callHold2SecC = CallFunction.getByValue((byte) settings[18]);
                result.callHold4SecC = CallFunction.getByValue((byte) settings[19]);
                result.callDoubleHold2SecC = CallFunction.getByValue((byte) settings[20]);
                result.callSingleTapD = CallFunction.getByValue((byte) settings[21]);
                result.callDoubleTapD = CallFunction.getByValue((byte) settings[22]);
                result.callTrippleTapD = CallFunction.getByValue((byte) settings[23]);
                result.callTrippleHold2SecD = CallFunction.getByValue((byte) settings[24]);
                result.callHold2SecD = CallFunction.getByValue((byte) settings[25]);
                result.callHold4SecD = CallFunction.getByValue((byte) settings[26]);
                result.callDoubleHold2SecD = CallFunction.getByValue((byte) settings[27]);
                result.streamSingleTap = StreamFunction.getByValue((byte) settings[28]);
                result.streamDoubleTap = StreamFunction.getByValue((byte) settings[29]);
                result.streamTrippleTap = StreamFunction.getByValue((byte) settings[30]);
                result.streamTrippleHold2Sec = StreamFunction.getByValue((byte) settings[31]);
                result.streamHold2Sec = StreamFunction.getByValue((byte) settings[32]);
                result.streamHold4Sec = StreamFunction.getByValue((byte) settings[33]);
                result.streamDoubleHold2Sec = StreamFunction.getByValue((byte) settings[34]);
                result.streamSingleTapAlt = StreamFunction.getByValue((byte) settings[35]);
                result.streamDoubleTapAlt = StreamFunction.getByValue((byte) settings[36]);
                result.streamTrippleTapAlt = StreamFunction.getByValue((byte) settings[37]);
                result.streamTrippleHold2SecAlt = StreamFunction.getByValue((byte) settings[38]);
                result.streamHold2SecAlt = StreamFunction.getByValue((byte) settings[39]);
                result.streamHold4SecAlt = StreamFunction.getByValue((byte) settings[40]);
                result.streamDoubleHold2SecAlt = StreamFunction.getByValue((byte) settings[41]);
                System.out.println("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Writes a whole grid in one command and reports whether the reply's byte 3 is zero. A null
     * grid throws NullPointerException in the command builder, and transport failures propagate.
     * The command bytes are logged at error level before sending.
     */
    public static boolean setTouchFunctions(String deviceAddress, RazerBleAdapter razerBleAdapter, TouchFunction touchSettings) throws
            BleDeviceTimeoutException, InterruptedException {
        byte[] cmd = createSetTouchFunctionCommand(touchSettings);
        Log.e("setTouch","setTouch:" + toString(cmd));

        byte[] response = sendCommand(deviceAddress, razerBleAdapter, cmd);
        // The reply must be at least four bytes long. Any non-zero status byte at index 3 is
        // reported as false.
        return response[3] == (byte) 0x00;
    }

    /**
     * Overwrites this object with the other one's field references, nulls included. Copying from a
     * 25-byte grid therefore clears this object's Hold4Sec, Alt and DoubleHold2Sec fields. The
     * set-then-read-back methods depend on this so that the local state matches what the device
     * reported. A null argument throws at the first assignment.
     */
    public void clone(TouchFunction other) {
        this.callSingleTapA = other.callSingleTapA;
        this.callDoubleTapA = other.callDoubleTapA;
        this.callTrippleTapA = other.callTrippleTapA;
        this.callTrippleHold2SecA = other.callTrippleHold2SecA;
        this.callHold2SecA = other.callHold2SecA;

        this.callSingleTapB = other.callSingleTapB;
        this.callDoubleTapB = other.callDoubleTapB;
        this.callTrippleTapB = other.callTrippleTapB;
        this.callTrippleHold2SecB = other.callTrippleHold2SecB;
        this.callHold2SecB = other.callHold2SecB;

        this.callSingleTapC = other.callSingleTapC;
        this.callDoubleTapC = other.callDoubleTapC;
        this.callTrippleTapC = other.callTrippleTapC;
        this.callTrippleHold2SecC = other.callTrippleHold2SecC;
        this.callHold2SecC = other.callHold2SecC;

        this.callSingleTapD = other.callSingleTapD;
        this.callDoubleTapD = other.callDoubleTapD;
        this.callTrippleTapD = other.callTrippleTapD;
        this.callTrippleHold2SecD = other.callTrippleHold2SecD;
        this.callHold2SecD = other.callHold2SecD;

        // Copying enum references shares no per-object state, because each constant is a single
        // instance. The selected flag on a constant is still seen by every holder of it.
        this.streamSingleTap = other.streamSingleTap;
        this.streamDoubleTap = other.streamDoubleTap;
        this.streamTrippleTap = other.streamTrippleTap;
        this.streamTrippleHold2Sec = other.streamTrippleHold2Sec;
        this.streamHold2Sec = other.streamHold2Sec;

        try {
            // The 36-layout fields are copied even when null, so the object's layout follows the
            // source's.
            this.callHold4SecA = other.callHold4SecA;
            this.callHold4SecB = other.callHold4SecB;
            this.callHold4SecC = other.callHold4SecC;
            this.callHold4SecD = other.callHold4SecD;
            this.streamHold4Sec = other.streamHold4Sec;

            this.streamSingleTapAlt = other.streamSingleTapAlt;
            this.streamDoubleTapAlt = other.streamDoubleTapAlt;
            this.streamTrippleTapAlt = other.streamTrippleTapAlt;
            this.streamTrippleHold2SecAlt = other.streamTrippleHold2SecAlt;
            this.streamHold2SecAlt = other.streamHold2SecAlt;
            this.streamHold4SecAlt = other.streamHold4SecAlt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The 42-layout fields are copied the same way. A source without double-hold values
            // leaves getCallDoubleHold2Sec returning NOT_AVAILABLE here.
            this.callDoubleHold2SecA = other.callDoubleHold2SecA;
            this.callDoubleHold2SecB = other.callDoubleHold2SecB;
            this.callDoubleHold2SecC = other.callDoubleHold2SecC;
            this.callDoubleHold2SecD = other.callDoubleHold2SecD;
            this.streamDoubleHold2Sec = other.streamDoubleHold2Sec;

            this.streamDoubleHold2SecAlt = other.streamDoubleHold2SecAlt;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Media-side actions. Each constant pairs the byte sent to or read from the device with icon
     * and label resource ids for display. Bytes with no constant, such as 0x06, are read back as
     * NOT_AVAILABLE.
     */
    public enum StreamFunction {

        MUSIC_PLAY_PAUSE((byte) 0x00, R.drawable.ic_stream_play_pause_light, R.string.play_pause),
        MUSIC_STOP((byte) 0x01, R.drawable.ic_stream_stop_light, R.string.stop),
        ENABLE_DISABLE_VOICE_ASSISTANT((byte) 0x02, R.drawable.ic_stream_voice_assistant_light, R.string.voice_assistant),
        MUSIC_NEXT_TRACK((byte) 0x03, R.drawable.ic_stream_next_track_light, R.string.next_track),
        MUSIC_PREVIOUS_TRACK((byte) 0x04, R.drawable.ic_stream_previous_track_light, R.string.previous_track),
        ANC_ON_OFF_TRANSPARENCY((byte) 0x05, R.drawable.ic_anc_final, R.string.anc),
        ENABLE_DISABLE_GAMING_MODE((byte) 0x07, R.drawable.ic_gaming_mode, R.string.game_mode_assign),
        VOLUME_UP((byte) 0x09, R.drawable.ic_volume_up, R.string.volume_up),
        VOLUME_DOWN((byte) 0x0A, R.drawable.ic_volume_down, R.string.volume_down),
        /**
         * Declared after VOLUME_DOWN although its byte is 0x08. getByValue matches on the byte, so
         * declaration order does not affect lookup.
         */
        PAIRING((byte) 0x08, R.drawable.ic_bluetooth_small, R.string.bluetooth_pair),
        /**
         * DISABLE and NOT_AVAILABLE share one icon and label, so a display cannot tell them apart,
         * but they keep distinct bytes on the wire.
         */
        DISABLE((byte) 0xFE, R.drawable.ic_stream_disabled, R.string.unassign),
        NOT_AVAILABLE((byte) 0xFF, R.drawable.ic_stream_disabled, R.string.unassign);

        public final byte value;

        public final int resourceIcon;
        public final int resourceLabel;
        /**
         * Mutable state on an enum constant is global: setting it on VOLUME_UP affects every
         * reference to VOLUME_UP in the process.
         */
        public boolean selected = false;

        StreamFunction(byte value, int resourceIcon, int resourceLabel) {
            this.value = value;
            this.resourceIcon = resourceIcon;
            this.resourceLabel = resourceLabel;

        }

        /**
         * Linear scan over all constants, returning the one whose byte matches. The bytes are
         * distinct, so at most one can match. A byte with no constant, for example 0x0B, returns
         * NOT_AVAILABLE and never null, and 0xFF also matches NOT_AVAILABLE directly.
         */
        public static StreamFunction getByValue(byte value) {
            StreamFunction[] enabled = StreamFunction.values();
            for (StreamFunction enable : enabled) {
                if (enable.getValue() == value) return enable;
            }
            return NOT_AVAILABLE;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Call-side actions with wire bytes 0x00 to 0x06 plus DISABLE and NOT_AVAILABLE. ANSWER and
     * END_CALL share an icon and label, as do ANSWER_AND_SWITCH_TO_NEW_CALL and SWITCH_CALL, which
     * matches how the setCall methods write each of those pairs together across slots.
     */
    public enum CallFunction {
        ANSWER((byte) 0x00, R.drawable.ic_strem_call_answer_drop_light, R.string.pickup_hangup),
        REJECT((byte) 0x01, R.drawable.ic_stream_call_reject, R.string.reject_call),
        END_CALL((byte) 0x02, R.drawable.ic_strem_call_answer_drop_light, R.string.pickup_hangup),
        ANSWER_AND_SWITCH_TO_NEW_CALL((byte) 0x03, R.drawable.ic_stream_call_answer_switch_light, R.string.answer_switch),
        SWITCH_CALL((byte) 0x04, R.drawable.ic_stream_call_answer_switch_light, R.string.answer_switch),
        VOLUME_UP((byte) 0x05, R.drawable.ic_volume_up, R.string.volume_up),
        VOLUME_DOWN((byte) 0x06, R.drawable.ic_volume_down, R.string.volume_down),
        DISABLE((byte) 0xFE, R.drawable.ic_stream_disabled, R.string.unassign),
        NOT_AVAILABLE((byte) 0xFF, R.drawable.ic_stream_disabled, R.string.unassign);
        public final byte value;
        public final int resourceIcon;
        public final int resourceLabel;
        public boolean selected = false;

        CallFunction(byte value, int resourceIcon, int resourceLabel) {
            this.value = value;
            this.resourceIcon = resourceIcon;
            this.resourceLabel = resourceLabel;
        }

        /**
         * Same lookup rule as StreamFunction.getByValue: a byte matching no constant, such as
         * 0x07, gives NOT_AVAILABLE.
         */
        public static CallFunction getByValue(byte value) {
            CallFunction[] enabled = CallFunction.values();
            for (CallFunction enable : enabled) {
                if (enable.getValue() == value) return enable;
            }
            return NOT_AVAILABLE;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Dispatches on the gesture type using the stream getters. No branch covers the 4-second hold,
     * and any TapEvent other than the six listed, or null, returns null. The double-hold branch
     * gives NOT_AVAILABLE for a grid without that field, while the other branches return the raw
     * field.
     */
    public StreamFunction getStreamFunctionByTapEvent(TapEvent event) {
        if (event == TapEvent.SINGLETAP) return getStreamSingleTap();
        if (event == TapEvent.DOUBLETAP) return getStreamDoubleTap();
        if (event == TapEvent.TRIPLETAP) return getStreamTrippleTap();
        if (event == TapEvent.TRIPLEHOLD) return getStreamTrippleHold2sec();
        if (event == TapEvent.HOLD2SEC) return getStreamHold2sec();
        if (event == TapEvent.DOUBLEHOLD) return getStreamDoubleHold2sec();
        return null;
    }

    /**
     * Call-side version. Each gesture reduces its four slots to one value through the matching
     * getCall method. The double-hold branch gives NOT_AVAILABLE when any slot's double-hold is
     * unset. An unlisted event, or null, returns null.
     */
    public CallFunction getCallFunctionByTapEvent(TapEvent event) {
        if (event == TapEvent.SINGLETAP) return getCallSingleTap();
        if (event == TapEvent.DOUBLETAP) return getCallDoubleTap();
        if (event == TapEvent.TRIPLETAP) return getCallTrippleTap();
        if (event == TapEvent.TRIPLEHOLD) return getCallTrippleHold2Sec();
        if (event == TapEvent.HOLD2SEC) return getCall2Sec();
        if (event == TapEvent.DOUBLEHOLD) return getCallDoubleHold2Sec();
        return null;
    }


    /**
     * The base stream getters return the raw field and give null on an object that was never
     * filled.
     */
    public StreamFunction getStreamSingleTap() {
        return streamSingleTap;
    }

    public StreamFunction getStreamDoubleTap() {
        return streamDoubleTap;
    }

    public StreamFunction getStreamTrippleTap() {
        return streamTrippleTap;
    }

    public StreamFunction getStreamTrippleHold2sec() {
        return streamTrippleHold2Sec;
    }

    public StreamFunction getStreamHold2sec() {
        return streamHold2Sec;
    }

    /**
     * Substitutes NOT_AVAILABLE for null, so a 25-byte grid shows the 4-second hold as unavailable
     * instead of handing the caller null.
     */
    public StreamFunction getStreamHold4sec() {
        return streamHold4Sec == null ? StreamFunction.NOT_AVAILABLE : streamHold4Sec;
    }

    /**
     * Same null substitution for double-hold, which is set only in the 42-byte layout.
     */
    public StreamFunction getStreamDoubleHold2sec() {
        return streamDoubleHold2Sec == null ? StreamFunction.NOT_AVAILABLE : streamDoubleHold2Sec;
    }


    /**
     * Reduces the four single-tap slots to one value: the first, checked A, B, C, D, whose byte is
     * not DISABLE's, or DISABLE if all four are. With the default A = ANSWER it returns ANSWER.
     * After setCallSingleTap(ANSWER_AND_SWITCH_TO_NEW_CALL), A and B are DISABLE, so it returns
     * slot C. NOT_AVAILABLE counts as set. All four fields must be non-null.
     */
    public CallFunction getCallSingleTap() {
        if (callSingleTapA.getValue() != CallFunction.DISABLE.getValue())
            return callSingleTapA;
        else if (callSingleTapB.getValue() != CallFunction.DISABLE.getValue())
            return callSingleTapB;
        else if (callSingleTapC.getValue() != CallFunction.DISABLE.getValue())
            return callSingleTapC;
        else if (callSingleTapD.getValue() != CallFunction.DISABLE.getValue())
            return callSingleTapD;
        else return CallFunction.DISABLE;
    }

    /**
     * Same first-non-DISABLE rule for double tap. With the defaults, A and B are DISABLE, so it
     * returns slot C's ANSWER_AND_SWITCH_TO_NEW_CALL.
     */
    public CallFunction getCallDoubleTap() {
        if (callDoubleTapA.getValue() != CallFunction.DISABLE.getValue())
            return callDoubleTapA;
        else if (callDoubleTapB.getValue() != CallFunction.DISABLE.getValue())
            return callDoubleTapB;
        else if (callDoubleTapC.getValue() != CallFunction.DISABLE.getValue())
            return callDoubleTapC;
        else if (callDoubleTapD.getValue() != CallFunction.DISABLE.getValue())
            return callDoubleTapD;
        else return CallFunction.DISABLE;
    }

    /**
     * Same rule for triple tap. Every default grid leaves all four slots DISABLE, so this returns
     * DISABLE for them.
     */
    public CallFunction getCallTrippleTap() {
        if (callTrippleTapA.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleTapA;
        else if (callTrippleTapB.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleTapB;
        else if (callTrippleTapC.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleTapC;
        else if (callTrippleTapD.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleTapD;
        else return CallFunction.DISABLE;
    }

    /**
     * Same rule for the triple-tap-and-hold gesture. All default grids give DISABLE.
     */
    public CallFunction getCallTrippleHold2Sec() {
        if (callTrippleHold2SecA.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleHold2SecA;
        else if (callTrippleHold2SecB.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleHold2SecB;
        else if (callTrippleHold2SecC.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleHold2SecC;
        else if (callTrippleHold2SecD.getValue() != CallFunction.DISABLE.getValue())
            return callTrippleHold2SecD;
        else return CallFunction.DISABLE;
    }

    /**
     * Same rule for the 2-second hold. The defaults return slot A's REJECT.
     */
    public CallFunction getCall2Sec() {
        if (callHold2SecA.getValue() != CallFunction.DISABLE.getValue())
            return callHold2SecA;
        else if (callHold2SecB.getValue() != CallFunction.DISABLE.getValue())
            return callHold2SecB;
        else if (callHold2SecC.getValue() != CallFunction.DISABLE.getValue())
            return callHold2SecC;
        else if (callHold2SecD.getValue() != CallFunction.DISABLE.getValue())
            return callHold2SecD;
        else return CallFunction.DISABLE;
    }

    /**
     * Returns NOT_AVAILABLE when slot A or slot D lacks a 4-second value, or when B and C both
     * lack one. A 25-byte grid, where all four are null, takes this path. Otherwise the per-slot
     * null checks below keep the scan from dereferencing a missing slot.
     */
    public CallFunction getCall4Sec() {
        if (callHold4SecA == null || (callHold4SecB == null && callHold4SecC == null) || callHold4SecD == null) {
            return CallFunction.NOT_AVAILABLE;
        }

        // First non-DISABLE slot in A, B, C, D order. Every default grid sets all four to DISABLE,
        // so this falls through to DISABLE.
        if (callHold4SecA != null && callHold4SecA.getValue() != CallFunction.DISABLE.getValue())
            return callHold4SecA;
        else if (callHold4SecB != null && callHold4SecB.getValue() != CallFunction.DISABLE.getValue())
            return callHold4SecB;
        else if (callHold4SecC != null && callHold4SecC.getValue() != CallFunction.DISABLE.getValue())
            return callHold4SecC;
        else if (callHold4SecD != null && callHold4SecD.getValue() != CallFunction.DISABLE.getValue())
            return callHold4SecD;
        else return CallFunction.DISABLE;
    }

    /**
     * Any missing call double-hold slot makes the gesture report NOT_AVAILABLE. That is the case
     * for the 25- and 36-byte grids, where these fields stay null.
     */
    public CallFunction getCallDoubleHold2Sec() {
        if (callDoubleHold2SecA == null || callDoubleHold2SecB == null || callDoubleHold2SecC == null || callDoubleHold2SecD == null)
            return CallFunction.NOT_AVAILABLE;
        if (callDoubleHold2SecB != null && callDoubleHold2SecB.getValue() != CallFunction.DISABLE.getValue())
            return callDoubleHold2SecB;
        else if (callDoubleHold2SecC != null && callDoubleHold2SecC.getValue() != CallFunction.DISABLE.getValue())
            return callDoubleHold2SecC;
        else if (callDoubleHold2SecD != null && callDoubleHold2SecD.getValue() != CallFunction.DISABLE.getValue())
            return callDoubleHold2SecD;
        else return CallFunction.DISABLE;
    }

    /**
     * Assigns one media action to single tap in both the base and the Alt stream groups. It then
     * writes the whole grid to the device and replaces this object with the grid read back. The
     * read must follow the write, because clone takes whatever the device reports. Returns true
     * whenever no exception was thrown, false after printing one. A null action throws
     * NullPointerException before the try.
     */
    public boolean setCommonSingleTap(String deviceAddress, RazerBleAdapter razerBleAdapter, StreamFunction streamFunction) {
        this.streamSingleTap = streamFunction;
        this.streamSingleTapAlt = streamFunction;
        // A volume action goes on the base field only, and the Alt copy becomes DISABLE. Choosing
        // VOLUME_UP therefore gives streamSingleTap = VOLUME_UP and streamSingleTapAlt = DISABLE.
        if (streamFunction.getValue() == StreamFunction.VOLUME_UP.getValue()) {
            this.streamSingleTap = StreamFunction.VOLUME_UP;
            this.streamSingleTapAlt = StreamFunction.DISABLE;
        }
        if (streamFunction.getValue() == StreamFunction.VOLUME_DOWN.getValue()) {
            this.streamSingleTap = StreamFunction.VOLUME_DOWN;
            this.streamSingleTapAlt = StreamFunction.DISABLE;
        }
        // The write and read-back are in one try, so a failure in either leaves this object
        // holding the locally edited values instead of the device's.
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the shared default for the chosen side and then reloads this object from the device.
     * If no default has been stored, the null grid makes the command builder throw, and the method
     * returns false with this object unchanged.
     */
    public boolean resetTouchMapping(String deviceAddress, RazerBleAdapter razerBleAdapter, boolean left) {
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, getDefaultSettings(left));
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same write-both-groups, volume-to-base-only, write-then-reload sequence as
     * setCommonSingleTap, applied to double tap.
     */
    public boolean setCommonDoubleTap(String deviceAddress, RazerBleAdapter razerBleAdapter, StreamFunction streamFunction) {
        this.streamDoubleTap = streamFunction;
        this.streamDoubleTapAlt = streamFunction;
        if (streamFunction.getValue() == StreamFunction.VOLUME_UP.getValue()) {
            this.streamDoubleTap = StreamFunction.VOLUME_UP;
            this.streamDoubleTapAlt = StreamFunction.DISABLE;
        }
        if (streamFunction.getValue() == StreamFunction.VOLUME_DOWN.getValue()) {
            this.streamDoubleTap = StreamFunction.VOLUME_DOWN;
            this.streamDoubleTapAlt = StreamFunction.DISABLE;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Triple-tap version of the same sequence. The Alt copy becomes DISABLE for either volume
     * action.
     */
    public boolean setCommonTrippleTap(String deviceAddress, RazerBleAdapter razerBleAdapter, StreamFunction streamFunction) {
        this.streamTrippleTap = streamFunction;
        this.streamTrippleTapAlt = streamFunction;
        if (streamFunction.getValue() == StreamFunction.VOLUME_UP.getValue()) {
            this.streamTrippleTap = StreamFunction.VOLUME_UP;
            this.streamTrippleTapAlt = StreamFunction.DISABLE;
        }
        if (streamFunction.getValue() == StreamFunction.VOLUME_DOWN.getValue()) {
            this.streamTrippleTap = StreamFunction.VOLUME_DOWN;
            this.streamTrippleTapAlt = StreamFunction.DISABLE;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Triple-tap-and-hold version. Writing a non-null Alt field means a 25-byte grid still lacks
     * the other optional fields, so it keeps being sent in the 25-byte layout.
     */
    public boolean setCommonTrippleHold2Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, StreamFunction streamFunction) {
        this.streamTrippleHold2Sec = streamFunction;
        this.streamTrippleHold2SecAlt = streamFunction;
        if (streamFunction.getValue() == StreamFunction.VOLUME_UP.getValue()) {
            this.streamTrippleHold2Sec = StreamFunction.VOLUME_UP;
            this.streamTrippleHold2SecAlt = StreamFunction.DISABLE;
        }
        if (streamFunction.getValue() == StreamFunction.VOLUME_DOWN.getValue()) {
            this.streamTrippleHold2Sec = StreamFunction.VOLUME_DOWN;
            this.streamTrippleHold2SecAlt = StreamFunction.DISABLE;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Double-hold stream version. Both double-hold fields are set here, so the 42-byte command can
     * read them, but that layout is chosen only when the call double-hold slots are also set.
     */
    public boolean setCommonDoubleHold2Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, StreamFunction streamFunction) {
        this.streamDoubleHold2Sec = streamFunction;
        this.streamDoubleHold2SecAlt = streamFunction;
        if (streamFunction.getValue() == StreamFunction.VOLUME_UP.getValue()) {
            this.streamDoubleHold2Sec = StreamFunction.VOLUME_UP;
            this.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        }
        if (streamFunction.getValue() == StreamFunction.VOLUME_DOWN.getValue()) {
            this.streamDoubleHold2Sec = StreamFunction.VOLUME_DOWN;
            this.streamDoubleHold2SecAlt = StreamFunction.DISABLE;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 2-second hold version. Choosing VOLUME_DOWN gives streamHold2Sec = VOLUME_DOWN and
     * streamHold2SecAlt = DISABLE.
     */
    public boolean setCommonHold2Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, StreamFunction streamFunction) {
        this.streamHold2Sec = streamFunction;
        this.streamHold2SecAlt = streamFunction;
        if (streamFunction.getValue() == StreamFunction.VOLUME_UP.getValue()) {
            this.streamHold2Sec = StreamFunction.VOLUME_UP;
            this.streamHold2SecAlt = StreamFunction.DISABLE;
        }
        if (streamFunction.getValue() == StreamFunction.VOLUME_DOWN.getValue()) {
            this.streamHold2Sec = StreamFunction.VOLUME_DOWN;
            this.streamHold2SecAlt = StreamFunction.DISABLE;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other stream setters, this has no volume special case, so both 4-second fields
     * get the same action whatever it is.
     */
    public boolean setCommonHold4Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, StreamFunction streamFunction) {
        this.streamHold4Sec = streamFunction;
        this.streamHold4SecAlt = streamFunction;
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expands one chosen call action into the four-slot pattern the device stores, then writes and
     * reloads the grid. ANSWER or END_CALL gives A/B = ANSWER/END_CALL.
     * ANSWER_AND_SWITCH_TO_NEW_CALL gives C/D = it and SWITCH_CALL. REJECT goes to A and C. Volume
     * actions fill all four slots. SWITCH_CALL or NOT_AVAILABLE matches no branch, so the slots
     * stay as they were but the grid is still written.
     */
    public boolean setCallSingleTap(String deviceAddress, RazerBleAdapter razerBleAdapter, CallFunction callFunction) {
        // Either half of the answer/end pair produces the same slot pattern, so getCallSingleTap
        // then reports ANSWER from slot A.
        if (callFunction.getValue() == CallFunction.ANSWER.getValue() || callFunction.getValue() == CallFunction.END_CALL.getValue()) {
            this.callSingleTapA = CallFunction.ANSWER;
            this.callSingleTapB = CallFunction.END_CALL;
            this.callSingleTapC = CallFunction.DISABLE;
            this.callSingleTapD = CallFunction.DISABLE;
        }
        // Slots A and B go to DISABLE so that getCallSingleTap skips to slot C and reports this
        // action.
        if (callFunction.getValue() == CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL.getValue()) {
            this.callSingleTapA = CallFunction.DISABLE;
            this.callSingleTapB = CallFunction.DISABLE;
            this.callSingleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
            this.callSingleTapD = CallFunction.SWITCH_CALL;
        }
        // REJECT is written to A and C, with B and D disabled. getCallSingleTap therefore returns
        // slot A's REJECT.
        if (callFunction.getValue() == CallFunction.REJECT.getValue()) {
            this.callSingleTapA = CallFunction.REJECT;
            this.callSingleTapB = CallFunction.DISABLE;
            this.callSingleTapC = CallFunction.REJECT;
            this.callSingleTapD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.DISABLE.getValue()) {
            this.callSingleTapA = CallFunction.DISABLE;
            this.callSingleTapB = CallFunction.DISABLE;
            this.callSingleTapC = CallFunction.DISABLE;
            this.callSingleTapD = CallFunction.DISABLE;
        }
        // A volume action is written to all four slots, so the gesture adjusts volume whichever
        // slot the device uses.
        if (callFunction.getValue() == CallFunction.VOLUME_UP.getValue()) {
            this.callSingleTapA = CallFunction.VOLUME_UP;
            this.callSingleTapB = CallFunction.VOLUME_UP;
            this.callSingleTapC = CallFunction.VOLUME_UP;
            this.callSingleTapD = CallFunction.VOLUME_UP;
        }
        if (callFunction.getValue() == CallFunction.VOLUME_DOWN.getValue()) {
            this.callSingleTapA = CallFunction.VOLUME_DOWN;
            this.callSingleTapB = CallFunction.VOLUME_DOWN;
            this.callSingleTapC = CallFunction.VOLUME_DOWN;
            this.callSingleTapD = CallFunction.VOLUME_DOWN;
        }
        // Same write-then-reload step as the stream setters. True means only that neither call
        // threw, since the status result of setTouchFunctions is not returned.
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Double-tap copy of setCallSingleTap's slot patterns. Choosing END_CALL, for instance, still
     * writes ANSWER to A and END_CALL to B.
     */
    public boolean setCallDoubleTap(String deviceAddress, RazerBleAdapter razerBleAdapter, CallFunction callFunction) {
        if (callFunction.getValue() == CallFunction.ANSWER.getValue() || callFunction.getValue() == CallFunction.END_CALL.getValue()) {
            this.callDoubleTapA = CallFunction.ANSWER;
            this.callDoubleTapB = CallFunction.END_CALL;
            this.callDoubleTapC = CallFunction.DISABLE;
            this.callDoubleTapD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL.getValue()) {
            this.callDoubleTapA = CallFunction.DISABLE;
            this.callDoubleTapB = CallFunction.DISABLE;
            this.callDoubleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
            this.callDoubleTapD = CallFunction.SWITCH_CALL;
        }
        if (callFunction.getValue() == CallFunction.REJECT.getValue()) {
            this.callDoubleTapA = CallFunction.REJECT;
            this.callDoubleTapB = CallFunction.DISABLE;
            this.callDoubleTapC = CallFunction.REJECT;
            this.callDoubleTapD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.DISABLE.getValue()) {
            this.callDoubleTapA = CallFunction.DISABLE;
            this.callDoubleTapB = CallFunction.DISABLE;
            this.callDoubleTapC = CallFunction.DISABLE;
            this.callDoubleTapD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.VOLUME_UP.getValue()) {
            this.callDoubleTapA = CallFunction.VOLUME_UP;
            this.callDoubleTapB = CallFunction.VOLUME_UP;
            this.callDoubleTapC = CallFunction.VOLUME_UP;
            this.callDoubleTapD = CallFunction.VOLUME_UP;
        }

        if (callFunction.getValue() == CallFunction.VOLUME_DOWN.getValue()) {
            this.callDoubleTapA = CallFunction.VOLUME_DOWN;
            this.callDoubleTapB = CallFunction.VOLUME_DOWN;
            this.callDoubleTapC = CallFunction.VOLUME_DOWN;
            this.callDoubleTapD = CallFunction.VOLUME_DOWN;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Triple-tap copy of the same slot patterns. An action that matches no branch leaves the four
     * triple-tap slots unchanged before the write.
     */
    public boolean setCallTrippleTap(String deviceAddress, RazerBleAdapter razerBleAdapter, CallFunction callFunction) {
        if (callFunction.getValue() == CallFunction.ANSWER.getValue() || callFunction.getValue() == CallFunction.END_CALL.getValue()) {
            this.callTrippleTapA = CallFunction.ANSWER;
            this.callTrippleTapB = CallFunction.END_CALL;
            this.callTrippleTapC = CallFunction.DISABLE;
            this.callTrippleTapD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL.getValue()) {
            this.callTrippleTapA = CallFunction.DISABLE;
            this.callTrippleTapB = CallFunction.DISABLE;
            this.callTrippleTapC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
            this.callTrippleTapD = CallFunction.SWITCH_CALL;
        }
        if (callFunction.getValue() == CallFunction.REJECT.getValue()) {
            this.callTrippleTapA = CallFunction.REJECT;
            this.callTrippleTapB = CallFunction.DISABLE;
            this.callTrippleTapC = CallFunction.REJECT;
            this.callTrippleTapD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.DISABLE.getValue()) {
            this.callTrippleTapA = CallFunction.DISABLE;
            this.callTrippleTapB = CallFunction.DISABLE;
            this.callTrippleTapC = CallFunction.DISABLE;
            this.callTrippleTapD = CallFunction.DISABLE;
        }

        if (callFunction.getValue() == CallFunction.VOLUME_UP.getValue()) {
            this.callTrippleTapA = CallFunction.VOLUME_UP;
            this.callTrippleTapB = CallFunction.VOLUME_UP;
            this.callTrippleTapC = CallFunction.VOLUME_UP;
            this.callTrippleTapD = CallFunction.VOLUME_UP;
        }


        if (callFunction.getValue() == CallFunction.VOLUME_DOWN.getValue()) {
            this.callTrippleTapA = CallFunction.VOLUME_DOWN;
            this.callTrippleTapB = CallFunction.VOLUME_DOWN;
            this.callTrippleTapC = CallFunction.VOLUME_DOWN;
            this.callTrippleTapD = CallFunction.VOLUME_DOWN;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Double-hold version. Writing all four slots makes getCallDoubleHold2Sec report a value
     * instead of NOT_AVAILABLE, and makes the command builder consider the 42-byte layout once the
     * other optional fields are set.
     */
    public boolean setCallDoubleHold2Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, CallFunction callFunction) {
        if (callFunction.getValue() == CallFunction.ANSWER.getValue() || callFunction.getValue() == CallFunction.END_CALL.getValue()) {
            this.callDoubleHold2SecA = CallFunction.ANSWER;
            this.callDoubleHold2SecB = CallFunction.END_CALL;
            this.callDoubleHold2SecC = CallFunction.DISABLE;
            this.callDoubleHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL.getValue()) {
            this.callDoubleHold2SecA = CallFunction.DISABLE;
            this.callDoubleHold2SecB = CallFunction.DISABLE;
            this.callDoubleHold2SecC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
            this.callDoubleHold2SecD = CallFunction.SWITCH_CALL;
        }
        if (callFunction.getValue() == CallFunction.REJECT.getValue()) {
            this.callDoubleHold2SecA = CallFunction.REJECT;
            this.callDoubleHold2SecB = CallFunction.DISABLE;
            this.callDoubleHold2SecC = CallFunction.REJECT;
            this.callDoubleHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.DISABLE.getValue()) {
            this.callDoubleHold2SecA = CallFunction.DISABLE;
            this.callDoubleHold2SecB = CallFunction.DISABLE;
            this.callDoubleHold2SecC = CallFunction.DISABLE;
            this.callDoubleHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.VOLUME_UP.getValue()) {
            this.callDoubleHold2SecA = CallFunction.VOLUME_UP;
            this.callDoubleHold2SecB = CallFunction.VOLUME_UP;
            this.callDoubleHold2SecC = CallFunction.VOLUME_UP;
            this.callDoubleHold2SecD = CallFunction.VOLUME_UP;
        }
        if (callFunction.getValue() == CallFunction.VOLUME_DOWN.getValue()) {
            this.callDoubleHold2SecA = CallFunction.VOLUME_DOWN;
            this.callDoubleHold2SecB = CallFunction.VOLUME_DOWN;
            this.callDoubleHold2SecC = CallFunction.VOLUME_DOWN;
            this.callDoubleHold2SecD = CallFunction.VOLUME_DOWN;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Triple-tap-and-hold version of the same slot patterns, followed by the write-then-reload
     * step.
     */
    public boolean setCallTrippleHold2Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, CallFunction callFunction) {
        if (callFunction.getValue() == CallFunction.ANSWER.getValue() || callFunction.getValue() == CallFunction.END_CALL.getValue()) {
            this.callTrippleHold2SecA = CallFunction.ANSWER;
            this.callTrippleHold2SecB = CallFunction.END_CALL;
            this.callTrippleHold2SecC = CallFunction.DISABLE;
            this.callTrippleHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL.getValue()) {
            this.callTrippleHold2SecA = CallFunction.DISABLE;
            this.callTrippleHold2SecB = CallFunction.DISABLE;
            this.callTrippleHold2SecC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
            this.callTrippleHold2SecD = CallFunction.SWITCH_CALL;
        }
        if (callFunction.getValue() == CallFunction.REJECT.getValue()) {
            this.callTrippleHold2SecA = CallFunction.REJECT;
            this.callTrippleHold2SecB = CallFunction.DISABLE;
            this.callTrippleHold2SecC = CallFunction.REJECT;
            this.callTrippleHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.DISABLE.getValue()) {
            this.callTrippleHold2SecA = CallFunction.DISABLE;
            this.callTrippleHold2SecB = CallFunction.DISABLE;
            this.callTrippleHold2SecC = CallFunction.DISABLE;
            this.callTrippleHold2SecD = CallFunction.DISABLE;
        }

        if (callFunction.getValue() == CallFunction.VOLUME_UP.getValue()) {
            this.callTrippleHold2SecA = CallFunction.VOLUME_UP;
            this.callTrippleHold2SecB = CallFunction.VOLUME_UP;
            this.callTrippleHold2SecC = CallFunction.VOLUME_UP;
            this.callTrippleHold2SecD = CallFunction.VOLUME_UP;
        }

        if (callFunction.getValue() == CallFunction.VOLUME_DOWN.getValue()) {
            this.callTrippleHold2SecA = CallFunction.VOLUME_DOWN;
            this.callTrippleHold2SecB = CallFunction.VOLUME_DOWN;
            this.callTrippleHold2SecC = CallFunction.VOLUME_DOWN;
            this.callTrippleHold2SecD = CallFunction.VOLUME_DOWN;
        }
        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 4-second hold version. It fills all four call Hold4Sec slots, but a grid whose Alt or stream
     * Hold4Sec fields are still null keeps being sent in the 25-byte layout without them.
     */
    public boolean setCallHold4Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, CallFunction callFunction) {
        if (callFunction.getValue() == CallFunction.ANSWER.getValue() || callFunction.getValue() == CallFunction.END_CALL.getValue()) {
            this.callHold4SecA = CallFunction.ANSWER;
            this.callHold4SecB = CallFunction.END_CALL;
            this.callHold4SecC = CallFunction.DISABLE;
            this.callHold4SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL.getValue()) {
            this.callHold4SecA = CallFunction.DISABLE;
            this.callHold4SecB = CallFunction.DISABLE;
            this.callHold4SecC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
            this.callHold4SecD = CallFunction.SWITCH_CALL;
        }
        if (callFunction.getValue() == CallFunction.REJECT.getValue()) {
            this.callHold4SecA = CallFunction.REJECT;
            this.callHold4SecB = CallFunction.DISABLE;
            this.callHold4SecC = CallFunction.REJECT;
            this.callHold4SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.DISABLE.getValue()) {
            this.callHold4SecA = CallFunction.DISABLE;
            this.callHold4SecB = CallFunction.DISABLE;
            this.callHold4SecC = CallFunction.DISABLE;
            this.callHold4SecD = CallFunction.DISABLE;
        }

        if (callFunction.getValue() == CallFunction.VOLUME_UP.getValue()) {
            this.callHold4SecA = CallFunction.VOLUME_UP;
            this.callHold4SecB = CallFunction.VOLUME_UP;
            this.callHold4SecC = CallFunction.VOLUME_UP;
            this.callHold4SecD = CallFunction.VOLUME_UP;
        }

        if (callFunction.getValue() == CallFunction.VOLUME_DOWN.getValue()) {
            this.callHold4SecA = CallFunction.VOLUME_DOWN;
            this.callHold4SecB = CallFunction.VOLUME_DOWN;
            this.callHold4SecC = CallFunction.VOLUME_DOWN;
            this.callHold4SecD = CallFunction.VOLUME_DOWN;
        }

        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 2-second hold version. Choosing REJECT reproduces the default pattern in which A and C hold
     * REJECT.
     */
    public boolean setCallHold2Sec(String deviceAddress, RazerBleAdapter razerBleAdapter, CallFunction callFunction) {
        if (callFunction.getValue() == CallFunction.ANSWER.getValue() || callFunction.getValue() == CallFunction.END_CALL.getValue()) {
            this.callHold2SecA = CallFunction.ANSWER;
            this.callHold2SecB = CallFunction.END_CALL;
            this.callHold2SecC = CallFunction.DISABLE;
            this.callHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL.getValue()) {
            this.callHold2SecA = CallFunction.DISABLE;
            this.callHold2SecB = CallFunction.DISABLE;
            this.callHold2SecC = CallFunction.ANSWER_AND_SWITCH_TO_NEW_CALL;
            this.callHold2SecD = CallFunction.SWITCH_CALL;
        }
        if (callFunction.getValue() == CallFunction.REJECT.getValue()) {
            this.callHold2SecA = CallFunction.REJECT;
            this.callHold2SecB = CallFunction.DISABLE;
            this.callHold2SecC = CallFunction.REJECT;
            this.callHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.DISABLE.getValue()) {
            this.callHold2SecA = CallFunction.DISABLE;
            this.callHold2SecB = CallFunction.DISABLE;
            this.callHold2SecC = CallFunction.DISABLE;
            this.callHold2SecD = CallFunction.DISABLE;
        }
        if (callFunction.getValue() == CallFunction.VOLUME_UP.getValue()) {
            this.callHold2SecA = CallFunction.VOLUME_UP;
            this.callHold2SecB = CallFunction.VOLUME_UP;
            this.callHold2SecC = CallFunction.VOLUME_UP;
            this.callHold2SecD = CallFunction.VOLUME_UP;
        }
        if (callFunction.getValue() == CallFunction.VOLUME_DOWN.getValue()) {
            this.callHold2SecA = CallFunction.VOLUME_DOWN;
            this.callHold2SecB = CallFunction.VOLUME_DOWN;
            this.callHold2SecC = CallFunction.VOLUME_DOWN;
            this.callHold2SecD = CallFunction.VOLUME_DOWN;
        }

        try {
            TouchFunction.setTouchFunctions(deviceAddress, razerBleAdapter, this);
            this.clone(TouchFunction.getTouchFunction(deviceAddress, razerBleAdapter));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists only the 25 base fields, one per line, as the constant name followed by " value:" and
     * its hex byte, for example "ANSWER value:00". Optional fields are never shown, and an
     * unfilled base field throws NullPointerException.
     */
    @Override
    public String toString() {
        return
                "TouchFunction" +
                        " " + callSingleTapA +
                        " value:" + toString(callSingleTapA.getValue()) +
                        "\n" + callDoubleTapA + " value:" + toString(callDoubleTapA.getValue()) +
                        "\n" + callTrippleTapA + " value:" + toString(callTrippleTapA.getValue()) +
                        "\n" + callTrippleHold2SecA + " value:" + toString(callTrippleHold2SecA.getValue()) +
                        "\n" + callHold2SecA + " value:" + toString(callHold2SecA.getValue()) +
                        "\n" + callSingleTapB + " value:" + toString(callSingleTapB.getValue()) +
                        "\n" + callDoubleTapB + " value:" + toString(callDoubleTapB.getValue()) +
                        "\n" + callTrippleTapB + " value:" + toString(callTrippleTapB.getValue()) +
                        "\n" + callTrippleHold2SecB + " value:" + toString(callTrippleHold2SecB.getValue()) +
                        "\n" + callHold2SecB + " value:" + toString(callHold2SecB.getValue()) +
                        "\n" + callSingleTapC + " value:" + toString(callSingleTapC.getValue()) +
                        "\n" + callDoubleTapC + " value:" + toString(callDoubleTapC.getValue()) +
                        "\n" + callTrippleTapC + " value:" + toString(callTrippleTapC.getValue()) +
                        "\n" + callTrippleHold2SecC + " value:" + toString(callTrippleHold2SecC.getValue()) +
                        "\n" + callHold2SecC + " value:" + toString(callHold2SecC.getValue()) +
                        "\n" + callSingleTapD + " value:" + toString(callSingleTapD.getValue()) +
                        "\n" + callDoubleTapD + " value:" + toString(callDoubleTapD.getValue()) +
                        "\n" + callTrippleTapD + " value:" + toString(callTrippleTapD.getValue()) +
                        "\n" + callTrippleHold2SecD + " value:" + toString(callTrippleHold2SecD.getValue()) +
                        "\n" + callHold2SecD + " value:" + toString(callHold2SecD.getValue()) +
                        "\n" + streamSingleTap + " value:" + toString(streamSingleTap.getValue()) +
                        "\n" + streamDoubleTap + " value:" + toString(streamDoubleTap.getValue()) +
                        "\n" + streamTrippleTap + " value:" + toString(streamTrippleTap.getValue()) +
                        "\n" + streamTrippleHold2Sec + " value:" + toString(streamTrippleHold2Sec.getValue()) +
                        "\n" + streamHold2Sec + " value:" + toString(streamHold2Sec.getValue())
                        + "\n";
    }
}
