/*
 * Enumerates the Main, Viewer and Crop destinations plus a None value.
 */
package com.mibedor.wallpapers.app

enum class Destination {
    Main, Viewer, Crop, None
}
