/*
 * Declares a source-retained UserType marker annotation, dropped at compile time, that may tag
 * classes, functions, parameters or expressions and appears in generated docs.
 */
package com.priroto.walkerpal

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

class Constants {
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.EXPRESSION)
    @MustBeDocumented
    annotation class UserType
}
