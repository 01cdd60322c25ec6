/*
 * Firmware effect named "starlight" whose equality adds a rate check on top of the base
 * comparison.
 */
package com.daltanor.phonecooler.model.effects;

public class Starlight extends Effect {
  public static final String EFFECT_NAME = "starlight";
  Starlight(int[] colors) {
    super(colors);
    this.generationType = GenerationType.FIRMWARE;
    this.effectName = EFFECT_NAME;
  }

  /**
   * Starts at 0; the factory writes it as "rate" and restores it only when present.
   */
  public int rate = 0;

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;


    if (!(obj instanceof Starlight)) {
      return false;
    }

    return this.rate == ((Starlight) obj).rate;
  }

  @Override
  public String toString() {
    return "Starlight";
  }
}
