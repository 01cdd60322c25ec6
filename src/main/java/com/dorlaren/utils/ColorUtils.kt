package com.dorlaren.utils

/** The colour as six upper-case hex digits "RRGGBB"; alpha is dropped. */
fun getHexString(c: Int): String = String.format("%06X", 0xFFFFFF and c)

@JvmName("hexStringOf")
fun Int.getHexString(): String = getHexString(this)

/** Applies usage to the receiver, or returns default when the receiver is null. */
fun <T, R> T?.useOrDefault(default: R, usage: T.(R) -> R): R =
    if (this != null) this.usage(default) else default
