package com.example.lonleyai.data.api

/**
 * The spawn result is discarded, so no field is read.
 */
class SpawnBotResponse
