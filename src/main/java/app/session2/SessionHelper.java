/*
 * Returns a session's name, or null when the session itself is null.
 */
package app.session2;

import model.Session;

public abstract class SessionHelper {
   public static final String getSafeName(Session session) {
      return session != null ? session.getName() : null;
   }
}
