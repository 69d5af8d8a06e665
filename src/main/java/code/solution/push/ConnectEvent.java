/*
 * Plain mutable holder posted on EventBus to report whether the push connection is up, with its
 * uid and tags when known.
 */
package code.solution.push;

import java.util.Set;

public class ConnectEvent {

    public boolean isConnected;
    public String uid;
    public Set<String> tags;

    public ConnectEvent(boolean isConnected, String uid, Set<String> tags) {
        this.isConnected = isConnected;
        this.uid = uid;
        this.tags = tags;
    }
}
