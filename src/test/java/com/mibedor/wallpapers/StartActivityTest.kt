/*
 * Covers the start screen: its rows, the banner and its consent-dependent request, the
 * interstitial before the main screen, the store links and the first-run consent form. clickRow
 * clicks a list row, runs the looper, and returns the next activity the screen started, or null if
 * there is none.
 */
package com.mibedor.wallpapers

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.mibedor.wallpapers.activity.MainActivity
import com.mibedor.wallpapers.activity.StartActivity
import com.mibedor.wallpapers.app.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class StartActivityTest : AppTest() {
    private fun StartActivity.clickRow(position: Int): Intent? {
        findViewById<ListView>(R.id.lvApps).performItemClick(null, position, position.toLong())
        idle()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun `launch lists the 14 rows, the Ad label on all but the first, and requests a banner`() {
        val list = launchStart().findViewById<ListView>(R.id.lvApps)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(
            "God and Jesus Christ Wallpapers|Bible Verses|Daily Prayers|Angels Wallpapers|Nature Wallpapers|" +
                "Church Music|Christmas Wallpapers|Easter Wallpapers|Saints Wallpapers|Rosary Prayers|Psalms|" +
                "Gospel Quotes|Rate|More apps",
            rows.joinToString("|") { it.findViewById<TextView>(R.id.tvTitle).text })
        assertEquals("View wallpapers", rows[0].findViewById<TextView>(R.id.tvSubtitle).text)
        // Row 0 alone lacks the Ad label; each of the other 13 rows shows it.
        assertEquals(listOf(false) + List(13) { true }, rows.map { it.findViewById<View>(R.id.tvAd).isVisible() })
        // A fresh launch is used for each consent state, since the banner request follows the
        // consent value at launch. With consent there are no AdMob extras, and without it the
        // extras carry npa set to 1.
        val consented = launchStart().findViewById<AdView>(R.id.adBanner)
        assertTrue(consented.isVisible())
        assertNull(consented.request!!.getNetworkExtrasBundle(AdMobAdapter::class.java))

        prefs.adsConsentGiven = false
        val request = launchStart().findViewById<AdView>(R.id.adBanner).request!!
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
    }

    private fun View.isVisible() = visibility == View.VISIBLE

    @Test
    fun `View wallpapers shows the interstitial, then opens MainActivity`() {
        val next = launchStart().clickRow(0)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun `View wallpapers opens MainActivity when the interstitial fails to load`() {
        // With no active network, a progress dialog shows while the interstitial loads. After the
        // looper runs, the failure path starts MainActivity and dismisses the dialog.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val start = launchStart()
        start.findViewById<ListView>(R.id.lvApps).performItemClick(null, 0, 0)
        val wait = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(wait.isShowing)
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        assertFalse(wait.isShowing)
    }

    @Test
    fun `store rows open the market, or the web page without a store app`() {
        val start = launchStart()
        assertEquals("market://details?id=com.example.placeholder.bible.verses", start.clickRow(1)!!.dataString)
        assertEquals("market://details?id=com.mibedor.wallpapers", start.clickRow(12)!!.dataString)
        assertEquals("https://play.google.com/store/apps/developer?id=placeholder_developer",
            start.clickRow(13)!!.dataString)

        // checkActivities(true) makes a start fail when no activity matches. With only an https
        // browser registered, row 11 must fall back to the web store page.
        shadowOf(app).checkActivities(true)
        val web = "https://play.google.com/store/apps/details?id=com.example.placeholder.gospel.quotes"
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        val opened = start.clickRow(11)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(web, opened.dataString)
    }

    @Test
    fun `first start opens the consent form, whose choice is kept and not asked again`() {
        // The form shows even though setup sets adsConsentGiven to true, so whether to ask is
        // decided apart from that flag.
        launchStart()
        val form = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(form.isShowing)
        assertEquals("Non-personalized ads", shadowOf(form).items[1])
        // Item 1 is Non-personalized ads, so picking it leaves adsConsentGiven false. On the
        // second launch no new form appears, so the latest dialog is still the same object.
        shadowOf(form).clickOnItem(1)
        assertFalse(prefs.adsConsentGiven)

        launchStart()
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog())
    }
}
