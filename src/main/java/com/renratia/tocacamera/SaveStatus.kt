/*
 * The three save outcomes, written by constant name into SaveCallback's JSON status field.
 */
package com.renratia.tocacamera

enum class SaveStatus { Denied, Failed, Success }
