/*
 * Defines two constants, LEFT and RIGHT, that identify a side.
 */
package com.daltanor.phonecooler.model

enum class TapSide {
    LEFT,
    RIGHT
}
