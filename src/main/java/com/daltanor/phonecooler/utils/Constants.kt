/*
 * Shared keys and ids. Tutorial ids run 1 to 7, and TITLE and URL_STRING are string keys.
 */
package com.daltanor.phonecooler.utils

val TUTORIAL_T1 = 1
val TUTORIAL_T2 = 2
val TUTORIAL_ANZU = 3
val TUTORIAL_QUARTZ = 4
val TUTORIAL_MERCURY = 5
val TUTORIAL_POKEMON = 6
val TUTORIAL_T3 = 7

val TITLE = "title"
val URL_STRING = "url_string"

/**
 * Settings ids fall in two hex runs, 0xC9 to 0xD1 and 0xDC to 0xE7. Within the second run the
 * numeric order differs from the written order, for example 0xDC before 0xDD before 0xDE before
 * 0xDF.
 */
const val SETTINGS_DEVICE_TITLE = 0xC9
const val SETTINGS_AUTOPAUSE = 0xCA
const val SETTINGS_RANGE_BOOSTER = 0xCB
const val SETTINGS_TIMEOUT = 0xCC
const val SETTINGS_FIT_TEST = 0xCD
const val SETTINGS_LANGAUGE = 0xCE
const val SETTINGS_TUTORIAL = 0xCF
const val SETTINGS_FIRMWARE = 0xD0
const val SETTINGS_TEMPARATURE = 0xD1
const val SETTINGS_ADD_DEVICE = 0xDE
const val SETTINGS_OTHER_DEVICE_TITLE = 0xDC
const val SETTINGS_GENERAL_TITLE = 0xDF
const val SETTINGS_KNOWN_DEVICE = 0xDD
const val SETTINGS_NOTIF = 0xE0
const val SETTINGS_CS = 0xE1
const val SETTINGS_MASTER = 0xE2
const val SETTINGS_FEEDBACK = 0xE3
const val SETTINGS_ENQUIRIES = 0xE4
const val SETTINGS_FAQ = 0xE5
const val SETTINGS_ABOUT = 0xE6
const val SETTINGS_FACT_RESET = 0xE7
