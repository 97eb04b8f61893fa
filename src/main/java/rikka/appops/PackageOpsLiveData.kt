package rikka.appops

import android.content.pm.PackageManager
import android.os.Build
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 管理应用的权限信息及其模式设置
 */
class PackageOpsLiveData(val uid: Int, val packageName: String) : ValueEmitter<PackageOps>() {

    companion object {
        const val defaultMode = 0

        /**
         * 存储应用入口到存储
         * @param packageOps 要存储的应用权限信息
         * @param silent 是否静默操作
         */
        @JvmStatic
        fun saveEntryUnlessSkipped(packageOps: PackageOps, silent: Boolean) {
            if (!silent) {
                ActivityUtils.getApp().database.helpEntityDao.insert(packageOps)
            }
        }

        @JvmStatic
        fun launchUpdate(
            liveData: PackageOpsLiveData,
            newModes: List<Pair2<Int, Int>>,
            targetSdkVersion: Int,
            requestedPermissions: Array<String>?,
            silent: Boolean
        ) {
            // The set-mode job applies the modes, then hands the ops read back to the observers.
            GlobalScope.launch(Dispatchers.IO) {
                PackageOpsSetModeJob(liveData, newModes, targetSdkVersion, requestedPermissions, silent, silent)()
            }
        }
    }

