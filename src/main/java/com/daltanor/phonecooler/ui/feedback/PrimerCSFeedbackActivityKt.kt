/*
 * Holds the request code that links a feedback launch to its result.
 */
@file:JvmName("PrimerCSFeedbackActivityKt")

package com.daltanor.phonecooler.ui.feedback

const val REQUEST_SENT_CS_FEEDBACK = 0
