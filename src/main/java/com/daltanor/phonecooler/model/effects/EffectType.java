/*
 * Catalogue of selectable effects. Each constant binds a numeric id, label and icon resources, the
 * number of colors the user picks, the simple name of the Effect subclass it maps to, runtime
 * permissions and two feature flags. Several constants share one class: three point to Breathing,
 * and seven to AudioReactiveFirmware, differing in color count. So a class name alone does not
 * identify a constant.
 */
package com.daltanor.phonecooler.model.effects;

import android.Manifest;

import com.daltanor.phonecooler.R;

public enum EffectType {
  // id,  label,                     dashboard icon,              normal icon,                            selected icon,                                   maxColors, className,                                  permission request, hasF/W Color,Has UserSel
  OFF(0, R.string.off, R.drawable.ck_ic_off, R.drawable.ck_ic_off, R.drawable.ck_ic_off, 0, Offeffect.class.getSimpleName(), null, false, false),
  Static(1, R.string.effect_static, R.drawable.ck_ic_static_effect, R.drawable.ck_ic_static_effect_filled, R.drawable.ck_ic_static_effect_filled, 1, StaticEffect.class.getSimpleName(), null, false, true),
  Breathing(2, R.string.effect_breathing, R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing_filled, R.drawable.ck_ic_breathing_filled, 1, Breathing.class.getSimpleName(), null, false, true),
  Spectrum(3, R.string.effect_spectrum, R.drawable.ck_ic_spectrum, R.drawable.ck_ic_spectrum_filled, R.drawable.ck_ic_spectrum_filled, 0, Spectrum.class.getSimpleName(), null, true, false),
  WaveFirmware(4, R.string.effect_wave, R.drawable.ck_ic_wave, R.drawable.ck_ic_wave_filled, R.drawable.ck_ic_wave_filled, 0, Wave.class.getSimpleName(), null, true, false),
  WaveDynamic(5, R.string.effect_wave_dynamic, R.drawable.ck_ic_wave, R.drawable.ck_ic_wave_filled, R.drawable.ck_ic_wave_filled, 7, WaveDynamic.class.getSimpleName(), null, false, true),
  /**
   * Only this entry and the next list a permission, RECORD_AUDIO; every other entry holds null
   * rather than an empty array, so callers must check for null.
   */
  AudioReactive(6, R.string.effect_audio_reactive, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled, 1, AudioReactive.class.getSimpleName(), new String[]{Manifest.permission.RECORD_AUDIO}, false, true),
  AudioReactiveBars(7, R.string.effect_audio_reactive_bars, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 3, AudioReactiveBars.class.getSimpleName(), new String[]{Manifest.permission.RECORD_AUDIO}, false, true),
  Starlight(8, R.string.startlight,  R.drawable.ck_ic_starlight, R.drawable.ck_ic_starlight_filled, R.drawable.ck_ic_starlight_filled, 2,  Starlight.class.getSimpleName(), null, true, true),
  Breathing2(9, R.string.effect_breathing2, R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing_filled, R.drawable.ck_ic_breathing_filled, 2, Breathing.class.getSimpleName(), null, false, true),
  BreathingWithFirmare(10, R.string.effect_breathing2, R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing_filled, R.drawable.ck_ic_breathing_filled, 2, Breathing.class.getSimpleName(), null, false, true),
  AudioReactiveFirmware(11, R.string.effect_audio_reactive_firwmare, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled, 1,  AudioReactiveFirmware.class.getSimpleName(), null, true, true),
  /**
   * Entries 11 to 17 share one class and differ in color count, 1 through 7, with label and icons
   * chosen per count.
   */
  AudioReactiveFirmware2(12, R.string.effect_audio_reactive2, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled, 2,  AudioReactiveFirmware.class.getSimpleName(), null, true, true),
  AudioReactiveFirmware3(13, R.string.effect_audio_reactive3, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 3,  AudioReactiveFirmware.class.getSimpleName(), null, true, true),
  AudioReactiveFirmware4(14, R.string.effect_audio_reactive4, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 4,  AudioReactiveFirmware.class.getSimpleName(), null, true, true),
  AudioReactiveFirmware5(15, R.string.effect_audio_reactive5, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 5,  AudioReactiveFirmware.class.getSimpleName(), null, true, true),
  AudioReactiveFirmware6(16, R.string.effect_audio_reactive6, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 6,  AudioReactiveFirmware.class.getSimpleName(), null, true, true),
  AudioReactiveFirmware7(17, R.string.effect_audio_reactive7, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled,  7,  AudioReactiveFirmware.class.getSimpleName(), null, true, true),
  /**
   * Has an empty class name and zero colors, so no Effect subclass matches it by name.
   */
  GameReactive(18, R.string.effect_adbgame_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 0, "", null, false, false);


  /**
   * Ids run 0 to 18 in declaration order, matching ordinal(), but they are a separate field that
   * setId can change.
   */
  private int id;
  private int labelResource;
  private int icDashboard;


  private int icNormalState;
  private int icSelectedState;

  /**
   * Holds getSimpleName(), not the package-qualified name, so comparisons must use the simple name
   * of an effect's class.
   */
  public String className;
  /**
   * Number of colors the user selects; 0 for entries without user colors, such as off, spectrum
   * and firmware wave.
   */
  public int colorCount = 0;
  public String[] permissionRequired;
  public boolean hasFirmwareColors;
  public boolean hasUserSelection;

  /**
   * Stores each argument as given; ic_statable becomes the dashboard icon.
   */
  EffectType(int id, int label, int ic_statable, int icNormalState, int icSelectedState, int colorCount, String className, String[] permissionsRequest, boolean hasFirmwareColors, boolean hasUserSelection) {
    this.id = id;
    this.labelResource = label;
    this.icDashboard = ic_statable;
    this.icNormalState = icNormalState;
    this.icSelectedState = icSelectedState;
    this.colorCount = colorCount;
    this.className = className;
    this.permissionRequired = permissionsRequest;
    this.hasFirmwareColors = hasFirmwareColors;
    this.hasUserSelection = hasUserSelection;

  }


  public int getId() {
    return id;
  }

  /**
   * Enum constants are single shared instances, so a new id applies across the whole process to
   * every holder of this constant.
   */
  public void setId(int id) {
    this.id = id;
  }

  public int getIcSelectedState() {
    return icSelectedState;
  }

  public int getIcDashboard() {
    return icDashboard;
  }

  public int getIcNormalState() {
    return icNormalState;
  }

  public int getLabelResource() {
    return labelResource;
  }
}
