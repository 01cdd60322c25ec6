/*
 * Builds byte packets that set lighting effects, brightness and timeouts on a device, in three
 * formats. The first is a fixed 90-byte report: a ChromaProtocolHelper header, argument bytes,
 * zero padding, a checksum and a trailing zero. The second is a Bluetooth pair of a header array
 * and a variable-length effect-argument array. The third is a short checksummed packet whose
 * length bytes are patched in last. Three Effect dispatchers check an Effect's concrete type, map
 * its rate and direction to device values and route it to one of the builders. Every member is
 * static, and the only shared mutable state is isMuted, written by the breathing branch of
 * chromaEffectPenny.
 */
package com.daltanor.phonecooler.model.effects;

import android.graphics.Color;

import at.favre.lib.bytes.Bytes;

import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import java.util.ArrayList;

public class ChromaFirmwareEffectFactoryProtocol3 {

    /**
     * Total length of each wired report built here. Header, arguments and zero padding fill the
     * first 88 bytes, followed by the checksum byte and a final zero. The padding arrays are sized
     * from this value, so a header plus arguments longer than 88 bytes would make new byte[] throw
     * NegativeArraySizeException.
     */
    final static int PACKET_SIZE = 90;



    //Data Size is large enough to send the report in a single packet
    public static byte[] offLights() {
        //write 90 bytes to align the length

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader((byte)0x03); // size is variable header

        //next we add the arguments

        Bytes data = Bytes.wrap(header);
        // With no arguments the padding alone fills the rest: for a header of h bytes this is 88 -
        // h zeros, so the packet ends at exactly 90 bytes.
        byte[] payloadData = new byte[PACKET_SIZE - header.length - 2]; //arguments are zero
        //append it to the header

        data = data.append(payloadData);

        //checksum

        //create an array list for the checksum
        ArrayList<Byte> aListBytes = new ArrayList<>(data.toList());

        // The checksum input is the 88 bytes built so far and excludes the two trailing bytes.
        Byte checkSum = ByteArrayhelper.getCheckSum(aListBytes);

        // Bytes is immutable, so append returns a new instance that must be reassigned; without
        // the assignment the packet would go out with no checksum byte.
        data = data.append(new byte[]{checkSum,0});

        byte[] packet = data.array();

        ByteArrayhelper.toString(packet);
        return packet;
    }



    //Spectrum Cycle = Effect ID 0x03
    public static byte[] staticSpectrumCyle(boolean controlEffectOnDevice) {
        //write 90 bytes to align the length

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader((byte)0x06); // size is variable header

        //next we add the arguments


        byte effectMode = 0x03;

        // Three argument bytes: the device-control flag (1 for true, 0 for false), a reserved zero
        // and the effect mode, so the padding is 88 - header - 3.
        byte[] arguments = new byte[3];

        if (controlEffectOnDevice)
            arguments[0] = (byte)1;
        else
            arguments[0] = (byte)0;

        arguments[1] = 0; // reserved
        arguments[2] = effectMode;

        Bytes data = Bytes.wrap(header);

        byte[] payloadData = new byte[PACKET_SIZE - header.length - arguments.length - 2]; //zero padding


        // The two-array append adds the arguments and then the padding, in that order, so the
        // arguments sit directly behind the header.
        data = data.append(arguments, payloadData); //append it to the header

        //checksum

        //create an array list for the checksum
        ArrayList<Byte> aListBytes = new ArrayList<>(data.toList());

        Byte checkSum = ByteArrayhelper.getCheckSum(aListBytes);

        data = data.append(new byte[]{checkSum,0});

        byte[] packet = data.array();

        ByteArrayhelper.toString(packet);
        return packet;


    }

