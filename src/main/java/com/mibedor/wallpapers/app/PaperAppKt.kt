@file:JvmName("PaperAppKt")

package com.mibedor.wallpapers.app

const val TAGG = "blabl"
val prefs: Prefs by lazy { PaperApp.prefs!! }
