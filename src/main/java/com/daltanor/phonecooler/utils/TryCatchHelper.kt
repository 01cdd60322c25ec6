/*
 * Takes a block returning a nullable value; the empty body never calls it.
 */
package com.daltanor.phonecooler.utils

inline fun <T> justTry(tryBlock: () -> T?) {
}
