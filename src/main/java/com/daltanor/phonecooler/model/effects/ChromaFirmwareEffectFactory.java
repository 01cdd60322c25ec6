/*
 * Builds the byte commands that set lighting effects and brightness, in two formats. The
 * wired-style builders produce fixed 90-byte packets made of a ChromaProtocolHelper header, the
 * effect bytes, zero padding, a checksum over everything before it and one trailing zero. The BLE
 * builders instead put a Bluetooth header, sized by the payload, in front of the 10-byte
 * configuration from createBleEffectrConfiguration. The BLE get, off, timeout and brightness
 * commands come straight from ChromaProtocolHelper. createFirmwareEffectData and
 * createBluetoothFirmwareEffectData choose a builder from an Effect's subclass and colours.
 */
package com.daltanor.phonecooler.model.effects;

import android.graphics.Color;

import at.favre.lib.bytes.Bytes;

import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import java.util.ArrayList;

public class ChromaFirmwareEffectFactory {
    /**
     * Every wired builder sizes its padding as PACKET_SIZE minus header, data and the two closing
     * bytes, so each packet totals 90 bytes whatever the header length.
     */
    static final int PACKET_SIZE = 90;

    /**
     * The packet has header argument 3 and no effect bytes, so everything between the header and
     * the checksum is zero.
     */
    public static byte[] offLights() {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);

        // padding up to the packet size, leaving room for checksum and trailing byte
        byte[] dataLength = new byte[PACKET_SIZE - header.length - 2];

        Bytes result = Bytes.wrap(header).append(dataLength);

        // The checksum covers header, data and padding, which are the first 88 bytes, so it has to
        // be computed before the checksum and trailing byte are appended.
        ArrayList<Byte> checksumHelperArray = new ArrayList<Byte>(result.toList());
        byte[] checkSum = new byte[] { ByteArrayhelper.getCheckSum(checksumHelperArray).byteValue() };
        byte[] trample = new byte[] { 0 };

