/*
 * Firmware wave with a direction and a rate; equality extends the base check with both.
 */
package com.daltanor.phonecooler.model.effects;

import com.daltanor.phonecooler.R;

public class Wave extends Effect {
  public static final String EFFECT_NAME = "wave";
  private Direction direction;
  private int rate;

  Wave(int[] colors, Direction direction, int rate) {
    super(colors);
    this.direction = direction;
    this.generationType = GenerationType.FIRMWARE;
    this.rate = rate;
    this.effectResourceName = R.string.effect_wave;
    this.effectName = EFFECT_NAME;
  }

  public int getRate() {
    return rate;
  }

  public Direction getDirection() {
    return direction;
  }


  /**
   * Runs the base comparison first, which already requires matching names and types, then checks
   * direction and rate.
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;


    if (!(obj instanceof Wave)) {
      return false;
    }

    if (this.direction != ((Wave) obj).getDirection()) return false;

    return this.rate == ((Wave)obj).rate;
  }

  /**
   * Returns false for every version; the argument is not read.
   */
  public static boolean rateSpeedSupport(final int version) {
    return false;
  }

  /**
   * Stored by ordinal, so new values must be appended to keep saved strings valid.
   */
  public enum Direction {
    LeftToRight,
    RightToLeft;
  }

  @Override
  public String toString() {
    return "Wave";
  }
}
