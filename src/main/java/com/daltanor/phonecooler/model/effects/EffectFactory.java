/*
 * Converts effects between three forms: a JSON string for storage, raw firmware command bytes, and
 * direct construction through typed helpers. toDatabaseString writes a "type" key plus colors,
 * intensities and any direction or rate. createEffectFromDatabaseString reads the same keys back
 * and picks the subclass by a case-insensitive type match. Failures in either direction are
 * printed or swallowed rather than thrown, so callers get a partial string or null.
 */
package com.daltanor.phonecooler.model.effects;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectFactory {

    public static String toDatabaseString(Effect effect) {
        JSONObject jsonObject = new JSONObject();
        try {

            String effectName = effect.getEffectName();
            // accumulate stores the first value as a plain number and turns the key into an array
            // from the second value on. So {255} is written as "intensities":255 and {10,20} as
            // [10,20], and the loader checks for both shapes.
            if (effect.intensities != null) {
                for (int i : effect.intensities) {
                    jsonObject.accumulate("intensities", i);
                }
            }

            if (effect instanceof Wave) {
                try {
                    // Direction is stored as its enum ordinal, so reordering Wave.Direction
                    // changes what existing saved strings decode to.
                    jsonObject.put("direction", ((Wave) effect).getDirection().ordinal());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject.put("rate", (((Wave) effect).getRate()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (effect instanceof Starlight) {
                jsonObject.put("rate", ((Starlight) effect).rate);
            }

            if (effect instanceof WaveDynamic) {
                // WaveDynamic already carries this name; the assignment keeps the stored type
                // equal to what the loader matches.
                effectName = "waveDynamic";
                try {
                    jsonObject.put("direction", ((WaveDynamic) effect).getDirection().ordinal());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (effect instanceof Breathing) {
                try {
                    jsonObject.put("rate", ((Breathing) effect).rate);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            if (effect instanceof Spectrum) {
                try {
                    jsonObject.put("rate", ((Spectrum) effect).rate);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // For a nameless effect, this throw lands in the outer catch. The returned string then
            // keeps intensities and any rate or direction but has no "type" or "colors", and it
            // loads back as null.
            if (TextUtils.isEmpty(effectName)) {
                throw new RuntimeException("not supported effect");
            }

            try {
                jsonObject.put("type", effectName);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A single color becomes a plain number, which is the shape the static branch of the
            // loader reads with getInt.
            for (int c : effect.getColors()) {
                try {
                    jsonObject.accumulate("colors", c);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * @param serialData : full command from firmware
     * @return effect loaded from data
     */
    public static Effect createEffectFromData(byte[] serialData) {
        // Byte 10 selects the effect. It is not masked, so a value above 0x7F reads as negative
        // and, like any unlisted type, yields null. Short or null input throws inside the try and
        // also yields null.
        try {
            int effectType = serialData[10];
            switch (effectType) {
                case 0x01 -> { //STATIC
                    // Masking with 0xFF turns a signed byte into 0–255; for example, byte -1
                    // becomes 255. Alpha is fixed at 255.
                    int color1 = Color.argb(255, serialData[14] & 0XFF, serialData[15] & 0xFF, serialData[16] & 0xFF);
                    return new StaticEffect(color1);
                }
                case 0x02 -> { //Breathing
                    int zoneNumber = serialData[13];
                    // When byte 13 is 2, a second RGB triple is read from bytes 17–19; otherwise
                    // only bytes 14–16 are used.
                    if (zoneNumber == 0x02) {
                        int color1 = Color.argb(255, serialData[14] & 0XFF, serialData[15] & 0xFF, serialData[16] & 0xFF);
                        int color2 = Color.argb(255, serialData[17] & 0XFF, serialData[18] & 0xFF, serialData[19] & 0xFF);
                        return new Breathing(new int[]{color1, color2});
                    } else {
                        int color1 = Color.argb(255, serialData[14] & 0XFF, serialData[15] & 0xFF, serialData[16] & 0xFF);
                        return new Breathing(new int[]{color1});
                    }

                }
                case 0x03 -> { //Spectrum
                    // Spectrum and wave built from firmware data carry no colors, only their
                    // settings.
                    return new Spectrum(new int[]{});
                }
                case 0x04 -> { //Wave
                    Wave.Direction direction;
                    int tempdirection = serialData[11];
                    // Only 0x01 maps to left-to-right; every other value, including 0, becomes
                    // right-to-left. The rate at byte 12 is masked to 0–255.
                    if (tempdirection == 0x01) {
                        direction = Wave.Direction.LeftToRight;
                    } else {
                        direction = Wave.Direction.RightToLeft;
                    }
                    int rate = serialData[12] & 0xFF;
                    return new Wave(new int[]{}, direction, rate);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * @param effect : effect serialized by toDatabaseString
     * @return effect loaded from the string
     */
    public static Effect createEffectFromDatabaseString(String effect) {
        // Null or empty input, a missing "type" key, malformed JSON or an unknown type all return
        // null.
        if (TextUtils.isEmpty(effect)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(effect);
            String effectType = jsonObject.getString("type");

            int[] intensities = null;
            if (jsonObject.has("intensities")) {
                // Mirrors the accumulate shape: an array for two or more values, a bare number for
                // one. Without the key, intensities stays null and replaces each effect's default
                // {255}; getAdjustedColors then treats every color as 255.
                if (jsonObject.get("intensities").getClass().equals(JSONArray.class)) {
                    intensities = new int[jsonObject.getJSONArray("intensities").length()];
                    JSONArray colorSet = jsonObject.getJSONArray("intensities");
                    for (int a = 0; a < colorSet.length(); a++) {
                        intensities[a] = colorSet.getInt(a);
                    }
                } else {
                    intensities = new int[]{jsonObject.getInt("intensities")};
                }
            }

            // Off is returned before colors are read, so stored intensities are ignored for it.
            if ("offEffect".equalsIgnoreCase(effectType)) {
                return new Offeffect();
            }

            if ("static".equalsIgnoreCase(effectType)) {
                // Static needs "colors" as a bare number; if it was stored as an array, getInt
                // throws and the whole load returns null.
                int color = jsonObject.getInt("colors");
                StaticEffect st = new StaticEffect(color);
                st.intensities = intensities;
                return st;
            }

            // Types other than off and static read colors here; when the key is absent they get an
            // empty array, not null.
            int[] colors = new int[0];
            if (jsonObject.has("colors")) {
                if (jsonObject.get("colors").getClass().equals(JSONArray.class)) {
                    colors = new int[jsonObject.getJSONArray("colors").length()];
                    JSONArray colorSet = jsonObject.getJSONArray("colors");
                    for (int a = 0; a < colorSet.length(); a++) {
                        colors[a] = colorSet.getInt(a);
                    }
                } else {
                    colors = new int[]{jsonObject.getInt("colors")};
                }
            }

            if ("audioreactivebars".equalsIgnoreCase(effectType)) {
                AudioReactiveBars ret = new AudioReactiveBars(colors);
                ret.intensities = intensities;
                return ret;
            }

            if ("audioreactive".equalsIgnoreCase(effectType)) {
                AudioReactive ret = new AudioReactive(colors);
                ret.intensities = intensities;
                return ret;
            }

            if ("wave".equalsIgnoreCase(effectType)) {
                int direction = jsonObject.getInt("direction");
                int rate = 0;
                try {
                    rate = jsonObject.getInt("rate");
                } catch (Exception e) {
                }
                // A missing rate stays 0. A missing direction throws and returns null, and so does
                // an ordinal outside Direction's range.
                Wave ret = new Wave(colors, Wave.Direction.values()[direction], rate);
                ret.intensities = intensities;
                return ret;
            }

            if ("waveDynamic".equalsIgnoreCase(effectType)) {
                int direction = jsonObject.getInt("direction");
                WaveDynamic ret = new WaveDynamic(colors, WaveDynamic.Direction.values()[direction]);
                ret.intensities = intensities;
                return ret;
            }

            if ("spectrum".equalsIgnoreCase(effectType)) {
                Spectrum ret1 = new Spectrum(colors);
                ret1.intensities = intensities;
                // A missing rate keeps the 200 set by the Spectrum constructor.
                try {
                    int rate = jsonObject.getInt("rate");
                    ret1.rate = rate;
                } catch (Exception e) {
                }
                return ret1;
            }

            if ("breathing".equalsIgnoreCase(effectType)) {
                Breathing ret1 = new Breathing(colors);
                ret1.intensities = intensities;
                // Without a stored rate, the value set by the Breathing constructor is kept.
                try {
                    int rate = jsonObject.getInt("rate");
                    ret1.rate = rate;
                } catch (Exception e){
                }
                return ret1;
            }


            if ("audioreactivefirmware".equalsIgnoreCase(effectType)) {
                AudioReactiveFirmware ret = new AudioReactiveFirmware(colors);
                ret.intensities = intensities;
                return ret;
            }

            if ("starlight".equalsIgnoreCase((effectType))) {
                Starlight start1 = new Starlight(colors);
                start1.intensities = intensities;
                // Without a stored rate, the field keeps its initial 0 and the exception is
                // printed.
                try {
                    int rate = jsonObject.getInt("rate");
                    start1.rate = rate;
                } catch (Exception e){
                    e.printStackTrace();
                }
                return start1;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    public static StaticEffect createStaticEffect(int color) {
        return new StaticEffect(color);
    }


    /**
     * A spectrum cycle needs no colours of its own.
     */
    public static Spectrum createSpectrum() {
        return new Spectrum(new int[0]);
    }

    public static Spectrum createSpectrum(int[] numberOfColors) {
        return new Spectrum(numberOfColors);
    }

    public static Breathing createBreathing(int[] colors) {
        return new Breathing(colors);
    }

    public static Wave createWaveStatic(int[] colors, Wave.Direction d, int rate) {
        return new Wave(colors, d, rate);
    }

    public static WaveDynamic createWaveDynamic(int[] colors, WaveDynamic.Direction d) {
        return new WaveDynamic(colors, d);
    }


    /**
     * Without arguments, the effect holds one color with value 0.
     */
    public static Starlight createStartLight() {
        return new Starlight(new int[]{0});
    }

    public static Starlight createStartLight(int color) {
        return new Starlight(new int[]{color});
    }

    public static Starlight createStartLight(int color, int color2) {
        return new Starlight(new int[]{color, color2});
    }

    public static Starlight createStartLight(int[] colors) {
        return new Starlight(colors);
    }

    public static Offeffect createOffEffect() {
        return new Offeffect();
    }


    /**
     * Sensitivity is set only here; toDatabaseString does not write it.
     */
    public static AudioReactive createAudioReactive(int[] colors, float sensitivy) {
        AudioReactive ret = new AudioReactive(colors);
        ret.sensitivity = sensitivy;
        return ret;
    }

    public static AudioReactiveFirmware createAudioReactiveFirmware(int[] colors) {
        AudioReactiveFirmware ret = new AudioReactiveFirmware(colors);
        return ret;
    }

    public static AudioReactiveBars createAudioReactiveBars(int[] colors, float sensitivy) {
        AudioReactiveBars ret = new AudioReactiveBars(colors);
        ret.sensitivity = sensitivy;
        return ret;
    }

}
