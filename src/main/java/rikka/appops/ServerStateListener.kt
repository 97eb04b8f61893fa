package rikka.appops

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rikka.appops.monitor.AutoRecoveryService

/**
 * Runs the recovery of [service] once the privileged service is there (a sticky binder listener).
 */
class ServerStateListener(private val service: AutoRecoveryService) : OsSupport.PermissionGate {

    @OptIn(DelicateCoroutinesApi::class)
    override fun run() {
        service.job = GlobalScope.launch(Dispatchers.Default) {
            StartRecoverCoroutine(service).run()
        }
    }
}
