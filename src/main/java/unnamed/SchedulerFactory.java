package unnamed;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

public final class SchedulerFactory implements Factory<SchedulerJob> {
    private final Provider<Clock> uptimeProvider;
    private final Provider<Clock> configProvider;
    private final Provider<Scheduler> clockProvider;
    private final Provider<Uploader> eventProvider;
    private final Provider<WorkInitializer> contextProvider;

    /**
     * Only stores the providers. Nothing is resolved until get().
     */
    public SchedulerFactory(Provider<Clock> provider,
                            Provider<Clock> provider2,
                            Provider<Scheduler> provider3,
                            Provider<Uploader> provider4,
                            Provider<WorkInitializer> provider5) {
        this.uptimeProvider = provider;
        this.configProvider = provider2;
        this.clockProvider = provider3;
        this.eventProvider = provider4;
        this.contextProvider = provider5;
    }

    /**
     * Takes ready-made dependencies. Their order must match the SchedulerJob constructor.
     */
    public static SchedulerJob newInstance(
            Clock provider,
            Clock provider2,
            Scheduler provider3,
            Uploader provider4,
            WorkInitializer provider5) {
        return new SchedulerJob(provider, provider2, provider3, provider4, provider5);
    }

    public static SchedulerFactory create(Provider<Clock> provider,
                                          Provider<Clock> provider2,
                                          Provider<Scheduler> provider3,
                                          Provider<Uploader> provider4,
                                          Provider<WorkInitializer> provider5) {
        return new SchedulerFactory(provider, provider2, provider3, provider4, provider5);
    }

    @Override
    public SchedulerJob get() {
        // Each get() calls every provider again and returns a new SchedulerJob, so sharing depends
        // only on the providers. Both Clock providers have the same type, so swapping them still
        // compiles.
        return newInstance(this.uptimeProvider.get(),
                this.configProvider.get(),
                this.clockProvider.get(),
                this.eventProvider.get(),
                this.contextProvider.get());
    }
}
