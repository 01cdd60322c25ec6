package com.dorlaren.model.properties

/** Identifies what a ChromaModeProperty controls. */
enum class ChromaProperty {
    BRIGHTNESS,
    SPEED,
    SPEED_5,
    PULSESPEED,
    DIRECTION_LEFT,
    DIRECTION_IN_OUT,
    DIRECTION_ALL,
    COLOR_LIBRARY,
}
