// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: only the helpers that
// this app calls, written from its callers, over plain Android executors, dialogs, toasts and intents.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * An unbounded cached pool, unlike Anko, whose background executor has a fixed size of twice the
 * processor count.
 */
private val backgroundExecutor = Executors.newCachedThreadPool()

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    backgroundExecutor.execute { context.task() }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val receiver = weakRef.get() ?: return
    // Always posts, even when called on the main thread, unlike Anko, which then runs f at once; a
    // receiver freed before this call drops f.
    Handler(Looper.getMainLooper()).post { f(receiver) }
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.longToast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

class AlertBuilder<out D : DialogInterface>(ctx: Context) {
    val builder = AlertDialog.Builder(ctx)

    fun positiveButton(buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(
    message: Int,
    title: Int? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = AlertBuilder<DialogInterface>(this).apply {
    builder.setMessage(message)
    if (title != null) builder.setTitle(title)
    init?.invoke(this)
}

fun Context.alert(message: CharSequence): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply { builder.setMessage(message) }

fun Context.progressDialog(
    message: Int,
    title: Int,
    init: ProgressDialog.() -> Unit
): ProgressDialog = ProgressDialog(this).apply {
    setMessage(getString(message))
    setTitle(title)
    init()
    show()
}

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

fun Context.selector(
    title: CharSequence?,
    items: List<CharSequence>,
    onClick: (DialogInterface, Int) -> Unit
) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
        .show()
}
