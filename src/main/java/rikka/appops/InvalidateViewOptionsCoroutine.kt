/*
 * Refreshes the package selector view model on the IO dispatcher and sends any failure other than
 * cancellation to its error view data.
 */
package rikka.appops

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun invalidateViewOptionsCoroutine(
    viewModel: PackagesSelectorDialogFragment.PackageSelectorViewModel
) {
    try {
        withContext(Dispatchers.IO) {
            viewModel.refresh()
        }
    } catch (e: CancellationException) {
        // cancellation is not reported as an error
    } catch (e: Throwable) {
        e.printStackTrace()
        // The error is printed and emitted rather than rethrown, so the caller's coroutine carries
        // on normally.
        viewModel.errorViewData.emitError(e)
    }
}
