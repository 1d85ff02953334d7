/*
 * Lists the five bot personas, each mapped to one preset character card.
 */
package com.example.lonleyai.data.model

enum class PersonaType {
    FAN,
    HATER,
    CLOUT_CHASER,
    SECRET_ADMIRER,
    WEIRD_BOT
}
