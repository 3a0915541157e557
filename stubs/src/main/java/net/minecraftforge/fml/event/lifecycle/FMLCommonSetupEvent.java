// Stand-in for Forge's FMLCommonSetupEvent (mod bus), written for this mod's calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** Queued work runs once, in order, on the loading thread after every mod got the event. */
    public synchronized CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException | Error e) {
                done.completeExceptionally(e);
                throw e;
            }
        });
        return done;
    }

    /** Host side: runs the queued work on the calling thread. */
    public void runEnqueuedWork() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = List.copyOf(work);
            work.clear();
        }
        tasks.forEach(Runnable::run);
    }
}