        // append returns a new Bytes, which is why result is reassigned; the array returned is
        // exactly 90 bytes long.
        result = result.append(checkSum, trample);
        ByteArrayhelper.toString(result.array());
        return result.array();
    }

    public static byte[] staticSpectrumCyle(boolean on) {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);
        // Three data bytes: the on flag, a zero and 3, the same value createBleSpectrum passes as
        // its effect byte. With them the padding is 85 minus the header length.
        byte[] data = new byte[] { (byte)(on ? 1 : 0), 0, 3 };
        byte[] dataLength = new byte[PACKET_SIZE - header.length - data.length - 2];

        Bytes result = Bytes.wrap(header).append(data, dataLength);

        ArrayList<Byte> checksumHelperArray = new ArrayList<Byte>(result.toList());
        byte[] checkSum = new byte[] { ByteArrayhelper.getCheckSum(checksumHelperArray).byteValue() };
        byte[] trample = new byte[] { 0 };

        result = result.append(checkSum, trample);
        ByteArrayhelper.toString(result.array());
        return result.array();
    }

    public static byte[] staticWave(boolean on, int direction, int rate) {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);
        // direction and rate are cast straight to bytes, so only their low 8 bits are sent; a rate
        // of 300, for example, goes out as 44.
        byte[] data = new byte[] { (byte)(on ? 1 : 0), 0, 4, (byte) direction, (byte)rate };

        byte[] dataLength = new byte[PACKET_SIZE - header.length - data.length - 2];

        Bytes result = Bytes.wrap(header).append(data, dataLength);

        ArrayList<Byte> checksumHelperArray = new ArrayList<Byte>(result.toList());
        byte[] checkSum = new byte[] { ByteArrayhelper.getCheckSum(checksumHelperArray).byteValue() };
        byte[] trample = new byte[] { 0 };

        result = result.append(checkSum, trample);
        ByteArrayhelper.toString(result.array());
        return result.array();
    }

    public static byte[] staticBreathing(boolean on, Integer color, Integer color2) {
        byte[] data;
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

        // Four cases depending on which colours are given. None sends 3 bytes. One colour adds a
        // count of 1 and its RGB. Two colours add a count of 2 and both RGB triples.
        if (color == null && color2 == null) {
            data = new byte[] { (byte)(on ? 1 : 0), 0, 2 };
        } else if (color != null && color2 == null) {
            data = new byte[] { (byte)(on ? 1 : 0), 0, 2, 0,0,1,
                    (byte) Color.red(color),
                    (byte) Color.green(color),
                    (byte) Color.blue(color)};
        } else if (color != null && color2 != null) {
            data = new byte[] { (byte)(on ? 1 : 0), 0, 2, 0,0,2,
                    (byte) Color.red(color),
                    (byte) Color.green(color),
                    (byte) Color.blue(color),
                    (byte) Color.red(color2),
                    (byte) Color.green(color2),
                    (byte) Color.blue(color2)};
        } else {
            // Only color2 is given here, so it is sent as the single colour with count 1, and the
            // packet matches the one-colour case.
            data = new byte[] { (byte)(on ? 1 : 0), 0, 2, 0,0,1,
                    (byte) Color.red(color2),
                    (byte) Color.green(color2),
                    (byte) Color.blue(color2)};
        }

        // The data is 3, 9 or 12 bytes, so the padding is 85, 79 or 76 bytes minus the header
        // length, and the packet still totals 90.
        byte[] dataLength = new byte[PACKET_SIZE - header.length - data.length - 2];

        Bytes result = Bytes.wrap(header).append(data, dataLength);

        ArrayList<Byte> checksumHelperArray = new ArrayList<Byte>(result.toList());
        byte[] checkSum = new byte[] { ByteArrayhelper.getCheckSum(checksumHelperArray).byteValue() };
        byte[] trample = new byte[] { 0 };

        result = result.append(checkSum, trample);
        ByteArrayhelper.toString(result.array());
        return result.array();
    }

    /**
     * Clamps brightness to 0..255 before the byte cast, so 300 becomes 255 and -5 becomes 0.
     * Without the clamp, 300 would wrap to 44.
     */
    public static byte[] createBrightnessComand(int brightness, boolean on) {
        if(brightness > 255)
            brightness = 255;
        if(brightness < 0)
            brightness = 0;

        byte[] header = ChromaProtocolHelper.createBrightnessHeader(3);
        byte[] data = new byte[] { (byte)(on ? 1 : 0), 0, (byte)brightness };
        byte[] dataLength = new byte[PACKET_SIZE - header.length - data.length - 2];

        Bytes result = Bytes.wrap(header).append(data, dataLength);

        ArrayList<Byte> checksumHelperArray = new ArrayList<Byte>(result.toList());
        byte[] checkSum = new byte[] { ByteArrayhelper.getCheckSum(checksumHelperArray).byteValue() };
        byte[] trample = new byte[] { 0 };

        result = result.append(checkSum, trample);
        ByteArrayhelper.toString(result.array());
        return result.array();
    }

    /**
     * Returns the 10-byte configuration used by every BLE set-effect builder: effect, direction,
     * wavezone, colour count, then two RGB triples.
     */
    public static byte[] createBleEffectrConfiguration(int effect, int direction, int wavezone, Integer color, Integer color2) {
        ArrayList<Byte> arrayList = new ArrayList<Byte>();
        arrayList.add((byte)(effect & 0xff));
        arrayList.add((byte)direction);
        arrayList.add((byte)wavezone);

        // The count is 0 with no colours, 1 when only color is set, and 2 otherwise. That includes
        // the case where only color2 is set, in which the first triple goes out as zeros.
        if (color == null && color2 == null) {
            arrayList.add((byte)0);
        } else if (color != null && color2 == null) {
            arrayList.add((byte)1);
        } else {
            arrayList.add((byte)2);
        }

        // Missing colours become 0, so both triples are always written and the length stays at 10.
        if(color == null)
            color = 0;

        if(color2 == null)
            color2 = 0;

        // Color.red, green and blue pick the 8-bit channels of an ARGB int and drop alpha:
        // 0xFF112233 gives 0x11, 0x22, 0x33.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        arrayList.add((byte)(r & 0xff));
        arrayList.add((byte)(g & 0xff));
        arrayList.add((byte)(b & 0xff));
        r = Color.red(color2);
        g = Color.green(color2);
        b = Color.blue(color2);
        arrayList.add((byte)(r & 0xff));
        arrayList.add((byte)(g & 0xff));
        arrayList.add((byte)(b & 0xff));
        Bytes configbytes = Bytes.from(arrayList);
        return configbytes.array();
    }

    public static byte[] createBleStaticColor(int zone, int color, int txVal)
    {
        // Static colour uses effect 1, direction 1, wavezone 1 and one colour. The header receives
        // the config length (10) along with zone and txVal.
        byte[] configbytes = createBleEffectrConfiguration(1, 1, 1, color, null);
        byte[] headerbytes = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) configbytes.length, zone, txVal);
        ByteArrayhelper.toString(headerbytes);
        ByteArrayhelper.toString(configbytes);
        System.out.println("");
        Bytes sends = Bytes.wrap(headerbytes).append(configbytes);
        return sends.array();
    }

    public static byte[] createBleWaveColor(int zone, boolean defaultcolor, int txVal)
    {
        // Wave carries no colours, so its count is 0. defaultcolor selects direction 1, otherwise
        // 2.
        byte[] configbytes = createBleEffectrConfiguration(4, defaultcolor ? 1:2, 1, null, null);
        byte[] headerbytes = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) configbytes.length, zone, txVal);
        ByteArrayhelper.toString(headerbytes);
        ByteArrayhelper.toString(configbytes);
        System.out.println("");
        Bytes sends = Bytes.wrap(headerbytes).append(configbytes);
        return sends.array();
    }

    public static byte[] createBleBreathingColor(int zone, Integer color, Integer secondColor, int txVal)
    {
        // Both colours are passed through, so the count byte follows the null rules of
        // createBleEffectrConfiguration.
        byte[] configbytes = createBleEffectrConfiguration(2, 1, 1, color, secondColor);
        byte[] headerbytes = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) configbytes.length, zone, txVal);
        ByteArrayhelper.toString(headerbytes);
        ByteArrayhelper.toString(configbytes);
        System.out.println("");
        Bytes sends = Bytes.wrap(headerbytes).append(configbytes);
        return sends.array();
    }

    public static byte[] createBleSpectrum(int zone, int txVal)
    {
        // Effect 3 with no colours, so count 0 and both triples are zero.
        byte[] configbytes = createBleEffectrConfiguration(3, 1, 1, null, null);
        byte[] headerbytes = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) configbytes.length, zone, txVal);
        ByteArrayhelper.toString(headerbytes);
        ByteArrayhelper.toString(configbytes);
        System.out.println("");
        Bytes sends = Bytes.wrap(headerbytes).append(configbytes);
        return sends.array();
    }

    public static byte[] createBleGetChromaEffect(int mode, int zone)
    {
        return ChromaProtocolHelper.createBlueoothGetEffectHeader(mode, zone);
    }

    public static byte[] createBleGetBrightness(int mode, int zone)
    {
        return ChromaProtocolHelper.createBlueoothGetBrightnessHeader(mode, zone);
    }

    public static byte[] createBleSetBrightness(int zone, int brighness, int txVal)
    {
        return ChromaProtocolHelper.createBlueoothSetBrightness(zone, brighness, txVal);
    }

    public static byte[] createBleSetEffectOff(int mode, int zone)
    {
        return ChromaProtocolHelper.createBluetoothOffEffect(mode, zone);
    }

    /**
     * The single timeout value is passed for all three of the helper's timeout parameters.
     */
    public static byte[] createBleSetTimeout(short txTimeoudS)
    {
        return ChromaProtocolHelper.createBlueoothSetTimeout(txTimeoudS, txTimeoudS, txTimeoudS);
    }

    public static byte[] createBleStartlight(int zone, int txVal)
    {
        // Unlike the other BLE builders, this one puts the zone in the wavezone byte instead of 1;
        // it uses effect 7 with no colours.
        byte[] configbytes = createBleEffectrConfiguration(7, 1, zone, null, null);
        byte[] headerbytes = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short)configbytes.length, zone, txVal);
        ByteArrayhelper.toString(headerbytes);
        ByteArrayhelper.toString(configbytes);
        System.out.println("");
        Bytes sends = Bytes.wrap(headerbytes).append(configbytes);
        return sends.array();
    }

    public static byte[] createStaticColor(boolean on, int color) {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);
        // Nine data bytes: the on flag, 0, effect 1, two zeros, colour count 1, then the RGB of
        // color. That leaves 79 minus the header length for padding.
        byte[] data = new byte[] {(byte)(on ? 1 : 0), 0,
                1, 0,0,1,
                (byte)((byte) Color.red(color) & 0xff),
                (byte)((byte) Color.green(color) & 0xff),
                (byte)((byte) Color.blue(color) & 0xff) };

        byte[] dataLength = new byte[PACKET_SIZE - header.length - data.length - 2];

        Bytes result = Bytes.wrap(header).append(data, dataLength);

        ArrayList<Byte> checksumHelperArray = new ArrayList<Byte>(result.toList());
        byte[] checkSum = new byte[] { ByteArrayhelper.getCheckSum(checksumHelperArray).byteValue() };
        byte[] trample = new byte[] { 0 };

        result = result.append(checkSum, trample);
        ByteArrayhelper.toString(result.array());
        return result.array();
    }

    /**
     * Only FIRMWARE-type effects are accepted; anything else throws before any colours are read.
     */
    public static byte[] createBluetoothFirmwareEffectData(Effect effect) {
        if(effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
            throw new RuntimeException("invalid effect. this is only for static effects");
        }

        int[] colors = effect.getAdjustedColors();

        byte[] rawcommand = null;

        // The first matching subclass wins. An effect that matches none of them yields null rather
        // than an exception, and every command here is built with txVal 0.
        if(effect instanceof  StaticEffect) {
            // Needs a non-null, non-empty colour array, because it reads the first colour
            // directly.
            rawcommand = createBleStaticColor(effect.zoneIndex, colors[0], 0);
        }
        else if(effect instanceof Wave) {
            // LeftToRight maps to defaultcolor true, which is direction byte 1; any other
            // direction gives 2.
            rawcommand = createBleWaveColor(effect.zoneIndex, ((Wave) effect).getDirection() == Wave.Direction.LeftToRight, 0);
        }
        else if(effect instanceof Starlight){
            rawcommand = createBleStartlight(effect.zoneIndex, 0);
        }
        else if(effect instanceof Breathing){
            // Copies up to two colours. A missing index throws, the exception is swallowed and
            // that slot stays null, so [c] gives (c, null), and an empty or null array gives no
            // colours.
            Integer[] breathColors = new Integer[]{null, null};
            if (colors != null) {
                for (int i = 0; i < 2; i++) {
                    try {
                        breathColors[i] = Integer.valueOf(colors[i]);
                    }catch (Exception ex){};
                }
            }
            rawcommand = createBleBreathingColor(effect.zoneIndex, breathColors[0], breathColors[1], 0);
        }
        else if(effect instanceof Spectrum){
            rawcommand = createBleSpectrum(effect.zoneIndex, 0);
        }

        return rawcommand;

    }

    /**
     * Same dispatch as the BLE version but for the 90-byte wired packets, and here unsupported
     * effects throw instead of returning null.
     */
    public static byte[] createFirmwareEffectData(Effect effect) {
        if(effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
            throw new RuntimeException("invalid effect. this is only for static effects");
        }

        int[] colors = effect.getAdjustedColors();

        byte[] raw;

        if(effect instanceof  Breathing) {
            // Breathing and static both need a non-null array holding at least one colour.
            if(colors.length == 0) {
                throw new RuntimeException("Color required");
            }
            Integer color1 = colors[0];
            Integer color2 = null;
            // The second colour is optional: reading past the end throws and is caught, leaving
            // color2 null for a one-colour breath.
            try {
                color2 = colors[1];
            }catch (Exception ex){};
            raw = staticBreathing(true, color1, color2);
        }
        else if(effect instanceof  Wave) {
            Wave wave = (Wave) effect;

            int rate = wave.getRate();
            // Direction is 1 for LeftToRight and 2 for anything else; staticWave sends the rate
            // unchanged apart from the byte cast.
            int direction = wave.getDirection() == Wave.Direction.LeftToRight ? 1 : 2;

            raw = staticWave(true, direction, rate);
        }
        else if(effect instanceof StaticEffect) {
            if(colors.length == 0) {
                throw new RuntimeException("Color required");
            }

            raw = createStaticColor(true, colors[0]);
        }
        else if(effect instanceof Spectrum) {
            raw = staticSpectrumCyle(true);
        }
        else{
            raw = null;
            StringBuilder exception = new StringBuilder("Not supported effect.");
            exception.append("come on");
            exception.append("............");
            throw new RuntimeException(exception.toString());
        }
        return raw;
    }

}
