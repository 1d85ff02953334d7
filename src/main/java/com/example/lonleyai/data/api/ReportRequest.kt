/*
 * Request body for a report, carrying only its reason, such as "inappropriate".
 */
package com.example.lonleyai.data.api

data class ReportRequest(
    val reason: String,
)
