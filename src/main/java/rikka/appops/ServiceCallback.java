package rikka.appops;

import rikka.appops.remote.AppOpsRemoteService;

/** The remote service's reset condition: true while it is deferred. */
public final class ServiceCallback implements ResetCondition {

    public final AppOpsRemoteService service;

    public ServiceCallback(AppOpsRemoteService service) {
        this.service = service;
    }

    @Override
    public boolean getAsBoolean() {
        return AppOpsRemoteService.isDeferredFor(service);
    }
}
