package com.daltanor.phonecooler.utils

/** The shared UI library's decoration: divHeight pixels below every item but the last. */
typealias VerticalItemDecoration = com.daltanor.commonuicomponent.helper.VerticalItemDecoration