    //WaveEffect = Effect ID 0x04
    public static byte[] staticWave(boolean controlEffectOnDevice, int direction, int rate) {
        //write 90 bytes to align the length

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader((byte)0x06); // size is variable header

        //next we add the arguments


        byte effectMode = 0x04;

        // Five argument bytes. Direction and rate are cast to byte, so only their low eight bits
        // survive; a rate of 256, for example, is sent as 0.
        byte[] arguments = new byte[5];

        if (controlEffectOnDevice)
            arguments[0] = (byte)1;
        else
            arguments[0] = (byte)0;

        arguments[1] = 0; // reserved
        arguments[2] = effectMode;
        arguments[3] = (byte)direction;
        arguments[4] = (byte)rate;

        Bytes data = Bytes.wrap(header);

        byte[] payloadData = new byte[PACKET_SIZE - header.length - arguments.length - 2]; //zero padding


        data = data.append(arguments, payloadData); //append it to the header

        //checksum

        //create an array list for the checksum
        ArrayList<Byte> aListBytes = new ArrayList<>(data.toList());

        Byte checkSum = ByteArrayhelper.getCheckSum(aListBytes);

        data = data.append(new byte[]{checkSum,0});

        byte[] packet = data.array();

        ByteArrayhelper.toString(packet);
        return packet;


    }

    //Breathing = Effect ID 0x02
    public static byte[] staticBreathing(boolean controlEffectOnDevice, Integer color1, Integer color2) {
        //write 90 bytes to align the length

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader((byte)0x06); // size is variable header

        //next we add the arguments


        byte effectMode = 0x02; //breathing

        // Starts null, but the four branches below cover every null combination of the two
        // colours, so one of them always assigns it.
        byte arguments[] = null;

        // The branch chosen sets the argument length: 3 bytes with no colour, 9 with one colour
        // and 12 with two. The count byte at index 5 says how many RGB triples follow.
        if (color1 == null && color2 == null) {
            //Breathing Effect without colors (random colors)
            arguments = new byte[3];
            if (controlEffectOnDevice)
                arguments[0] = (byte) 1;
            else
                arguments[0] = (byte) 0;

            arguments[1] = 0; // reserved
            arguments[2] = effectMode;
        }
        else if (color1 != null && color2 == null) {
            //Breathing Effect single color
            arguments = new byte[9];
            if (controlEffectOnDevice)
                arguments[0] = (byte)1;
            else
                arguments[0] = (byte)0;

            arguments[1] = 0; // reserved
            arguments[2] = effectMode;

            arguments[3] = 0; // reserved
            arguments[4] = 0; // reserved
            arguments[5] = 1; //colors to follow

            // Android Color packs ARGB into an int, and red, green and blue take bits 16-23, 8-15
            // and 0-7. So 0xFFFF8000 yields 0xFF, 0x80, 0x00 and the alpha is dropped.
            arguments[6] = (byte)Color.red(color1);
            arguments[7] = (byte)Color.green(color1);
            arguments[8] = (byte)Color.blue(color1);
        }
        else if (color1 != null && color2 != null) {

            //Breathing Effect two colors
            arguments = new byte[12];
            if (controlEffectOnDevice)
                arguments[0] = (byte)1;
            else
                arguments[0] = (byte)0;

            arguments[1] = 0; // reserved
            arguments[2] = effectMode;

            arguments[3] = 0; // reserved
            arguments[4] = 0; // reserved
            arguments[5] = 2; //colors to follow

            arguments[6] = (byte)Color.red(color1);
            arguments[7] = (byte)Color.green(color1);
            arguments[8] = (byte)Color.blue(color1);
            arguments[9] = (byte)Color.red(color2);
            arguments[10] = (byte)Color.green(color2);
            arguments[11] = (byte)Color.blue(color2);
        }
        else {

            //Breathing Effect single color (second color only)
            arguments = new byte[9];
            // Reached only when color1 is null and color2 is set. color2 then fills the first
            // colour slot, so the packet has the same 9-byte layout as the single-colour case.
            if (controlEffectOnDevice)
                arguments[0] = (byte)1;
            else
                arguments[0] = (byte)0;

            arguments[1] = 0; // reserved
            arguments[2] = effectMode;

            arguments[3] = 0; // reserved
            arguments[4] = 0; // reserved
            arguments[5] = 1; //colors to follow

            arguments[6] = (byte)Color.red(color2);
            arguments[7] = (byte)Color.green(color2);
            arguments[8] = (byte)Color.blue(color2);
        }

        Bytes data = Bytes.wrap(header);

        // The argument length here is 3, 9 or 12, and the padding shrinks to match, keeping the
        // 90-byte total.
        byte[] payloadData = new byte[PACKET_SIZE - header.length - arguments.length - 2]; //zero padding


        data = data.append(arguments, payloadData); //append it to the header

        //checksum

        //create an array list for the checksum
        ArrayList<Byte> aListBytes = new ArrayList<>(data.toList());

        Byte checkSum = ByteArrayhelper.getCheckSum(aListBytes);

        data = data.append(new byte[]{checkSum,0});

        byte[] packet = data.array();

        ByteArrayhelper.toString(packet);
        return packet;


    }


