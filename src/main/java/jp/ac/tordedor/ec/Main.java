package jp.ac.tordedor.ec;

import jp.ac.tordedor.ec.dht.Chord;
import jp.ac.tordedor.ec.sip.SipCore;

public class Main {
	public static void main(String[] args) {
		EntityCollaborator ec = EntityCollaborator.getInstance();

		String bootstrapURI = null;
		int bootstrapPort = Chord.PORT;

		if (args.length > 0) bootstrapURI = args[0];
		if (args.length > 1) bootstrapPort = Integer.valueOf(args[1]);
		// Must be set before any initiateDHT call, because Chord.init reads the port.
		if (args.length > 2) Chord.PORT = Integer.valueOf(args[2]);
		if (args.length > 3) SipCore.PORT = Integer.valueOf(args[3]);
		
		try {
			ec.initiateSipCore();
			if (bootstrapURI != null) {
				ec.initiateDHT(bootstrapURI, bootstrapPort);
				ec.initEntities();
			} else {
				// Loading before discovery buffers the entities, and they are flushed when the
				// lookup outcome starts the DHT.
				ec.initEntities();
				ec.findPeer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
