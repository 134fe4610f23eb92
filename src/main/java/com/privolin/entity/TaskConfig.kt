/*
 * Wraps one optional, mutable cpm Task that is null by default.
 */
package com.privolin.entity

data class TaskConfig(
    var cpm: Task? = null,
)
