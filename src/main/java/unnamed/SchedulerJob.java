/*
 * Bundles the five transport-runtime parts into one holder whose final fields cannot be
 * reassigned. The fields are package-private, so only code in this package can read them.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * What SchedulerFactory builds: the two clocks, the scheduler, the uploader and the work
 * initializer, in the transport runtime's constructor order.
 */
public final class SchedulerJob {
    final Clock eventClock;
    final Clock uptimeClock;
    final Scheduler scheduler;
    final Uploader uploader;
    final WorkInitializer initializer;

    /**
     * The two Clock arguments share a type, so swapping the event and uptime clocks still
     * compiles.
     */
    public SchedulerJob(Clock eventClock, Clock uptimeClock, Scheduler scheduler, Uploader uploader,
                        WorkInitializer initializer) {
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        this.initializer = initializer;
    }
}
