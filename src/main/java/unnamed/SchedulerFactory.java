/*
 * Builds SchedulerJob instances for a Dagger-style injection graph by holding five providers and
 * resolving them only when a job is requested. get() pulls one value from each provider and hands
 * them to newInstance, which calls the SchedulerJob constructor. The factory keeps no state beyond
 * the providers it was given.
 */
package unnamed;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

public final class SchedulerFactory implements Factory<SchedulerJob> {
    /**
     * Both clock providers have the same Clock type, so they are told apart only by position.
     * Swapping them in the constructor, create or newInstance would still compile.
     */
    private final Provider<Clock> eventClockProvider;
    private final Provider<Clock> uptimeClockProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<Uploader> uploaderProvider;
    private final Provider<WorkInitializer> workInitializerProvider;

    public SchedulerFactory(Provider<Clock> eventClockProvider,
                            Provider<Clock> uptimeClockProvider,
                            Provider<Scheduler> schedulerProvider,
                            Provider<Uploader> uploaderProvider,
                            Provider<WorkInitializer> workInitializerProvider) {
        this.eventClockProvider = eventClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.schedulerProvider = schedulerProvider;
        this.uploaderProvider = uploaderProvider;
        this.workInitializerProvider = workInitializerProvider;
    }

    /**
     * Builds a job from dependencies that are already resolved, with no providers involved. The
     * argument order must match the SchedulerJob constructor.
     */
    public static SchedulerJob newInstance(
            Clock eventClock,
            Clock uptimeClock,
            Scheduler scheduler,
            Uploader uploader,
            WorkInitializer workInitializer) {
        return new SchedulerJob(eventClock, uptimeClock, scheduler, uploader, workInitializer);
    }

    /**
     * A static entry point that does the same thing as the constructor.
     */
    public static SchedulerFactory create(Provider<Clock> eventClockProvider,
                                          Provider<Clock> uptimeClockProvider,
                                          Provider<Scheduler> schedulerProvider,
                                          Provider<Uploader> uploaderProvider,
                                          Provider<WorkInitializer> workInitializerProvider) {
        return new SchedulerFactory(eventClockProvider, uptimeClockProvider, schedulerProvider,
                uploaderProvider, workInitializerProvider);
    }

    @Override
    public SchedulerJob get() {
        // Every call asks each provider again, in parameter order, and returns a new SchedulerJob.
        // Whether its dependencies are shared between jobs depends on what each provider returns.
        return newInstance(this.eventClockProvider.get(),
                this.uptimeClockProvider.get(),
                this.schedulerProvider.get(),
                this.uploaderProvider.get(),
                this.workInitializerProvider.get());
    }
}
