/*
 * True for text that toIntOrNull parses, such as "12"; " " and "12.5" give false.
 */
package com.renratia.extensions

fun String.isInteger(): Boolean = toIntOrNull() != null
