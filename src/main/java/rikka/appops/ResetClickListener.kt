package rikka.appops

import android.content.DialogInterface
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The reset dialog's OK: every op of the shown app goes back to its default mode.
 */
class ResetClickListener(private val fragment: AppDetailFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val entry = fragment.currentEntry
        val packageOps = fragment.viewModel.packageOps
        GlobalScope.launch {
            packageOps.resetPackageOps(entry.targetSdkVersion, entry.permissions ?: arrayOf(), entry.isSystemApp)
        }
    }
}