    //brightness is clamped to 0..255
    public static byte[] createBrightnessComand(int brightness, boolean controlEffectOnDevice) {


        // Clamping happens before the byte cast, so an out-of-range value saturates instead of
        // wrapping. 300 is sent as 0xFF and -5 as 0, whereas a bare cast of 300 would give 0x2C.
        if (brightness > 0xFF)
            brightness = 0xFF;
        if (brightness < 0 )
            brightness = 0;
        //write 90 bytes to align the length

        byte [] header = ChromaProtocolHelper.createBrightnessHeader((byte)0x03); // size is variable header

        //next we add the arguments

        byte[] arguments = new byte[3];

        if (controlEffectOnDevice)
            arguments[0] = (byte)1;
        else
            arguments[0] = (byte)0;

        arguments[1] = 0; // reserved

        // Levels 128..255 become negative Java bytes, but the bit pattern on the wire is still the
        // unsigned level.
        arguments[2] = (byte)brightness;

        Bytes data = Bytes.wrap(header);

        byte [] payloadData = new byte[PACKET_SIZE - header.length - arguments.length - 2]; //zero padding


        data = data.append(arguments, payloadData); //append it to the header

        //checksum

        //create an array list for the checksum
        ArrayList<Byte> aListBytes = new ArrayList<>(data.toList());

        Byte checkSum = ByteArrayhelper.getCheckSum(aListBytes);

        data = data.append(new byte[]{checkSum,0});

        byte[] packet = data.array();

        ByteArrayhelper.toString(packet);
        return packet;

    }

    //BLE STUFF

    /**
     * BLE v3 effect configuration with the following structure
     *      effect;
     *      rate;
     *      direction;
     *      numberOfColours;
     *      red;
     *      green;
     *      blue;
     *      secondRed;
     *      secondGreen;
     *      secondBlue;
     * A first color of 0 is not written.
     */
    public static byte[] createBleEffectrConfiguration(int effectType, int rate, int direction, Integer color1, Integer color2 /*for breathing*/) {
        // A growable list is used because the length depends on the colours present: 4 bytes with
        // none, 7 with one, and 10 with both set and the first non-zero.
        ArrayList<Byte> cmd = new ArrayList<>();
        // Casting to byte keeps only the low eight bits, so effect type 7 becomes 0x07, and 263
        // would become 0x07 as well.
        cmd.add((byte)((byte)effectType & 0xFF));
        cmd.add((byte)rate);
        cmd.add((byte)direction);


        //NUMBER OF COLORS
        if (color1 == null && color2 == null) {
            //RANDOM COLORS CASE
            cmd.add((byte)0);
        }
        else if (color1 != null && color2 == null) {
            //SINGLE COLOR CASE
            cmd.add((byte)1);
        }
        else {
            //BOTH COLOR CASE
            cmd.add((byte)2);
        }

        //The first color
        if (color1 == null)
            color1 = 0x00000000;

        // After the null replacement above, this test excludes only an int value of exactly 0. Any
        // other colour, including opaque black 0xFF000000, writes three bytes.
        if (color1 != null && color1 != 0) {
            int r = Color.red(color1);
            int g = Color.green(color1);
            int b = Color.blue(color1);
            cmd.add((byte) ((byte)r & 0xFF));
            cmd.add((byte) ((byte)g & 0xFF));
            cmd.add((byte) ((byte)b & 0xFF));
        }

        //second color (only for breathing or custom )
        if (color2 != null) {
            int r = Color.red(color2);
            int g = Color.green(color2);
            int b = Color.blue(color2);
            cmd.add((byte) ((byte)r & 0xFF));
            cmd.add((byte) ((byte)g & 0xFF));
            cmd.add((byte) ((byte)b & 0xFF));
        }

        // Bytes.from turns the boxed list into a primitive array whose length equals the list
        // size.
        byte[] packet = Bytes.from(cmd).array();
        return packet;
    }

