package com.dorlaren.model.properties

/** Direction values stored in a direction property; 2 and 3 are what the wave effect reads. */
enum class ChromaDirection(val value: Int) {
    IN(0),
    OUT(1),
    LEFT_TO_RIGHT(2),
    RIGHT_TO_LEFT(3),
}
