/*
 * An empty open base type with no members, open to subclassing.
 */
package com.daltanor.phonecooler.model

open class ProductType