    /**
     * rate;
     * numberOfColours;
     * red;
     * green;
     * blue;
     * secondRed;
     * secondGreen;
     * secondBlue;
     */
    public static byte[] createBleBreathingEffectConfig(int rate, Integer color1, Integer color2 /*for breathing*/) {
        // Same layout as createBleEffectrConfiguration without the effect and direction bytes, so
        // the result is 2, 5 or 8 bytes long.
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add((byte)((byte) rate & 0xFF));

        //NUMBER OF COLORS
        if (color1 == null && color2 == null) {
            //RANDOM COLORS CASE
            cmd.add((byte)0);
        }
        else if (color1 != null && color2 == null) {
            //SINGLE COLOR CASE
            cmd.add((byte)1);
        }
        else {
            //BOTH COLOR CASE
            cmd.add((byte)2);
        }

        //The first color
        if (color1 == null)
            color1 = 0x00000000;

        if (color1 != null && color1 != 0) {
            int r = Color.red(color1);
            int g = Color.green(color1);
            int b = Color.blue(color1);
            cmd.add((byte) ((byte)r & 0xFF));
            cmd.add((byte) ((byte)g & 0xFF));
            cmd.add((byte) ((byte)b & 0xFF));
        }

        //second color (only for breathing or custom )
        if (color2 != null) {
            int r = Color.red(color2);
            int g = Color.green(color2);
            int b = Color.blue(color2);
            cmd.add((byte) ((byte)r & 0xFF));
            cmd.add((byte) ((byte)g & 0xFF));
            cmd.add((byte) ((byte)b & 0xFF));
        }

        byte[] packet = Bytes.from(cmd).array();
        return packet;
    }

    /**
     * Pairs are returned header first and arguments second, and the header carries the argument
     * length, so both come from the same call. For opaque red 0xFFFF0000 the arguments are 01 00
     * 00 01 FF 00 00, seven bytes.
     */
    public static byte[][] createBleStaticColor(int zone, int color, int phoneOccupied) {
        byte[] effectArgs = createBleEffectrConfiguration(1, 0, 0, color, null);

        byte[] nameHeader =  ChromaProtocolHelperBackpack.createBluetoothStaticSetEffectHeader((short)effectArgs.length, zone, phoneOccupied);

        ByteArrayhelper.toString(nameHeader);
        ByteArrayhelper.toString(effectArgs);

        System.out.println("");
        return new byte[][]{ nameHeader, Bytes.wrap(effectArgs).array()};

    }

    public static byte[][] createOffEffect(int zone, int phoneOccupied) {
        // Effect type 0 with no colours gives the four bytes 00 00 00 00, so the header announces
        // a length of 4.
        byte[] effectArgs = createBleEffectrConfiguration(0, 0, 0, null, null);

        byte[] nameHeader =  ChromaProtocolHelperBackpack.createBluetoothStaticSetEffectHeader((short)effectArgs.length, zone, phoneOccupied);

        ByteArrayhelper.toString(nameHeader);
        ByteArrayhelper.toString(effectArgs);

        System.out.println("");
        return new byte[][]{ nameHeader, Bytes.wrap(effectArgs).array()};
    }

    public static byte[][] createBleWaveColor(int zone, boolean leftToRight, int speed, int phoneOccupied) {

        // Positionally, the direction code (1 for left to right, 2 otherwise) lands in the rate
        // byte and speed lands in the direction byte. The wave arguments therefore read 04,
        // direction code, speed, 00.
        byte[] effectArgs = createBleEffectrConfiguration(4, leftToRight ? 1 : 2, speed, null, null);

        byte[] nameHeader = ChromaProtocolHelperBackpack.createBluetoothStaticSetEffectHeader((short)effectArgs.length,zone, phoneOccupied);

        ByteArrayhelper.toString(nameHeader);
        ByteArrayhelper.toString(effectArgs);

        System.out.println("");
        return new byte[][]{ nameHeader, Bytes.wrap(effectArgs).array()};
    }

