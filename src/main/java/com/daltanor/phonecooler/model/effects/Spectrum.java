/*
 * Rate-driven color cycle with a default rate of 200; its equality skips the base name, type and
 * intensity checks.
 */
package com.daltanor.phonecooler.model.effects;

import com.daltanor.phonecooler.R;

import java.util.Arrays;

public class Spectrum extends Effect {
  public static final String EFFECT_NAME = "spectrum";
  public int rate;
  Spectrum(int[] color_densities) {
    super(color_densities);
    this.effectName = EFFECT_NAME;
    this.effectResourceName = R.string.effect_spectrum;
    this.rate = 200;
  }

  /**
   * Compares only the rate and the colors (via Arrays.equals), so two spectra with different
   * intensities are still equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    else if (!(obj instanceof Spectrum)) {
      return false;
    }

    if (!(this.rate == ((Spectrum) obj).rate)) {
      return false;
    }

    if (!Arrays.equals((this).colors, ((Spectrum) obj).colors)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return "Spectrum";
  }



}
