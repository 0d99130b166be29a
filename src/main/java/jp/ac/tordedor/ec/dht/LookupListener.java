/*
 * Callbacks for a peer lookup that succeeded or found no peer.
 */
package jp.ac.tordedor.ec.dht;

import java.util.EventListener;

public interface LookupListener extends EventListener {
	void findPeer(LookupEvent evt);

	void peerNotFound(LookupEvent evt);
}
