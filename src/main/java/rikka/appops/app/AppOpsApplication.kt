/*
 * Prepares the application process: construction registers the context and loads native and binder
 * support, and onCreate picks preference storage, moves settings between storage areas, starts
 * crash reporting and registers OsSupport. Outside the process whose name ends with ":monitor",
 * onCreate also sets up notification channels, locale, night mode, billing observers, a background
 * check coroutine and a package-removal receiver. The Room database, Retrofit API service and
 * payment service are built lazily on first access and shared by callers. The companion's
 * applyLocale runs from onCreate and again from onConfigurationChanged, keeping LocaleHolder in
 * step with system locale changes.
 */
package rikka.appops.app

import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.os.UserManager
import android.text.TextUtils
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.room.Room
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.tls.HandshakeCertificates
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import rikka.appops.ActionHolder
import rikka.appops.AlipayVerifyCallback
import rikka.appops.ApiHostnameVerifier
import rikka.appops.ApiSettings
import rikka.appops.AppContext
import rikka.appops.AppGlobals
import rikka.appops.AppOpsViewModel
import rikka.appops.Billing
import rikka.appops.BinderInit
import rikka.appops.CertificateLoader
import rikka.appops.Contexts
import rikka.appops.ErrorReporter
import rikka.appops.FunctionObserver
import rikka.appops.HeaderInterceptor
import rikka.appops.HiddenApiExemptions
import rikka.appops.LicenseHandler
import rikka.appops.LocalPurchaseStore
import rikka.appops.LocaleManager
import rikka.appops.LocaleHolder
import rikka.appops.LocaleResolver
import rikka.appops.NativeBridge
import rikka.appops.ObjectFactory
import rikka.appops.OfflineCacheInterceptor
import rikka.appops.OpIconMap
import rikka.appops.OsSupport
import rikka.appops.PreferenceStore
import rikka.appops.Prefs
import rikka.appops.ProcessUtils
import rikka.appops.PurchaseStateHandler
import rikka.appops.RedeemVerifyCallback
import rikka.appops.StatusHandler
import rikka.appops.UpdateChecker
import rikka.appops.ViewModelLazy
import rikka.appops.api.ApiService
import rikka.appops.createChannelGroups
import rikka.appops.createChannels
import rikka.appops.ConfigEntry
import rikka.appops.database.AppOpsDatabase
import rikka.appops.home.LazyValueProvider
import rikka.appops.monitor.AutoRecoveryService
import rikka.appops.updateChannels
import rikka.internal.billingclient.api.PaymentService
import rikka.shizuku.ShizukuProvider

class AppOpsApplication : Application(), ViewModelStoreOwner {

    /**
     * Built in device-protected storage, so the database opens before the user unlocks.
     * Multi-instance invalidation lets a second Room instance on the same file see table changes,
     * and a schema downgrade drops and recreates the data instead of failing.
     */
    val database: AppOpsDatabase by lazy {
        Room.databaseBuilder(
            createDeviceProtectedStorageContext(),
            AppOpsDatabase::class.java,
            "database.db"
        )
            .allowMainThreadQueries()
            .enableMultiInstanceInvalidation()
            .fallbackToDestructiveMigrationOnDowngrade()
            .build()
    }