    /**
     * 应用权限模板
     * @param template 要应用的权限模板
     * @param targetSdkVersion 目标 SDK 版本
     * @param requestedPermissions 请求的权限列表
     * @param silent 是否静默操作
     */
    fun applyTemplate(template: Template, targetSdkVersion: Int, requestedPermissions: Array<String>?, silent: Boolean) {
        GlobalScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val permissions = resolvePermissions(requestedPermissions)
                    // A copy to sort: the apps of a selection share one template and are applied
                    // at once, and sorting the shared list from two threads throws.
                    val entries = template.entries.toMutableList()

                    val ops = mutableListOf<Int>()
                    val modes = mutableListOf<Int>()

                    OpSorter.sort(entries)

                    // Requested permissions become switch ops. Permissions with no op map to
                    // OP_NONE and are dropped.
                    val permissionOp = permissions.map {
                        AppOpsUtils.opToSwitch(AppOpsUtils.PERMISSION_TO_OP[it] ?: AppOpsUtils.OP_NONE)
                    }.filter { it != AppOpsUtils.OP_NONE }

                    // Keep an entry if its switch op has no permission, or if the package
                    // requested that permission.
                    entries.filter {
                        val op = AppOpsUtils.opToSwitch(it.op)
                        AppOpsUtils.opToPermission(op) == null || op in permissionOp
                    }.forEach {
                        val op = AppOpsUtils.opToSwitch(it.op)
                        ops.add(op)
                        modes.add(it.mode)
                    }

                    if (ops.isNotEmpty()) {
                        // Passes the same permissions used for filtering, so they resolve the
                        // same way, and true, so runtime grants are always saved here.
                        applyOpsChanges(ops.zip(modes) { op, mode -> Pair2(op, mode) }, targetSdkVersion, requestedPermissions, true)
                    }
                    val result = fetchPackageOps(targetSdkVersion, requestedPermissions)
                    emitNext(result)

                    // The ops entry is stored only when not silent.
                    saveEntryUnlessSkipped(result, silent)
                }
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Throwable) {
                emitError(e)
            }
        }
    }

    fun resolvePermissions(requestedPermissions: Array<String>?) : Array<String> {
        // Android user id from the uid, e.g. uid 1010123 gives user 10. A missing package or a
        // null permission list yields an empty array.
        return requestedPermissions ?: (ViewUtils.getPackageInfo(PackageManager.GET_PERMISSIONS, uid / 100000, packageName)?.requestedPermissions ?: arrayOf())
    }

    /**
     * 应用权限模式变更
     * @param newModes 新的权限模式列表
     * @param targetSdkVersion 目标 SDK 版本
     * @param requestedPermissions 请求的权限列表
     * @param saveGrants 为 true 时同时保存运行时权限状态
     */
    fun applyOpsChanges(newModes: List<Pair2<Int, Int>>, targetSdkVersion: Int, requestedPermissions: Array<String>?, saveGrants: Boolean) {
        val permissions = resolvePermissions(requestedPermissions)
        val opModes: MutableList<Pair<Int, Int>> = newModes.map { Pair(it.first, it.second) }.toMutableList()

        // Iterates a snapshot because the list grows inside the loop. Each op whose switch op is
        // not yet present adds that switch op with the same mode. A later op with the same switch
        // is skipped.
        for ((op, mode) in opModes.toTypedArray()) {
            val switchOp = AppOpsUtils.opToSwitch(op)
            val pair = if (opModes.any { it.first == switchOp }) {
                continue
            } else {
                Pair(switchOp, mode)
            }
            opModes.add(pair)
        }

        val modes = opModes.map { (op, mode) ->
            val oldMode = ViewUtils.appOpsService.resolveOpMode(mode, op, targetSdkVersion, permissions)
            val defaultValue = value?.data?.getOp(op)?.isDefault == true
            val resetAllowed = defaultValue || (op != AppOpsUtils.OP_NONE && op >= 0 && (op == AppOpsUtils.SWITCH_NONE ||
                    (op < AppOpsUtils.opNames.size && (
                        AppOpsUtils.isRuntimePermission(op) ||
                            when (AppOpsUtils.opToPermission(op)) {
                                "MANAGE_EXTERNAL_STORAGE", "LEGACY_STORAGE", "ACCESS_MEDIA_LOCATION" -> true
                                else -> false
                            }))))

            UidState(op, oldMode, resetAllowed)
        }

        if (saveGrants) {
            // 同步运行时权限状态到数据库
            val grants = mutableListOf<Pair<Int, Boolean>>()
            for (state in modes) {
                val switchOp = AppOpsUtils.opToSwitch(state.op)
                if (AppOpsUtils.isRuntimePermission(switchOp)) {
                    grants.add(Pair(switchOp, state.mode == AppOpsUtils.MODE_ALLOWED))
                }
            }
            // If the uid lookup throws, only this package gets the grants.
            val packageNames = try {
                ViewUtils.appOpsService.getPackagesForUid(uid)
            } catch (e: Throwable) {
                arrayOf(packageName)
            }
            for (name in packageNames) {
                ActivityUtils.getApp().database.permissionDao().saveGrants(name, uid / 100000, grants)
            }
        }

        // Ops marked default whose loaded mode differs from their default mode are first set back
        // to it. Entries that are missing or already default are left alone.
        if (Build.VERSION.SDK_INT >= 29) {
            modes.forEach {
                if (it.op == AppOpsUtils.SWITCH_NONE || !it.uidMode) return@forEach
                val defaultMode = AppOpsUtils.getDefaultMode(it.op)
                val entry = value?.data?.getOp(it.op)
                if (entry == null || entry.isDefault || entry.mode == defaultMode)
                    return@forEach

                AppOpsUtils.sanitizeOp(it.op)
                AppOpsUtils.checkMode(entry.mode)
                AppOpsUtils.checkMode(defaultMode)
                ViewUtils.appOpsService.setMode(it.op, uid, packageName, defaultMode)
            }
        }

        ViewUtils.appOpsService.setOpModes(uid, packageName, ArrayList(modes), targetSdkVersion, permissions)
    }

    /**
     * 刷新指定的包列表
     * @param targetSdkVersion 目标 SDK 版本
     * @param requestedPermissions 请求的权限列表
     */
    fun refresh(targetSdkVersion: Int, requestedPermissions: Array<String>?) {
        if (value?.status == 3)
            return

        // Observers see an empty success while loading. refreshBlocking emits it again before
        // fetching.
        emitSuccess(null)

        GlobalScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    refreshBlocking(targetSdkVersion, requestedPermissions)
                }
            } catch (e: CancellationException) {
                // ignore
            }
        }
    }

    /**
     * 获取指定包的权限信息
     * @param targetSdkVersion 目标 SDK 版本
     * @param requestedPermissions 请求的权限列表
     * @return 权限信息
     */
    fun fetchPackageOps(targetSdkVersion: Int, requestedPermissions: Array<String>?): PackageOps {
        val permissions = resolvePermissions(requestedPermissions)
        return ViewUtils.appOpsService.getPackageOps(packageName, uid, targetSdkVersion, permissions)
    }

    /**
     * 刷新并返回指定包的权限信息
     * @param targetSdkVersion 目标 SDK 版本
     * @param requestedPermissions 请求的权限列表
     * @return 权限信息
     */
    fun refreshBlocking(targetSdkVersion: Int, requestedPermissions: Array<String>?): PackageOps? {
        emitSuccess(null)

        // Fetch failures are stored as an error value, not thrown, so callers only need to handle
        // cancellation.
        val result: Resource<PackageOps> = try {
            Resource(1, fetchPackageOps(targetSdkVersion, requestedPermissions), null)
        } catch (e: Throwable) {
            Resource(2, null, e)
        }

        // Runs on IO threads (refresh, the list loaders), so the value is posted.
        setLatest(result)
        return result.data
    }
}
