/*
 * Checks SchedulerFactory, which builds a SchedulerJob from five providers. Each provider is
 * wrapped by counting(), so the test can see that create() asks none of them and that every get()
 * asks all five again and returns a new job rather than a cached one. The job's fields must hold
 * exactly the provided objects, and newInstance() must take its arguments in constructor order,
 * eventClock first.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.time.Clock;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

public class SchedulerFactoryTest {
    private final AtomicInteger asked = new AtomicInteger();

    /**
     * Wraps a provider so that every get() bumps the shared asked counter before delegating.
     */
    private <T> Provider<T> counting(Provider<T> provider) {
        return () -> {
            asked.incrementAndGet();
            return provider.get();
        };
    }

    @Test
    public void eachGetAsksEveryProviderAgainAndBuildsInConstructorOrder() throws Exception {
        Clock eventClock = () -> 1L;
        Clock uptimeClock = () -> 2L;
        Scheduler scheduler = (context, event, callback) -> { };
        // An Uploader of nulls is enough, because only its identity is checked, never its
        // behaviour.
        Uploader uploader = new Uploader(null, null, null, null, null, null, null);
        // getDeclaredConstructor with setAccessible builds a WorkInitializer from nulls whatever
        // the constructor's visibility; again only identity matters.
        Constructor<WorkInitializer> constructor = WorkInitializer.class.getDeclaredConstructor(
                java.util.concurrent.Executor.class,
                com.google.android.datatransport.runtime.scheduling.persistence.EventStore.class,
                com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler.class,
                com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.class);
        constructor.setAccessible(true);
        WorkInitializer initializer = constructor.newInstance(null, null, null, null);

        SchedulerFactory factory = SchedulerFactory.create(counting(() -> eventClock), counting(() -> uptimeClock),
                counting(() -> scheduler), counting(() -> uploader), counting(() -> initializer));
        assertEquals(0, asked.get());
        SchedulerJob job = factory.get();
        SchedulerJob again = factory.get();

        // Five providers asked on each of two get() calls gives 10; a factory that cached a value
        // would give less.
        assertEquals(10, asked.get());
        assertNotSame(job, again);
        assertSame(eventClock, job.eventClock);
        assertSame(uptimeClock, job.uptimeClock);
        assertSame(scheduler, job.scheduler);
        assertSame(uploader, job.uploader);
        assertSame(initializer, job.initializer);
        SchedulerJob made = SchedulerFactory.newInstance(uptimeClock, eventClock, scheduler, uploader, initializer);
        // newInstance fills fields by position, so passing uptimeClock first must land it in
        // eventClock.
        assertSame(uptimeClock, made.eventClock);
    }
}
