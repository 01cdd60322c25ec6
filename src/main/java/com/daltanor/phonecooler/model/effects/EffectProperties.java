/*
 * Names two wave settings, speed and direction, as enum keys.
 */
package com.daltanor.phonecooler.model.effects;

public enum EffectProperties {
    PROPERTY_WAVE_SPEED,
    PROPERTY_WAVE_DIRECTION
}