    val apiService: ApiService by lazy {
        val context = createDeviceProtectedStorageContext()
        val packageName = this@AppOpsApplication.packageName
        // A missing package turns into a RuntimeException, so the first read of apiService throws
        // rather than returning a client.
        val packageInfo = try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException(e)
        }
        // On P and later the full long version code is sent; older releases only offer the
        // deprecated int field.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toString()
        }
        val versionName = packageInfo.versionName
        val cacheDirectory = File(context.cacheDir, "api")
        // Responses are cached on disk under cacheDir/api, capped at 10 × 1024 × 1024 = 10,485,760
        // bytes.
        val cache = Cache(cacheDirectory, 10L * 1024 * 1024)

        // Stays null if the bundled certificate cannot be read or parsed. That choice decides the
        // TLS setup and the logging interceptor below; the base URL is the backend setting's.
        var certificate: X509Certificate? = null
        try {
            val factory = CertificateFactory.getInstance("X.509")
            ByteArrayInputStream(CertificateLoader.getCertificateBytes()).use { certInput ->
                certificate = factory.generateCertificate(certInput) as X509Certificate
            }
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.cache(cache)
        // Application interceptors run in the order added: offline cache handling first, then the
        // headers carrying package name, version name and version code.
        clientBuilder.interceptors().add(OfflineCacheInterceptor(this@AppOpsApplication))
        clientBuilder.interceptors().add(HeaderInterceptor(packageName, versionName, versionCode))

        // With the bundled certificate available, trust only it and use the secure endpoint
        if (certificate != null) {
            val certificatesBuilder = HandshakeCertificates.Builder()
            // The local var is assigned inside the use lambda, so Kotlin cannot smart-cast it to
            // non-null here and needs the assertion.
            certificatesBuilder.addTrustedCertificate(certificate!!)
            val trustedCertificates = certificatesBuilder.build()
            clientBuilder.sslSocketFactory(
                trustedCertificates.sslSocketFactory(),
                trustedCertificates.trustManager()
            )
            // With the pinned trust manager set, hostname checking is handed to
            // ApiHostnameVerifier instead of the default verifier.
            clientBuilder.hostnameVerifier(ApiHostnameVerifier())
            clientBuilder.interceptors().add(HttpLoggingInterceptor())
        }

        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ApiSettings.baseUrl())
            .client(clientBuilder.build())
            .build()
            .create(ApiService::class.java)
    }

    val paymentService: PaymentService by lazy {
        // Concurrent first accesses share one Retrofit instance instead of each building its own.
        CertificateLoader.get().create(PaymentService::class.java)
    }

    /**
     * Runs before onCreate. The native library must be loaded before NativeBridge.init, and the
     * locale provider is set here so anything created in onCreate already sees it.
     */
    init {
        // Runs first in the constructor, ahead of the native, binder and property setup that
        // follows.
        Contexts.register(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            HiddenApiExemptions.add("L")
        }
        System.loadLibrary("appops")
        NativeBridge.init()
        BinderInit.init("rikka.appops")
        if (!BinderInit.isActive) {
            // Multi-process support is enabled with true only in the ":monitor" process, and only
            // when BinderInit reports no active binder.
            ShizukuProvider.enableMultiProcessSupport(ProcessUtils.processName(this).endsWith(":monitor"))
        }
        LocaleResolver.provider = LocaleProvider()
    }

    /**
     * Declared after the init block, so its arguments are evaluated after Contexts.register(this)
     * has already run.
     */
    val appViewModel = ViewModelLazy(
        LazyValueProvider(Contexts.application()),
        ObjectFactory.instance,
        AppOpsViewModel::class.java
    )

    /**
     * One ViewModelStore for the whole application, created on first access and handed out by
     * viewModelStore.
     */
    private val stateHolder by lazy { ViewModelStore() }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only the first, highest-priority locale is compared. applyLocale records it in
        // LocaleHolder.systemLocale, so repeated configuration changes with the same locale do no
        // work.
        val locale = newConfig.locales[0]
        if (LocaleHolder.systemLocale != locale) {
            applyLocale(locale)
        }
    }

    override val viewModelStore: ViewModelStore
        get() = stateHolder

    override fun onCreate() {
        super.onCreate()

        val context = Contexts.storage(this)
        // AppContext.prefs must be set here, before the billing setup below builds
        // LocalPurchaseStore from it.
        with(context.getSharedPreferences("local_state", MODE_PRIVATE)) {
            AppContext.prefs = this
        }

        val deviceProtectedDataDir = filesDir.parent
        val storageContext = Contexts.storage(this)
        val dataDir = storageContext.filesDir.parent
        // Settings are moved only when the two data directories differ, the storage context has no
        // settings.xml yet, and this context does. After a move the first condition fails, so it
        // runs once. runCatching ignores a failed move.
        if (deviceProtectedDataDir != dataDir
            && !File(dataDir, "shared_prefs/settings.xml").exists()
            && File(deviceProtectedDataDir, "shared_prefs/settings.xml").exists()
        ) {
            runCatching {
                storageContext.moveSharedPreferencesFrom(
                    this,
                    "settings"
                )
            }
        }

        val processName = ProcessUtils.processName(this)
        val isRuningInRootProcess = processName.endsWith(":monitor")
        // Assigned ahead of every Prefs read in onCreate. The ":monitor" process reads through
        // PreferenceStore, and other processes read the shared "settings" file directly.
        Prefs.store = if (isRuningInRootProcess) {
            PreferenceStore(this, packageName + ".preference")
        } else {
            Contexts.storage(this).getSharedPreferences("settings", MODE_PRIVATE)
        }
        val impl = Prefs.getPreferences().getString("impl", null)
        if ("4" == impl) {
            Prefs.getPreferences().edit().putBoolean("was_dpm", true).apply()
            // Setting the uid to -1 also keeps the AutoRecoveryService schedule further down from
            // running in this same start.
            Prefs.setUid(-1)
        }
        if (!isRuningInRootProcess) {
            // The old value is read before being overwritten below. A fresh install reads the
            // default 0, and 0 < 1175, so channels are created on Android O and later.
            val lastVersionCode = Prefs.getPreferences().getInt("last_version_code", 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (lastVersionCode < 1175) {
                    createChannels(Contexts.application().getSystemService(NotificationManager::class.java)!!)
                }
            }
            with(Prefs.getPreferences().edit()) {
                putInt("last_version_code", 1708)
                apply()
            }
            // Registered only outside the ":monitor" process, so preference change callbacks fire
            // only in the UI process.
            Prefs.getPreferences().registerOnSharedPreferenceChangeListener(Prefs.listener)
        }

        if (!ErrorReporter.disabled) {
            val um = getSystemService(UserManager::class.java)
            // AppCenter starts only after the user has unlocked. When crash reporting is turned
            // off, Crashes and Analytics are disabled before start rather than the start being
            // skipped.
            if (um != null && um.isUserUnlocked) {
                if (!Prefs.getPreferences().getBoolean("enable_crash_report", true)) {
                    Crashes.setEnabled(false)
                    Analytics.setEnabled(false)
                }
                AppCenter.start(this, Analytics::class.java, Crashes::class.java)
            }
        }

        val isRootProcess = ProcessUtils.processName(this).endsWith(":monitor")
        if (!isRootProcess && !BinderInit.isActive) {
            ShizukuProvider.requestBinderForNonProviderProcess(this)
        }

        // Every process registers an ActionHolder, built with the ":monitor" flag so it can act
        // differently there.
        val dhProvider = ActionHolder(isRootProcess)
        OsSupport.register(dhProvider)

        val isRunningInMonitorProcess = ProcessUtils.processName(this).endsWith(":monitor")
        if (!isRunningInMonitorProcess) {

            // Seeds LocaleHolder.systemLocale, which onConfigurationChanged later compares
            // against.
            applyLocale(Locale.getDefault())
            AppCompatDelegate.setDefaultNightMode(Prefs.getPreferences().getInt("night_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))

            OpIconMap.loadLabels(this, Prefs.getLocale())

            val application = Contexts.application()
            val paymentService = Contexts.application().paymentService
            val store = LocalPurchaseStore(AppContext.prefs)
            val googlePlay = Billing.googlePlay
            val alipay = Billing.alipay
            val redeemCode = Billing.redeemCode
            AppGlobals.application = application
            AppGlobals.paymentService = paymentService
            AppGlobals.preferenceStore = store
            AppGlobals.billingManager = googlePlay
            AppGlobals.alipay = alipay
            AppGlobals.redeemCode = redeemCode
            AppGlobals.launchCount = 0
            AppGlobals.pendingCount = 0
            // The order here is the order the clock-skew reset below walks through when clearing
            // provider entries.
            AppGlobals.schedules = arrayOf<ConfigEntry>(googlePlay, alipay, redeemCode)
            AppGlobals.updateSchedule(true, false)
            // observeForever observers are never removed, so these handlers stay attached for the
            // life of the process.
            AppGlobals.purchaseState.observeForever(FunctionObserver(PurchaseStateHandler))
            AppGlobals.orderState.observeForever(FunctionObserver(StatusHandler))
            AppGlobals.redeemState().observeForever(FunctionObserver(LicenseHandler))

            // Runs off the main thread, so the network fetch, channel updates and the 10-second
            // delay do not block startup.
            GlobalScope.launch(Dispatchers.IO) {
                val app = this@AppOpsApplication
                UpdateChecker.fetchUpdateInfo(app)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationManager = app.getSystemService(NotificationManager::class.java)
                    if (notificationManager != null) {
                        createChannelGroups(notificationManager)
                        updateChannels(notificationManager)
                    }
                }

                delay(10000L)

                val key = Billing.lastCheckKey()
                val lastCheck = AppGlobals.getPreferenceStore().getLong(key)
                val now = System.currentTimeMillis()
                val editor = AppGlobals.getPreferenceStore().edit()
                // A last check more than a day ahead of the clock resets every provider
                val reset = if (lastCheck != 0L && lastCheck > 86400000 + now) {
                    for (provider in AppGlobals.schedules) {
                        provider.removeFrom(editor)
                    }
                    true
                } else {
                    false
                }
                editor.putLong(key, now)
                editor.apply()
                if (reset) {
                    AppGlobals.updateSchedule(true, true)
                }

                var playStoreEnabled = false
                try {
                    // getApplicationInfo throws when the Play Store is not installed. The catch
                    // leaves playStoreEnabled false, so Google Play billing is checked only when
                    // the store is both present and enabled.
                    playStoreEnabled = app.packageManager.getApplicationInfo("com.android.vending", 0).enabled
                } catch (e: Throwable) {
                }
                if (playStoreEnabled) {
                    Billing.googlePlay.checkOnce(app, null, null)
                }

                val redeem = Billing.redeemCode
                val code = redeem.code()
                // The redeem code is verified again only when one is stored and the current time
                // has reached the saved verify time. The result is handled asynchronously by
                // RedeemVerifyCallback.
                if (code.isNotBlank() && System.currentTimeMillis() >= AppGlobals.getPreferenceStore().getLong(redeem.verifyTimeKey)) {
                    AppGlobals.paymentService
                        .verifyRedeemCode(AppGlobals.application.packageName, redeem.accountId, code)
                        .enqueue(RedeemVerifyCallback(redeem))
                }

                val alipayBilling = Billing.alipay
                val orderId = alipayBilling.orderId()
                // TextUtils.isEmpty covers both a null and an empty order id. Like the redeem
                // check, the order is sent for verification only once its saved verify time has
                // passed.
                if (!TextUtils.isEmpty(orderId) && System.currentTimeMillis() >= AppGlobals.getPreferenceStore().getLong(alipayBilling.verifyTimeKey)) {
                    AppGlobals.paymentService
                        .verifyAlipayOrder(AppGlobals.application.packageName, alipayBilling.accountId, orderId)
                        .enqueue(AlipayVerifyCallback(alipayBilling))
                }
            }

            if (!BinderInit.isActive) {
                ShizukuProvider.requestBinderForNonProviderProcess(this)
            }

            // Auto recovery is scheduled with a zero delay only when a uid is set, meaning not -1,
            // and the user has not disabled it.
            if (Prefs.getUid() != -1 && !Prefs.isAutoRecoveryDisabled()) {
                AutoRecoveryService.Scheduler.schedule(0L)
            }

            // Package broadcasts carry a package: data URI, so the filter needs the "package"
            // scheme to match them.
            registerReceiver(PackageRemovedReceiver(), IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
                addDataScheme("package")
            })
        }
    }

    class LocaleProvider : LocaleResolver.Provider() {
        override fun getLocale(): Locale {
            // Resolves to the locale chosen in preferences on each call, so a change in Prefs
            // takes effect without replacing the provider.
            return Prefs.getLocale()
        }
    }

    class PackageRemovedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Objects.toString(intent)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @Suppress("DEPRECATION")
        fun applyLocale(locale: Locale) {
            LocaleHolder.appLocale = Prefs.getLocale()
            LocaleHolder.systemLocale = locale

            val systemLocales = LocaleList.getDefault()

            val sb = mutableListOf<Locale>()
            sb.add(Prefs.getLocale())
            for (i in 0 until systemLocales.size()) {
                if (!sb.contains(systemLocales[i])) {
                    sb.add(systemLocales[i])
                }
            }

            val locales = sb.toTypedArray()
            LocaleList.setDefault(LocaleList(*locales))
            // A new LocaleManager is created on each call, built from the preferred locale stored
            // in LocaleHolder.appLocale above.
            LocaleManager.instance = LocaleManager(LocaleHolder.appLocale)
        }
    }
}
