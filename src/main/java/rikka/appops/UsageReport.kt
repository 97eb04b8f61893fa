package rikka.appops

/**
 * Op use of the last hours grouped by op group: for each group (a rule of [ruleSet]) the apps that
 * used its ops, how often and when.
 */
class UsageReport {
    @JvmField
    val apps: MutableList<AppUsage> = ArrayList()

    @JvmField
    val ruleSet = AppOpsPermissions()

    /** Apps counted once per group they appear in. */
    @JvmField
    var userCount = 0

    @JvmField
    var total = 0

    /** One group's use: its apps, the number of uses, its share of all uses, each use with its app. */
    class AppUsage(@JvmField val rule: OpRule) {
        @JvmField
        val users: MutableList<UserUsage> = ArrayList()

        @JvmField
        var count = 0

        @JvmField
        var percent = 0f

        @JvmField
        val pairs: MutableList<Pair2<UserUsage, UsageEvent>> = ArrayList()
    }

    /** One app's uses within a group. */
    class UserUsage(@JvmField val app: AppEntry) {
        @JvmField
        var count = 0

        @JvmField
        val events: MutableList<UsageEvent> = ArrayList()
    }

    /** One use of an op: its attribution tag, the mode it ran under (1 allowed, 3 rejected), start and length. */
    class UsageEvent(
        @JvmField val op: Int,
        @JvmField val attr: String?,
        @JvmField val mode: Int,
        @JvmField val start: Long,
        @JvmField val duration: Long
    )

    /** The app with the most uses first. */
    class UserUsageComparator : Comparator<UserUsage> {
        override fun compare(o1: UserUsage, o2: UserUsage) = o2.count.compareTo(o1.count)
    }

    /** The latest use first. */
    class UsageEventComparator : Comparator<UsageEvent> {
        override fun compare(o1: UsageEvent, o2: UsageEvent) = o2.start.compareTo(o1.start)
    }

    /** The latest use first. */
    class PairUsageComparator : Comparator<Pair2<UserUsage, UsageEvent>> {
        override fun compare(o1: Pair2<UserUsage, UsageEvent>, o2: Pair2<UserUsage, UsageEvent>) =
            o2.second.start.compareTo(o1.second.start)
    }
}