    public static byte[][] createBleBreathingColor(int zone, Integer color1, Integer color2, int phoneOccupied) {

        byte[] effectArgs = createBleEffectrConfiguration(2, 0, 0, color1, color2);

        // Unlike the static-colour, off and wave builders, this header comes from
        // ChromaProtocolHelper rather than ChromaProtocolHelperBackpack.
        byte[] nameHeader =  ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short)effectArgs.length, zone, phoneOccupied);

        ByteArrayhelper.toString(nameHeader);
        ByteArrayhelper.toString(effectArgs);

        System.out.println("");
        return new byte[][]{ nameHeader,  effectArgs};
    }

    public static byte[][] createStarlightColor(int zone, int rate, Integer color1, Integer color2, int phoneOccupied) {

        // Starlight uses effect type 7 with 1 in the rate byte and the caller's rate in the
        // direction byte, followed by the colour count and any colours.
        byte[] effectArgs = createBleEffectrConfiguration(7, 1, rate, color1, color2);

        byte[] nameHeader =  ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short)effectArgs.length, zone, phoneOccupied);

        ByteArrayhelper.toString(nameHeader);
        ByteArrayhelper.toString(effectArgs);

        System.out.println("");
        return new byte[][]{ nameHeader,  effectArgs};
    }

    public static byte[][] createBleSpectrum(int zone, int phoneOccupied) {
        byte[] effectArgs = createBleEffectrConfiguration(3, 0, 0, null, null);

        byte[] nameHeader =  ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short)effectArgs.length, zone, phoneOccupied);

        ByteArrayhelper.toString(nameHeader);
        ByteArrayhelper.toString(effectArgs);

        System.out.println("");
        return new byte[][]{ nameHeader,  effectArgs};
    }


    public static byte[] createBleGetChromaEffect(int zone, int phoneOccupied) {

        // Read requests have no argument part, so a single header array is returned instead of a
        // pair.
        byte[] nameHeader =  ChromaProtocolHelper.createBlueoothGetEffectHeader(zone, phoneOccupied);
        return nameHeader;
    }


    public static byte[] createBleGetBrightness(int zone, int phoneOccupied) {
        byte[] nameHeader =  ChromaProtocolHelper.createBlueoothGetBrightnessHeader(zone, phoneOccupied);
        return nameHeader;
    }

    public static byte[][] createBleSetBrightness(int zone, int level, int phoneOccupied) {
        byte[] reportID =  ChromaProtocolHelperBackpack.createBlueoothSetBrightness(zone, phoneOccupied);
        // level is cast without clamping, so only its low byte is sent; 300 arrives as 44.
        byte[] newLevel = {(byte)level};
        return new byte[][]{ reportID,  newLevel};
    }

    public static byte[] createBleSetTimeout(short timeout) {
        // The one timeout value is passed for all three timeout parameters of the helper.
        byte[] nameHeader =  ChromaProtocolHelper.createBlueoothSetTimeout(timeout,timeout,timeout);
        return nameHeader;
    }

    public static byte[][] createBleStartlight(int zone, int phoneOccupied) {
        // Same as createStarlightColor with 1 in both the rate and direction bytes and no colours,
        // giving 07 01 01 00.
        byte[] effectArgs = createBleEffectrConfiguration(7, 1, 1, null, null);

        byte[] nameHeader =  ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short)effectArgs.length, zone, phoneOccupied);

        ByteArrayhelper.toString(nameHeader);
        ByteArrayhelper.toString(effectArgs);

        System.out.println("");
        return new byte[][]{ nameHeader,  effectArgs};
    }

    public static byte[]  createStaticColor(boolean controlEffectOnDevice, int color) {
        //write 90 bytes to align the length

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader((byte)0x03); // size is variable header

        //next we add the arguments


        byte effectMode = 0x01; //Static colour

        // Nine argument bytes: control flag, reserved, mode 0x01, two reserved, a colour count of
        // 1 and the RGB triple.
        byte[] arguments = new byte[9];

        if (controlEffectOnDevice)
            arguments[0] = (byte)1;
        else
            arguments[0] = (byte)0;

        arguments[1] = 0; // reserved
        arguments[2] = effectMode;

        arguments[3] = 0; // reserved
        arguments[4] = 0; // reserved
        arguments[5] = 1; //colors to follow


        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Color returns each channel in 0..255, so the cast and mask keep the value as its
        // unsigned bit pattern.
        arguments[6] = (byte)((byte)r & 0xFF);
        arguments[7] = (byte)((byte)g & 0xFF);
        arguments[8] = (byte)((byte)b & 0xFF);;


        Bytes data = Bytes.wrap(header);

        byte[] payloadData = new byte[PACKET_SIZE - header.length - arguments.length - 2]; //zero padding


        data = data.append(arguments, payloadData); //append it to the header

        //checksum

        //create an array list for the checksum
        ArrayList<Byte> aListBytes = new ArrayList<>(data.toList());

        Byte checkSum = ByteArrayhelper.getCheckSum(aListBytes);

        data = data.append(new byte[]{checkSum,0});

        byte[] packet = data.array();

        ByteArrayhelper.toString(packet);
        return packet;
    }

    public static byte[][] createBleSetEffectOffv3(int zone, int phoneOccupied) {
        // Delegates entirely to ChromaProtocolHelper; no arguments are built here.
        byte[][] response = ChromaProtocolHelper.createBluetoothOffEffectv3(zone, phoneOccupied);
        return response;
    }



    /**
     * Shared by every caller. chromaEffectPenny sets it to true when a breathing effect has no
     * second colour and to false when it has one; other effect types leave it unchanged.
     */
    public static boolean isMuted = false;

    /**
     * Returns a payload that makes a colour / effect change
     */
    public static byte[][]
    createBluetoothFirmwareEffectDataProtocol3(Effect effect, int zone, int phoneOccupied) {

        // Only firmware-generated effects are accepted; any other generation type throws before
        // colours are read.
        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
            throw new RuntimeException("invalid effect. this is only for static effects");
        }

        // The adjusted colours, not the raw ones, feed the static, breathing and starlight packets
        // below.
        int[] colors = effect.getAdjustedColors();

        // When an effect matches more than one of these instanceof checks, the first match in this
        // order decides the packet.
        if (effect instanceof Offeffect) {
            return createOffEffect(zone, phoneOccupied);
        }

        if (effect instanceof StaticEffect) {
            return createBleStaticColor(zone, colors[0], phoneOccupied);
        }

        if (effect instanceof Wave) {
            Wave we = (Wave) effect;
            // Maps the effect's rate to a wave speed: 255 gives 100, 0 gives 15 and every other
            // rate gives 50.
            int speed = 50;
            if (we.getRate() == 255)
                speed = 100;
            if (we.getRate() == 0)
                speed = 15;
            return createBleWaveColor(zone, we.getDirection() == Wave.Direction.LeftToRight, speed, phoneOccupied);
        }



        if (effect instanceof Breathing  || effect instanceof Starlight) {

            //get the colour values

            int rate = 0x02; //medium

            // Both slots start null, so a missing colour becomes a lower colour count in the
            // configuration bytes.
            Integer[] rgbs = { null, null };

            if (colors != null) {
                for (int i = 0; i < 2 ; i++) {
                    // Reading past the end of a shorter array throws, and the exception is
                    // swallowed so the slot stays null. With one adjusted colour, rgbs becomes
                    // {colour, null}.
                    try {
                        rgbs[i] = colors[i];
                    } catch (Exception e) { }
                }
            }

            if (effect instanceof Starlight) {
                Starlight se = (Starlight)effect;
                // Starlight rate 255 maps to 0x03 and 0 maps to 0x01; anything else keeps the
                // medium 0x02.
                if (se.rate == 255)
                    rate = 0x03;
                else if (se.rate == 0)
                    rate = 0x01;
                return createStarlightColor(zone, rate, rgbs[0], rgbs[1], phoneOccupied);
            }
            else {
                return createBleBreathingColor(zone, rgbs[0], rgbs[1], phoneOccupied);
            }
        }



        if (effect instanceof Spectrum) {


            return createBleSpectrum(zone, phoneOccupied);
        }

        // Effect types not matched above yield null rather than an exception, so callers must
        // check the result.
        return null;

    }

    public static byte[] chromaEffectPenny(Effect effect, int brightness)
    {
        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
            throw new RuntimeException("invalid effect. this is only for static effects");
        }

        effect.getAdjustedColors();

        if (effect instanceof Offeffect) {
            // Off sends effect 0 with both colours black. Color.BLACK has RGB 00 00 00, so the
            // packet still carries six zero colour bytes and is 19 bytes long.
            return pennyCreateSetEffect((byte)0x00, (byte)0x00, (byte)brightness, Color.BLACK, Color.BLACK);
        }

        if (effect instanceof StaticEffect) {
            // Reads getColor directly and pads the second slot with black, so the layout matches
            // the two-colour form.
            return pennyCreateSetEffect((byte)0x01, (byte)0x00, (byte)brightness, ((StaticEffect) effect).getColor(), Color.BLACK);
        }

        if (effect instanceof Wave) {
            Wave we = (Wave) effect;
            // Wave rate 0 becomes 240, 255 becomes 200 and any other value becomes 220.
            int rate = createDeviceRateWave(we.getRate());

            // Effect ID 0x12 means left-to-right and 0x11 means the other direction.
            return pennyCreateSetEffect(we.getDirection() == Wave.Direction.LeftToRight ? (byte)0x12 : (byte)0x11, (byte)rate, (byte)brightness, Color.BLACK, Color.BLACK);
        }



        if (effect instanceof Breathing) {

            //get the colour values

            Integer rgbPrimary = null;

            try {
                // Breathing reads getColors, not the adjusted colours. A missing index leaves the
                // value null because the exception is ignored.
                rgbPrimary = effect.getColors()[0];
            } catch (Exception e) { }

            Integer rgbSecond = null;
            try {
                rgbSecond = effect.getColors()[1];
            } catch (Exception _e) { }

            // A rate of 0 or below gives 245, 255 gives 190 and any other positive value gives
            // 230.
            int rate = createDeviceRateBreathing(((Breathing)effect).rate);

            // Without a second colour, 0x000000 is sent in its place so the packet keeps both RGB
            // triples, and isMuted is set to true instead of false.
            if (rgbSecond != null) {
                isMuted = false;
                return pennyCreateSetEffect((byte)0x02, (byte)rate, (byte)brightness, rgbPrimary, rgbSecond);
            }
            else {
                isMuted = true;
                return pennyCreateSetEffect((byte)0x02, (byte)rate, (byte)brightness, rgbPrimary, 0x000000);
            }
        }



        if (effect instanceof Spectrum) {
            // Spectrum uses effect 0x10 with its own rate table: 245 at or below 0, 210 for 255
            // and 230 otherwise.
            return pennyCreateSetEffect((byte)0x10, (byte)createDeviceRateBreathingSpectrum(((Spectrum)effect).rate), (byte)brightness, Color.BLACK, Color.BLACK);
        }

        return null;
    }

    /**
     * Returns a vendor control for colour change request
     */
    public static byte[] createFirmwareEffectData(Effect effect) {

        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
            throw new RuntimeException("invalid effect. this is only for static effects");
        }

        int[] colors = effect.getAdjustedColors();

        // Breathing and static effects need at least one adjusted colour; an empty array throws
        // "Color required" before any packet is built.
        if (effect instanceof Breathing) {

            if (colors.length == 0) {
                throw new RuntimeException("Color required");
            }

            Integer rgbPrimary = colors[0];

            Integer rgbSecond = null;
            try {
                // With a single colour, the index-1 read throws and is ignored. rgbSecond stays
                // null, so staticBreathing builds the 9-byte single-colour form.
                rgbSecond = colors[1];
            } catch (Exception _e) { }

            return staticBreathing(true, rgbPrimary, rgbSecond);
        }



        if (effect instanceof Wave) {
            Wave we = (Wave) effect;
            // Direction is 0 for left to right and 1 otherwise. The raw rate is passed on and cut
            // to its low byte inside staticWave.
            return staticWave(true, we.getDirection() == Wave.Direction.LeftToRight ? 0 : 1, we.getRate());
        }



        if (effect instanceof StaticEffect) {

            if (colors.length == 0) {
                throw new RuntimeException("Color required");
            }

            return createStaticColor(true, colors[0]);
        }


        if (effect instanceof Spectrum) {

            return staticSpectrumCyle(true);
        }

        // Unlike createBluetoothFirmwareEffectDataProtocol3, unmatched types here throw instead of
        // returning null.
        throw new RuntimeException("Not supported effect.come on............");
    }


    // Penny Bluetooth

    public static byte[] pennyCreateSetEffect(byte effectId, byte speedPercentage, byte brightnessPercentage, Integer primaryColour, Integer secondaryColour) {
        // Each non-null colour adds three RGB bytes and a null colour adds nothing, so the final
        // packet is 13, 16 or 19 bytes.
        ArrayList<Byte> payload = new ArrayList<>();
        // Header
        payload.add((byte)0xA5);
        payload.add((byte)0x00);
        // This zero at index 2 is overwritten at the end with the data size.
        payload.add((byte)0x00);
        // The later insert at index 3 pushes this 0x01 to index 4.
        payload.add((byte)0x01);
        payload.add((byte)0x00);
        payload.add((byte)0x00);
        payload.add((byte)0x00);
        payload.add((byte)0x00);

        // Effect ID
        payload.add((byte)effectId); // 0x00 off
        // Callers pass device values already cast to byte, so a rate such as 245 arrives as a
        // negative Java byte with the same bit pattern.
        payload.add((byte)speedPercentage); // Rate
        payload.add((byte)brightnessPercentage); // Brightness

        // Add primary colour
        if (primaryColour != null) {
            // Each colour contributes red, green and blue in that order; alpha is never sent.
            byte r = (byte)Color.red(primaryColour);
            byte g = (byte)Color.green(primaryColour);
            byte b = (byte)Color.blue(primaryColour);

            payload.add((byte)r);
            payload.add((byte)g);
            payload.add((byte)b);
        }

        // Add secondary colour
        if (secondaryColour != null) {
            byte r = (byte)Color.red(secondaryColour);
            byte g = (byte)Color.green(secondaryColour);
            byte b = (byte)Color.blue(secondaryColour);

            payload.add((byte)r);
            payload.add((byte)g);
            payload.add((byte)b);
        }

        // Checksum
        Byte checksum = ByteArrayhelper.getCheckSum(payload);
        // At this point index 2 is still 0 and the length byte at index 3 is not yet inserted, so
        // the checksum input covers neither length value.
        payload.add((byte)checksum.byteValue());

        // update the data size.
        int dataSize = payload.size();
        // Trace with two colours: 8 header, 3 effect, 6 colour bytes and the checksum make 18, so
        // dataSize is 18. Inserting 19 at index 3 makes the final packet 19 bytes, with 18 at
        // index 2 and 19 at index 3.
        payload.add(3,(byte)(dataSize+1));
        byte[] finalPayload = Bytes.from(payload).array();
        // Index 2 holds the size without the inserted byte and index 3 holds the full length. The
        // list insert left index 2 untouched, so it is patched on the array.
        finalPayload[2] = (byte)dataSize;

        return finalPayload;
    }

    private static int createDeviceRateBreathing(int value)
    {
        // Defaults to 245 for 0 or negative input; 255 maps to 190 and any other positive value to
        // 230, so 128 gives 230.
        int rate = 245;
        if (value > 0)
        {
            rate = value == 0xFF ? 190 : 230;
        }

        return rate;
    }

    private static int createDeviceRateBreathingSpectrum(int value)
    {
        // Same shape as the breathing table, but 255 maps to 210 instead of 190.
        int rate = 245;
        if (value > 0)
        {
            rate = value == 0xFF ? 210 : 230;
        }

        return rate;
    }

    private static int createDeviceRateWave(int rate)
    {
        // Only exact 0 and 255 are special: 0 gives 240, 255 gives 200, and every other value,
        // negative included, gives 220.
        return rate == 0 ? 240 : (rate == 255 ? 200 : 220);
    }

}
