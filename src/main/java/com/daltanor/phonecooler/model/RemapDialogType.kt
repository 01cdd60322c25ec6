/*
 * Lists two dialog kinds: TYPE_CALL and TYPE_COMMON.
 */
package com.daltanor.phonecooler.model

enum class RemapDialogType {
    TYPE_CALL,
    TYPE_COMMON
}
