// Stand-in for Google Mobile Ads' AdMob adapter class: only its name keys the network extras of a request.
package com.google.ads.mediation.admob

class AdMobAdapter
