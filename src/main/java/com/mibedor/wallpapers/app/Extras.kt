package com.mibedor.wallpapers.app

const val REWARDED_OFF = false  // defines if admob Rewarded ads are to be shown

const val INTERSTITIAL_OFF = false // defines if admob Interstitials ads are to be shown

const val BANNER_OFF = false  // defines if admob Banner ads are to be shown

const val EXTERNAL_FOLDER_NAME = "Wallpapers"

const val ITEMS_COUNT = 1000
