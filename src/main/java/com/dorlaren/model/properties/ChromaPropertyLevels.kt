package com.dorlaren.model.properties

/** Property level of a mode. */
enum class ChromaPropertyLevels {
    HIGH,
}
