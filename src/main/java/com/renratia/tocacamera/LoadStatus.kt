/*
 * Three outcomes of loading an image, written by name into the JSON.
 */
package com.renratia.tocacamera

enum class LoadStatus {
    Cancelled,
    Failed,
    Success
}
