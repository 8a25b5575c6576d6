/*
 * Builds a SessionSnapshot on the main dispatcher's immediate variant combined with a fresh
 * SupervisorJob. When the main dispatcher lookup throws, an empty context is used instead, so the
 * snapshot still gets its supervisor job.
 */
package app.session2;

import kotlin.NotImplementedError;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class SessionStateProvider {
   public static final SessionSnapshot currentState() {

      CoroutineContext context;
      try {
         context = Dispatchers.getMain().getImmediate();
      } catch (NotImplementedError | IllegalStateException e) {
         context = EmptyCoroutineContext.INSTANCE;
      }

      return new SessionSnapshot(context.plus(SupervisorKt.SupervisorJob(null)));
   }
}
