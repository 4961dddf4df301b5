/*
 * Fixed set of four actions: GoToMain, OpenAppInGp, Rate and MoreApps.
 */
package com.mibedor.wallpapers.adapter

enum class AppAction {
    GoToMain, OpenAppInGp, Rate, MoreApps
}
